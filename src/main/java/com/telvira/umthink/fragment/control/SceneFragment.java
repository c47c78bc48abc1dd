/*
 * Inflates the control-center scene layout and binds no views or listeners.
 */
package com.telvira.umthink.fragment.control;

import com.telvira.umthink.base.BaseFragment;
import com.smarthome.umthink.R;

public class SceneFragment extends BaseFragment {
    @Override
    public int bindLayout() {
        return R.layout.frag_controlcenter_scene;
    }

    @Override
    public void bindView() {

    }
}
