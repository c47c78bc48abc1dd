/*
 * Shows a QR code image and saves it to the public pictures folder on long press. The saved path
 * is kept in the app preferences, so if that file still exists a long press only shows the
 * instructions. Otherwise a background thread copies the drawable resource into the file, inserts
 * it into the media store, broadcasts a media scan and stores the path. The thread reports through
 * the handler: 0 shows the instructions text and -1 a failure toast. status keeps a second save
 * from starting while one is running.
 */
package com.telvira.umthink.activity.personal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvira.umthink.base.BaseSwipeBackActivity;
import com.telvira.umthink.sql.SPManager;
import com.telvira.umthink.tool.SDCardUtils;
import com.telvira.umthink.tool.SingleToast;
import com.smarthome.umthink.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CustomerServiceActivity extends BaseSwipeBackActivity {
	private Toolbar toolbar;
	private ImageView iv_customer;
	private TextView tv_remind;
	private int status;
	private SharedPreferences sp_image;
	/**
	 * Static, so every instance shares it; onCreate reloads it from preferences each time.
	 */
	private static String filePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initImageFilePath();

		initToolBar();

		iv_customer = (ImageView) findViewById(R.id.customer_im);
		tv_remind = (TextView) findViewById(R.id.customer_tv);
		iv_customer.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// status 1 means a save is already in progress
				if (status == 0) {
					status = 1;
					File file = new File(filePath);
					if (!file.exists()) {
						saveImageToSDcard();
					} else {
						// The file is already saved, so no thread runs: the hint is shown and
						// status is reset at once.
						handler.sendEmptyMessage(0);
						status = 0;
					}
					return true;
				} else {
					// Returning false leaves the long press unconsumed while a save is running.
					return false;
				}
			}
		});

	}

	private void initImageFilePath() {
		sp_image = SPManager.getAPPSP();
		filePath = sp_image.getString("umthink_QRCode_path","");
	}

	private void saveImageToSDcard() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// When storage is not mounted the save fails at once, as after an I/O failure.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File fileDir = new File(SDCardUtils.getSDCardPath()+ "/Pictures/umthink");
					if (!fileDir.exists()) {
						fileDir.mkdirs();
					}
					String fileName = "优么智能微信二维码.jpg";
					File file = new File(fileDir,fileName);
					// Updated before the write; the scan URI and the stored preference below both
					// use it.
					filePath = file.getPath();
					try {
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						InputStream is = CustomerServiceActivity.this.getResources().openRawResource(R.drawable.ic_erweima);
						// The resource is read fully into memory in 1024-byte chunks, then written
						// to the file in a single call.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len;
						while((len = is.read(buffer))!=-1) {
							baos.write(buffer,0,len);
						}
						baos.flush();
						baos.close();
						is.close();
						fileOutputStream.write(baos.toByteArray());
						fileOutputStream.close();

						try {
							// A failed media store insert is only logged; the scan broadcast and
							// the stored path still follow.
							MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(),
									fileName, null);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
						sp_image.edit().putString("umthink_QRCode_path",filePath).apply();
						// The handler is created with the activity, so the text update runs on the
						// main thread while status is reset here on the worker thread.
						handler.sendEmptyMessage(0);
						status = 0;
						return;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Reached after an I/O failure or without storage; the path is not stored then.
				handler.sendEmptyMessage(-1);
				status = 0;
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any message code other than -1 counts as success and shows the instructions text.
			if (msg.what == -1) {
				SingleToast.show(CustomerServiceActivity.this,"图片保存失败");
			}else {
				tv_remind.setText("图片已保存，请使用微信\n发现-->扫一扫-->\n从相册选取二维码-->\n选择二维码图片\n关注我们的公众号！");
			}
		}
	};

	public void initToolBar() {
		toolbar = (Toolbar) findViewById(R.id.main_service);
		toolbar.setNavigationIcon(R.drawable.icon_back);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public int bindLayout() {
		return R.layout.customer_service_activity;
	}

}
