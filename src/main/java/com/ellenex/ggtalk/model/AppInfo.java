/*
 * Forwards app-wide settings to native code, mostly through static methods that carry no handle.
 * init gathers the build number, platform, device id and current language from the helpers below.
 * It passes them to native code in one call, together with the given version name, channel name
 * and storage paths. It then sets the app sex to APP_SEX_GAY, so a later setAppSex call replaces
 * that default. Several getters are instance methods, so calling them needs an AppInfo object even
 * though the class holds no fields.
 */
package com.ellenex.ggtalk.model;

import java.util.Locale;

public class AppInfo {

	//sex ues
	public static final int APP_SEX_GAY=1;
	public static final int APP_SEX_LES=2;
	
	//topic switch
	public static final int topic_switch_off=0;
	public static final int topic_switch_on=1;
	
	public static void init(String internalPath,String externalPath,String AppVersionName, String DistributionChannelName)
	{
		// The argument order must match initNative's parameter list: version name, build number,
		// platform, channel, device id, language, internal path, then external path.
		initNative(AppVersionName, getAppBuildNo(), getPlatform(), DistributionChannelName,  getDeviceID() ,getCurrentLanguage(),internalPath,externalPath);
		// Runs after initNative, so the default sex is written only once the native init call has
		// returned.
		setAppSexNative(APP_SEX_GAY);
	}

	
	
	//function
	private native static void initNative(String appVersionName, String appBuildNo, String platform,
			String distributionChannelName, String deviceId, String currentLanguage,String internalPath,String externalPath);
	private native int getAppSexNative();
	private static native void setAppSexNative(int sexType);
	private static native int getSwithTopicNative();
	private static native void setDeviceTokenNative(String deviceToken);
	private native double getLatitudeNative();
	private native double getLongitudeNative();
	private static native int setLatitudeNative(double value);
	private static native int setLongitudeNative(double value);
	private static native String[] getServicetQQlistNative();
	private native String[] getServicetTellistNative();
	private native String[] getServicetHostlistNative();
	private static native void setCurrentLanguageNative(String lanuage);
	
	public native static void addExternalPath(String externalPath);
	
	/**
	 * Static native method with no Java wrapper; callers use it directly.
	 */
	public static native  long getCurrentTime();
	
	public int getAppSex()
	{
		return getAppSexNative();
	}
	public static int getSwithTopic()
	{
		return getSwithTopicNative();
	}
	public static void setAppSex(int sexType)
	{
		setAppSexNative(sexType);
	}
	
	
	public static String getAppVersion() {
		return "2.0.0";
	}
	
	public static String getAppBuildNo() {
		return "14070216";
	}
	
	public static String getPlatform() {
		return "a";
	}
	
	public static void setDeviceToken(String deviceToken)
	{		
		 setDeviceTokenNative(deviceToken);
	}
	
	public static String getDistributionChannel() {
		return "google";
	}
	
	public double getLatitude()
	{
		
		double ret = getLatitudeNative();
		return ret;
	}
	public double getLongitude()
	{
		double ret = getLongitudeNative();
		return ret;
	}
	/**
	 * The int returned by the native latitude and longitude setters is discarded here and in
	 * setLongitude.
	 */
	public static void setLatitude(double value)
	{
		setLatitudeNative(value);
	}
	public static void setLongitude(double value)
	{
		setLongitudeNative(value);
	}
	
	
	public static String[] getServicetQQlist()
	{
		return getServicetQQlistNative();
	}
	
	public String[] getServicetTellist()
	{
		return getServicetTellistNative();
	}
	
	public String[] getServicetHostlist()
	{
		return getServicetHostlistNative();
	}
	
	/**
	 * Returns a fixed string rather than reading anything from the device.
	 */
	public static String getDeviceID()
	{
		
		String deviceId="00:00:5e:00:53:01";
		
		return deviceId;
	}
	
  public static String getCurrentLanguage()
  {
	  // Builds a language tag from the default locale: language en and country US give en-US, and
	  // a locale without a country gives en- with a trailing dash.
	  String lan=Locale.getDefault().getLanguage();
	  String country=Locale.getDefault().getCountry();
	  
	 String str=lan+"-"+country;
	  return str;
	  
  }

  
  public static void setCurrentLanguage(String lanuage)
  {

	  AppInfo.setCurrentLanguageNative(lanuage);
  }
}
