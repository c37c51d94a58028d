/*
 * Lets the user view and edit their profile: photo, name, sex, birthday, daily step plan, height
 * and weight, all kept in sharedPrefHelper. initView must look up the views before
 * dealLogicAfterInitView registers this activity as their click listener, and onClickEvent routes
 * each tap by view id. Each editing dialog writes its value to sharedPrefHelper and then calls
 * updateinfo, which re-reads every stored value and redraws the screen; onResume calls it too. A
 * photo goes from showDialog to the gallery or camera, then through onActivityResult to a square
 * crop, and getImageToView saves the crop as a PNG and stores its path.
 */
package com.pelvivan.healthring;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvivan.healthring.framework.BaseActivity;
import com.pelvivan.healthring.widget.LengthPickerDialog;
import com.pelvivan.healthring.widget.MaskedImage;
import com.pelvivan.healthring.widget.PlanPickerDialog;
import com.pelvivan.healthring.widget.WeightPickerDialog;

import java.io.File;
import java.io.FileOutputStream;

public class InfoSetupActivity extends BaseActivity {

	private MaskedImage iv_infosetup_photo;
	private LinearLayout ll_infosetup_basic;
	private TextView tv_infosetup_username;
	private Button btn_infosetup_birthday;
	private Button btn_infosetup_plan;
	private Button btn_infosetup_length;
	private Button btn_infosetup_weight;
	/**
	 * Birthday parts cached by updateinfo and used as the date the birthday picker opens on; the
	 * month is 0-based, as DatePickerDialog expects.
	 */
	private int m_birthday_year;
	private int m_birthday_month;
	private int m_birthday_day;
	private Button btn_setting_title_back;
	private ImageView iv_sex_flag;
	private Button btn_setupbmi;
	/**
	 * The order matters: showDialog treats index 0 as the gallery and index 1 as the camera.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/* 临时头像文件名称 */
	private static final String IMAGE_FILE_NAME = "/healthRing/faceImage_temp.jpg";
	private static final String IMAGE_FILE_PATH = "/healthRing/";// 头像文件保存路径

	/**
	 * These three codes must stay distinct, because onActivityResult tells the results apart only
	 * by request code.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;


	@Override
	public void setContentLayout() {
		isCanKeyBack = true;
		isShowExitDialog = false;
		isAllowFullScreen = false;
		isKeepScreenOn = true;
		setContentView(R.layout.activity_infosetup);

	}

	@Override
	public void dealLogicBeforeInitView() {
	}

	@Override
	public void initView() {
		iv_infosetup_photo = (MaskedImage) this.findViewById(R.id.iv_infosetup_photo);
		ll_infosetup_basic = (LinearLayout) this.findViewById(R.id.ll_infosetup_basic);
		tv_infosetup_username = (TextView) this.findViewById(R.id.tv_infosetup_username);
		btn_infosetup_birthday = (Button) this.findViewById(R.id.btn_infosetup_birthday);

		btn_infosetup_plan = (Button) this.findViewById(R.id.btn_infosetup_plan);
		btn_infosetup_length = (Button) this.findViewById(R.id.btn_infosetup_length);
		btn_infosetup_weight = (Button) this.findViewById(R.id.btn_infosetup_weight);
		btn_setting_title_back = (Button) this.findViewById(R.id.btn_setting_title_back);
		iv_sex_flag = (ImageView) this.findViewById(R.id.iv_sex_flag);
		btn_setupbmi = (Button) this.findViewById(R.id.btn_setupbmi);
	}

	@Override
	public void dealLogicAfterInitView() {

		// Each view registered here has a case in onClickEvent's switch; a view left out here
		// would never be handled.
		btn_infosetup_birthday.setOnClickListener(this);
		btn_infosetup_plan.setOnClickListener(this);
		btn_infosetup_length.setOnClickListener(this);
		btn_infosetup_weight.setOnClickListener(this);
		btn_setting_title_back.setOnClickListener(this);
		tv_infosetup_username.setOnClickListener(this);
		iv_infosetup_photo.setOnClickListener(this);
		iv_sex_flag.setOnClickListener(this);
		btn_setupbmi.setOnClickListener(this);
	}


	@Override
	public void onClickEvent(View v) {
		switch (v.getId()) {
			case R.id.btn_setting_title_back:
				// On first start, going back moves on to SyncActivity. Otherwise the screen just
				// closes.
				if (sharedPrefHelper.isFirstStart()) {
					Intent intent = new Intent(this, SyncActivity.class);
					this.startActivity(intent);
				}
				finish();
				break;
			case R.id.iv_infosetup_photo:
				showDialog();
				break;
			case R.id.tv_infosetup_username:
			// The name text and the sex icon open the same dialog, which edits both values
			// together.
			case R.id.iv_sex_flag:

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_name, null);
				builder.setTitle("设置基本信息");
				builder.setView(textEntryView);
				final EditText et_setting_name = (EditText) textEntryView.findViewById(R.id.et_setting_name);
				RadioButton rb_setting_woman = (RadioButton) textEntryView.findViewById(R.id.rb_setting_sex_woman);
				RadioButton rb_setting_man = (RadioButton) textEntryView.findViewById(R.id.rb_setting_sex_man);
				et_setting_name.setText(sharedPrefHelper.getUserName());
				// Sex is stored as 1 for man; any other value is shown and treated as woman.
				if (sharedPrefHelper.getSex() == 1)
					rb_setting_man.setChecked(true);
				else
					rb_setting_woman.setChecked(true);
				builder.setPositiveButton("设定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,int whichButton) {
						EditText et_setting_name = (EditText) textEntryView.findViewById(R.id.et_setting_name);
                        RadioGroup rg_setting_sex = (RadioGroup) textEntryView.findViewById(R.id.rg_setting_sex);
                            sharedPrefHelper.setUserName(et_setting_name.getText().toString());
                            // If no button is checked, getCheckedRadioButtonId returns -1 and sex
                            // is saved as 0.
                            if (rg_setting_sex.getCheckedRadioButtonId() == R.id.rb_setting_sex_man )
                                sharedPrefHelper.setSex(1);
                            else
                                sharedPrefHelper.setSex(0);
                        updateinfo();
					}
				});
				builder.setNegativeButton("取消", null);
				builder.create().show();
				break;
			case R.id.btn_setupbmi:
			    // finish removes this screen, so going back from the BMI screen does not return
			    // here.
			    Intent intent = new Intent(softApplication, BMIActivity.class);
                startActivity(intent);
                finish();
                break;
			case R.id.btn_infosetup_birthday:

				// Opens on the date cached by the last updateinfo. onResume has already run by the
				// time of any click, so the date is set.
				new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
						// The month is stored 1-based, as the first-start wizard and the default
						// date keep it; updateinfo turns it back into the picker's 0-based month.
						sharedPrefHelper.setBirthday(year +"-"+ (monthOfYear + 1) +"-"+ dayOfMonth);
						updateinfo();
					}
				}, m_birthday_year, m_birthday_month, m_birthday_day).show();
				break;
			case R.id.btn_infosetup_plan:
				// The picker's number is stored as is. updateinfo appends "00" when showing it, so
				// a stored 80 reads as 8000 steps.
				new PlanPickerDialog(this,new PlanPickerDialog.OnValueSetListener() {
					@Override
					public void onValueSet(NumberPicker view, int number) {
						sharedPrefHelper.setStepPlan(number);
						updateinfo();
					}
				}, sharedPrefHelper.getStepPlan()).show();
				break;
			case R.id.btn_infosetup_length:
				new LengthPickerDialog(this,new LengthPickerDialog.OnValueSetListener() {
					@Override
					public void onValueSet(NumberPicker view, int number) {
						sharedPrefHelper.setHeight(number);
						updateinfo();
					}
				}, sharedPrefHelper.getHeight()).show();
				break;
			case R.id.btn_infosetup_weight:
				new WeightPickerDialog(this,new WeightPickerDialog.OnValueSetListener() {
					@Override
					public void onValueSet(NumberPicker view, int number) {
						sharedPrefHelper.setWeight(number);
						updateinfo();
					}
				}, sharedPrefHelper.getWeight()).show();
				break;
			default:
				break;
		}
	}

	private void updateinfo() {
		// For example, "1990-5-20" gives year 1990, month 4 (0-based) and day 20, shown as
		// "1990\n5.20". A part that is not a number makes Integer.valueOf throw, and nothing here
		// catches it.
		String[] m_birthday_split = sharedPrefHelper.getBirthday().split("-");
		if (m_birthday_split.length == 3) {
			m_birthday_year = Integer.valueOf(m_birthday_split[0]);
			m_birthday_month = Integer.valueOf(m_birthday_split[1]) - 1;
			m_birthday_day = Integer.valueOf(m_birthday_split[2]);
		} else {
			// Used when the stored birthday does not split into exactly three parts.
			m_birthday_year = 1990;
			m_birthday_month = 1;
			m_birthday_day = 1;
		}
		if (sharedPrefHelper.getSex() == 1){
			iv_sex_flag.setImageResource(R.drawable.activity_char_room_logo_man);
		}
		else
			iv_sex_flag.setImageResource(R.drawable.activity_char_room_logo_woman);
		tv_infosetup_username.setText(sharedPrefHelper.getUserName());
		// Adds 1 back to the 0-based month so the month shows as it was stored.
		btn_infosetup_birthday.setText(m_birthday_year	+ "\n"+((int)m_birthday_month+1) + "."	+ m_birthday_day);
		btn_infosetup_plan.setText(sharedPrefHelper.getStepPlan() + "00"
				+ "\n步");
		btn_infosetup_length.setText(sharedPrefHelper.getHeight() + "\ncm");
		btn_infosetup_weight.setText(sharedPrefHelper.getWeight() + "\nkg");
		try {
			// The placeholder is set first and stays if the stored path is empty or the text
			// "null". Any exception while loading the stored URI also falls back to it.
			iv_infosetup_photo.setImageResource(R.drawable.user_mag);
			if (!sharedPrefHelper.getUserPhoto().equals("")&&!sharedPrefHelper.getUserPhoto().equalsIgnoreCase("null"))
				iv_infosetup_photo.setImageURI(Uri.parse(sharedPrefHelper.getUserPhoto()));
		} catch (Exception e) {
			iv_infosetup_photo.setImageResource(R.drawable.user_mag);
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		// Refreshing on every resume makes the screen show current stored values, including those
		// changed on other screens.
		updateinfo();
		super.onResume();
	}

	private void showDialog() {

		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case 0:
								Intent intentFromGallery = new Intent();
								// 设置文件类型
								intentFromGallery.setType("image/*");
								intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
								InfoSetupActivity.this.startActivityForResult(
										intentFromGallery, IMAGE_REQUEST_CODE);
								break;
							case 1:
								Intent intentFromCapture = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 判断存储卡是否可用，存储照片文件
								if (hasSdcard()) {
									File fileFolder = new File(
											Environment.getExternalStorageDirectory()
													+ IMAGE_FILE_PATH);
									if (!fileFolder.exists()) {
										// mkdir creates only the last directory, so this works
										// only if the storage root already exists.
										fileFolder.mkdir();
									}
									intentFromCapture.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(Environment
													.getExternalStorageDirectory()
													.getPath(), IMAGE_FILE_NAME)));
								}
								InfoSetupActivity.this.startActivityForResult(
										intentFromCapture, CAMERA_REQUEST_CODE);
								break;
						}
					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {

		// Results are routed by request code alone, and resultCode is not looked at. Each case
		// instead checks for returned data or for the temp file.
		switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				if (null != data&&null!=data.getData()) {
					startPhotoZoom(data.getData());
				}
				break;
			case CAMERA_REQUEST_CODE:
				if (hasSdcard()) {
					File fileFolder = new File(Environment.getExternalStorageDirectory() + IMAGE_FILE_PATH);
					if (!fileFolder.exists())
						fileFolder.mkdir();
					// The temp file exists only if the camera actually wrote to the EXTRA_OUTPUT
					// path set in showDialog.
					File tempFile = new File(Environment.getExternalStorageDirectory().getPath(),IMAGE_FILE_NAME);
					if(tempFile.exists())
						startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					showToastLong("未找到存储卡，无法存储照片！");
				}
				break;
			case RESULT_REQUEST_CODE:
				if (null != data)
					getImageToView(data);
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		// Asks for a 1:1 crop scaled to 320x320. Because return-data is true, the cropped bitmap
		// comes back in the result extras under "data", which getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	private void getImageToView(Intent data) {

		// The camera temp file is removed first, whether or not the crop returned a bitmap.
		File tempf = new File(Environment.getExternalStorageDirectory().getPath(),IMAGE_FILE_NAME);
		if (tempf.exists())
			tempf.delete();
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo != null) {
				// A fixed file name, so each new photo replaces the previous one.
				File f = new File(Environment.getExternalStorageDirectory().getPath(),"/healthRing/faceImage" + ".png");
				if (f.exists())
					f.delete();
				f.getParentFile().mkdirs();
				try {
					FileOutputStream out = new FileOutputStream(f);
					// PNG is lossless, and Android ignores the quality value 90 for this format.
					photo.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.flush();
					out.close();
					iv_infosetup_photo.setImageURI(Uri.parse(Environment.getExternalStorageDirectory().getPath()
							+ "/healthRing/faceImage" + ".png"));
					// Stores an absolute file path, not a URI string. updateinfo passes it through
					// Uri.parse to load it next time.
					sharedPrefHelper.setUserPhoto(Environment.getExternalStorageDirectory().getPath()
							+ "/healthRing/faceImage" + ".png");
				} catch (Exception e) {
					iv_infosetup_photo.setBackgroundResource(R.drawable.user_mag);
					iv_infosetup_photo.setImageResource(R.drawable.user_mag);
					e.printStackTrace();
				}
			}
		}
		// Runs even when no bitmap came back, so the view is reset from the stored path.
		updateinfo();
	}

	/**
	 * 检查设备是否存在SDCard的工具方法
	 */
	public boolean hasSdcard() {
		// Only MEDIA_MOUNTED counts, so storage that is mounted read-only returns false.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
