/*
 * Builds a dialog from dialog_setmasterpsw with two password fields and confirm and cancel
 * buttons, and this object listens to both buttons. A preferences editor is opened on the file
 * named by LockManagerActivity.did. show displays the dialog at 85% of the screen width and
 * records that first entry is done. Confirm validates the input and stores the master password.
 */
package com.telvira.umthink.widgt;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.telvira.umthink.activity.lock.LockManagerActivity;
import com.telvira.umthink.tool.DimenUtils;
import com.telvira.umthink.tool.SingleToast;
import com.smarthome.umthink.R;

public class SetMasterPasAlertDialog implements View.OnClickListener {
    private EditText et_password, et_password_2;
    private AlertDialog dialog;

    private SharedPreferences.Editor editor;

    public SetMasterPasAlertDialog(Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        // 生成setview的界面
        View contentView = LayoutInflater.from(ctx).inflate(
                R.layout.dialog_setmasterpsw, null);
        et_password = (EditText) contentView
                .findViewById(R.id.dialog_et_password);
        et_password_2 = (EditText) contentView
                .findViewById(R.id.dialog_et_password_2);

        contentView.findViewById(R.id.dialog_btn_sure_yes)
                .setOnClickListener(this);
        contentView.findViewById(R.id.dialog_btn_sure_no).setOnClickListener(
                this);

        dialog = builder.setView(contentView).create();
        // Taps outside do not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        // The file name is read once here, so a later change to LockManagerActivity.did does not
        // move where this dialog writes.
        editor = dialog.getContext()
                .getSharedPreferences(LockManagerActivity.did, Context.MODE_PRIVATE).edit();
    }

    public void show(Activity activity) {
        dialog.show();
        // The window is adjusted after show, e.g. a 1080 px wide screen gives 918 px.
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (DimenUtils.getScreenWidth((activity)) * 0.85);
        window.setAttributes(lp);
        // This is written on every show, whether or not the user later confirms.
        editor.putBoolean("lock_entry_isFirst", false).apply();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn_sure_yes:
                String password1 = et_password.getText().toString().trim();
                String password2 = et_password_2.getText().toString().trim();
                // Length is checked after trimming, so "12345" or " 1234 " is rejected and
                // "123456" passes.
                if (password1.length() < 6) {
                    SingleToast.show(dialog.getContext(), "密码长度必须大于6位");
                    return;
                } else if (!password1.equals(password2)) {
                    SingleToast.show(dialog.getContext(), "两次密码输入不一致");
                    return;
                }

                SingleToast.show(dialog.getContext(), "开启成功!");
                // Both entries are equal at this point, so storing the second one stores the
                // confirmed password.
                editor.putString("lock_master_password", password2).apply();
                dialog.dismiss();
                break;
            case R.id.dialog_btn_sure_no:
                dialog.dismiss();
                break;
        }
    }
}
