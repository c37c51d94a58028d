/*
 * Application subclass that stores itself in a static field when created, so getInstance returns
 * null until onCreate has run. It gathers device and app details into an AppInfo once at startup.
 * It also keeps a static list of activities that exit walks to finish them. username, token and
 * serverDate are public mutable session state shared by any component.
 */
package com.pelvivan.healthring.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

public class SoftApplication extends Application {

	public String username;
	public String token;
	public static SoftApplication softApplication;

	private AppInfo appInfo;
	/**
	 * Activities must call addActivity and removeActivity themselves; an activity that is never
	 * removed stays in this list.
	 */
	private static List<Activity> softActivityList = new ArrayList<Activity>();
	
	public String serverDate = "2000-01-01";
	
	@Override
	public void onCreate() {
		softApplication = this;
		super.onCreate();
		// Built only once, so later changes to the device or the package are not reflected in it.
		appInfo = initAppInfo();
	}

	public static SoftApplication getInstance() {
		return softApplication;
	}
	
	public void removeActivity(Activity activity) {
		softActivityList.remove(activity);
	}

	public void addActivity(Activity activity) {
		softActivityList.add(activity);
	}

	private AppInfo initAppInfo() {
		AppInfo appInfo = new AppInfo();
		appInfo.imei = getIMEI(getApplicationContext());
		// A null IMSI becomes an empty string, while imei is stored just as getDeviceId returns
		// it.
		appInfo.imsi = getIMSI(getApplicationContext()) == null ? "" : getIMSI(getApplicationContext());
		appInfo.osVersion = getOSVersion();
		appInfo.appVersionCode = getAppVersionCode();
		return appInfo;
	}
	
	//获取操作系统版本信息
	public String getOSVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	//获取移动设备识别码
	public static String getIMEI(Context context) {
		TelephonyManager ts = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return ts.getDeviceId();
	}
	//获取用户识别码
	public static String getIMSI(Context context) {
		TelephonyManager ts = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return ts.getSubscriberId();
	}
	public int getAppVersionCode() {
		PackageManager packageManager = this.getPackageManager();  
		// Stays 0 if the package lookup throws.
		int versionCode = 0;
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			versionCode = packInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	public String getAppVersionName() {
		PackageManager packageManager = this.getPackageManager();  
		// Stays empty if the package lookup throws.
		String versionName = "";
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public AppInfo getAppInfo() {
		return appInfo;
	}

	/**
	 * Finishes each registered activity that is not null, but leaves the list as it is and does
	 * not end the process.
	 */
	public void exit() {
		for(Activity activity : softActivityList) {
			if(activity != null) {
				activity.finish();
			}
		}
	}
	
	/**
	 * A non-static inner class, so each instance is tied to a SoftApplication. initAppInfo fills
	 * only imei, imsi, osVersion and appVersionCode; the other fields keep their default values
	 * there.
	 */
	public class AppInfo {
		public String os;
		public String osVersion;
		public String imei;
		public String imsi;
		public String uid;
		
		public int appVersionCode;
		
		public String serverAddress_https;
		public String serverAddress_http;
		
		public String appKey;
		
		public String sourceId;
		public String ver;
		public String crc;
	}
}
