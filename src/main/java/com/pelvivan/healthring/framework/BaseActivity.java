/*
 * Common base for the app's screens. onCreate registers each screen with SoftApplication and gets
 * the shared preference and database helpers before the layout hooks run. onDestroy removes the
 * registration. The static flags are set by each screen and read both in onCreate, for window
 * flags, and in onKeyDown, for the back key. A single progress dialog per screen is made on first
 * use.
 */
package com.pelvivan.healthring.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.pelvivan.healthring.BuildConfig;
import com.pelvivan.healthring.utils.AppDataBaseHelper;
import com.pelvivan.healthring.utils.SharedPreHelper;

import java.text.SimpleDateFormat;

/**
 * Base of every screen. onCreate lays the screen out in four steps: setContentLayout,
 * dealLogicBeforeInitView, initView and dealLogicAfterInitView. Clicks on views that use the
 * screen as their listener arrive in onClickEvent.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * Screen flags. They are static, so a value set by one screen stays for the next screen that
	 * does not set it.
	 */
	public static boolean isCanKeyBack = true;
	public static boolean isShowExitDialog = false;
	public static boolean isAllowFullScreen = false;
	public static boolean isKeepScreenOn = false;

	protected static final boolean ISDEBUG = BuildConfig.DEBUG;

	protected SoftApplication softApplication;
	protected SharedPreHelper sharedPrefHelper;
	protected AppDataBaseHelper mHelper;
	protected SimpleDateFormat sdateformat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Made on first use by showProgressDialog and reused for later messages.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		softApplication = SoftApplication.getInstance();
		softApplication.addActivity(this);
		sharedPrefHelper = SharedPreHelper.getInstance(this);
		// The database helper is fetched for whatever user name SoftApplication holds at this
		// moment.
		mHelper = AppDataBaseHelper.getInstance(this, softApplication.username);

		setContentLayout();
		// Applied after setContentLayout, where most screens set the flags.
		if (isAllowFullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if (isKeepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		dealLogicBeforeInitView();
		initView();
		dealLogicAfterInitView();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a showing progress dialog from outliving the screen's window.
		dismissProgressDialog();
		softApplication.removeActivity(this);
		super.onDestroy();
	}

	public abstract void setContentLayout();

	public abstract void dealLogicBeforeInitView();

	public abstract void initView();

	public abstract void dealLogicAfterInitView();

	public abstract void onClickEvent(View view);

	@Override
	public void onClick(View view) {
		onClickEvent(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isCanKeyBack) {
				// Returning true consumes the key, so with isCanKeyBack false the back key does
				// nothing.
				return true;
			}
			if (isShowExitDialog) {
				// Confirming calls softApplication.exit(). The negative button has no listener and
				// only closes the dialog. Returning true keeps the screen open while the dialog is
				// up.
				new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要退出吗？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								softApplication.exit();
							}
						}).setNegativeButton("取消", null).show();
				return true;
			}
		}
		// Other keys, and back when neither flag stops it, take the default path, which closes the
		// screen.
		return super.onKeyDown(keyCode, event);
	}

	public void showToastLong(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void showToastLong(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			// Not cancelable, so back cannot dismiss it; only dismissProgressDialog or onDestroy
			// removes it.
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		// Does nothing when the dialog was never made or is already hidden.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
