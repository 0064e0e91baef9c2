package com.umeng.socialize.controller;

/** Stand-in for the Umeng social SDK (not served): one share service per descriptor. */
public class UMServiceFactory {
	private static final java.util.Map<String, UMSocialService> sServices = new java.util.HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = sServices.get(descriptor);
		if (service == null) {
			service = new UMSocialService();
			sServices.put(descriptor, service);
		}
		return service;
	}
}
