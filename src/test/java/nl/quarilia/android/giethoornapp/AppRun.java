package nl.quarilia.android.giethoornapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper that plays the system's part around the app in Robolectric, which only records
 * started services and activities: it starts what the app asked for, lets broadcasts arrive
 * and gives the device's location.
 */
class AppRun {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The app's statics outlive a test in Robolectric's sandbox: a new run starts them afresh. */
	static void reset() throws Exception {
		// Both fields are static and go back to null.
		for (String name : new String[] { "locationRegistry", "gp" }) {
			Field f = LocationRegistry.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
		Field f = LocationRegistry.class.getDeclaredField("registry");
		f.setAccessible(true);
		((ArrayList<?>) f.get(null)).clear();
		GlobalPoints.getPoints().clear();
	}

	/** Whether the last launch started the fill service. */
	static boolean filled;

	/** Launches the app as the launcher does and returns the screen that it opens. */
	static Activity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app(), FillDbActivity.class);
		// Services from earlier launches are cleared, so the check below sees only this launch.
		shadowOf(app()).clearStartedServices();
		Robolectric.buildActivity(FillDbActivity.class, main).setup();
		Intent service = shadowOf(app()).getNextStartedService();
		// A started fill service means the app found the database not yet filled.
		filled = service != null;
		if (filled)
			Robolectric.buildService(FillDbService.class, service).create().startCommand(0, 1);
		// FillDbActivity passes on to the next screen, only once any fill is done.
		return follow(waitForActivity());
	}

	/** Fills the database as the fill thread does, without the start around it. */
	static void fill() {
		DBFiller filler = new DBFiller();
		filler.setContext(app());
		filler.FillCategory();
		filler.FillPoi();
		filler.FillCatPoi();
	}

	/** Lets the main looper run until the app starts an activity; null after 10 s. */
	static Intent waitForActivity() {
		// The fill runs on its own thread. The loop runs the main looper's tasks and polls every
		// 10 ms until a screen is started.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app()).getNextStartedActivity();
			if (next != null)
				return next;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt counts the same as a timeout.
				return null;
			}
		}
		return null;
	}

	/** Starts the activity that an intent names, up to resumed and visible. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Gives the device a location and runs the location service that the app started. */
	static void locate(double lat, double lon) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// GPS is turned on before the fix arrives, so the fix comes from an enabled provider.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(at(lat, lon));
		// Robolectric never runs the service that the app started, so it is built and run here.
		Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The name of the start screen's picture. Robolectric's ViewAnimator keeps the shown child
	 * apart from the one that ImageSwitcher writes to (getNextView), so the picture is read there.
	 */
	static String picture(Activity start) {
		ImageSwitcher switcher = (ImageSwitcher) start.findViewById(R.id.switcher);
		return name(((ImageView) switcher.getNextView()).getDrawable());
	}

	/** A GPS fix at the given place, now. */
	static Location at(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/** The name of the drawable resource that a drawable was loaded from. */
	static String name(Drawable d) {
		return app().getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
	}
}
