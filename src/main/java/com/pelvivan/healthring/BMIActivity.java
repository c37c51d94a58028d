/*
 * Reads the profile from sharedPrefHelper and shows the photo, name, sex icon and body mass index,
 * with a title and advice for one of four bands. onResume calls updateinfo, which does all the
 * reading. The back button closes the screen. The setup button opens InfoSetupActivity and closes
 * this screen.
 */
package com.pelvivan.healthring;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvivan.healthring.framework.BaseActivity;
import com.pelvivan.healthring.widget.MaskedImage;

/**
 * Shows the user's photo, name and sex and the body mass index from the stored height and
 * weight, with the title and advice of its band.
 */
public class BMIActivity extends BaseActivity {

	private MaskedImage iv_infosetup_photo;
	private TextView tv_infosetup_username;
	private ImageView iv_sex_flag;
	private TextView tv_bmi_title;
	private TextView tv_bmi_info;

	@Override
	public void setContentLayout() {
		isCanKeyBack = true;
		isShowExitDialog = false;
		isAllowFullScreen = false;
		isKeepScreenOn = false;
		setContentView(R.layout.activity_bmi);
	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		iv_infosetup_photo = (MaskedImage) findViewById(R.id.iv_infosetup_photo);
		tv_infosetup_username = (TextView) findViewById(R.id.tv_infosetup_username);
		iv_sex_flag = (ImageView) findViewById(R.id.iv_sex_flag);
		tv_bmi_title = (TextView) findViewById(R.id.tv_bmi_title);
		tv_bmi_info = (TextView) findViewById(R.id.tv_bmi_info);
		((Button) findViewById(R.id.btn_setting_title_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_setupbmi)).setOnClickListener(this);
	}

	@Override
	public void dealLogicAfterInitView() {
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume, so the figures are read again every time the screen comes
		// back to the front.
		updateinfo();
		super.onResume();
	}

	private void updateinfo() {
		tv_infosetup_username.setText(sharedPrefHelper.getUserName());
		// Only a sex of 1 picks the man icon; any other value shows the woman icon.
		iv_sex_flag.setImageResource(sharedPrefHelper.getSex() == 1 ? R.drawable.activity_char_room_logo_man
				: R.drawable.activity_char_room_logo_woman);
		// The default picture is set first, so it stays when no photo path is stored. An empty
		// path or the text "null" counts as no photo.
		iv_infosetup_photo.setImageResource(R.drawable.user_mag);
		String photo = sharedPrefHelper.getUserPhoto();
		if (!photo.equals("") && !photo.equalsIgnoreCase("null")) {
			iv_infosetup_photo.setImageURI(Uri.parse(photo));
		}

		// weight in kg over the square of the height in metres
		float height = sharedPrefHelper.getHeight() / 100f;
		// Example: 170 cm and 65 kg give 65 / (1.7 × 1.7) ≈ 22.5, which is band 1. A stored height
		// of 0 makes the value infinite or NaN, which fails every test below and ends in band 3.
		float bmi = sharedPrefHelper.getWeight() / (height * height);
		int[] titles = { R.string.bmi_title_1, R.string.bmi_title_2, R.string.bmi_title_3, R.string.bmi_title_4 };
		int[] infos = { R.string.bmi_info_1, R.string.bmi_info_2, R.string.bmi_info_3, R.string.bmi_info_4 };
		// bands: under 18.5, 18.5 to 24, 24 to 28, 28 and over
		int band = bmi < 18.5f ? 0 : bmi < 24f ? 1 : bmi < 28f ? 2 : 3;
		// The title resource gets bmi as a format argument; the advice string is shown as it is.
		tv_bmi_title.setText(getString(titles[band], bmi));
		tv_bmi_info.setText(infos[band]);
	}

	@Override
	public void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.btn_setting_title_back:
			finish();
			break;
		case R.id.btn_setupbmi:
			// This screen closes as the setup opens, so going back from the setup does not return
			// here.
			startActivity(new Intent(this, InfoSetupActivity.class));
			finish();
			break;
		default:
			break;
		}
	}
}
