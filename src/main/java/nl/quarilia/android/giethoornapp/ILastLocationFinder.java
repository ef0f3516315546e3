/*
 * Contract for finding the best recent location within range and age limits, reporting later
 * changes to a listener, and cancelling.
 */
package nl.quarilia.android.giethoornapp;

import android.location.Location;
import android.location.LocationListener;

public interface ILastLocationFinder {
	public void setChangedLocationListener(LocationListener l);

	public Location getLastBestLocation(int locationRangeDinDegrees, long maxTimeMinutes);
	
	public void cancel();
}
