/*
 * Sends the app's account, device, group, scene, air-conditioner code, lock log, repair and
 * version requests to the server as form POSTs over one shared AsyncHttpClient. Each reply becomes
 * a Handler message, or, for deleteGroup and getLockLog, an EventBus event. init must run before
 * any request, because it creates the client that every method posts through. Most calls after
 * login authenticate with a random number and an MD5 token built from user id, password and that
 * number, and several of them read from one generic query endpoint chosen by tableName. Replies
 * are parsed as JSON and usually branched on an integer code, so callers learn the outcome only
 * from the what value their Handler receives.
 */
package com.telvira.umthink.net.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.telvira.umthink.entity.Message.LockLogMessage;
import com.telvira.umthink.entity.Message.MyHandlerMessage;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.params.UrlParams;
import com.telvira.umthink.params.VerificationStateLibrary;
import com.telvira.umthink.tool.MD5Util;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class HttpClient {
	/**
	 * Created by init and reused by every request method. It is null until init runs, so calling
	 * any request first throws NullPointerException at client.post.
	 */
	private static AsyncHttpClient client;
	/**
	 * Each request method overwrites this with its endpoint and then reads it straight away in
	 * client.post. Nothing reads it later, so only the value between those two statements matters.
	 */
	private static String url;
	/**
	 * Only deleteGroup and getLockLog post here. Their results go out as events instead of Handler
	 * messages, so their callers see results only by subscribing on the default bus.
	 */
	private static EventBus eventBus = EventBus.getDefault(); // 实例化事件总线

	/**
	 * Private, so the class is used only through its static methods, and all state lives in the
	 * static fields.
	 */
	private HttpClient() {
	}

	/**
	 * Builds the shared client. Call it once before any request; calling it again replaces the
	 * client for later requests.
	 */
	public static void init(Context ctx) {

		// The arguments turn off the library's no-HTTP-response workaround and set the ports used
		// for plain HTTP and HTTPS.
		client = new AsyncHttpClient(false, 80, 443);
		// setTimeout takes milliseconds, so a request that stalls gives up after 10 seconds and
		// ends in onFailure.
		client.setTimeout(10000);
	}

	// 获取验证码的状态的回调方法
	public static void getIdentifyStatus(Context context, String username,
			final String telephoneId, final Handler handler) {
		// Posts only USER_ID. A body that is not JSON or lacks identifyStatus is reported with the
		// same getIdentifyCodeTimeout code as a network failure, so the caller cannot tell the two
		// apart.
		url = UrlParams.getIdentifyCodeUrl();
		final RequestParams params = new RequestParams();
		params.put("USER_ID", username);
		// client.post returns at once. The callbacks below run later, and the caller learns the
		// result only through the handler.
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					// new String(byte[]) decodes with the platform default charset, which is UTF-8
					// on Android.
					jo = new JSONObject(new String(responseBody));
					Message msg = new Message();
					msg.what = MainActivityHandlerParams.getIdentifyStatus;
					msg.obj = jo.getString("identifyStatus");
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MainActivityHandlerParams.getIdentifyCodeTimeout);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.getIdentifyCodeTimeout);
			}
		});
	}

	// 获取忘记密码的验证码
	public static void getForgetPwdVerification(Context context,
			String username, final String telephoneId, final Handler handler) {
		// On success, msg.obj is the reply's code field read as a string. Unlike
		// getIdentifyStatus, a JSON parse error here sends nothing, so the handler hears
		// getForgetPwdVerificationTimeout only when the request itself fails.
		url = UrlParams.getForgetVerificationUrl();
		RequestParams params = new RequestParams();
		params.put("USER_ID", username);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					Message msg = new Message();
					msg.what = MainActivityHandlerParams.getForgetPwdVerification;
					msg.obj = jo.getString("code");
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.getForgetPwdVerificationTimeout);
			}

		});

	}

	// 手机注册接口
	public static void doRegister(Context context, String USER_ID,
			String identify_code, String passcoad, String mobileId,
			final Handler handler) {
		// Sends the password under the key passcode, together with the verification code and
		// mobileId.
		url = UrlParams.getRegisterUrl();
		RequestParams params = new RequestParams();
		params.put("USER_ID", USER_ID);
		params.put("passcode", passcoad);
		params.put("identify_code", identify_code);
		params.put("mobileId", mobileId);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					Message msg = new Message();
					msg.what = MainActivityHandlerParams.doRegister;
					// getInt also accepts a numeric string such as "1", so the receiver always
					// gets an Integer. A body without registeStatus is only logged, and no message
					// is sent.
					msg.obj = jo.getInt("registeStatus");
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.doRegisterTimeout);
			}

		});

	}

	// 忘记密码设置新密码接口
	public static void forgetpassword(Context context, String USER_ID,
			String identify_code, String password, String mobileId,
			final Handler handler) {
		// Same form fields as doRegister, sent to the forgotten-password endpoint, with the new
		// password under passcode. msg.obj is the reply's integer code whatever its value, so the
		// caller decides whether it means success.
		url = UrlParams.getForgetChangePasswordUrl();
		RequestParams params = new RequestParams();
		params.put("USER_ID", USER_ID);
		params.put("passcode", password);
		params.put("identify_code", identify_code);
		params.put("mobileId", mobileId);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					Message msg = new Message();
					msg.what = MainActivityHandlerParams.forgetpassword;
					msg.obj = jo.getInt("code");
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.forgetpasswordTimeout);
			}

		});
	}

	/**
	 * 登录接口：返回码为LOGIN_NOMAL时把完整响应回调出去，为LOGIN_ERROR时回调登录错误
	 */
	public static void doLogin(Activity activity, String USER_ID,
			String passcode, String mobileId, final Handler handler) {
		// On success the caller receives the raw body string, not the parsed object, so it has to
		// parse again to read the login fields.
		url = UrlParams.getLoginUrl();
		final RequestParams params = new RequestParams();
		params.put("USER_ID", USER_ID);
		params.put("mobileId", mobileId);
		params.put("passcode", passcode);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					Message msg = new Message();
					if (jo.getInt("code") == VerificationStateLibrary.LOGIN_NOMAL) {
						msg.what = MainActivityHandlerParams.login;
						msg.obj = new String(responseBody);
						handler.sendMessage(msg);
					} else if (jo.getInt("code") == VerificationStateLibrary.LOGIN_ERROR) {
						msg.what = MainActivityHandlerParams.LoginError;
						msg.obj = "";
						handler.sendMessage(msg);
					} else {
						// Any other code, a body that is not JSON, and a failed request all end as
						// loginTimeout. For example, a reply with code 7 that matches neither
						// constant lands here.
						handler.sendEmptyMessage(MainActivityHandlerParams.loginTimeout);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MainActivityHandlerParams.loginTimeout);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.loginTimeout);
			}

		});

	}

	/**
	 * 退出登录接口，只在请求失败时回调
	 * 
	 * @param USER_ID
	 * @param passwode
	 * @param handler
	 */
	public static void doLoginOut(String USER_ID, String passwode,
			final Handler handler) {
		url = UrlParams.getLoginOutUrl();
		final RequestParams params = new RequestParams();
		params.put("USER_ID", USER_ID);
		// Builds the random/tokenId pair that the authenticated calls below share. Random is
		// Math.round(Math.random()*10000), a whole number from 0 to 10000 in decimal, and tokenId
		// is MD5Util.MD5 of USER_ID, password and that number joined with no separator. For user
		// u1, password p and a draw of 0.00421, Random is "42" and the hashed input is "u1p42".
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + passwode + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Uses the literal what value 112 rather than a MainActivityHandlerParams
				// constant, so the handler must match on that literal.
				handler.sendEmptyMessage(112);
			}

		});

	}

	// 绑定设备接口
	public static void doBinding(Context context, String USER_ID,
			String password, final String DID, final Handler handler) {
		url = UrlParams.getBindingUrl();
		RequestParams params = new RequestParams();
		params.put("USER_ID", USER_ID);
		params.put("DID", DID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + password + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		// Copied into a final local so the anonymous callback can read it; DID is already final.
		final String user = USER_ID;

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					Message msg = new Message();
					msg.what = MainActivityHandlerParams.BindingDevice;
					// Adds the sent DID and USER_ID to the server's reply object, so whoever
					// receives BindingDevice gets the server's fields and the device and user in
					// one JSONObject. put replaces any field of the same name from the server.
					jo.put("DID", DID);
					jo.put("USER_ID", user);
					msg.obj = jo;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					// Unlike most methods, a parse failure here is reported, with the same code as
					// a failed request.
					handler.sendEmptyMessage(MainActivityHandlerParams.BindingDeviceTimeout);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.BindingDeviceTimeout);
			}
		});

	}

	// 获取设备列表的接口
	public static void getUserDevice(final String USER_ID,
			final String password, final Handler handler) {
		// Reads from the generic query endpoint with tableName DEVICE, and sends USER_ID twice,
		// the second time as USER_NAME. The same endpoint serves getUserDeviceByDid, getAllScene,
		// getAllGroup and other list queries, which differ only in tableName and filter fields.
		url = UrlParams.getUserDeviceUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "DEVICE");
		params.put("USER_ID", USER_ID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + password + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		params.put("USER_NAME", USER_ID);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// 获取到设备列表，回调
				Message msg = new Message();
				msg.what = MainActivityHandlerParams.InternetSearchDevice;
				// The body is not parsed. The raw body goes out paired with the user id as
				// {USER_ID, body}, so an error reply from the server still arrives as
				// InternetSearchDevice and the receiver must inspect it.
				String info[] = { USER_ID, new String(responseBody) };
				msg.obj = info;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.InternetSearchDeviceTimeout);
			}
		});

	}

	// 根据条件获取设备
	public static void getUserDeviceByDid(final String USER_ID,
			final String password, final String did, final Handler handler) {
		// Same query as getUserDevice with an extra DID filter. The result uses the same
		// InternetSearchDevice code, so the what value alone does not show whether a full list or
		// a single-device lookup answered.
		url = UrlParams.getUserDeviceUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "DEVICE");
		params.put("USER_ID", USER_ID);
		params.put("DID", did);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + password + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		params.put("USER_NAME", USER_ID);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// 获取到设备列表，回调
				Message msg = new Message();
				msg.what = MainActivityHandlerParams.InternetSearchDevice;
				String info[] = { USER_ID, new String(responseBody) };
				msg.obj = info;
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.InternetSearchDeviceTimeout);
			}
		});

	}

	/**
	 * Queries the SCENE table. This is the result pattern of the list queries below: code 0 sends
	 * the data array as msg.obj, any other code sends the failure constant with an empty-string
	 * obj, and a failed request sends the same constant with no obj.
	 */
	public static void getAllScene(String USER_ID, String passcode,
			final Handler handler) {
		url = UrlParams.getUserDeviceUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "SCENE");
		params.put("USER_ID", USER_ID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + passcode + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		params.put("USER_NAME", USER_ID);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					// 获取到场景列表，回调
					Message msg = new Message();
					// A reply missing code or data throws JSONException, which is only logged, and
					// the handler gets no message at all.
					if (jo.getInt("code") == 0) {
						msg.what = MainActivityHandlerParams.FindAllScene;
						msg.obj = jo.getJSONArray("data");
						handler.sendMessage(msg);
					} else {
						msg.what = MainActivityHandlerParams.FindAllSceneTimout;
						msg.obj = "";
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.FindAllSceneTimout);
			}
		});
	}

	/**
	 * Queries SCENE_DEVICE. Unlike the scene and device queries, it does not send USER_NAME.
	 */
	public static void getAllSDevice(String USER_ID, String passcode,
			final Handler handler) {
		url = UrlParams.getUserDeviceUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "SCENE_DEVICE");
		params.put("USER_ID", USER_ID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + passcode + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					// 获取到场景设备列表，回调
					Message msg = new Message();
					if (jo.getInt("code") == 0) {
						msg.what = MainActivityHandlerParams.findAllSDevice;
						msg.obj = jo.getJSONArray("data");
						handler.sendMessage(msg);
					} else {
						msg.what = MainActivityHandlerParams.findAllSDeviceTimeout;
						msg.obj = "";
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.findAllSDeviceTimeout);
			}
		});

	}

	/**
	 * Queries DEVICE_CATEGORY, which holds the user's device groups.
	 */
	public static void getAllGroup(final String USER_ID, String passcode,
			final Handler handler) {
		url = UrlParams.getUserDeviceUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "DEVICE_CATEGORY");
		params.put("USER_ID", USER_ID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + passcode + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		params.put("USER_NAME", USER_ID);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					// 获取到分组列表，回调
					Message msg = new Message();
					if (jo.getInt("code") == 0) {
						msg.what = MainActivityHandlerParams.findAllGroup;
						msg.obj = jo.getJSONArray("data");
						handler.sendMessage(msg);
					} else {
						msg.what = MainActivityHandlerParams.findAllGroupTimeout;
						msg.obj = "";
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// This is the only list query here whose parse failure is also reported. It
					// uses the same findAllGroupTimeout code as a non-zero code or a failed
					// request.
					handler.sendEmptyMessage(MainActivityHandlerParams.findAllGroupTimeout);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.findAllGroupTimeout);
			}
		});

	}

	/**
	 * 获取该设备的所有关联设备信息
	 * 
	 * @param DID
	 * @param USER_ID
	 * @param password
	 * @param handler
	 */
	public static void getAllDeviceRelated(final String DID,
			final String USER_ID, String password, final Handler handler) {
		// Queries DEVICE_RELATED filtered by DID, without USER_NAME.
		url = UrlParams.getUserDeviceUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "DEVICE_RELATED");
		params.put("DID", DID);
		params.put("USER_ID", USER_ID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + password + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					// 获取到关联设备列表，回调
					Message msg = new Message();
					if (jo.getInt("code") == 0) {
						msg.what = MainActivityHandlerParams.findAllDeviceRelated;
						msg.obj = jo.getJSONArray("data");
						handler.sendMessage(msg);
					} else {
						msg.what = MainActivityHandlerParams.findAllDeviceRelatedTimeout;
						msg.obj = "";
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed request sends the literal what value 113, not
				// findAllDeviceRelatedTimeout. getAlarmConfigInfo, getSpecialAirCodeLibrary,
				// getDeviceLoggerInfo and getPacketGroup send the same literal, so a handler
				// shared by these calls cannot tell which one failed.
				handler.sendEmptyMessage(113);
			}
		});

	}
    
	/**
	 * 获取设备的报警配置信息
	 * @param DID
	 * @param USER_ID
	 * @param password
	 * @param handler
	 */
	public static void getAlarmConfigInfo(String DID,String USER_ID,String password,final Handler handler) {
		// Same DEVICE query and parameters as getUserDeviceByDid, but the reply is parsed and only
		// its data array is forwarded, under getAlarmConfigInfo.
		url = UrlParams.getUserDeviceUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "DEVICE");
		params.put("DID", DID);
		params.put("USER_ID", USER_ID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + password + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		params.put("USER_NAME", USER_ID);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					Message msg = new Message();
					if (jo.getInt("code") == 0) {

						msg.what = MainActivityHandlerParams.getAlarmConfigInfo;
						msg.obj = jo.getJSONArray("data");
						handler.sendMessage(msg);
					} else {
						msg.what = MainActivityHandlerParams.getAlarmConfigInfoTimeout;
						msg.obj = "";
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				handler.sendEmptyMessage(113);
			}
		});
		
	}
	// 更新设备接口 deviceJson 是一个String ，而deviceListJson是一个数组
	public static void updateDevice(String USER_ID, String passcode,
			JSONObject deviceJSON, JSONArray deviceArray, final Handler handler) {
		url = UrlParams.getUpdateDeviceUrl();
		RequestParams params = new RequestParams();
		params.put("USER_ID", USER_ID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + passcode + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		// Either payload may be left out. A null object becomes an empty deviceJson, and a null or
		// zero-length array becomes an empty deviceListJson, so null and new JSONArray() are sent
		// the same way.
		String dataJson = deviceJSON == null ? "" : deviceJSON.toString();
		String dataDeviceJson = (deviceArray == null || deviceArray.length() == 0) ? "" : deviceArray.toString();
		params.put("deviceJson", dataJson);
		params.put("deviceListJson", dataDeviceJson);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					// The handler may be null for fire-and-forget updates; the reply is then not
					// even parsed.
					if (handler != null) {
						Message msg = new Message();
						jo = new JSONObject(new String(responseBody));

						if (jo.getInt("code") == 0) {
							msg.what = MainActivityHandlerParams.UpdateDevice;
							// Both branches carry the integer code, so on the failure path the
							// receiver sees which non-zero code the server gave.
							msg.obj = jo.getInt("code");
							handler.sendMessage(msg);
						} else {
							msg.what = MainActivityHandlerParams.UpdateDeviceTimout;
							msg.obj = jo.getInt("code");
							handler.sendMessage(msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (handler != null) {
					 Message msg = new Message();
					 msg.what = MainActivityHandlerParams.UpdateDeviceTimout;
					 // A failed request carries the string "ff" as obj instead of an Integer.
					 // DeviceChangeGroup sends this same what value with an empty string or no
					 // obj, so a receiver of UpdateDeviceTimout must check obj's type before
					 // casting.
					 msg.obj = "ff";
					 handler.sendMessage(msg);
				}
			}
		});
	}

	// 插入分组
	public static void inserGroup(String USER_ID, String passcode,
			JSONObject dataJSON, final Handler handler) {
		// dataJSON must be non-null, because toString is called on it before the request. The
		// outcome is only success or failure; obj is an empty string either way, and nothing from
		// the reply is passed on.
		url = UrlParams.getInsertGroupUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "DEVICE_CATEGORY");
		params.put("USER_ID", USER_ID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + passcode + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		params.put("dataJson", dataJSON.toString());

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					Message msg = new Message();
					jo = new JSONObject(new String(responseBody));

					if (jo.getInt("code") == 0) {
						msg.what = MainActivityHandlerParams.addGroupSuccess;
						msg.obj = "";
						handler.sendMessage(msg);
					} else {
						msg.what = MainActivityHandlerParams.addGroupfail;
						msg.obj = "";
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.addGroupfail);
			}
		});
	}

	// 删除设备
	public static void deleteDevice(String userid, String password,
			JSONObject dataJson, final Handler handler) {
		// dataJson must be non-null. It is serialized for the request and read again in the
		// success callback.
		url = UrlParams.getDeleteDeviceUrl();
		RequestParams params = new RequestParams();
		params.put("USER_ID", userid);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(userid + password + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		params.put("dataJson", dataJson.toString());

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					if (jo.getInt("code") == 0) {
						// On success the message carries conditionValue, read back from the
						// request's own dataJson, so the receiver learns which device to remove
						// locally. If dataJson lacks that key, get throws JSONException, which is
						// only logged, and no message is sent.
						Message message = handler.obtainMessage();
						message.obj = dataJson.get("conditionValue");// 要删除的设备ID
						message.what = MainActivityHandlerParams.deleteDeviceSuccess;
						message.sendToTarget();
					} else {
						handler.sendEmptyMessage(MainActivityHandlerParams.deleteDeviceFail);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.deleteDeviceFail);
			}
		});
	}

	// 更新设备组
	public static void updateGroup(String USER_ID, String password,
			JSONObject dataJSON, final Handler handler) {
		// Writes to the generic update endpoint with tableName DEVICE_CATEGORY. DeviceChangeGroup
		// and changeUserPassword use the same endpoint with DEVICE and USER.
		url = UrlParams.getUpdateDataUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "DEVICE_CATEGORY");
		params.put("USER_ID", USER_ID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + password + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		params.put("dataJson", dataJSON.toString());

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					Message msg = new Message();
					jo = new JSONObject(new String(responseBody));

					if (jo.getInt("code") == 0) {
						msg.what = MainActivityHandlerParams.changeGroupSuccess;
						msg.obj = "";
						handler.sendMessage(msg);
					} else {
						msg.what = MainActivityHandlerParams.changeGroupFail;
						msg.obj = "";
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.changeGroupFail);
			}
		});
	}

	// 删除设备组
	public static void deleteGroup(String USER_ID, String passcode,
			final JSONObject dataJSON) {
		// Takes no Handler; every outcome is posted to the default EventBus as a MyHandlerMessage.
		url = UrlParams.getDeleteGroupUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "DEVICE_CATEGORY");
		params.put("USER_ID", USER_ID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + passcode + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		params.put("dataJson", dataJSON.toString());

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					Message msg = new Message();
					jo = new JSONObject(new String(responseBody));

					if (jo.getInt("code") == 0) {
						// The success event carries the UUID read from the request's dataJSON, so
						// subscribers know which group was removed. A missing UUID throws
						// JSONException, and only the stack trace is printed.
						eventBus.post(new MyHandlerMessage(
								MainActivityHandlerParams.deleteGroupSuccess,
								dataJSON.get("UUID")));
					} else {
						eventBus.post(new MyHandlerMessage(
								MainActivityHandlerParams.deleteGroupFail));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed request posts the literal code 115 instead of deleteGroupFail, so
				// subscribers must match on that literal.
				eventBus.post(new MyHandlerMessage(
						115));
			}
		});
	}

	/**
	 * Updates a DEVICE row with dataJSON through the generic update endpoint. Results reuse the
	 * UpdateDevice and UpdateDeviceTimout codes of updateDevice, but obj is an empty string rather
	 * than the integer code, and handler must not be null.
	 */
	public static void DeviceChangeGroup(String USER_ID, String password,
			JSONObject dataJSON, final Handler handler) {
		url = UrlParams.getUpdateDataUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "DEVICE");
		params.put("USER_ID", USER_ID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + password + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		params.put("dataJson", dataJSON.toString());

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					Message msg = new Message();
					jo = new JSONObject(new String(responseBody));

					if (jo.getInt("code") == 0) {
						msg.what = MainActivityHandlerParams.UpdateDevice;
						msg.obj = "";
						handler.sendMessage(msg);
					} else {
						msg.what = MainActivityHandlerParams.UpdateDeviceTimout;
						msg.obj = "";
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.UpdateDeviceTimout);
			}
		});
	}

	/**
	 * 获取指定品牌的空调红外码库
	 * 
	 * @param USER_ID
	 * @param passcode
	 * @param BrandCode
	 * @param handler
	 */
	public static void getSpecialAirCodeLibrary(String USER_ID,
			String passcode, String BrandCode, final Handler handler) {
		// Queries T_AIRS with a BrandCode filter. Code 0 forwards the data array as findAllAirs.
		url = UrlParams.getUserDeviceUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "T_AIRS");
		params.put("USER_ID", USER_ID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + passcode + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		params.put("BrandCode", BrandCode);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					Message msg = new Message();
					if (jo.getInt("code") == 0) {
						msg.what = MainActivityHandlerParams.findAllAirs;
						msg.obj = jo.getJSONArray("data");
						handler.sendMessage(msg);
					} else {
						msg.what = MainActivityHandlerParams.findAllAirsTimeout;
						msg.obj = "";
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(113);
			}
		});
	}

	/**
	 * 获取所有空调品牌
	 * 
	 * @param USER_ID
	 * @param passcode
	 * @param handler
	 */
	public static void getAllAirBrand(String USER_ID, String passcode,
			final Handler handler) {
		// Queries T_AIRBRAND with no filter beyond the user. Unlike the air code query, a failed
		// request uses the named findAllBrandTimeout constant.
		url = UrlParams.getUserDeviceUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "T_AIRBRAND");
		params.put("USER_ID", USER_ID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + passcode + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					Message msg = new Message();
					if (jo.getInt("code") == 0) {
						msg.what = MainActivityHandlerParams.findAllBrand;
						msg.obj = jo.getJSONArray("data");
						handler.sendMessage(msg);
					} else {
						msg.what = MainActivityHandlerParams.findAllBrandTimeout;
						msg.obj = "";
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.findAllBrandTimeout);
			}
		});

	}

	// 更改或忘记密码更新
	public static void changeUserPassword(String USER_ID, String password,
			JSONObject dataJSON, final Handler handler) {
		// Authenticates with the current password inside tokenId and sends the change itself in
		// dataJSON against the USER table.
		url = UrlParams.getUpdateDataUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "USER");
		params.put("USER_ID", USER_ID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + password + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		params.put("dataJson", dataJSON.toString());

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					// Only the what value separates the three outcomes: changePasswordSuccess for
					// code 0, changePasswordFailed for any other code, and changePasswordTimeout
					// from onFailure. A body that is not JSON sends nothing.
					if (jo.getInt("code") == 0) {
						handler.sendEmptyMessage(MainActivityHandlerParams.changePasswordSuccess);
					} else {
						handler.sendEmptyMessage(MainActivityHandlerParams.changePasswordFailed);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.changePasswordTimeout);

			}
		});
	}

	/**
	 * 获取门锁日志，结果通过事件总线发出
	 * 
	 * @param userId
	 * @param password
	 * @param did
	 */
	public static void getLockLog(final String userId, final String password,
			final String did) {
		// The did string is sent as dataJson exactly as given, not wrapped in a JSON object here.
		url = UrlParams.getLockLogUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "DEVICE");
		params.put("USER_ID", userId);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(userId + password + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		params.put("dataJson", did);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					if (jo.getInt("code") == 0) {
						// A status 0 event carries the data array. A non-zero code posts status 1
						// with no data, a failed request posts status 2, and a body without code
						// or data posts nothing.
						eventBus.post(new LockLogMessage(0, jo
								.getJSONArray("data")));
					} else {
						eventBus.post(new LockLogMessage(1));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				eventBus.post(new LockLogMessage(2));
			}
		});
	}

	// 获取设备的历史数据
	public static void getDeviceLoggerInfo(String USER_ID, String DID,
			String password, String registerTime, final Handler handler) {
		// Sends the DID as dataJson, with the usual random and tokenId pair.
		url = UrlParams.getDeviceLoggerUrl();
		RequestParams params = new RequestParams();
		params.put("USER_ID", USER_ID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + password + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		params.put("dataJson", DID);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					Message msg = new Message();
					// Does not check code. Any JSON body with a data array is forwarded as
					// DeviceGetLogger; a body without it, or one that is not JSON, sends
					// DeviceGetLoggerFail.
					msg.what = MainActivityHandlerParams.DeviceGetLogger;
					msg.obj = jo.getJSONArray("data");
					handler.sendMessage(msg);
				} catch (JSONException e) {
					handler.sendEmptyMessage(MainActivityHandlerParams.DeviceGetLoggerFail);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(113);

			}
		});
	}

	/**
	 * 客户报修
	 * 
	 * @param USER_ID
	 * @param password
	 * @param dataJSON
	 * @param handler
	 */
	public static void getGetRepairID(String USER_ID, String password,
			String dataJSON, final Handler handler) {
		// dataJSON is a ready-made string and is sent as it is.
		url = UrlParams.geGetRepairIDUrl();
		RequestParams params = new RequestParams();
		params.put("USER_ID", USER_ID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + password + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		params.put("dataJson", dataJSON.toString());
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					// Codes 0 to 4 each map to their own what constant; for example, code 3 fails
					// the first three tests and sends Repairexist. Any other code sends nothing,
					// so a caller waiting for a result gets no message.
					if (jo.getInt("code") == 0) {
						handler.sendEmptyMessage(MainActivityHandlerParams.Repairyes);
					} else if (jo.getInt("code") == 1) {
						handler.sendEmptyMessage(MainActivityHandlerParams.Repairid_no);
					} else if (jo.getInt("code") == 2) {
						handler.sendEmptyMessage(MainActivityHandlerParams.Repairabnormal);
					} else if (jo.getInt("code") == 3) {
						handler.sendEmptyMessage(MainActivityHandlerParams.Repairexist);
					} else if (jo.getInt("code") == 4) {
						handler.sendEmptyMessage(MainActivityHandlerParams.RepairIncorrect);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.RepairIDError);

			}
		});

	}

	/**
	 * 查询该用户历史报修的编号
	 * 
	 * @param USER_ID
	 * @param password
	 * @param handler
	 */
	public static void getSearchRepairID(String USER_ID, String password,
			final Handler handler) {
		// Uses literal what values: 200017 with the RepairIDlist array for code 0, 200018 for any
		// other code, and 200019 for a failed request.
		url = UrlParams.geSearchRepairIDUrl();
		RequestParams params = new RequestParams();
		params.put("USER_ID", USER_ID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + password + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					if (jo.getInt("code") == 0) {
						Message msg = new Message();
						msg.what = 200017;
						msg.obj = jo.getJSONArray("RepairIDlist");
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(200018);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(200019);
			}
		});
	}

	/**
	 * 获取app的最新版本，不带用户和token参数，直接访问这个url
	 * 
	 * @param handler
	 */
	public static void getVersion(final Handler handler) {
		url = UrlParams.getVersionUrl();
		client.post(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					if (jo.getInt("code") == 0) {
						Message msg = new Message();
						msg.what = MainActivityHandlerParams.VersionLogger;
						// The list always has two entries in a fixed order, index 0 from No and
						// index 1 from Url, and receivers read them by position.
						ArrayList<String> array = new ArrayList<String>();
						// 版本号和下载地址
						String version = jo.getString("No");
						String downloadUrl = jo.getString("Url");
						array.add(version);
						array.add(downloadUrl);
						msg.obj = array;
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(MainActivityHandlerParams.VersioneError);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.VersionTimeOut);
			}
		});
	}

	/**
	 * 为ufp接口获取所有的群组列表
	 */

	public static void getPacketGroup(String USER_ID, String passcode,
			final Handler handler) {
		// Queries the b_v_ufp_device_category table through the same endpoint as getAllGroup. It
		// follows the same code 0 and data pattern, under PacketGetList.
		url = UrlParams.getUserDeviceUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "b_v_ufp_device_category");
		params.put("USER_ID", USER_ID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + passcode + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		params.put("USER_NAME", USER_ID);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					// 获取到群组列表，回调
					Message msg = new Message();
					if (jo.getInt("code") == 0) {
						msg.what = MainActivityHandlerParams.PacketGetList;
						msg.obj = jo.getJSONArray("data");
						handler.sendMessage(msg);
					} else {
						msg.what = MainActivityHandlerParams.PacketGetListTimeout;
						msg.obj = "";
						handler.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(113);
			}
		});
	}

	/**
	 * 插入一个群组
	 */
	public static void insertPacket(String USER_ID, String password,
			JSONObject dataJson, String deviceJson, final Handler handler) {
		// dataJson must be non-null and is serialized here, while deviceJson is passed in as a
		// ready-made string.
		url = UrlParams.getInsertPacketUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "DEVICE_CATEGORY");
		params.put("USER_ID", USER_ID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + password + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		params.put("dataJson", dataJson.toString());
		params.put("deviceJson", deviceJson);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					// 返回码0和3都视为成功，4表示名称已存在
					if (jo.getInt("code") != 0 && jo.getInt("code") != 3) {
						// Code 0 or 3 fails the outer test and sends InsertPacket, code 4 sends
						// InsertPacketExist, and any other code, such as 1, sends
						// InsertPacketError.
						if (jo.getInt("code") == 4) {
							handler.sendEmptyMessage(MainActivityHandlerParams.InsertPacketExist);
						} else {
							handler.sendEmptyMessage(MainActivityHandlerParams.InsertPacketError);
						}
					} else {
						handler.sendEmptyMessage(MainActivityHandlerParams.InsertPacket);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.InsertPacketTimeOut);
			}
		});

	}

	/**
	 * 编辑更新一个群组
	 */
	public static void updatePacket(String USER_ID, String password,
			JSONObject dataJson, String deviceJson, final Handler handler) {
		// Same form as insertPacket, sent to the update endpoint, with the same rule that code 0
		// or 3 means success, reported through the UpdatePacket constants.
		url = UrlParams.getUpdatePacketUrl();
		RequestParams params = new RequestParams();
		params.put("tableName", "DEVICE_CATEGORY");
		params.put("USER_ID", USER_ID);
		String Random = String.valueOf((Math.round(Math.random() * 10000)));
		String TokenID = MD5Util.MD5(USER_ID + password + Random);
		params.put("random", Random);
		params.put("tokenId", TokenID);
		params.put("dataJson", dataJson.toString());
		params.put("deviceJson", deviceJson);

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				JSONObject jo;
				try {
					jo = new JSONObject(new String(responseBody));
					// 返回码0和3都视为成功，4表示名称已存在
					if (jo.getInt("code") != 0 && jo.getInt("code") != 3) {
						// Trace: code 3 reaches UpdatePacket, code 4 reaches UpdatePacketExist,
						// and code 2 reaches UpdatePacketError. A body that is not JSON is only
						// logged.
						if (jo.getInt("code") == 4) {
							handler.sendEmptyMessage(MainActivityHandlerParams.UpdatePacketExist);
						} else {
							handler.sendEmptyMessage(MainActivityHandlerParams.UpdatePacketError);
						}
					} else {
						handler.sendEmptyMessage(MainActivityHandlerParams.UpdatePacket);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				handler.sendEmptyMessage(MainActivityHandlerParams.UpdatePacketTimeOut);
			}
		});
	}

}
