/*
 * Shows a map with a dot for the device's position, when known, and a pin for each item in
 * GlobalPoints. onCreate builds the item list once, centres the map and adds a
 * GiethoornItemizedOverlays layer. While registered with LocationRegistry, from onResume to
 * onStop, new fixes arrive through onReceiveLocation and move the position dot.
 */
package nl.quarilia.android.giethoornapp;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class LocationActivity extends Activity implements IReceiveLocation {
	private ResourceProxy mResourceProxy;
	private MapView mapView;
	private MapController mapController;
	private ArrayList<OverlayItem> mitems;
	private GeoPoint geopoint;
	private ItemizedIconOverlay<OverlayItem> overlay;
	private OverlayItem me;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.locationview);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.icon);
		NavigationBar navbar = new NavigationBar(this);
		// The "index" extra defaults to 4 when it is absent, and it is passed on to the navigation
		// bar.
		int index = getIntent().getIntExtra("index", 4);
		navbar.setIndex(index);
		LinearLayout l = (LinearLayout) findViewById(R.id.locationnavbar);
		l.addView(navbar,l.getChildCount());
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setTileSource(TileSourceFactory.MAPNIK);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		mapController.setZoom(15);
		mitems = new ArrayList<OverlayItem>();

		geopoint = LocationRegistry.getInstance(this
				.getApplicationContext()).getGeoPoint();
		me = null;
		if (geopoint != null) {
			me = new OverlayItem("Me", "Hier ben ik", geopoint);
			me.setMarker(getResources().getDrawable(R.drawable.trackingdot));
			mitems.add(me);
		}

		Drawable myMarker = getResources().getDrawable(
				R.drawable.pindown);

		ArrayList<OverlayItem> geoPoints = GlobalPoints.getPoints();
		for (OverlayItem oi : geoPoints) {
			// The pin marker is set on the shared items themselves, so they keep it in
			// GlobalPoints.
			oi.setMarker(myMarker);
			mitems.add(oi);
		}
		this.mResourceProxy = new DefaultResourceProxyImpl(
				this.getApplicationContext());
		overlay = new GiethoornItemizedOverlays(this, mitems);
		this.mapView.getOverlays().add(this.overlay);
		// Two items means the dot plus one pin, or two pins with no fix; either way the map
		// centres on the first pin, as happens after DetailActivity's map button. Otherwise a fix
		// is used, and with no fix the first pin; with no items at all the centre is left
		// unchanged.
		if (mitems.size() == 2)
			mapController.setCenter(geoPoints.get(0).getPoint());
		else if (geopoint != null)
			mapController.setCenter(geopoint);
		else if (mitems.size() > 0)
			mapController.setCenter(geoPoints.get(0).getPoint());


	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocationRegistry.getInstance(this.getApplicationContext()).Register(
				this);
		geopoint = LocationRegistry.getInstance(this.getApplicationContext())
				.getGeoPoint();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocationRegistry.getInstance(this.getApplicationContext()).UnRegister(
				this);

	}

	@Override
	public void onReceiveLocation(GeoPoint aGeoPoint) {

		// A null fix is ignored, so the old dot stays.
		if (aGeoPoint != null) {
			geopoint = aGeoPoint;
			// Only the newest fix keeps a dot: the one before is removed.
			if (me != null)
				overlay.removeItem(me);
			me = new OverlayItem("", "", geopoint);
			me.setMarker(getResources().getDrawable(R.drawable.trackingdot));
			overlay.addItem(me);
			// invalidate redraws the map so the moved dot shows.
			mapView.invalidate();
		}

	}
}
