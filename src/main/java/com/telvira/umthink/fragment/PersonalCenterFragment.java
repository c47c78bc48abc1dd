/*
 * Builds the personal-center screen: it shows the stored user name, opens an activity for each
 * entry, and marks the software-update entry with a red icon when told an update exists.
 * setHasUpdate may be called before or after the views are bound. hasUpdate keeps the request
 * until updateStatus can apply it, either in that call or in a later onResume once tv_update is
 * set.
 */
package com.telvira.umthink.fragment;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.telvira.umthink.activity.personal.AboutActivity;
import com.telvira.umthink.activity.personal.AboutYMActivity;
import com.telvira.umthink.activity.personal.ActivityMessageCenter;
import com.telvira.umthink.activity.personal.CustomerServiceActivity;
import com.telvira.umthink.activity.personal.GestureActivity;
import com.telvira.umthink.activity.personal.PersonalCentersActivity;
import com.telvira.umthink.activity.personal.ServiceCenterActivity;
import com.telvira.umthink.base.BaseFragment;
import com.telvira.umthink.sql.SPManager;
import com.telvira.umthink.tool.Constants;
import com.smarthome.umthink.R;

/**
 * 个人中心界面
 */

public class PersonalCenterFragment extends BaseFragment implements View.OnClickListener {


    private TextView tv_phone;
    private TextView tv_update;
    /**
     * Pending request to show the update marker. It is cleared once applied, so each
     * setHasUpdate(true) sets the red icon at most once.
     */
    private boolean hasUpdate = false;

    @Override
    public int bindLayout() {
        return R.layout.frag_personal;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStatus();

    }

    public void updateStatus() {
        // Skipped while tv_update is still null (before bindView), which keeps the flag for the
        // next onResume. This path only sets the red icon and never restores the plain one.
        if (hasUpdate && tv_update != null) {
            Drawable drawable = getContextOld().getResources().getDrawable(R.drawable.ic_ruanjianshengji_red);
            // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
            // scaled by Constants.MULTIPLE. The icon goes in the top slot, above the text.
            drawable.setBounds(0, 0, (int) (drawable.getMinimumWidth() * Constants.MULTIPLE), (int) (drawable.getMinimumHeight() * Constants.MULTIPLE));
            tv_update.setCompoundDrawables(null, drawable, null, null);
            hasUpdate = false;
        }
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
        updateStatus();
    }

    @Override
    public void bindView() {
        // Alpha values of 80 and 70 out of 255 make these backgrounds mostly transparent.
        findView(R.id.personal_bg).getBackground().setAlpha(80);
        findView(R.id.personal_fl_changePsd).getBackground().setAlpha(70);
        tv_update = (TextView) findView(R.id.personal_tv_soft_update);

        tv_phone = (TextView) findView(R.id.tvUserPhone);

        // Shows the user name stored by SPManager.
        tv_phone.setText(SPManager.getUserName());
        initListener();
    }


    private void initListener() {
        findView(R.id.personal_fl_changePsd).setOnClickListener(this);
        findView(R.id.personal_tv_aboutym).setOnClickListener(this);
        findView(R.id.personal_tv_customservice).setOnClickListener(this);
        findView(R.id.personal_tv_message_center).setOnClickListener(this);
        findView(R.id.personal_tv_psd).setOnClickListener(this);
        findView(R.id.personal_tv_service_center).setOnClickListener(this);
        // Every entry routes to onClick, which maps the view id to the activity opened.
        tv_update.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each id opens one activity through simpleToActivity; the update entry opens
        // AboutActivity.
        switch (v.getId()) {

            case R.id.personal_fl_changePsd:
                simpleToActivity(PersonalCentersActivity.class);
                break;
            case R.id.personal_tv_aboutym:
                simpleToActivity(AboutYMActivity.class);
                break;
            case R.id.personal_tv_customservice:
                simpleToActivity(CustomerServiceActivity.class);
                break;
            case R.id.personal_tv_soft_update:
                simpleToActivity(AboutActivity.class);
                break;
            case R.id.personal_tv_psd:
                simpleToActivity(GestureActivity.class);
                break;
            case R.id.personal_tv_message_center:
                simpleToActivity(ActivityMessageCenter.class);
                break;
            case R.id.personal_tv_service_center:
                simpleToActivity(ServiceCenterActivity.class);
                break;
        }
    }

}
