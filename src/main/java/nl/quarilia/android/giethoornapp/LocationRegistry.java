package nl.quarilia.android.giethoornapp;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

/**
 * Single holder of the last position and the listener list. The first listener starts
 * LocationService and the last one to leave stops it.
 */
public class LocationRegistry {

	private static double _latitude;
	private static double _longitude;

	public static void setLatitude(double latitude) {
		_latitude = latitude;
	}

	public static void setLongitude(double longitude) {
		_longitude = longitude;
	}

	public static int getLongitude() {
		// Returns microdegrees from gp, e.g. 6.08 gives 6080000, and 0 when there is no fix. It
		// does not read _longitude.
		return gp == null ? 0 : gp.getLongitudeE6();
	}

	public static int getLatitude() {
		return gp == null ? 0 : gp.getLatitudeE6();
	}

	private static GeoPoint gp;

	public GeoPoint getGeoPoint() {
		return gp;
	}

	public static void setGeoPoint(GeoPoint aGeoPoint) {
		gp = aGeoPoint;
		// Notify registered items
		for (IReceiveLocation rec : registry) {
			rec.onReceiveLocation(aGeoPoint);
		}
	}

	private static LocationRegistry locationRegistry;

	private static Intent serviceIntent;

	private static Context appContext;

	private static ArrayList<IReceiveLocation> registry = new ArrayList<IReceiveLocation>();

	private LocationRegistry() {
	}

	public static synchronized LocationRegistry getInstance(Context context) {
		if (locationRegistry == null) {
			// Only the context from the first call is kept. Callers pass the application context
			// so that no activity is held.
			appContext = context;
			serviceIntent = new Intent(appContext, LocationService.class);
			locationRegistry = new LocationRegistry();
		}

		return locationRegistry;
	}

	/**
	 * Use this method to add a IReceiveLocation type object to the registry.
	 * 
	 * @param iLocation
	 *            implemented object to add
	 * 
	 */
	public void Register(IReceiveLocation iLocation) {
		// A screen resumed again without being stopped is registered once, as onStop removes it once.
		if (registry.contains(iLocation))
			return;
		registry.add(iLocation);
		// Starts the service only on the transition from zero listeners to one.
		if (registry.size() == 1) {
			appContext.startService(serviceIntent);
		}
	}

	/**
	 * Use this method to remove a IReceiveLocation type object from the registry
	 * 
	 * @param iLocation
	 *            object of type IReceiveLocation to remove
	 * 
	 */
	public void UnRegister(IReceiveLocation iLocation) {

		registry.remove(iLocation);
		// Removing an unregistered item from an empty list also calls stopService.
		if (registry.isEmpty()) {
			appContext.stopService(serviceIntent);
		}
	}

	private void broadcastLocation() {
		// Broadcast the new location
		Intent filterRes = new Intent();
		filterRes.setAction("maatwerk.giethoorn.intent.action.LOCATION");
		filterRes.setPackage(appContext.getPackageName());
		filterRes.putExtra("latitude", _latitude);
		filterRes.putExtra("longitude", _longitude);
		appContext.sendBroadcast(filterRes);
	}

}
