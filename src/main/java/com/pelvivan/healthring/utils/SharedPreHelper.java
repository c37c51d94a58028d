package com.pelvivan.healthring.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreHelper {
	
	private static SharedPreHelper sharedPrefHelper = null;

	// pref
	private static SharedPreferences sharedPreferences;

	public synchronized static SharedPreHelper getInstance(Context context) {
		if (sharedPrefHelper == null) {
			sharedPrefHelper = new SharedPreHelper(context);
		}
		return sharedPrefHelper;
	}

	private SharedPreHelper(Context context) {
		sharedPreferences = context.getSharedPreferences(
				"HEALTHRING_SHAREPREFERENCES", 0);
	}

	public void init() {
		getLoginUserName();
		sharedPreferences.edit().clear().commit();
		setGuided();
	}
	
	public boolean isDownUserInfo(){
		return !getLoginUserName().equalsIgnoreCase(getOldUser());
	}

	public boolean isGuided() {
		return sharedPreferences.getBoolean("com.pelvivan.healthring.sp_guide_start", true);
	}

	public void setGuided() {
		sharedPreferences.edit().putBoolean("com.pelvivan.healthring.sp_guide_start", false)
				.commit();
	}

	public boolean isFirstStart() {
		return sharedPreferences.getBoolean("com.pelvivan.healthring.sp_first_start", true);
	}

	public void setFirstStart() {
		sharedPreferences.edit().putBoolean("com.pelvivan.healthring.sp_first_start", false)
				.commit();
	}

	public void initFirstStart() {
		sharedPreferences.edit().putBoolean("com.pelvivan.healthring.sp_first_start", true)
				.commit();
	}

	public String getLoginUserName() {
		return sharedPreferences.getString("com.pelvivan.healthring.sp_login_username", "");
	}

	public void setLoginUserName(String username) {
		sharedPreferences.edit().putString("com.pelvivan.healthring.sp_login_username", username)
				.commit();
	}

	public String getLoginPassword() {
		return sharedPreferences.getString("com.pelvivan.healthring.sp_login_password", "");
	}

	public void setLoginPassword(String password) {
		sharedPreferences.edit().putString("com.pelvivan.healthring.sp_login_password", password)
				.commit();
	}

	public boolean isRememberPassword() {
		return sharedPreferences.getBoolean("com.pelvivan.healthring.sp_login_remember", false);
	}

	public void setRememberPassword(boolean remember) {
		sharedPreferences.edit().putBoolean("com.pelvivan.healthring.sp_login_remember", remember)
				.commit();
	}

	public boolean isAutoLogin() {
		return sharedPreferences.getBoolean("com.pelvivan.healthring.sp_login_autologin", false);
	}

	public void setAutoLogin(boolean autologin) {
		sharedPreferences.edit().putBoolean("com.pelvivan.healthring.sp_login_autologin", autologin)
				.commit();
	}

	public void setPlaceSetting(int index) {
		sharedPreferences.edit().putInt("com.pelvivan.healthring.sp_setting_place", index)
				.commit();
	}

	public int getPlaceSetting() {
		return sharedPreferences.getInt("com.pelvivan.healthring.sp_setting_place", 0);
	}
	public void setSportSetting(int index){
		sharedPreferences.edit().putInt("com.pelvivan.healthring.sp_setting_sport", index)
		.commit();
	}
	public int getSportSetting(){
		return sharedPreferences.getInt("com.pelvivan.healthring.sp_setting_sport", 0);
	}
	public void setHandDeviceAddress(String address) {
		sharedPreferences.edit()
				.putString("com.pelvivan.healthring.sp_setting_device_address", address).commit();
	}

	public String getHandDeviceAddress() {
		return sharedPreferences.getString("com.pelvivan.healthring.sp_setting_device_address",
				"");
	}

	public void setHandDeviceName(String name) {
		sharedPreferences.edit().putString("com.pelvivan.healthring.sp_setting_device_name", name)
				.commit();
	}

	public String getHandDeviceName() {
		return sharedPreferences.getString("com.pelvivan.healthring.sp_setting_device_name", "");
	}

	public void setHandSyncDate(String date) {
		sharedPreferences.edit()
				.putString("com.pelvivan.healthring.sp_setting_device_sync_date", date).commit();
	}

	public String getHandSyncDate() {
		return sharedPreferences.getString("com.pelvivan.healthring.sp_setting_device_sync_date",
				"2014-01-01");
	}

	public void setStepPlan(int plan) {
		sharedPreferences.edit().putInt("com.pelvivan.healthring.sp_setting_sport_plan", plan)
				.commit();
	}

	public int getStepPlan() {
		return sharedPreferences.getInt("com.pelvivan.healthring.sp_setting_sport_plan", 60);
	}

	public void setHeight(int height) {
		sharedPreferences.edit().putInt("com.pelvivan.healthring.sp_setting_man_height", height)
				.commit();
	}

	public int getHeight() {
		return sharedPreferences.getInt("com.pelvivan.healthring.sp_setting_man_height", 170);
	}

	public void setSex(int sex) {
		sharedPreferences.edit().putInt("com.pelvivan.healthring.sp_setting_man_sex", sex)
				.commit();
	}

	public int getSex() {
		return sharedPreferences.getInt("com.pelvivan.healthring.sp_setting_man_sex", 0);
	}

	public void setBirthday(String birthday) {
		sharedPreferences.edit()
				.putString("com.pelvivan.healthring.sp_setting_man_birthday", birthday).commit();
	}

	public String getBirthday() {
		return sharedPreferences.getString("com.pelvivan.healthring.sp_setting_man_birthday",
				"1990-01-01");
	}

	public void setWeight(int weight) {
		sharedPreferences.edit().putInt("com.pelvivan.healthring.sp_setting_man_weight", weight)
				.commit();
	}

	public int getWeight() {
		return sharedPreferences.getInt("com.pelvivan.healthring.sp_setting_man_weight", 80);
	}

	public void setUserName(String name) {
		sharedPreferences.edit().putString("com.pelvivan.healthring.sp_setting_man_name", name)
				.commit();
	}

	public String getUserName() {
		return sharedPreferences.getString("com.pelvivan.healthring.sp_setting_man_name", "用户");
	}

	public void setUserPhoto(String url) {
		sharedPreferences.edit().putString("com.pelvivan.healthring.sp_setting_man_photo", url)
				.commit();
	}

	public String getUserPhoto() {
		return sharedPreferences.getString("com.pelvivan.healthring.sp_setting_man_photo", "");
	}
	public void setOldUser(String username) {
		sharedPreferences.edit().putString("com.pelvivan.healthring.sp_old_username", username)
				.commit();
	}

	public String getOldUser() {
		return sharedPreferences.getString("com.pelvivan.healthring.sp_old_username", "");
	}
}
