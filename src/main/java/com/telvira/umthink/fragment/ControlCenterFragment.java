/*
 * Hosts the control-center screen, where three tab labels switch one container between
 * DeviceFragment, SceneFragment and GroupFragment. These are held in fragmens in that order, and
 * an add button's action depends on the shown tab. flag is the index of the shown child, so the
 * add button, tab switching and onActivityResult routing all rely on fragmens keeping order 0, 1,
 * 2. Results for request codes 200 and 100 are passed on to the device and group fragments.
 */
package com.telvira.umthink.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telvira.umthink.activity.controlcenter.ConnectNewDeviceActivity;
import com.telvira.umthink.activity.group.AddGroupActivity;
import com.telvira.umthink.base.BaseFragment;
import com.telvira.umthink.fragment.control.DeviceFragment;
import com.telvira.umthink.fragment.control.GroupFragment;
import com.telvira.umthink.fragment.control.SceneFragment;
import com.telvira.umthink.tool.SingleToast;
import com.smarthome.umthink.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 *中控界面
 */

public class ControlCenterFragment extends BaseFragment implements View.OnClickListener {


    private TextView tv_add;
    /**
     * Index of the shown child (0 device, 1 scene, 2 group). It starts at 0, matching what
     * initFragment shows first.
     */
    private int flag;
    private TextView tv_device;
    private TextView tv_scene;
    private TextView tv_group;
    /**
     * Built by initFragment during bindView; its indexes must match flag and the request-code
     * routing.
     */
    private List<Fragment> fragmens ;

    @Override
    public int bindLayout() {
        return R.layout.frag_controlcenter;
    }

    @Override
    public void bindView() {
        // Drawable alpha runs 0 to 255, so 70 makes these backgrounds mostly transparent.
        findView(R.id.controlcenter_rl).getBackground().setAlpha(70);
        tv_add = (TextView) findView(R.id.control_tv_add);
        tv_add.getBackground().setAlpha(70);
        tv_device = (TextView) findView(R.id.control_tv_device);
        tv_scene = (TextView) findView(R.id.control_tv_scene);
        tv_group = (TextView) findView(R.id.control_tv_group);

        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (flag){
                    case 0 :
                        // Request code 200 is routed back to the device fragment in
                        // onActivityResult.
                        startActivityForResult(new Intent(getContextOld(), ConnectNewDeviceActivity.class),
                                200);
                        break;
                    // The scene tab has no add action.
                    case 1 : break;
                    case 2 :
                        // The cast relies on index 2 holding the GroupFragment. The add screen
                        // opens only once that fragment reports ready; otherwise a toast asks the
                        // user to wait for the group list.
                        if(( (GroupFragment)fragmens.get(2)).isReady()) {
                            // Request code 100 is routed to the group fragment in
                            // onActivityResult.
                            startActivityForResult(new Intent(getContextOld(), AddGroupActivity.class), 100);
                        }else {
                            SingleToast.show(getContextOld(),"请在获取到分组列表信息后再尝试");
                        }
                        break;
                }
            }
        });
        tv_device.setOnClickListener(this);
        tv_scene.setOnClickListener(this);
        tv_group.setOnClickListener(this);

        initFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activities were started from this fragment, so their results arrive here and are
        // handed to the child that uses them: 200 to index 0, 100 to index 2.
        if(requestCode == 200){
            fragmens.get(0).onActivityResult(requestCode,resultCode,data);
        }else if (requestCode == 100){
            fragmens.get(2).onActivityResult(requestCode,resultCode,data);
        }
    }

    private void initFragment() {
        fragmens = new ArrayList<>();
        fragmens.add(new DeviceFragment());
        fragmens.add(new SceneFragment());
        fragmens.add(new GroupFragment());
        // replace keeps only one child in the container at a time; the device tab is shown first.
        getFragmentManager().beginTransaction().replace(R.id.control_fragContainer,
                fragmens.get(0)).commit();

    }

    @Override
    public void onClick(View v) {
        // The labels behave as a collapsible menu. While all three are visible, a tap hides them
        // all, re-shows the tapped one and switches to its fragment. When they are not all
        // visible, a tap only shows all three again.
        switch (v.getId()){
            case R.id.control_tv_device :
                if(isAllShow()){
                    tv_device.setVisibility(View.VISIBLE);
                    // The fragment is replaced only on a real tab change, so re-tapping the
                    // current tab does not commit it again.
                    if(flag != 0){
                        flag = 0;
                        getFragmentManager().beginTransaction().replace(R.id.control_fragContainer,
                                fragmens.get(0)).commit();
                    }
                }
                break;
            case R.id.control_tv_scene :
                if(isAllShow()){
                    tv_scene.setVisibility(View.VISIBLE);
                    if(flag != 1){
                        flag = 1;
                        getFragmentManager().beginTransaction().replace(R.id.control_fragContainer,
                                fragmens.get(1)).commit();
                    }
                }
                break;
            case R.id.control_tv_group :
                if(isAllShow()){
                    tv_group.setVisibility(View.VISIBLE);
                    if(flag != 2){
                        flag = 2;
                        getFragmentManager().beginTransaction().replace(R.id.control_fragContainer,
                                fragmens.get(2)).commit();
                    }
                }
                break;
        }
    }

    /**
     * This also flips visibility. When all three labels are visible it hides them and returns
     * true; otherwise it shows all three and returns false.
     */
    private boolean isAllShow() {
        if(tv_device.getVisibility() == View.VISIBLE &&
                tv_group.getVisibility() == View.VISIBLE &&
                tv_scene.getVisibility() == View.VISIBLE
                ){
            allshow(false);
            return true;
        }
        allshow(true);
        return false;
    }

    private void allshow(boolean isShow) {
        if(isShow){
            tv_device.setVisibility(View.VISIBLE);
            tv_group.setVisibility(View.VISIBLE);
            tv_scene.setVisibility(View.VISIBLE);
        }
        else{
            tv_device.setVisibility(View.GONE);
            tv_group.setVisibility(View.GONE);
            tv_scene.setVisibility(View.GONE);
        }
    }
}
