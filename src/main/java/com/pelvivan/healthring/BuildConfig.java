package com.pelvivan.healthring;

/**
 * 配置文件
 */
public final class BuildConfig {
	/** 是否「调试」*/
	public static final boolean DEBUG = false;
}
