/*
 * Holds one static list of map items shared across screens: DetailActivity refills it and
 * LocationActivity reads it.
 */
package nl.quarilia.android.giethoornapp;

import java.util.ArrayList;

import org.osmdroid.views.overlay.OverlayItem;

public class GlobalPoints {
	
	private static ArrayList<OverlayItem> points = new ArrayList<OverlayItem>();
	
	public static ArrayList<OverlayItem> getPoints() {
		return points;
	}

}
