/*
 * Mall screen that only inflates frag_mall; bindView sets up no views or listeners.
 */
package com.telvira.umthink.fragment;

import com.telvira.umthink.base.BaseFragment;
import com.smarthome.umthink.R;

/**
 * 商城界面
 */

public class MallFragment extends BaseFragment {


    @Override
    public int bindLayout() {
        return R.layout.frag_mall;
    }

    @Override
    public void bindView() {

    }
}
