/*
 * Shows the home help layout over the screen until it is touched. Any touch stores false under
 * "umthink_help_home" in the app preferences and removes this fragment through the activity's
 * fragment manager, consuming the event.
 */
package com.telvira.umthink.fragment.help;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telvira.umthink.base.BaseFragment;
import com.telvira.umthink.sql.SPManager;
import com.smarthome.umthink.R;

public class HomeHelpFragment extends BaseFragment {
    private TextView tv_add;

    @Override
    public int bindLayout() {
        return R.layout.frag_help_home;
    }

    @Override
    public void bindView() {
        tv_add = (TextView) findView(R.id.help_home_tv);
        // Drawable alpha runs from 0 to 255, so 70 leaves the label's background about 27% opaque.
        tv_add.getBackground().setAlpha(70);
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SPManager.getAPPSP().edit().putBoolean("umthink_help_home", false).apply();
                getActivity().getFragmentManager().beginTransaction().remove(HomeHelpFragment.this).commit();
                return true;
            }
        });
    }
}
