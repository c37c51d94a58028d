/*
 * Stores the app's login, guide, paired-device and body-profile settings in one SharedPreferences
 * file, reached through a lazily created singleton. getInstance builds the helper once, and later
 * calls reuse it whatever Context they pass. The constructor assigns the static preferences
 * handle, so getInstance must run before any accessor is used. Every setter writes one key and
 * commits synchronously, and every getter returns a fixed default when its key is absent.
 * isDownUserInfo compares the login name with the stored old user name so callers can tell whether
 * the account changed.
 */
package com.pelvivan.healthring.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreHelper {
	
	/**
	 * Holds the single instance; it stays null until the first getInstance call.
	 */
	private static SharedPreHelper sharedPrefHelper = null;

	// pref
	private static SharedPreferences sharedPreferences;

	/**
	 * Synchronized so that two threads racing on the first call cannot each build a helper; the
	 * Context from that first call decides which preferences handle is kept.
	 */
	public synchronized static SharedPreHelper getInstance(Context context) {
		if (sharedPrefHelper == null) {
			sharedPrefHelper = new SharedPreHelper(context);
		}
		return sharedPrefHelper;
	}

	private SharedPreHelper(Context context) {
		// Mode 0 is the value of Context.MODE_PRIVATE.
		sharedPreferences = context.getSharedPreferences(
				ApplicationConstant.SHAREPREFERENCES_FILE_NAME, 0);
	}

	/**
	 * Clears every key with a synchronous commit and then writes the guide flag as false.
	 * Afterwards isGuided returns false, isFirstStart falls back to true, and all other getters
	 * return their defaults.
	 */
	public void init() {
		getLoginUserName();
		sharedPreferences.edit().clear().commit();
		setGuided();
	}
	
	/**
	 * Compares the two names ignoring case: "Alice" against "alice" gives false, and "alice"
	 * against an unset old user ("") gives true. Both keys default to the empty string, so after
	 * init or on a fresh install the result is false.
	 */
	public boolean isDownUserInfo(){
		return !getLoginUserName().equalsIgnoreCase(getOldUser());
	}

	/**
	 * Defaults to true when the key is missing; only setGuided writes false, and a later clear
	 * brings back the default.
	 */
	public boolean isGuided() {
		return sharedPreferences.getBoolean(ApplicationConstant.SHAREPREFERENCES_GUIDE_START, true);
	}

	public void setGuided() {
		sharedPreferences.edit().putBoolean(ApplicationConstant.SHAREPREFERENCES_GUIDE_START, false)
				.commit();
	}

	/**
	 * Defaults to true when unset; setFirstStart stores false and initFirstStart restores true.
	 */
	public boolean isFirstStart() {
		return sharedPreferences.getBoolean(ApplicationConstant.SHAREPREFERENCES_FIRST_START, true);
	}

	public void setFirstStart() {
		sharedPreferences.edit().putBoolean(ApplicationConstant.SHAREPREFERENCES_FIRST_START, false)
				.commit();
	}

	public void initFirstStart() {
		sharedPreferences.edit().putBoolean(ApplicationConstant.SHAREPREFERENCES_FIRST_START, true)
				.commit();
	}

	/**
	 * Returns the empty string until setLoginUserName has stored a value.
	 */
	public String getLoginUserName() {
		return sharedPreferences.getString(ApplicationConstant.SHAREPREFERENCES_LOGIN_USERNAME, "");
	}

	public void setLoginUserName(String username) {
		sharedPreferences.edit().putString(ApplicationConstant.SHAREPREFERENCES_LOGIN_USERNAME, username)
				.commit();
	}

	public String getLoginPassword() {
		return sharedPreferences.getString(ApplicationConstant.SHAREPREFERENCES_LOGIN_PASSWORD, "");
	}

	public void setLoginPassword(String password) {
		sharedPreferences.edit().putString(ApplicationConstant.SHAREPREFERENCES_LOGIN_PASSWORD, password)
				.commit();
	}

	/**
	 * Both login flags default to false when never stored.
	 */
	public boolean isRememberPassword() {
		return sharedPreferences.getBoolean(ApplicationConstant.SHAREPREFERENCES_LOGIN_REMEMBER, false);
	}

	public void setRememberPassword(boolean remember) {
		sharedPreferences.edit().putBoolean(ApplicationConstant.SHAREPREFERENCES_LOGIN_REMEMBER, remember)
				.commit();
	}

	public boolean isAutoLogin() {
		return sharedPreferences.getBoolean(ApplicationConstant.SHAREPREFERENCES_LOGIN_AUTOLOGIN, false);
	}

	public void setAutoLogin(boolean autologin) {
		sharedPreferences.edit().putBoolean(ApplicationConstant.SHAREPREFERENCES_LOGIN_AUTOLOGIN, autologin)
				.commit();
	}

	public void setPlaceSetting(int index) {
		sharedPreferences.edit().putInt(ApplicationConstant.SHAREPREFERENCES_SETTING_PLACE, index)
				.commit();
	}

	public int getPlaceSetting() {
		// Index settings default to 0 when unset.
		return sharedPreferences.getInt(ApplicationConstant.SHAREPREFERENCES_SETTING_PLACE, 0);
	}
	public void setSportSetting(int index){
		sharedPreferences.edit().putInt(ApplicationConstant.SHAREPREFERENCES_SETTING_SPORT, index)
		.commit();
	}
	public int getSportSetting(){
		return sharedPreferences.getInt(ApplicationConstant.SHAREPREFERENCES_SETTING_SPORT, 0);
	}
	public void setHandDeviceAddress(String address) {
		sharedPreferences.edit()
				.putString(ApplicationConstant.SHAREPREFERENCES_SETTING_DEVICE_ADDRESS, address).commit();
	}

	public String getHandDeviceAddress() {
		return sharedPreferences.getString(ApplicationConstant.SHAREPREFERENCES_SETTING_DEVICE_ADDRESS,
				"");
	}

	public void setHandDeviceName(String name) {
		sharedPreferences.edit().putString(ApplicationConstant.SHAREPREFERENCES_SETTING_DEVICE_NAME, name)
				.commit();
	}

	public String getHandDeviceName() {
		return sharedPreferences.getString(ApplicationConstant.SHAREPREFERENCES_SETTING_DEVICE_NAME, "");
	}

	public void setHandSyncDate(String date) {
		sharedPreferences.edit()
				.putString(ApplicationConstant.SHAREPREFERENCES_SETTING_DEVICE_SYNC_DATE, date).commit();
	}

	public String getHandSyncDate() {
		// Falls back to a fixed date string when no sync date has been stored; callers receive
		// whatever format setHandSyncDate last wrote.
		return sharedPreferences.getString(ApplicationConstant.SHAREPREFERENCES_SETTING_DEVICE_SYNC_DATE,
				"2014-01-01");
	}

	public void setStepPlan(int plan) {
		sharedPreferences.edit().putInt(ApplicationConstant.SHAREPREFERENCES_SETTING_SPORT_PLAN, plan)
				.commit();
	}

	public int getStepPlan() {
		// Returns 60 when no plan has been stored.
		return sharedPreferences.getInt(ApplicationConstant.SHAREPREFERENCES_SETTING_SPORT_PLAN, 60);
	}

	public void setHeight(int height) {
		sharedPreferences.edit().putInt(ApplicationConstant.SHAREPREFERENCES_SETTING_MAN_HEIGHT, height)
				.commit();
	}

	public int getHeight() {
		// Profile defaults when unset are height 170, sex 0 and weight 80, plus a fixed birthday
		// string and a fixed display name.
		return sharedPreferences.getInt(ApplicationConstant.SHAREPREFERENCES_SETTING_MAN_HEIGHT, 170);
	}

	public void setSex(int sex) {
		sharedPreferences.edit().putInt(ApplicationConstant.SHAREPREFERENCES_SETTING_MAN_SEX, sex)
				.commit();
	}

	public int getSex() {
		return sharedPreferences.getInt(ApplicationConstant.SHAREPREFERENCES_SETTING_MAN_SEX, 0);
	}

	public void setBirthday(String birthday) {
		sharedPreferences.edit()
				.putString(ApplicationConstant.SHAREPREFERENCES_SETTING_MAN_BIRTHDAY, birthday).commit();
	}

	public String getBirthday() {
		return sharedPreferences.getString(ApplicationConstant.SHAREPREFERENCES_SETTING_MAN_BIRTHDAY,
				"1990-01-01");
	}

	public void setWeight(int weight) {
		sharedPreferences.edit().putInt(ApplicationConstant.SHAREPREFERENCES_SETTING_MAN_WEIGHT, weight)
				.commit();
	}

	public int getWeight() {
		return sharedPreferences.getInt(ApplicationConstant.SHAREPREFERENCES_SETTING_MAN_WEIGHT, 80);
	}

	public void setUserName(String name) {
		sharedPreferences.edit().putString(ApplicationConstant.SHAREPREFERENCES_SETTING_MAN_NAME, name)
				.commit();
	}

	public String getUserName() {
		return sharedPreferences.getString(ApplicationConstant.SHAREPREFERENCES_SETTING_MAN_NAME, "用户");
	}

	public void setUserPhoto(String url) {
		sharedPreferences.edit().putString(ApplicationConstant.SHAREPREFERENCES_SETTING_MAN_PHOTO, url)
				.commit();
	}

	public String getUserPhoto() {
		return sharedPreferences.getString(ApplicationConstant.SHAREPREFERENCES_SETTING_MAN_PHOTO, "");
	}
	public void setOldUser(String username) {
		sharedPreferences.edit().putString(ApplicationConstant.SHAREPREFERENCES_OLD_USERNAME, username)
				.commit();
	}

	public String getOldUser() {
		// Empty when unset; isDownUserInfo compares this value with the login name.
		return sharedPreferences.getString(ApplicationConstant.SHAREPREFERENCES_OLD_USERNAME, "");
	}
}
