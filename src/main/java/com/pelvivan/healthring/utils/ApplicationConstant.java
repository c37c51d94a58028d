/*
 * Holds fixed values shared by the app: base URLs for two servers, a welcome wait time with two
 * message codes, and the name of a shared-preferences file plus the keys stored in it. Nothing
 * here computes anything. Other code reads these constants, so changing a value changes every
 * place that uses it.
 */
package com.pelvivan.healthring.utils;


public class ApplicationConstant {

	/**
	 * The servers that the app calls. The system property healthring.server points both at
	 * another server, such as a stand-in on this machine; the paths after them stay the same.
	 */
	public static final String SERVER_ADDRESS = System.getProperty("healthring.server",
			"https://203.0.113.10/healthring/");
	/**
	 * Both addresses read the same property once, when the class is initialized, so setting the
	 * property later in the run changes neither.
	 */
	public static final String CLOUD_SERVER_ADDRESS = System.getProperty("healthring.server",
			"https://203.0.113.1/healthring/");

	public static final int WELCOME_WAIT_TIME = 1500;
	/**
	 * The two codes differ, 65536 and 65538, so the receiver can tell them apart; a new code added
	 * here must not reuse either value.
	 */
	public static final int WELCOME_MSG_START_LOGIN_ACTIVITY = 65536;
	public static final int WELCOME_MSG_START_GUIDE_ACTIVITY = 65538;
	
	/**
	 * Every key below is stored in this file. Renaming the file or any key string means values
	 * saved under the old name are no longer found.
	 */
	public static final String SHAREPREFERENCES_FILE_NAME = "HEALTHRING_SHAREPREFERENCES";
	/**
	 * The keys share the package prefix so they stay distinct within the file.
	 */
	public static final String SHAREPREFERENCES_FIRST_START = "com.pelvivan.healthring.sp_first_start";
	public static final String SHAREPREFERENCES_GUIDE_START = "com.pelvivan.healthring.sp_guide_start";
	public static final String SHAREPREFERENCES_LOGIN_REMEMBER ="com.pelvivan.healthring.sp_login_remember";
	public static final String SHAREPREFERENCES_LOGIN_AUTOLOGIN ="com.pelvivan.healthring.sp_login_autologin";
	public static final String SHAREPREFERENCES_LOGIN_USERNAME ="com.pelvivan.healthring.sp_login_username";
	public static final String SHAREPREFERENCES_LOGIN_PASSWORD ="com.pelvivan.healthring.sp_login_password";
	public static final String SHAREPREFERENCES_OLD_USERNAME ="com.pelvivan.healthring.sp_old_username";
	public static final String SHAREPREFERENCES_SETTING_MAN_NAME = "com.pelvivan.healthring.sp_setting_man_name";
	public static final String SHAREPREFERENCES_SETTING_MAN_BIRTHDAY = "com.pelvivan.healthring.sp_setting_man_birthday";
	public static final String SHAREPREFERENCES_SETTING_MAN_SEX = "com.pelvivan.healthring.sp_setting_man_sex"; 
	public static final String SHAREPREFERENCES_SETTING_MAN_WEIGHT = "com.pelvivan.healthring.sp_setting_man_weight"; 
	public static final String SHAREPREFERENCES_SETTING_MAN_HEIGHT = "com.pelvivan.healthring.sp_setting_man_height"; 
	public static final String SHAREPREFERENCES_SETTING_MAN_PHOTO = "com.pelvivan.healthring.sp_setting_man_photo"; 
	public static final String SHAREPREFERENCES_SETTING_DEVICE_NAME = "com.pelvivan.healthring.sp_setting_device_name";
	public static final String SHAREPREFERENCES_SETTING_DEVICE_ADDRESS = "com.pelvivan.healthring.sp_setting_device_address";
	public static final String SHAREPREFERENCES_SETTING_DEVICE_SYNC_DATE = "com.pelvivan.healthring.sp_setting_device_sync_date";
	public static final String SHAREPREFERENCES_SETTING_SPORT = "com.pelvivan.healthring.sp_setting_sport";
	public static final String SHAREPREFERENCES_SETTING_SPORT_PLAN = "com.pelvivan.healthring.sp_setting_sport_plan";
	public static final String SHAREPREFERENCES_SETTING_PLACE = "com.pelvivan.healthring.sp_setting_place";
	
}
