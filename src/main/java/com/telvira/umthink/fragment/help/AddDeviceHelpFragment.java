/*
 * Covers the screen with the add-device help layout until it is touched. Any touch stores false
 * under "umthink_help_device" in the app preferences and removes this fragment through the
 * activity's fragment manager; returning true keeps the touch from going past this view.
 */
package com.telvira.umthink.fragment.help;

import android.view.MotionEvent;
import android.view.View;

import com.telvira.umthink.base.BaseFragment;
import com.telvira.umthink.sql.SPManager;
import com.smarthome.umthink.R;

public class AddDeviceHelpFragment extends BaseFragment {
    @Override
    public int bindLayout() {
        return R.layout.frag_help_adddevice;
    }

    @Override
    public void bindView() {
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SPManager.getAPPSP().edit().putBoolean("umthink_help_device", false).apply();
                getActivity().getFragmentManager().beginTransaction().remove(AddDeviceHelpFragment.this).commit();
                return true;
            }
        });
    }
}
