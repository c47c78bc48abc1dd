/*
 * Lists the fingerprint users stored on the lock whose id is LockManagerActivity.did and lets the
 * user add, rename and delete them over MQTT. Each action sends a request through
 * AppVariant.myMqtt and shows a progress dialog or a popup. The matching reply arrives in
 * onMqttEvent, which updates the shared userInfos list, closes the spinner and usually asks for
 * the list again. Adding takes two steps: a guide popup is kept in guidePopView until a success
 * reply swaps it for a naming popup. The adapter holds the same list object as the activity, so
 * refilling that list and calling notifyDataSetChanged redraws the rows.
 */
package com.telvira.umthink.activity.lock;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvira.umthink.base.BaseEventActivity;
import com.telvira.umthink.device.lock.AppControlLock;
import com.telvira.umthink.device.lock.AppDeleteFingerprintStatusAck;
import com.telvira.umthink.device.lock.AppFingerprintAddUserStatusAck;
import com.telvira.umthink.device.lock.AppFingerprintStatusAck;
import com.telvira.umthink.device.lock.AppGetChangeNameAck;
import com.telvira.umthink.entity.Message.MyMqttMessage;
import com.telvira.umthink.entity.UserInfo;
import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.params.MqttParams;
import com.telvira.umthink.tool.DimenUtils;
import com.telvira.umthink.tool.MLog;
import com.telvira.umthink.tool.SingleToast;
import com.smarthome.umthink.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description:指纹列表管理界面
 */

public class PersonalFingerprintActivity extends BaseEventActivity implements View.OnClickListener {
    // UI
    private ListView mListView;
    /**
     * Activity-wide spinner reused for loading, renaming and refreshing; its message is set again
     * before each show. Deletion uses the adapter's own spinner instead.
     */
    private ProgressDialog dialog;
    // Data
    private List<UserInfo> userInfos;
    /**
     * Built over the same userInfos instance, so it must be created after the list and must keep
     * sharing that one list object.
     */
    private MyAdapter adapter;
    /**
     * Guide popup shown while an add is in progress. While it is non-null, a success reply may
     * replace it with the naming popup.
     */
    private PopupWindow guidePopView;

    @Override
    public int bindLayout() {
        return R.layout.act_fingerprint_manager;
    }

    private static final String TAG = "人员管理";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: the list view must be found and the adapter created before initView sets
        // the adapter.
        bindView();

        initData();

        initView();
    }

    private void bindView() {
        mListView = findViewById(R.id.fingerprint_lv);
    }

    private void initData() {
        userInfos = new ArrayList<>();
        adapter = new MyAdapter(userInfos, this);
    }

    private void initView() {
        mListView.setAdapter(adapter);
        findViewById(R.id.fingerprint_tv_back).setOnClickListener(this);
        findViewById(R.id.fingerprint_manager_tv_add).setOnClickListener(this);
        dialog = new ProgressDialog(this);
        dialog.setTitle("请稍候");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("正在获取列表");
        dialog.show();
        // The spinner is shown before the query so that the list reply in onMqttEvent has one to
        // close.
        AppVariant.myMqtt.sendMessage(AppControlLock.getFingerprintListDatas(), LockManagerActivity.did);// 发起指纹查询
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMqttEvent(MyMqttMessage msg) {
        // Replies for other devices are ignored. The subscription runs on the main thread, so
        // views can be changed directly here.
        if (msg.did.equals(LockManagerActivity.did)) {//是同一台设备
            switch (msg.what) {
                case MqttParams.getLockFingerprintStatus:
                    dialog.dismiss();
                    AppFingerprintStatusAck listAck = (AppFingerprintStatusAck) msg.obj;
                    // The list is replaced, not merged, so a row removed on the lock also
                    // disappears here after a reload.
                    userInfos.clear();
                    userInfos.addAll(listAck.getUserInfos());
                    adapter.notifyDataSetChanged();
                    break;
                case MqttParams.getGetLockFingerprintAddUserStatus:
                    final AppFingerprintAddUserStatusAck addUserAck = (AppFingerprintAddUserStatusAck) msg.obj;
                    MLog.d(TAG, "返回的状态：" + addUserAck.status);
                    // Only status 0 counts as success. Any other status is logged and otherwise
                    // leaves the guide popup open.
                    if (addUserAck.status == 0 && guidePopView != null) {// 隐藏添加提示框，显示填写指纹用户名
                        guidePopView.dismiss();
                        // Cleared at once, so a repeated 132 reply cannot open a second naming
                        // popup.
                        guidePopView = null;
                        final PopupWindow popupWindow = showPopView(R.layout.pop_addfingerprint_seccess);
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                // Also clears the field whenever the naming popup closes,
                                // whichever button or touch closed it.
                                guidePopView = null;
                            }
                        });
                        View contentView = popupWindow.getContentView();
                        final EditText et_name = contentView.findViewById(R.id.pop_et_name);
                        TextView tv_name = contentView.findViewById(R.id.pop_tv_name);
                        // Recomputed from the current list, so it matches the name sent with the
                        // add request as long as no reload changed the list in between.
                        tv_name.setText(getDefualtUserName());
                        contentView.findViewById(R.id.pop_btn_sure).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String name = et_name.getText().toString().trim();
                                if (name.equals("")) {
                                    SingleToast.show(PersonalFingerprintActivity.this, "用户名不能为空");
                                } else {
                                    popupWindow.dismiss();
                                    dialog.setMessage("正在更新用户名");
                                    dialog.show();
                                    // The reply comes back as getLockChangeNameStatus, which
                                    // either reloads the list or closes the spinner.
                                    AppVariant.myMqtt.sendMessage(AppControlLock.getChangeUserNameDatas(name, addUserAck.userId), LockManagerActivity.did);
                                }
                            }
                        });
                        contentView.findViewById(R.id.pop_btn_next).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                                dialog.setMessage("正在刷新列表");
                                dialog.show();
                                // Skips naming, so the new user keeps whatever name was sent with
                                // the add request.
                                AppVariant.myMqtt.sendMessage(AppControlLock.getFingerprintListDatas(), LockManagerActivity.did);// 发起指纹查询
                            }
                        });
                    }
                    break;
                case MqttParams.getLockDeleteFingerprintStatus:
                    // Closes the adapter's deleting spinner, not the activity's, then reloads so
                    // the deleted row disappears.
                    adapter.getDialog().dismiss();
                    AppDeleteFingerprintStatusAck deleteAck = (AppDeleteFingerprintStatusAck) msg.obj;
                    SingleToast.show(this, deleteAck.getDeleteStatusMessage());
                    AppVariant.myMqtt.sendMessage(AppControlLock.getFingerprintListDatas(), LockManagerActivity.did);// 发起指纹查询
                    break;
                case MqttParams.getLockChangeNameStatus:
                    AppGetChangeNameAck changeNameAck = (AppGetChangeNameAck) msg.obj;
                    // The list is reloaded only after a successful rename. A failed rename leaves
                    // the current list as it is and closes the spinner.
                    if (changeNameAck.isSuccess) {
                        SingleToast.show(this, "修改成功");
                        dialog.setMessage("正在刷新列表");
                        dialog.show();
                        AppVariant.myMqtt.sendMessage(AppControlLock.getFingerprintListDatas(), LockManagerActivity.did);// 发起指纹查询
                    } else {
                        dialog.dismiss();
                        SingleToast.show(this, "修改失败");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 显示指纹添加引导界面
     */
    private PopupWindow showPopView(int resId) {
        View contentView = LayoutInflater.from(this).inflate(resId, null);
        // Full width and 400dp high, converted to pixels for the screen density. It is focusable
        // so that the EditText in the naming layout can take keyboard input.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dip2px(this, 400));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Anchored to the bottom of the root view. The caller gets the shown window back so it can
        // attach listeners or dismiss it.
        popupWindow.showAtLocation((View) findViewById(R.id.fingerprint_rootView), Gravity.BOTTOM, 0, 0);
        return popupWindow;
    }

    /**
     * Finds the next free default name. For each name longer than three characters that contains
     * 未命名, the text from the fourth character on is parsed as a number, and names that don't parse
     * are skipped. The result uses one more than the largest number found, or 1. Example: 未命名1,
     * 未命名3 and Door raise maxNUm to 2 and then 4, giving 未命名4; an empty list gives 未命名1.
     */
    private String getDefualtUserName() {
        int maxNUm = 1;
        for (UserInfo userInfo : userInfos) {
            String userName = userInfo.getUserName();
            if (userName.length() > 3 && userName.contains("未命名")) {
                int num;
                try {
                    num = Integer.parseInt(userName.substring(3, userName.length()));
                } catch (NumberFormatException e) {
                    continue;
                }
                // A number of 0 is below the starting value, so it leaves maxNUm at 1.
                if (num >= maxNUm)
                    maxNUm = num + 1;
            }
        }

        return "未命名" + maxNUm;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fingerprint_tv_back:
                finish();
                break;
            case R.id.fingerprint_manager_tv_add:
                // The add request goes out before the guide popup opens. The popup stays open
                // until a status-0 reply replaces it.
                AppVariant.myMqtt.sendMessage(AppControlLock.getAddUserDatas(getDefualtUserName()), LockManagerActivity.did);
                guidePopView = showPopView(R.layout.pop_addfingerprint);
                break;
        }
    }

    /**
     * Shows the id and name of each UserInfo and attaches rename, delete and checkbox handlers to
     * every row. It owns the spinner used during deletion, which the activity closes through
     * getDialog.
     */
    static class MyAdapter extends BaseAdapter {
        Context context;
        List<UserInfo> userInfos;
        ProgressDialog dialog;

        public MyAdapter(List<UserInfo> infos, Context context) {
            this.context = context;
            this.userInfos = infos;
            // Shown when a delete is clicked. It closes on the delete reply or on the next redraw
            // of the rows.
            this.dialog = new ProgressDialog(context);
            dialog.setTitle("请稍候");
            dialog.setMessage("正在删除");
        }

        @Override
        public int getCount() {
            return userInfos == null ? 0 : userInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return userInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id is not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fingerprint, parent, false);
                viewHolder = new MyViewHolder();
                viewHolder.tv_userid = convertView.findViewById(R.id.item_fingerprint_tv_id);
                viewHolder.tv_username = convertView.findViewById(R.id.item_fingerprint_tv_name);
                viewHolder.iv_delete = convertView.findViewById(R.id.item_fingerprint_iv_delete);
                viewHolder.cb_limit=convertView.findViewById(R.id.item_fingerprint_cb_limit);
                convertView.setTag(viewHolder);
            } else {
                // Recycled rows reuse their holder, but every listener is set again below so that
                // it points at the row's current user.
                viewHolder = (MyViewHolder) convertView.getTag();
            }

            final UserInfo userInfo = userInfos.get(position);
            viewHolder.tv_username.setText(userInfo.getUserName());
            viewHolder.tv_userid.setText(userInfo.getUserId() + "");

            viewHolder.tv_username.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    final EditText editText = new EditText(context);
                    // New names are capped at ten characters by the input filter.
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                    AlertDialog alertDialog = builder.setTitle("请输入新的用户名")
                            .setView(editText)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String name = editText.getText().toString().trim();
                                    if (name.equals("")) {
                                        SingleToast.show(context, "新的命名不能为空");
                                    } else {
                                        // The reply is handled by the activity's
                                        // getLockChangeNameStatus case, which reloads the list on
                                        // success.
                                        AppVariant.myMqtt.sendMessage(AppControlLock.getChangeUserNameDatas(name, userInfo.getUserId()), LockManagerActivity.did);
                                        dialog.dismiss();
                                    }
                                }
                            }).create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
            });
            viewHolder.cb_limit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only shows a message naming the user: checked means fingerprint unlock is
                    // disallowed, unchecked means it is allowed.
                    if(isChecked){
                        SingleToast.show(context,"已禁止"+userInfo.getUserName()+"指纹解锁");
                    }else{
                        SingleToast.show(context,"已允许"+userInfo.getUserName()+"指纹解锁");

                    }
                }
            });
            // Any redraw of the rows, such as after the reloaded list arrives, closes the deleting
            // spinner if it is still showing.
            if (dialog.isShowing())
                dialog.dismiss();
            viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is looked up by position at click time. Its id is cast to a byte,
                    // so only the low eight bits are sent.
                    AppVariant.myMqtt.sendMessage(AppControlLock.getDeleteUserDatas((byte) userInfos.get(position).getUserId()), LockManagerActivity.did);
                    dialog.show();
                }
            });
            return convertView;
        }

        public ProgressDialog getDialog() {
            return dialog;
        }

        static class MyViewHolder {
            TextView tv_userid;
            TextView tv_username;
            ImageView iv_delete;
            CheckBox cb_limit;
        }
    }


}
