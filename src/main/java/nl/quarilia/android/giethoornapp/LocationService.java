/*
 * Background service that asks the platform for location fixes and rebroadcasts each one as a
 * LOCATION intent carrying latitude and longitude, limited to this app's package. LocationRegistry
 * starts it when the first screen registers and stops it when the last one leaves. onCreate picks
 * a provider, sends that provider's last known fix at once and subscribes the listener; onDestroy
 * removes the subscription.
 */
package nl.quarilia.android.giethoornapp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

public class LocationService extends Service {
	private LocationManager locationManager;
	private LocationProvider provider;
	private Looper looper;
	private String providerName;
	private LocationListener locationListener;
	private Location location;
	private IReceiveLocation giethoorninterface;
	private final IBinder mBinder = new LocalBinder();
	private Context mContext;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start request subscribes the listener to the chosen provider with a minimum
		// interval of 5000 ms and a minimum move of 15 m; START_STICKY asks the system to recreate
		// the service if it is killed.
		if (providerName != null) {
			locationManager.requestLocationUpdates(providerName, 5000, 15,
					locationListener);
		}
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		provider = locationManager.getProvider(LocationManager.GPS_PROVIDER);
		mContext = this.getApplicationContext();
		locationListener = new LocationListener() {
			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {

			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {

			}

			@Override
			public void onLocationChanged(Location aLocation) {
				// getLastKnownLocation can return null and is passed in directly from onCreate, so
				// null is skipped here.
				if (aLocation != null) {
					double latitude = aLocation.getLatitude();
					double longitude = aLocation.getLongitude();
					// Broadcast the new location
					Intent filterRes = new Intent();
					filterRes.setAction("maatwerk.giethoorn.intent.action.LOCATION");
					// setPackage keeps the broadcast inside this app.
					filterRes.setPackage(mContext.getPackageName());
					filterRes.putExtra("latitude", latitude);
					filterRes.putExtra("longitude", longitude);
					mContext.sendBroadcast(filterRes);
				}
			}
		};
		// This coarse lookup only sends that provider's last known fix; the fine lookup below
		// overwrites providerName.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setCostAllowed(false);
		// With true, getBestProvider considers only enabled providers and returns null when none
		// fits.
		providerName = locationManager.getBestProvider(criteria, true);
		if (providerName != null) {
			location = locationManager.getLastKnownLocation(providerName);
			locationListener.onLocationChanged(location);
		}
		Criteria criteria1 = new Criteria();
		criteria1.setAccuracy(Criteria.ACCURACY_FINE);
		criteria1.setCostAllowed(false);
		providerName = locationManager.getBestProvider(criteria1, true);
		if (providerName != null) {
			location = locationManager.getLastKnownLocation(providerName);
			locationListener.onLocationChanged(location);
			// Updates come at most every 10000 ms and only after 30 m of movement.
			locationManager.requestLocationUpdates(providerName, 10000, 30,
					locationListener);

		} else {
			// When no fine provider is enabled, this falls back to a coarse one with the same
			// limits.
			Criteria criteria2 = new Criteria();
			criteria2.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria2.setCostAllowed(false);
			providerName = locationManager.getBestProvider(criteria2, true);
			if (providerName != null) {
				location = locationManager.getLastKnownLocation(providerName);
				locationListener.onLocationChanged(location);
				locationManager.requestLocationUpdates(providerName, 10000, 30,
						locationListener);
			}

		}

	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	private void enableLocationSettings() {
		Intent settingsIntent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(settingsIntent);
	}

	public Location getLocation() {
		return location;
	}

	@Override
	public void onDestroy() {
		// Removing the listener ends the updates when the last screen unregisters and the service
		// is stopped.
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	/**
	 * Binder that lets callers in the same process reach this service instance.
	 */
	public class LocalBinder extends Binder {
		LocationService getService() {
			return LocationService.this;
		}
	}

}
