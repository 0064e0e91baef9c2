package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for AMap's LocationManagerProxy (the old location API is served by no version): hands
 * on the device's fix from android.location.LocationManager, network or GPS as set, with the
 * address fields android.location.Geocoder gives for it.
 */
public class LocationManagerProxy {
	private final Context mContext;
	private final LocationManager mManager;
	private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();
	private boolean mGpsEnable = true;

	private LocationManagerProxy(Context context) {
		mContext = context.getApplicationContext();
		mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		mGpsEnable = enable;
	}

	/**
	 * "lbs" asks for a network fix; an interval of -1 asks for one fix only. The listener is
	 * registered before the last fix is read, so a fix that comes in between is not lost.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		// The provider argument is ignored here: setGpsEnable picks GPS or network, unlike AMap,
		// which serves "lbs" from its own network location.
		final String source = mGpsEnable ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(toAMap(location));
			}

			@Override
			public void onStatusChanged(String p, int status, Bundle extras) {
				listener.onStatusChanged(p, status, extras);
			}

			@Override
			public void onProviderEnabled(String p) {
				listener.onProviderEnabled(p);
			}

			@Override
			public void onProviderDisabled(String p) {
				listener.onProviderDisabled(p);
			}
		};
		mListeners.put(listener, forward);
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		mManager.requestLocationUpdates(source, Math.max(minTime, 0), minDistance, forward, looper);
		Location last = mManager.getLastKnownLocation(source);
		if (last != null) {
			listener.onLocationChanged(toAMap(last));
			if (minTime < 0) {
				removeUpdates(listener);
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = mListeners.remove(listener);
		if (forward != null) {
			mManager.removeUpdates(forward);
		}
	}

	public void destroy() {
		for (LocationListener forward : mListeners.values()) {
			mManager.removeUpdates(forward);
		}
		mListeners.clear();
	}

	public void destory() {
		destroy();
	}

	private AMapLocation toAMap(Location location) {
		AMapLocation fix = new AMapLocation(location);
		try {
			List<Address> addresses = new Geocoder(mContext).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address a = addresses.get(0);
				fix.setAddress(a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare());
			}
		} catch (Exception e) {
			// no address for this fix
		}
		return fix;
	}
}
