/*
 * Lets the user pick a map location to send in a chat, or shows a received location passed in the
 * intent extras. Without extras, setUpMap wires a location source that asks for a network fix; the
 * first fix places a target marker, centres the camera at zoom 15 and deactivates the source.
 * After that, dragging the map moves the marker and reverse-geocodes the centre, and Send returns
 * latitude, longitude and address as the activity result. With extras, displayByLatLng draws a
 * fixed marker and Send is blanked. Every callback branches on b, so onCreate must read the extras
 * before init runs.
 */
package com.ellenex.ggtalk.ui.talk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.ellenex.ggtalk.BaseActivity;
import com.ellenex.ggtalk.R;
import com.ellenex.ggtalk.view.LogoProgressDialog;
import com.ellenex.ggtalk.view.SelectivelyTitleBarView;
import com.ellenex.util.AMapUtil;
import com.ellenex.util.Toasts;
import com.ellenex.util.Utils;
import com.umeng.analytics.MobclickAgent;

public class LocationActivity extends BaseActivity {
	private MapView mapView;
	private AMap aMap;
	private LinearLayout layoutLoading;
	private ProgressBar progressBarWaiting;
	private View mContents;
	private TextView snippet;
	private TextView textViewLocationInfo;
	/**
	 * Position of the latest location fix; the return button re-centres the camera on it.
	 */
	private LatLng locationLatLng;
	/**
	 * Coordinates read from the "lat" and "lot" extras in view mode; Bundle.getDouble yields 0.0
	 * for a missing key.
	 */
	private Double displayedLat;
	private Double displayedLot;
	private SelectivelyTitleBarView mTitleBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated and the views looked up whenever the map view is not yet set up.
		if (mapView != null) {
			mapView.onCreate(savedInstanceState);
		} else {
			setContentView(R.layout.activity_loction);
			mapView = (MapView) findViewById(R.id.map);
			mapView.onCreate(savedInstanceState);// 必须要写
			mProgressDialog = LogoProgressDialog.createDialog(this);
			findView();
			b = getIntent().getExtras();
			init();
			// Only an intent whose flags equal exactly 1 logs the send-location analytics event.
			if (getIntent().getFlags() == 1) {
				MobclickAgent.onEvent(this, "Chat_Position_Send");
			}
			// Extras present means view mode: the Send text and listener are removed, the given
			// point is drawn, and the dialog opened by init is closed at once because no fix is
			// awaited.
			if (b != null) {
				mTitleBar.getTitleBar().updateRightText("");
				mTitleBar.getTitleBar().setRightOnClickListener(null);
				displayedLat = b.getDouble("lat");
				displayedLot = b.getDouble("lot");
				displayByLatLng(displayedLat, displayedLot);
				mProgressDialog.cancel();
			}
		}
	}

	private LinearLayout layoutInfoWindowText;
	private ImageView locationImgReturn;

	void findView() {
		mTitleBar = (SelectivelyTitleBarView) findViewById(R.id.location_titlebarview);
		mTitleBar.getTitleBar().updateTitleText(
				getResources().getString(R.string.LocationSend));
		mTitleBar.getTitleBar().setLeftOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LocationActivity.this.finish();
					}
				});
		mTitleBar.getTitleBar().updateRightText(
				getResources().getString(R.string.Send));
		mTitleBar.getTitleBar().setRightOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// currentLocationLatLng stays null until a fix arrives or the camera
						// moves; until then Send only shows a failure toast and the activity stays
						// open.
						if (currentLocationLatLng != null) {
							Intent intent = new Intent();
							intent.putExtra("lat",
									currentLocationLatLng.latitude);
							intent.putExtra("lot",
									currentLocationLatLng.longitude);
							intent.putExtra("data", currentLocationAddress);
							setResult(RESULT_OK, intent);
							LocationActivity.this.finish();
						} else {
							Toasts.showToast(LocationActivity.this,
									R.string.shareEdit_post_fail,
									0);
						}
					}
				});
		locationImgReturn = (ImageView) findViewById(R.id.location_imgreturn);
		locationImgReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In pick mode, redraws the target marker at currentLocationLatLng and moves the
				// camera back to the last fix at zoom 15; in view mode the tap does nothing.
				if (b == null) {// 为初始的时候
					aMap.clear();// 清除地图标志
					aMap.setMyLocationStyle(new MyLocationStyle()
							.myLocationIcon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_place_current)));
					addMarker(currentLocationLatLng, displayLocationAddress);
					locationMarker.showInfoWindow();
					aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
							locationLatLng, 15));
					locationSource.deactivate();
				}
			}
		});
	}

	private boolean isReturn = false;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			}
		}
	};

	class GetLocationTask extends AsyncTask<Object, Integer, Object> {
		protected Object doInBackground(Object... params) {
			return null;
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}

	private Bundle b = null;

	/**
	 * Clears all overlays, reverse-geocodes the point into displayLocationAddress, drops the
	 * target marker there with its info window open and centres at zoom 15. Deactivating the
	 * source removes its update listener if one is registered.
	 */
	public void displayByLatLng(Double lat, Double lng) {
		LatLng currentLatLng = new LatLng(lat, lng);
		currentLocationLatLng = currentLatLng;
		aMap.clear();// 清除地图标志
		aMap.setMyLocationStyle(new MyLocationStyle()
				.myLocationIcon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_place_current)));
		displayLocationAddress = getAddressDes(currentLatLng);
		addMarker(currentLocationLatLng, displayLocationAddress);
		locationMarker.showInfoWindow();
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15));
		locationSource.deactivate();
	}

	private void init() {
		// The dialog is cancelled when a location fix arrives or, in view mode, by onCreate.
		mProgressDialog.show();
		// The map is fetched once, and setUpMap runs only if AMapUtil.checkReady accepts it.
		if (aMap == null) {
			aMap = mapView.getMap();
			if (AMapUtil.checkReady(this, aMap)) {
				setUpMap();
			}
		}

	}

	private Marker locationMarker;// 显示当前定位
	private String displayLocationAddress;
	private LatLng currentLocationLatLng;
	private String currentLocationAddress;

	private void setUpMap() {
		// All setup here is pick mode only: in view mode no camera listener, location source or
		// info window adapter is set, so the marker stays where displayByLatLng put it. Enabling
		// the location layer is what makes the map call locationSource.activate.
		if (b == null) {
			// 监听地图拖动
			aMap.setOnCameraChangeListener(cameraChangeListener);
			// 定位
			mAMapLocationManager = LocationManagerProxy
					.getInstance(LocationActivity.this);
			aMap.setLocationSource(locationSource);// 设置定位监听
			aMap.setInfoWindowAdapter(infoWindowAdapter);
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示，非必需设置。
			aMap.getUiSettings().setZoomGesturesEnabled(true);
			aMap.getUiSettings().setZoomControlsEnabled(false);
		}

	}

	/**
	 * Adds a new marker and keeps only the newest in locationMarker; earlier markers stay on the
	 * map unless the caller clears it first.
	 */
	private void addMarker(LatLng latLng, String desc) {// 添加一个marker
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latLng);
		markerOptions.snippet(desc);
		markerOptions
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_place_target));

		locationMarker = aMap.addMarker(markerOptions);
	}

	// 监控拖动
	AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {
		@Override
		public void onCameraChangeFinish(CameraPosition cameraPosition) {
			// 拖动停止的回调
			if (locationMarker != null) {
				// Reverse-geocodes once per finished drag rather than on every frame, and stores
				// the result as the address Send returns.
				LatLng latLng = cameraPosition.target;
				if (b == null) {
					currentLocationAddress = getAddressDes(latLng);
					locationMarker.setSnippet(currentLocationAddress);
					locationMarker.showInfoWindow();
				}
			}
		}

		@Override
		public void onCameraChange(CameraPosition position) {
			// 地图移动过程中回调的方法
			if (locationMarker != null) {
				// Once a marker exists, currentLocationLatLng follows the camera centre in both
				// modes, but the marker itself moves only in pick mode. E.g. dragging until the
				// centre is (31.2, 121.5) makes Send return those coordinates.
				LatLng latLng = position.target;
				currentLocationLatLng = latLng;
				if (b == null) {
					locationMarker.setPosition(latLng);
				}
			}
		}
	};

	// 刷新信息窗口信息
	AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter() {
		@Override
		public View getInfoWindow(Marker marker) {
			// A new view is inflated on every call, so the shown snippet is always the marker's
			// current one.
			View view = null;
			view = getLayoutInflater().inflate(R.layout.custom_info_window,
					null);
			render(marker, view);
			return view;
		}

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mContents);
			return mContents;
		}
	};

	// 获取地址信息描述
	public String getAddressDes(AMapLocation map) {
		// Joins province, city, district and road with no separator, skipping null parts; e.g.
		// "A", null, "C", "D" gives "ACD", and all null gives "".
		StringBuffer stringBuffer = new StringBuffer();
		String provider = map.getProvince();
		String city = map.getCity();
		String district = map.getDistrict();
		String road = map.getRoad();
		if (provider != null) {
			stringBuffer.append(provider);
		}
		if (city != null) {
			stringBuffer.append(city);
		}
		if (district != null) {
			stringBuffer.append(district);
		}
		if (road != null) {
			stringBuffer.append(road);
		}
		return stringBuffer.toString();
	}

	// 根据经纬度反查地址描述
	public String getAddressDes(LatLng latLng) {
		// Called from the camera-finish callback and displayByLatLng, both on the UI thread.
		return Utils.getAddressDes(this, latLng);
	}

	/**
	 * Sizes and pads the snippet view through the inherited mAutoFitProxy, then shows the marker
	 * snippet, or empty text when it is null.
	 */
	public void render(Marker marker, View view) {
		marker.getTitle();
		String snippet = marker.getSnippet();
		TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
		mAutoFitProxy.autoFitTextSize(snippetUi, 48f);
		mAutoFitProxy.autoFitPadding(snippetUi, 0, 20, 0, 40);
		if (snippet != null) {
			snippetUi.setText(snippet);
		} else {
			snippetUi.setText("");
		}

	}

	/**
	 * Animates the marker from a point 100 screen pixels above latLng down to latLng over 1500 ms,
	 * re-posting itself about every 16 ms.
	 */
	public void jumpPoint(final Marker marker, final LatLng latLng) {
		final Handler handler = new Handler();
		final long start = SystemClock.uptimeMillis();
		Projection proj = aMap.getProjection();
		Point startPoint = proj.toScreenLocation(latLng);
		startPoint.offset(0, -100);
		final LatLng startLatLng = proj.fromScreenLocation(startPoint);
		final long duration = 1500;
		final Interpolator interpolator = new BounceInterpolator();
		handler.post(new Runnable() {
			@Override
			public void run() {
				long elapsed = SystemClock.uptimeMillis() - start;
				// t is the bounce curve of elapsed/duration; e.g. at 750 ms the input is 0.5, and
				// the marker sits t of the way from startLatLng to latLng. Reposting stops once t
				// is no longer below 1.
				float t = interpolator.getInterpolation((float) elapsed
						/ duration);
				double lng = t * latLng.longitude + (1 - t)
						* startLatLng.longitude;
				double lat = t * latLng.latitude + (1 - t)
						* startLatLng.latitude;
				marker.setPosition(new LatLng(lat, lng));
				if (t < 1.0) {
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	LocationSource locationSource = new LocationSource() {
		@Override
		public void activate(OnLocationChangedListener listener) {
			// Keeps the map's listener and requests network-only updates ("lbs", GPS off) every
			// 5000 ms or 10 m. The manager is recreated here because deactivate destroys it and
			// sets it to null.
			mListener = listener;
			if (mAMapLocationManager == null) {
				mAMapLocationManager = LocationManagerProxy
						.getInstance(LocationActivity.this);
			}
			mAMapLocationManager.setGpsEnable(false);
			mAMapLocationManager.requestLocationData(
					"lbs", 5000, 10,
					aMapLocationListener);
		}

		@Override
		public void deactivate() {
			// Can run when already inactive, since the null check skips removal; both the fix
			// handler and onDestroy call it.
			mListener = null;
			if (mAMapLocationManager != null) {
				mAMapLocationManager.removeUpdates(aMapLocationListener);
				mAMapLocationManager.destory();
			}
			mAMapLocationManager = null;
		}
	};
	private LocationManagerProxy mAMapLocationManager;
	private LocationSource.OnLocationChangedListener mListener;
	AMapLocationListener aMapLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		// For a non-null fix: passes it to the location layer while the source is active, records
		// it, drops a marker, centres at zoom 15, then deactivates the source so later updates
		// stop, and closes the dialog.
		@Override
		public void onLocationChanged(AMapLocation aLocation) {
			if (mListener != null) {

			}
			if (mListener != null && aLocation != null) {
				mListener.onLocationChanged(aLocation);
				aMap.setMyLocationStyle(new MyLocationStyle()
						.myLocationIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_place_current)));
			}
			if (aLocation != null) {
				Double geoLat = aLocation.getLatitude();
				Double geoLng = aLocation.getLongitude();
				locationLatLng = new LatLng(geoLat, geoLng);
				String placeName = "";
				Bundle locBundle = aLocation.getExtras();
				if (locBundle != null) {
					placeName = locBundle.getString("desc");
				}
				currentLocationLatLng = locationLatLng;
				// Send returns the address built from the location SDK fields until a camera move
				// replaces it with the geocoder's address.
				currentLocationAddress = getAddressDes(aLocation);
				// Pick mode labels the marker with displayLocationAddress; view mode uses the
				// fix's "desc" extra.
				if (b == null) {
					addMarker(locationLatLng, displayLocationAddress);
				} else {
					addMarker(locationLatLng, placeName);
				}
				locationMarker.showInfoWindow();
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
						locationLatLng, 15));
				locationSource.deactivate();
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.cancel();
				}
			}
		}
	};

	/**
	 * Measures with no size limits and lays the view out at its natural size, so the drawing cache
	 * holds the whole view.
	 */
	public static Bitmap getViewBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	/**
	 * Only snippet is shown; textViewLocationInfo is reassigned to the newest inflated view on
	 * each call.
	 */
	public View getView(String title, String snippet) {
		View view = getLayoutInflater().inflate(R.layout.marker, null);
		textViewLocationInfo = (TextView) view.findViewById(R.id.marker_text);

		textViewLocationInfo.setText(snippet);

		return view;
	}

	@Override
	protected void onPause() {
		// The map view needs each lifecycle call forwarded to keep its rendering in step with the
		// activity.
		mapView.onPause();
		super.onPause();
	}

	public static Drawable mapPrintScreen;

	@Override
	protected void onDestroy() {
		// Location updates stop before the map view is destroyed.
		locationSource.deactivate();
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
}
