/*
 * Tests the screens that depend on a location. These are the near-me and full maps with their
 * marker overlay, a tap on a marker, and the overlay's update on a new fix. They also cover
 * LocationService: screens that need a location start it, it brings each fix to them, and it stops
 * when they stop. Fixes enter through the shadow LocationManager. AppRun.locate also runs the
 * service so its listener receives them, and idling the main looper delivers later fixes.
 */
package nl.quarilia.android.giethoornapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Near me, the map and its markers, the location service. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

	@Before
	public void setUp() throws Exception {
		AppRun.reset();
	}

	/** Taps a bar button on the start screen and returns the map that it opens. */
	private static Activity openMap(int button, int index) {
		Activity start = AppRun.launch();
		AppRun.locate(52.7427, 6.0775);
		start.findViewById(button).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		// The extra is read with a default of 4, so for the map button this check also passes when
		// the extra is absent.
		assertEquals(index, intent.getIntExtra("index", 4));
		return AppRun.follow(intent);
	}

	private static GiethoornItemizedOverlays overlay(Activity map) {
		// The marker overlay is expected as the MapView's first overlay.
		return (GiethoornItemizedOverlays) ((MapView) map.findViewById(R.id.mapview)).getOverlays().get(0);
	}

	@Test
	public void nearMeShowsThePlacesWithin500mAndMe() {
		Activity map = openMap(R.id.btnNearme, 3);
		// the Dorpsgracht lies 300 m away, 't Olde Maat Uus 830 m
		assertEquals(1, GlobalPoints.getPoints().size());
		assertEquals("Dorpsgracht", GlobalPoints.getPoints().get(0).getTitle());
		GiethoornItemizedOverlays overlay = overlay(map);
		// Two markers: the Dorpsgracht plus the device's own position.
		assertEquals(2, overlay.size());
		assertEquals("near_me_selected", AppRun.name(map.findViewById(R.id.btnNearme).getBackground()));
	}

	@Test
	public void mapShowsEveryPlaceAndMe() {
		GiethoornItemizedOverlays overlay = overlay(openMap(R.id.btnMap, 4));
		// Eleven markers: the ten places plus "Me". Me comes first when the fix is known before
		// the map opens.
		assertEquals(11, overlay.size());
		OverlayItem me = overlay.getItem(0);
		assertEquals("Me", me.getTitle());
		assertEquals("trackingdot", AppRun.name(me.getMarker(0)));
		assertEquals("pindown", AppRun.name(overlay.getItem(1).getMarker(0)));
	}

	@Test
	public void tapOnAMarkerShowsItsTitleAndDescription() {
		Activity start = AppRun.launch();
		start.findViewById(R.id.btnMap).performClick();
		Activity map = AppRun.follow(shadowOf(start).getNextStartedActivity());
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		// The map is drawn once onto an offscreen bitmap so that its projection and the markers'
		// bounds exist before the tap is placed.
		mapView.draw(new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(),
				Bitmap.Config.ARGB_8888)));
		// tap the middle of the first marker: its screen point less half its height
		GiethoornItemizedOverlays overlay = overlay(map);
		OverlayItem item = overlay.getItem(0);
		// fromMapPixels(0, 0) gives the map-pixel point at the screen's corner. Subtracting it
		// turns the marker's map pixels into screen coordinates for the event.
		Point origin = mapView.getProjection().fromMapPixels(0, 0, null);
		Point at = mapView.getProjection().toPixels(item.getPoint(), null);
		MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at.x - origin.x,
				at.y - origin.y - item.getMarker(0).getBounds().height() / 2, 0);
		// true because the overlay's listener consumes single taps.
		assertTrue(overlay.onSingleTapUp(tap, mapView));

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(item.getTitle(), shadowOf(dialog).getTitle().toString());
		assertEquals(item.getSnippet(), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void aFixWhileTheMapIsOpenAddsMeAndATapStillWorks() {
		Activity start = AppRun.launch();
		start.findViewById(R.id.btnMap).performClick();
		Activity map = AppRun.follow(shadowOf(start).getNextStartedActivity());
		AppRun.locate(52.7400, 6.0770);
		GiethoornItemizedOverlays overlay = overlay(map);
		// The fix arrives after the map opened, so the dot is appended as the last item rather
		// than the first.
		assertEquals("trackingdot", AppRun.name(overlay.getItem(overlay.size() - 1).getMarker(0)));
		LocationManager lm = (LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(AppRun.at(52.7372, 6.0793));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(11, overlay.size()); // ten places and one dot, at the newest fix
		// The latitude 52.7372 times 1,000,000 gives 52737200, so the one dot stands at the newest
		// fix.
		assertEquals(52737200, overlay.getItem(10).getPoint().getLatitudeE6());

		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		// A down and up pair dispatched to the updated map; the test only requires that handling
		// it throws nothing.
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void screensPausedAndResumedStillStopTheServiceWhenTheyStop() {
		AppRun.fill();
		// Both screens use the location service; DetailActivity needs a PoiId to load a place.
		ActivityController<?>[] screens = { Robolectric.buildActivity(LocationActivity.class).setup(),
				Robolectric.buildActivity(DetailActivity.class, new Intent().putExtra("PoiId", "3")).setup() };
		for (ActivityController<?> screen : screens)
			screen.pause().resume(); // a dialog came and went
		for (ActivityController<?> screen : screens)
			screen.pause().stop();
		// Only after both screens stop is LocationService expected among the stopped services.
		Intent stopped = shadowOf(AppRun.app()).getNextStoppedService();
		assertEquals(LocationService.class.getName(), stopped.getComponent().getClassName());
	}

	private static String firstDistance(Activity search) {
		// The search button is clicked again each time so that the rows are rebuilt with the
		// current fix.
		search.findViewById(R.id.btnedSearch).performClick();
		ListView list = (ListView) search.findViewById(R.id.searchlist);
		shadowOf(list).populateItems();
		return ((TextView) list.getChildAt(0).findViewById(R.id.searchdistance)).getText().toString();
	}

	@Test
	public void locationServiceBringsEachFixToTheRegisteredScreens() {
		AppRun.fill();
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity search = controller.get();
		((EditText) search.findViewById(R.id.edSearchsearch)).setText("Oude Aarde");
		// No fix has arrived yet, so the distance is unknown.
		assertEquals("onbekend", firstDistance(search));

		// Setting up the search screen is what started LocationService.
		Intent started = shadowOf(AppRun.app()).getNextStartedService();
		assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
		AppRun.locate(52.7400, 6.0770);
		assertEquals("340 m", firstDistance(search));

		LocationManager lm = (LocationManager) AppRun.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(AppRun.at(52.7372, 6.0793));
		shadowOf(Looper.getMainLooper()).idle();
		// The second fix lies at the museum itself, so the distance drops to 0 m. Each fix
		// replaces the last.
		assertEquals("0 m", firstDistance(search));

		// Stopping the only registered screen stops the service.
		controller.pause().stop();
		Intent stopped = shadowOf(AppRun.app()).getNextStoppedService();
		assertEquals(LocationService.class.getName(), stopped.getComponent().getClassName());
	}
}
