/*
 * Covers the screen with the socket help layout until it is touched. Any touch stores false under
 * "umthink_help_socket" in the app preferences and removes this fragment through the activity's
 * fragment manager; returning true keeps the touch from going past this view.
 */
package com.telvira.umthink.fragment.help;

import android.view.MotionEvent;
import android.view.View;

import com.telvira.umthink.base.BaseFragment;
import com.telvira.umthink.sql.SPManager;
import com.smarthome.umthink.R;

public class SocketHelpFragment extends BaseFragment {
    @Override
    public int bindLayout() {
        return R.layout.frag_help_socket;
    }

    @Override
    public void bindView() {
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SPManager.getAPPSP().edit().putBoolean("umthink_help_socket", false).apply();
                getActivity().getFragmentManager().beginTransaction().remove(SocketHelpFragment.this).commit();
                return true;
            }
        });
    }
}
