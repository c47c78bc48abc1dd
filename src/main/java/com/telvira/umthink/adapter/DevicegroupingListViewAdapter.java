/*
 * Binds a list of devices (smart plugs or locks) to rows of the main_lamp layout, and sends
 * control commands over the shared MQTT client in AppVariant when a row's checkbox is tapped.
 * getView reuses rows through a ViewHolder kept in the view's tag, dismisses the shared progress
 * dialog, then binds by device type. Plugs show an air mode read from per-device SharedPreferences
 * plus a switch/alarm state. Locks show gateway state and get a click action chosen by their
 * bluetooth status. One TimerProgressDialog serves every row: a command shows it, and any later
 * getView call closes it, so rebinding the list after a reply is what clears it.
 */
package com.telvira.umthink.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvira.umthink.device.DeviceInfo;
import com.telvira.umthink.device.LockInfo;
import com.telvira.umthink.device.lock.AppControlLock;
import com.telvira.umthink.device.smartplug.AppControlSocket;
import com.telvira.umthink.device.smartplug.SmartPlugInfo;
import com.telvira.umthink.entity.Message.DialogTimeOutMessage;
import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.tool.SingleToast;
import com.telvira.umthink.tool.ToolParams;
import com.telvira.umthink.widgt.TimerProgressDialog;
import com.smarthome.umthink.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 分组设备适配器
 */
public class DevicegroupingListViewAdapter extends BaseAdapter {

    private Context context;
    private List<DeviceInfo> deviceInfos;
    private LayoutInflater inflater = null;
    /**
     * Holds whichever row's views the current getView call is binding, so it is only meaningful
     * inside that call.
     */
    private ViewHolder holder;
    /**
     * Shared by all rows; its timeout listener is replaced on each plug tap.
     */
    private TimerProgressDialog controlProgressDialog;


    public DevicegroupingListViewAdapter(List<DeviceInfo> list, Context context) {
        this.context = context;
        this.deviceInfos = list;
        // The inflater is created once here and reused for every row.
        inflater = LayoutInflater.from(context);
        controlProgressDialog = new TimerProgressDialog(context);
        controlProgressDialog.setTitle("数据发送中...");
    }

    //获取数量
    @Override
    public int getCount() {
        // The caller's list is kept by reference, so its changes appear after
        // notifyDataSetChanged.
        return deviceInfos.size();
    }

    //获取item
    @Override
    public Object getItem(int position) {
        return deviceInfos.get(position);
    }

    //获取item的id
    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow a device when the list is reordered.
        return position;
    }

    //获取view视图
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DeviceInfo deviceInfo = deviceInfos.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.main_lamp, null);
            holder.connect_wifi = (ImageView) convertView.findViewById(R.id.lamp_connect_wifi);
            holder.name = (TextView) convertView.findViewById(R.id.lamp_name);
            holder.cb = (CheckBox) convertView.findViewById(R.id.lamp_cb);
            holder.tv_status = (TextView) convertView.findViewById(R.id.lamp_tv_status_show);
            holder.headPhoto = (ImageView) convertView.findViewById(R.id.lamp_headPhoto);
            holder.connect_anfang = (TextView) convertView.findViewById(R.id.lamp_connect_anfang);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so the findViewById lookups run once per
            // inflated view.
            holder = (ViewHolder) convertView.getTag();
        }
        //dismiss控制中的dialog
        if (controlProgressDialog.isShowing()) {
            controlProgressDialog.dismiss();
        }

        // Types other than smart plug and lock match no case, so nothing is rebound and a recycled
        // row keeps its previous contents.
        switch (deviceInfo.getDeviceType()) {
            case DeviceInfo.TYPE_SMARTPLUG:
                SmartPlugInfo pli = (SmartPlugInfo) deviceInfo;
                //空调状态
                holder.tv_status.setText("空调状态：" + getAirStatus(pli.getDID()));
                holder.name.setText(pli.getDeviceName());
                holder.headPhoto.setBackgroundResource(R.drawable.ic_borbg_off);
                // The switch can only be tapped while the plug is connected to MQTT.
                if (pli.isConnect2Mqtt()) {
                    holder.connect_wifi.setImageResource(R.drawable.lamp_iv_wifi_kai);
                    holder.cb.setEnabled(true);
                } else {
                    holder.connect_wifi.setImageResource(R.drawable.lamp_iv_wifi_guan);
                    holder.cb.setEnabled(false);
                }
                // When open_switch is 1 the checkbox is checked, and the picture is the warning
                // one if open_color is non-zero, else the "on" one. Any other value gives
                // unchecked with the "off" picture.
                if (pli.getOpen_switch() == 1) {
                    //安防状态
                    holder.connect_anfang.setText("安防状态：" + context.getString(R.string.mainlamp_connect_open));
                    //开关状态
                    holder.cb.setChecked(true);
                    if (pli.getOpen_color() != 0) {//报警
                        holder.headPhoto.setBackgroundResource(R.drawable.ic_borbg_warning);
                    } else {
                        holder.headPhoto.setBackgroundResource(R.drawable.ic_borbg_on);
                    }
                } else {
                    holder.cb.setChecked(false);
                    holder.headPhoto.setBackgroundResource(R.drawable.ic_borbg_off);
                    holder.connect_anfang.setText("安防状态：" + context.getString(R.string.mainlamp_connect_close));
                }
                // A fresh listener replaces the one left on a recycled checkbox, so a tap acts on
                // this row's position.
                DevicegroupingListViewAdapter.CheckBoxClickListener cbL = new DevicegroupingListViewAdapter.CheckBoxClickListener(position);
                holder.cb.setOnClickListener(cbL);
                break;

            case DeviceInfo.TYPE_LOCK:
                final LockInfo lockInfo = (LockInfo) deviceInfo;
                holder.name.setText(lockInfo.getDeviceName());
                // status_bluetooth 2 means the gateway is unusable and a tap only shows a toast. 1
                // means it is usable and a tap sends the open-door command. Any other value is
                // treated as unpaired, and a tap sends the gateway command.
                if (lockInfo.getStatus_bluetooth() == 2) {
                    holder.tv_status.setText("网关状态：" + "不可用");
                    holder.connect_anfang.setText("门锁状态：" + "已添加");
                    holder.headPhoto.setBackgroundResource(R.drawable.img_bg_lock_hasnet);
                    holder.cb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SingleToast.show(context, "网关不可用，无法开锁");
                        }
                    });
                } else if ((lockInfo.getStatus_bluetooth() == 1)) {
                    holder.tv_status.setText("网关状态：" + "可用");
                    holder.connect_anfang.setText("门锁状态：" + "已添加");
                    holder.headPhoto.setBackgroundResource(R.drawable.img_bg_lock_hasnet);
                    holder.cb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // No timeout listener is set here, so the dialog keeps whatever
                            // listener an earlier plug tap installed, if any.
                            controlProgressDialog.show();
                            AppVariant.myMqtt.sendMessage(AppControlLock.getOpenDoorDatas(true), lockInfo.getDID());
                        }
                    });
                } else {
                    holder.tv_status.setText("网关状态：" + "未配对");
                    holder.connect_anfang.setText("门锁状态：" + "未添加");
                    holder.headPhoto.setBackgroundResource(R.drawable.img_bg_lock_nonet);
                    holder.cb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            controlProgressDialog.show();
                            AppVariant.myMqtt.sendMessage(AppControlLock.getGatewayDatas(), lockInfo.getDID());
                        }
                    });
                }
                // This runs after the listener is set; a disabled checkbox fires no clicks, so
                // while offline from MQTT even the toast above does not appear.
                if (lockInfo.isConnect2Mqtt()) {
                    holder.connect_wifi.setImageResource(R.drawable.lamp_iv_wifi_kai);
                    holder.cb.setEnabled(true);
                } else {
                    holder.connect_wifi.setImageResource(R.drawable.lamp_iv_wifi_guan);
                    holder.cb.setEnabled(false);
                }
                break;
        }
        return convertView;
    }

    /**
     * Caches the row's child views in the tag of the inflated view.
     */
    private static class ViewHolder {
        ImageView connect_wifi;
        TextView name;//设备名称
        TextView tv_status;//空调/网关状态
        CheckBox cb;
        ImageView headPhoto;//背景图
        TextView connect_anfang;//安防/门锁状态

    }

    //获取空调状态
    private String getAirStatus(String did) {
        // Values other than 2 to 5, including a missing key read as 0, keep this default label.
        // For example, air_model 3 returns the cooling label.
        String status = "待机";
        // Each device has its own private preferences file, keyed by its DID string.
        SharedPreferences sp = context.getSharedPreferences(did, Activity.MODE_PRIVATE);
        int model = sp.getInt("air_model", 0);
        switch (model) {
            case 2:
                status = "自动";
                break;
            case 3:
                status = "制冷";
                break;
            case 4:
                status = "除湿";
                break;
            case 5:
                status = "取暖";
                break;
        }
        return status;
    }

    /**
     * 显示dialog
     */
    public void showDialog() {
        // The guard avoids calling show on a dialog that is already visible.
        if (!controlProgressDialog.isShowing()) {
            controlProgressDialog.show();
        }
    }

    //开关点击监听
    private class CheckBoxClickListener implements View.OnClickListener {

        /**
         * The position captured when the row was bound; the device is looked up from it only when
         * the tap happens.
         */
        private int mPosition;

        public CheckBoxClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // When offline, nothing is sent and no dialog opens, but the checkbox has already
            // toggled and stays that way until the row is rebound.
            if (!ToolParams.isNetWork(context)) {
                SingleToast.show(context, "当前无网络，请在网络恢复后再试");
            } else {
                AppControlSocket socket;
                // CompoundButton toggles before calling the click listener, so isChecked is the
                // state the user just asked for: checked sends "on", unchecked sends "off".
                if (((CheckBox) v).isChecked()) {
                    socket = new AppControlSocket(true);
                } else {
                    socket = new AppControlSocket(false);
                }
                // The shared dialog's timeout is set on the tap, so it names the tapped row.
                controlProgressDialog.setOnTimeOutListener(new TimerProgressDialog.onTimeOutListener() {
                    @Override
                    public void onTimeOut() {
                        // The position lets a subscriber find the row whose command got no reply
                        // in time.
                        EventBus.getDefault().post(new DialogTimeOutMessage(2, mPosition));
                    }
                });
                // The dialog is shown before sending, so a quick reply that triggers a rebind can
                // dismiss it.
                showDialog();
                // The target DID is read from the list at tap time, using the bound position.
                AppVariant.myMqtt.sendMessage(socket.getData(), deviceInfos.get(mPosition).getDID());
            }
        }

    }

}
