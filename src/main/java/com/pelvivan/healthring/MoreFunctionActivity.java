/*
 * Shows a settings menu with four entries and a back button, and sends each tap to a preference
 * dialog or another screen. initView registers this activity as the click listener for every
 * entry, and onClickEvent tells them apart by view id. The wearing-position choice is saved
 * through sharedPrefHelper from a single-choice dialog. The guide, logout and update entries start
 * another activity and then finish this one. Logout also turns off auto-login first.
 */
package com.pelvivan.healthring;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvivan.healthring.framework.BaseActivity;

public class MoreFunctionActivity extends BaseActivity {
	TextView place_setting, handring_guide, healthring_logout, handring_update;

	@Override
	public void setContentLayout() {
		MoreFunctionActivity.isCanKeyBack = true;
		MoreFunctionActivity.isShowExitDialog = false;
		this.setContentView(R.layout.activity_morefunction);
	}

	@Override
	public void dealLogicBeforeInitView() {

	}

	@Override
	public void initView() {
		place_setting = (TextView) findViewById(R.id.place_setting);
		place_setting.setOnClickListener(this);
		handring_guide = (TextView) findViewById(R.id.handring_guide);
		handring_guide.setOnClickListener(this);
		healthring_logout = (TextView) findViewById(R.id.healthring_logout);
		healthring_logout.setOnClickListener(this);
		handring_update = (TextView) findViewById(R.id.handring_update);
		handring_update.setOnClickListener(this);
		Button btn_update_ring_back = (Button) findViewById(R.id.btn_update_ring_back);
		btn_update_ring_back.setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {

	}

	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_update_ring_back:
			finish();
			break;
		case R.id.place_setting:
			// Mode 1 falls through to the final else branch of PostSetting, which is the
			// wearing-position dialog.
			PostSetting(1);
			break;
		case R.id.handring_guide:
			Intent intentg = new Intent(this, GuideActivity.class);
			startActivity(intentg);
			// Finishing after startActivity removes this menu from the back stack, so leaving the
			// guide does not return here.
			finish();
			break;
		case R.id.healthring_logout:
			// Auto-login is switched off before the login screen opens, and the stored ring
			// address is left unchanged.
			sharedPrefHelper.setAutoLogin(false);
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.handring_update:
			Intent intentu = new Intent(this, UpdateRingActivity.class);
			startActivity(intentu);
			finish();
			break;
		}
	}

	// mode 3: unbind the ring, mode 2: choose sport type, otherwise: choose wearing position
	private void PostSetting(int mode) {
		if (mode == 3) {
			// An empty stored address means no ring is bound, so only an informational dialog is
			// shown and it offers no confirm action.
			if (sharedPrefHelper.getHandDeviceAddress().equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("解绑手环");
				builder.setMessage("无绑定设备");
				builder.setPositiveButton("确定", null);
				builder.show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("解绑手环");
				builder.setMessage("确定要解绑“" + sharedPrefHelper.getHandDeviceAddress()
						+ "”手环吗？");
				ODialogInterfaceOnClickListener listener = new ODialogInterfaceOnClickListener();
				builder.setPositiveButton("确定", listener);
				builder.setNegativeButton("取消", null);
				builder.show();
			}
		} else if (mode == 2) {
			String[] placelist = { "步行", "睡觉", "骑车", "游泳", "网球", "篮球", "足球" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("运动类型");
			// The stored index preselects an item, and which is the tapped position, so saved
			// sport values run from 0 to 6; dismissing right after saving makes one tap both store
			// and close.
			builder.setSingleChoiceItems(placelist, sharedPrefHelper.getSportSetting(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sharedPrefHelper.setSportSetting(which);
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.show();
		} else {
			String[] placelist = { "手腕", "颈部", "腰部", "脚腕" };
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("佩戴位置");
			// Same pattern as the sport list, but the saved place index runs from 0 to 3 here.
			builder.setSingleChoiceItems(placelist, sharedPrefHelper.getPlaceSetting(), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sharedPrefHelper.setPlaceSetting(which);
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消", null);
			builder.show();
		}
	}

	// Clears the bound ring and resets its sync date
	private class ODialogInterfaceOnClickListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Writing an empty address is what PostSetting later reads as having no bound ring.
			sharedPrefHelper.setHandDeviceAddress("");
			sharedPrefHelper.setHandSyncDate("2014-01-01");
			dialog.dismiss();
		}
	}
}
