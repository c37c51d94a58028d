/*
 * Runs the sign-in screen. It restores saved credentials, checks the input, and sends login or
 * registration requests to the server on background threads, then fetches the user's profile
 * before opening MainActivity. Each network call runs on its own Thread and reports back only
 * through msg_handler, whose message codes drive the UI steps on the main thread. A login goes
 * doLogin, doLoginThread, doLoginBack, then MESSAGE_LOGIN_OK to turnToMainActivity, which saves
 * preferences and then either downloads user info or posts MESSAGE_GET_USERINFO directly. Login
 * must set softApplication.username and softApplication.token before the user-info request reads
 * them.
 */
package com.pelvivan.healthring;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelvivan.healthring.framework.BaseActivity;
import com.pelvivan.healthring.utils.ApplicationConstant;
import com.pelvivan.healthring.utils.NetUtils;
import com.pelvivan.healthring.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private Button btn_login_regist;
	private EditText et_login_username;
	private EditText et_login_password;
	private CheckBox cb_login_remember;
	private CheckBox cb_login_autologin;
	private Button btn_login;

	/**
	 * Set only once the register dialog passes validation. They hold the accepted values so
	 * MESSAGE_REGISTER_OK can copy them into the login fields after the background request
	 * finishes.
	 */
	private String registerusername;
	private String registerpassword;

	/**
	 * Arbitrary but distinct codes. Worker threads send them to msg_handler, which switches on
	 * them to choose the UI step.
	 */
	private static final int MESSAGE_LOGIN_OK = 10000;
	private static final int MESSAGE_LOGIN_ERROR = 10001;
	private static final int MESSAGE_REGISTER_OK = 10002;
	private static final int MESSAGE_REGISTER_ERROR = 10003;
	private static final int MESSAGE_GET_USERINFO = 10004;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper.
	 * Worker threads only send empty messages here, and every view change and activity start
	 * happens on the UI thread.
	 */
	private Handler msg_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Login succeeded and softApplication.token is already set. The progress dialog stays
			// up until MESSAGE_GET_USERINFO dismisses it.
			case MESSAGE_LOGIN_OK:
				turnToMainActivity();
				break;
			case MESSAGE_LOGIN_ERROR:
				dismissProgressDialog();
				showToastLong("登录失败");
				break;
			// Fills the login form with the new account and clears both checkboxes, so the user
			// must press login. sharedPrefHelper.init() runs before that login saves new values.
			case MESSAGE_REGISTER_OK:
				et_login_username.setText(registerusername);
				et_login_password.setText(registerpassword);
				cb_login_autologin.setChecked(false);
				cb_login_remember.setChecked(false);
				sharedPrefHelper.init();
				dismissProgressDialog();
				showToastLong("注册成功");
				break;
			case MESSAGE_REGISTER_ERROR:
				dismissProgressDialog();
				showToastLong("注册失败");
				break;
			// Final step of every login path, whether the user info arrived, failed or was
			// skipped. The activity finishes so it does not stay behind MainActivity.
			case MESSAGE_GET_USERINFO:
				dismissProgressDialog();
				Intent intent1 = new Intent(softApplication, MainActivity.class);
				startActivity(intent1);
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These flags are assigned before super.onCreate so they already hold these values while
		// the base class's onCreate runs.
		isCanKeyBack = true;
		isShowExitDialog = false;
		isAllowFullScreen = false;
		isKeepScreenOn = true;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentLayout() {
		setContentView(R.layout.activity_login);
	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	public void initView() {
		btn_login_regist = (Button) findViewById(R.id.btn_login_regist);
		et_login_username = (EditText) findViewById(R.id.et_login_username);
		et_login_password = (EditText) findViewById(R.id.et_login_password);
		cb_login_remember = (CheckBox) findViewById(R.id.cb_login_remember);
		cb_login_autologin = (CheckBox) findViewById(R.id.cb_login_autologin);
		btn_login = (Button) findViewById(R.id.btn_login);

		btn_login_regist.setOnClickListener(this);
		btn_login.setOnClickListener(this);

		cb_login_remember.setChecked(false);
		cb_login_autologin.setChecked(false);
	}

	@Override
	public void dealLogicAfterInitView() {
		if (sharedPrefHelper.getLoginUserName().length() > 0) {// 取出上一次登录的用户名
			et_login_username.setText(sharedPrefHelper.getLoginUserName());
		}

		// The username is always saved on login, but the password is put back only when the
		// remember flag was stored as true.
		if (sharedPrefHelper.isRememberPassword()) {
			cb_login_remember.setChecked(true);
			if (sharedPrefHelper.getLoginPassword().length() > 0) {
				et_login_password.setText(sharedPrefHelper.getLoginPassword());
			}
		}

		// With ISDEBUG on and no saved user, the form is prefilled with fixed test values. This
		// runs after the saved values, so it never overwrites a real saved username.
		if (sharedPrefHelper.getLoginUserName().length() <= 0 && ISDEBUG) {
			et_login_username.setText("13911111111");
			et_login_password.setText("123456");
		}

		// Must run last, because doLogin reads whatever the steps above placed in the two
		// EditTexts.
		if (sharedPrefHelper.isAutoLogin()) {
			cb_login_autologin.setChecked(true);
			doLogin();// 自动登录，无需点击登录按钮
		}
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_login_regist:
			doRegister();
			break;
		case R.id.btn_login:
			doLogin();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so this screen cannot be left with back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;// 点击back键不作响应。
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 登录逻辑处理
	 */
	private void doLogin() {
		String username = et_login_username.getText().toString().trim();
		String password = et_login_password.getText().toString().trim();

		// The checks run in order and stop at the first failure, moving focus to the field at
		// fault. Only a password that fails isPasswordVerify is also cleared.
		if (StringUtil.isNullOrEmpty(username)) {
			showToastLong(R.string.login_username_is_null);
			et_login_username.requestFocus();
			return;
		} else if (StringUtil.isMobileNO(username)) {
			showToastLong(R.string.login_username_is_error);
			et_login_username.requestFocus();
			return;
		} else if (StringUtil.isNullOrEmpty(password)) {
			showToastLong(R.string.login_password_is_null);
			et_login_password.requestFocus();
			return;
		} else if (!StringUtil.isPasswordVerify(password)) {
			showToastLong(R.string.login_password_is_verify);
			et_login_password.setText("");
			et_login_password.requestFocus();
			return;
		} else if (!NetUtils.isNetDeviceAvailable(this)) {
			showToastLong("网络不可用，请检查网络");
		} else {
			showProgressDialog("正在登录，请稍后...");
			doLoginThread();
		}
	}

	/**
	 * 注册逻辑处理
	 */
	private void doRegister() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View textEntryView = LayoutInflater
				.from(LoginActivity.this)
				.inflate(R.layout.dialog_register, null);
		builder.setTitle(R.string.register_dialog_title);
		builder.setView(textEntryView);
		builder.setPositiveButton(R.string.register_dialog_enter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						EditText et_userName = ((EditText) textEntryView
								.findViewById(R.id.et_register_username));
						EditText et_userpwd = ((EditText) textEntryView
								.findViewById(R.id.et_register_userpwd));
						// Each failed check calls candismiss(dialog, false) so the dialog stays
						// open after the click, and the user can correct the entry without
						// retyping everything.
						if (et_userName.getText().toString().trim().length() <= 0) {
							showToastLong(R.string.login_username_is_null);
							et_userName.requestFocus();
							candismiss(dialog, false);
						} else if (StringUtil.isMobileNO(et_userName.getText()
								.toString().trim())) {
							showToastLong(R.string.login_username_is_mobile);
							et_userName.requestFocus();
							candismiss(dialog, false);
						} else if (et_userpwd.getText().toString().trim().length() <= 0) {
							showToastLong(R.string.login_password_is_null);
							et_userpwd.requestFocus();
							candismiss(dialog, false);
						} else if (!StringUtil.isPasswordVerify(et_userpwd
								.getText().toString().trim())) {
							showToastLong(R.string.login_password_is_verify);
							et_userpwd.setText("");
							et_userpwd.requestFocus();
							candismiss(dialog, false);
						} else {
							registerusername = et_userName.getText().toString()
									.trim();
							registerpassword = et_userpwd.getText().toString()
									.trim();
							// The request is started before candismiss(dialog, true), so the
							// dialog closes while the progress dialog from doRegisterThread is
							// showing.
							doRegisterThread(registerusername, registerpassword);
							candismiss(dialog, true);
						}
					}
				});
		builder.setNegativeButton(R.string.register_dialog_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Restores the flag to true. A failed validation may have left it false,
						// and without this the dialog could not be closed.
						candismiss(dialog, true);
					}
				});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Only the key-down of back resets the flag. Returning false lets the dialog's
				// normal back handling run afterwards and close it.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
						candismiss(dialog, true);
					}
				}
				return false;
			}
		});
		builder.create().show();
	}

	/**
	 * Uses reflection to reach the mShowing field declared in the dialog's superclass and writes
	 * cd into it. Any reflection failure is only printed, and the dialog then keeps its normal
	 * close-on-click behaviour.
	 */
	private void candismiss(DialogInterface dialog, boolean cd) {
		try {
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 设置mShowing变量，为false时对话框不会被关闭
			field.set(dialog, cd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void turnToMainActivity() {
		// The trimmed username and password are always stored. The two checkbox states decide at
		// the next start whether the password is refilled and whether login runs by itself.
		sharedPrefHelper.setLoginUserName(et_login_username.getText()
				.toString().trim());
		sharedPrefHelper.setLoginPassword(et_login_password.getText()
				.toString().trim());
		sharedPrefHelper.setRememberPassword(cb_login_remember.isChecked());
		sharedPrefHelper.setAutoLogin(cb_login_autologin.isChecked());
		// Before the fetch, the current username is recorded with setOldUser. If user info is not
		// to be downloaded, the handler gets MESSAGE_GET_USERINFO at once and opens MainActivity.
		if (sharedPrefHelper.isDownUserInfo()) {
			sharedPrefHelper.setOldUser(sharedPrefHelper.getLoginUserName());
			doGetUserInfoThread();
		} else {
			msg_handler.sendEmptyMessage(MESSAGE_GET_USERINFO);
		}

	}

	// 登录线程
	private void doLoginThread() {
		// Exceptions are caught at two levels. doLoginBack already reports its own failures as
		// MESSAGE_LOGIN_ERROR, so this outer catch only prints.
		Thread thread = new Thread() {

			public void run() {
				try {
					doLoginBack();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		thread.start();
	}

	// 生成登录json数据
	private JSONObject createLogin() {
		JSONObject resjson = new JSONObject();
		try {
			// The username is stored on softApplication as a side effect here. doLoginBack clears
			// it again on every failure path, so it stays set only after a successful login.
			softApplication.username = et_login_username.getText().toString()
					.trim();
			resjson.put("username", et_login_username.getText().toString()
					.trim());
			resjson.put("password", et_login_password.getText().toString()
					.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resjson;
	}

	// 登录后台方法
	private void doLoginBack() {
		try {
			String url = ApplicationConstant.SERVER_ADDRESS + "auth.php";
			HttpPost httpPost = new HttpPost(url);
			// 生成登录需要的Json数据
			JSONObject param = createLogin();

			// 请求数据，并执行
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The server gets one form field named data whose value is the JSON text, for example
			// data={"username":"u","password":"p"} URL-encoded in UTF-8.
			params.add(new BasicNameValuePair("data", param.toString()));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient client = new DefaultHttpClient();
			HttpResponse httpResponse = client.execute(httpPost);
			String retSrc = EntityUtils.toString(httpResponse.getEntity());
			JSONObject result = new JSONObject(retSrc);
			String msg = (String) result.get("msg");
			String token = "";
			// "OK" is matched without case. A response without msg or token throws, which lands in
			// the catch and is treated as a failed login.
			if (msg.equalsIgnoreCase("OK")) {
				token = result.getString("token");
				softApplication.token = token;
				msg_handler.sendEmptyMessage(MESSAGE_LOGIN_OK);
			} else {
				softApplication.username = "";
				msg_handler.sendEmptyMessage(MESSAGE_LOGIN_ERROR);
			}
		} catch (Exception e) {
			softApplication.username = "";
			e.printStackTrace();
			msg_handler.sendEmptyMessage(MESSAGE_LOGIN_ERROR);
		}
	}

	// 注册线程
	private void doRegisterThread(final String username, final String password) {
		showProgressDialog("注册中，请稍后。。。");
		Thread thread = new Thread() {

			public void run() {
				try {
					doRegisterBack(username, password);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		thread.start();
	}

	// 生成注册json数据
	private JSONObject createRegister(final String username,
			final String password) {
		JSONObject resjson = new JSONObject();
		try {
			resjson.put("username", username);
			resjson.put("password", password);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resjson;
	}

	// 注册后台方法
	private void doRegisterBack(final String username, final String password) {
		try {
			// Same form layout as login: one data field carrying the JSON. Any non-OK msg, bad
			// JSON or network error becomes MESSAGE_REGISTER_ERROR.
			String url = ApplicationConstant.SERVER_ADDRESS + "register.php";
			HttpPost httpPost = new HttpPost(url);
			// 生成注册需要的Json数据
			JSONObject param = createRegister(username, password);

			// 请求数据，并执行
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("data", param.toString()));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient client = new DefaultHttpClient();
			HttpResponse httpResponse = client.execute(httpPost);
			String retSrc = EntityUtils.toString(httpResponse.getEntity());
			JSONObject result = new JSONObject(retSrc);
			String msg = (String) result.get("msg");
			if (msg.equalsIgnoreCase("OK")) {
				msg_handler.sendEmptyMessage(MESSAGE_REGISTER_OK);
			} else {
				msg_handler.sendEmptyMessage(MESSAGE_REGISTER_ERROR);
			}
		} catch (Exception e) {
			msg_handler.sendEmptyMessage(MESSAGE_REGISTER_ERROR);
			e.printStackTrace();
		}
	}

	// GetUserInfo线程
	private void doGetUserInfoThread() {
		Thread thread = new Thread() {

			public void run() {
				try {
					doGetUserInfoBack();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		thread.start();
	}

	// Get UserInfo 后台方法
	private void doGetUserInfoBack() {
		try {
			String url = ApplicationConstant.SERVER_ADDRESS + "getUserInfo.php";
			HttpPost httpPost = new HttpPost(url);
			// 请求数据，并执行
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Unlike login and register, username and token go as two separate form fields. Both
			// are taken from softApplication, set earlier by createLogin and doLoginBack.
			params.add(new BasicNameValuePair("username",
					softApplication.username));
			params.add(new BasicNameValuePair("token", softApplication.token));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient client = new DefaultHttpClient();
			HttpResponse httpResponse = client.execute(httpPost);

			// The body is read as UTF-8 explicitly, and processUserInfo then parses it on this
			// same worker thread.
			String getUserInfo = EntityUtils.toString(
					httpResponse.getEntity(), "UTF-8");

			processUserInfo(getUserInfo);

		} catch (Exception e) {
			e.printStackTrace();
			// Even when the request fails, the flow continues to MainActivity. The user-info step
			// never blocks entering the app.
			msg_handler.sendEmptyMessage(MESSAGE_GET_USERINFO);
		}
	}

	private void processUserInfo(String userinfos) {
		String downpic = "";
		// An empty body, a non-OK msg, or data equal to "[]" leaves all preferences untouched. Any
		// parse error is printed and handled the same way.
		if (userinfos.length() != 0) {
			try {
				JSONObject result = new JSONObject(userinfos);
				String msg = (String) result.get("msg");
				if (msg.equalsIgnoreCase("OK")) {
					if (!result.getString("data").equals("[]")) {
						if (result.getString("data").length() > 0) {
							JSONArray resUserInfos = result
									.getJSONArray("data");
							// Only the first element of the data array is used, and it is parsed
							// again as its own JSONObject.
							JSONObject resUserInfo = new JSONObject(resUserInfos
									.getString(0));
							// An ISFIRSTSTART of 0 calls setFirstStart. Any other value calls
							// initFirstStart.
							if (resUserInfo.getInt("ISFIRSTSTART") == 0) {
								sharedPrefHelper.setFirstStart();
							} else {
								sharedPrefHelper.initFirstStart();
							}
							sharedPrefHelper.setPlaceSetting(resUserInfo
									.getInt("PLACESETTING"));
							sharedPrefHelper.setSportSetting(resUserInfo
									.getInt("SPORTSETTING"));
							sharedPrefHelper.setStepPlan(resUserInfo
									.getInt("STEPPLAN"));
							sharedPrefHelper.setHeight(resUserInfo
									.getInt("HEIGHT"));
							sharedPrefHelper.setSex(resUserInfo.getInt("SEX"));
							sharedPrefHelper.setWeight(resUserInfo
									.getInt("WEIGHT"));
							sharedPrefHelper.setBirthday(resUserInfo
									.getString("BIRTHDAY"));
							// NAME arrives URL-encoded and is decoded as UTF-8 before it is
							// stored. For example, a value of A%20B is stored as "A B".
							sharedPrefHelper.setUserName(URLDecoder.decode(
									resUserInfo.getString("NAME"), "UTF-8"));
							sharedPrefHelper.setUserPhoto(resUserInfo
									.getString("USERPHOTO"));
							// A photo is downloaded only when USERPHOTO is non-empty and not the
							// text NULL in any case. The relative path is built from the username,
							// e.g. user u gives upload/u_faceImage.png.
							if (resUserInfo.getString("USERPHOTO").length() > 0
									&& !resUserInfo.getString("USERPHOTO")
											.equalsIgnoreCase("NULL"))
								downpic = "upload/" + softApplication.username
										+ "_faceImage.png";
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The download runs here, on the worker thread, and finishes before MESSAGE_GET_USERINFO
		// is sent. The stored photo is therefore in place before MainActivity opens.
		if (downpic.length() > 0)
			downFile(ApplicationConstant.SERVER_ADDRESS + downpic);
		msg_handler.sendEmptyMessage(MESSAGE_GET_USERINFO);
	}

	public void downFile(String urlStr) {

		URL url = null;

		InputStream inputStream = null;

		OutputStream outputStream = null;

		File tempFile = null;

		File newPic = null;

		try {

			url = new URL(urlStr);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// 获取文件存放地址

			String file = Environment.getExternalStorageDirectory().getPath()
					+ "/healthRing/" + "faceImage_net.png";

			// The download goes to a temporary name first, so a partial or failed transfer never
			// replaces the existing faceImage.png directly.
			tempFile = new File(file);

			inputStream = conn.getInputStream();

			// The stream is opened before any local file is touched. If the connection fails, the
			// old temporary file is left as it was.
			if (tempFile.exists()) {
				tempFile.delete();
			}
			String path = Environment.getExternalStorageDirectory().getPath()
					+ "/healthRing/";
			File filePath = new File(path);
			filePath.mkdirs();

			tempFile.createNewFile();

			outputStream = new FileOutputStream(tempFile);

			// Copies in 8 KB chunks until read returns -1, writing only readlen bytes each time so
			// the last short chunk is not padded.
			byte[] buffer = new byte[8 * 1024];

			int readlen = 0;

			while ((readlen = inputStream.read(buffer)) != -1) {

				outputStream.write(buffer, 0, readlen);

			}

			outputStream.flush();

		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			try {
				// Runs whether or not the copy succeeded. An empty temporary file (length 0)
				// leaves the current faceImage.png in place.
				if (tempFile.length() > 0) {
					String file = Environment.getExternalStorageDirectory().getPath()
							+ "/healthRing/" + "faceImage.png";
					newPic = new File(file);
					// The old faceImage.png is deleted first so the rename has a free target. A
					// failed rename is not checked.
					if (newPic.exists()) {
						newPic.delete();
					}
					tempFile.renameTo(newPic);// 重命名
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
