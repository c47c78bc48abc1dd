/*
 * Runs a camera scan screen with an animated scan line and sends each string reported through the
 * OkCallbacks isOk callback to the server, together with the stored user name and password. The
 * network call is given the handler, whose message codes decide the outcome. Success shows a toast
 * and closes the screen, four rejection codes show a dialog whose button closes it, and one code
 * only shows a toast. The scanner element is created on every onResume and paused on onPause, so
 * camera setup follows the foreground lifecycle.
 */
package com.telvira.umthink.activity.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.telvira.umthink.net.http.HttpClient;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.sql.SPManager;
import com.smarthome.umthink.R;
import com.sunlighttech.ihotel.qr.InitElement;
import com.sunlighttech.ihotel.qr.util.OkCallbacks;

import me.imid.swipebacklayout.lib.app.SystemBarTintManager;

/**
 * Scans a QR code with the camera and registers the scanned repair code.
 */
@SuppressWarnings("deprecation")
public class MipcaActivityCapture extends BaseSwipeBackActivity implements OkCallbacks {
    private       RelativeLayout  mContainer;
    private       RelativeLayout  mCropLayout;
    private       ImageView       mQrLineView;
    private       InitElement     initElement;
    protected     String          password;
    protected     String          userid;
    private       Toolbar         toolbar;
    /**
     * Created as a field initializer while the activity is built on the main thread, so it is
     * bound to the main looper. Its dialogs and toasts therefore run on the UI thread.
     */
    private       Handler         handler   = new Handler() {
        public void handleMessage(Message msg) {
            // 这里用来处理接收到的消息
            switch (msg.what) {
                // Only the success code and the rejection codes close the screen; unknown codes
                // fall through to default and do nothing.
                case MainActivityHandlerParams.Repairyes:
                    Toast.makeText(MipcaActivityCapture.this, R.string.Mipca_capture_yes, Toast.LENGTH_SHORT).show();
                    finish();
                    break;

                case MainActivityHandlerParams.Repairid_no:
                    // Each rejection case builds its own dialog. finish runs only when the user
                    // taps the button, so the message stays on screen until dismissed.
                    AlertDialog.Builder builder = new AlertDialog.Builder(MipcaActivityCapture.this);
                    builder.setTitle("提示");
                    builder.setMessage("用户验证失败");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
                    builder.show();
                    break;

                case MainActivityHandlerParams.Repairabnormal:
                    AlertDialog.Builder serverErrorBuilder = new AlertDialog.Builder(MipcaActivityCapture.this);
                    serverErrorBuilder.setTitle("提示");
                    serverErrorBuilder.setMessage("服务器异常");
                    serverErrorBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
                    serverErrorBuilder.show();
                    break;

                case MainActivityHandlerParams.Repairexist:
                    AlertDialog.Builder codeExistsBuilder = new AlertDialog.Builder(MipcaActivityCapture.this);
                    codeExistsBuilder.setTitle("提示");
                    codeExistsBuilder.setMessage("保修码已存在");
                    codeExistsBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
                    codeExistsBuilder.show();
                    break;

                case MainActivityHandlerParams.RepairIncorrect:
                    AlertDialog.Builder wrongCodeBuilder = new AlertDialog.Builder(MipcaActivityCapture.this);
                    wrongCodeBuilder.setTitle("提示");
                    wrongCodeBuilder.setMessage("您的二维码不正确");
                    wrongCodeBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
                    wrongCodeBuilder.show();
                    break;

                // Unlike the cases above, this one leaves the activity open.
                case MainActivityHandlerParams.RepairIDError:
                    Toast.makeText(MipcaActivityCapture.this,R.string.Mipca_capture_yichang,Toast.LENGTH_SHORT).show();
                    break;
                default:

                    break;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Credentials are read once here and reused for every scan result sent in isOk.
        password = SPManager.getUserPassword();
        userid   = SPManager.getUserName();
        // initView must run before initAction in onResume, which passes the container and crop
        // layouts found here to InitElement.
        initView();
        initToolBar();
        toolBarClickListen();
    }

    private void initView() {
        mContainer = (RelativeLayout) findViewById(R.id.capture_containter);
        mCropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);
        mQrLineView = (ImageView) findViewById(R.id.capture_scan_line);

        // X stays fixed at 0 while Y moves from 0 to 0.90 of the parent's height. With a 1500 ms
        // duration and REVERSE repeat, the line sweeps down in 1.5 s and back up in 1.5 s, without
        // end.
        TranslateAnimation mAnimation = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
                0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.90f);
        mAnimation.setDuration(1500);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new LinearInterpolator());
        mQrLineView.setAnimation(mAnimation);
    }

    private void initAction() {
        SurfaceView surfaceView = (SurfaceView) this.findViewById(R.id.capture_preview);
        // The raw beep resource is opened as a file descriptor and handed to InitElement along
        // with the layouts.
        AssetFileDescriptor file = this.getResources().openRawResourceFd(R.raw.beep);
        initElement = new InitElement(this, mContainer, mCropLayout, file);
        // Called from onResume, so a new InitElement replaces the previous one each time the
        // screen returns to the foreground.
        initElement.initSurfaceHolder(surfaceView);
    }

    private void toolBarClickListen() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initToolBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_QR_code);
        toolbar.setNavigationIcon(R.drawable.icon_back);
    }// End of initToolBar

    @Override
    protected void onResume() {
        super.onResume();
        initAction();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with initAction in onResume. onResume always runs before onPause, so initElement
        // is set by this point.
        initElement.actPause();
    }

    @Override
    protected void onDestroy() {
        // If the activity is destroyed before its first onResume, initElement is still null here and
        // this call throws.
        super.onDestroy();
        initElement.actDestory();
    }

    /**
     * Overrides the base class hook to give this screen's status bar a fixed color.
     */
    @Override
    public void setStatusBarTint(SystemBarTintManager tintManager) {
        tintManager.setStatusBarTintColor(Color.parseColor("#303030"));
    }


    /**
     * Callback from OkCallbacks with the scanned string; the request is given the handler, whose
     * codes above decide what the user sees.
     */
    @Override
    public void isOk(String info) {
        HttpClient.getGetRepairID(userid,password,info,handler);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_qr_code;
    }
}// End of MipcaActivityCapture
