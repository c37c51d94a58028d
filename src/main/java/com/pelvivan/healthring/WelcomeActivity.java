/*
 * Shows the welcome layout, then after ApplicationConstant.WELCOME_WAIT_TIME milliseconds opens
 * either GuideActivity or LoginActivity and closes itself. dealLogicAfterInitView picks the
 * message by sharedPrefHelper.isGuided() and posts it with that delay. msg_handler receives the
 * message and starts the chosen screen.
 */
package com.pelvivan.healthring;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.pelvivan.healthring.framework.BaseActivity;
import com.pelvivan.healthring.utils.ApplicationConstant;

/**
 * The start screen: shows the welcome picture, then opens the guide on a first run or the login
 * screen once the guide has been seen.
 */
public class WelcomeActivity extends BaseActivity {

	/**
	 * The Handler is bound to the thread that creates the screen, the main thread, so
	 * handleMessage can start activities there. Each case finishes the welcome screen, so back
	 * does not return to it.
	 */
	private Handler msg_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ApplicationConstant.WELCOME_MSG_START_GUIDE_ACTIVITY:
				startActivity(new Intent(WelcomeActivity.this, GuideActivity.class));
				finish();
				break;
			case ApplicationConstant.WELCOME_MSG_START_LOGIN_ACTIVITY:
				startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void setContentLayout() {
		isCanKeyBack = true;
		isShowExitDialog = false;
		isAllowFullScreen = false;
		isKeepScreenOn = false;
		setContentView(R.layout.activity_welcome);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
	}

	@Override
	public void dealLogicAfterInitView() {
		// isGuided() stays true until the guide has been seen.
		if (sharedPrefHelper.isGuided()) {
			msg_handler.sendEmptyMessageDelayed(ApplicationConstant.WELCOME_MSG_START_GUIDE_ACTIVITY,
					ApplicationConstant.WELCOME_WAIT_TIME);
		} else {
			msg_handler.sendEmptyMessageDelayed(ApplicationConstant.WELCOME_MSG_START_LOGIN_ACTIVITY,
					ApplicationConstant.WELCOME_WAIT_TIME);
		}
	}

	@Override
	public void onClickEvent(View view) {
	}
}
