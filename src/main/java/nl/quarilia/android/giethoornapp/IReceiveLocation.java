package nl.quarilia.android.giethoornapp;

import org.osmdroid.util.GeoPoint;

/**
 * Interface to be implemented by the activities for the Localisation subsystem to
 * communication between the activity and the Localisation subsystem.
 */

public interface IReceiveLocation {

	/**
	 * Method to be implemented by activities for receiving location updates
	 * 
	 * @param aGeoPoint
	 *            the new location
	 */
	public void onReceiveLocation(GeoPoint aGeoPoint);

}
