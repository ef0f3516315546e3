/*
 * Reads the latitude and longitude extras of a location broadcast, with a missing extra reading as
 * -1, and stores them in LocationRegistry. setGeoPoint also forwards the point to each registered
 * IReceiveLocation. The getters return the last values this receiver read.
 */
package nl.quarilia.android.giethoornapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.osmdroid.util.GeoPoint;

public class LocationReceiver extends BroadcastReceiver {
	private double _latitude;
	private double _longitude;

	@Override
	public void onReceive(Context context, Intent calledIntent) {
		_latitude = calledIntent.getDoubleExtra("latitude", -1);
		_longitude = calledIntent.getDoubleExtra("longitude", -1);
		GeoPoint gp = new GeoPoint(_latitude, _longitude);
		LocationRegistry.setGeoPoint(gp);
		LocationRegistry.setLatitude(_latitude);
		LocationRegistry.setLongitude(_longitude);

	}

	public double getLatitude() {
		return _latitude;
	}

	public double getLongitude() {
		return _longitude;
	}

}
