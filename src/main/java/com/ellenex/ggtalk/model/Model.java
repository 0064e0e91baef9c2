/*
 * Sets up the native layer. The static block loads three native libraries when the class is
 * initialised, before any of its native methods can run. The four-argument init stores paths and
 * app details in AppInfo, starts the native side, initialises the notification center and ensures
 * the media directory exists. The map-based init runs only the first two of those steps.
 * notifyNetWorkChange forwards connectivity changes as NETWORK_TYPE_ and ISP_TYPE_ values.
 */
package com.ellenex.ggtalk.model;

import java.io.File;
import java.util.Map;

public class Model {
	
	
	static {
		// load "logger"
		System.loadLibrary("logger");
		System.loadLibrary("amrnb");
		System.loadLibrary("gtrans");
	}

	// 网络类型
	public static final int NETWORK_TYPE_UNKNOWN = 0; // 网络类型未知
	public static final int NETWORK_TYPE_3G = 1; // 网络类型3G
	public static final int NETWORK_TYPE_WIFI = 2; // 网络类型WiFi
	public static final int NETWORK_TYPE_GPRS = 3; // 网络类型GPRS

	// 运营商类别
	public static final int ISP_TYPE_UNKNOWN = 0; //	运营商未知
	public static final int ISP_TYPE_CHINA_MOBILE = 1; // 中国移动
	public static final int ISP_TYPE_CHINA_UNICOM = 2; // 中国联通
	public static final int ISP_TYPE_CHINA_TELECOM = 3; // 中国电信
	public static final int ISP_TYPE_CHINA_TIETONG = 4; // 中国铁通

	/**
	 * Key read by the map-based init. The value must be a String, or the cast there throws
	 * ClassCastException.
	 */
	public static final String kConfigInternalPath = "internal_path"; // String类型
																		// 内部存储空间源文件路径
	public static final String kConfigExternalPath = "external_path"; // String类型
																		// 外部存储空间源文件路径

	public static int init(String internalpath, String externalpath, String AppVersionName, String DistributionChannelName) {
		AppInfo.init(internalpath, externalpath, AppVersionName, DistributionChannelName);
		initNative();
		MNotificationCenter.shareInstance().init();
		CreatTempFilePath();
		return 0;
	}

	public static int init(Map<String, Object> config, String AppVersionName, String DistributionChannelName) {
		// A missing key yields null, which is passed to AppInfo.init unchanged.
		String internalpath = (String) config.get(kConfigInternalPath);
		String externalpath = (String) config.get(kConfigExternalPath);
		AppInfo.init(internalpath, externalpath, AppVersionName, DistributionChannelName);
		initNative();
		return 0;
	}
	
	
	/**
	 * Builds the current user's media path and creates it, with any missing parent directories,
	 * when it does not exist yet. An existing directory is left as is.
	 */
	public static void CreatTempFilePath(){
		
		FilePath myFile = new FilePath();
		
		String filepath =  myFile.getCurUserMediaPath();
		
		int length = filepath.lastIndexOf(File.separatorChar);
  		
		if(length != filepath.length()){
			
			filepath  += File.separator;
			
		}
		
		File dir = new File(filepath);
		
		if(!dir.exists()){	
			dir.mkdirs();
		}
	}

	private static native int initNative();

	private static native int notifyNetWorkChangeNative(int networkType,
			boolean isAvaliable, int ISP);

	public static int notifyNetWorkChange(int networkType, boolean isAvaliable,
			int ISP) {
		// Returns whatever the native side reports. No check is made that the arguments are among
		// the constants above.
		return notifyNetWorkChangeNative(networkType, isAvaliable, ISP);
	}
}
