/*
 * Tests the start screen's picture slideshow and its navigation bar. The activity is built
 * directly, without the launch and fill. Slideshow timing is driven by idling the main looper for
 * set durations. Flings are passed straight to the activity's onFling, always as a right-to-left
 * move in which only the sign of velocityX varies.
 */
package nl.quarilia.android.giethoornapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start screen's slideshow and the navigation bar. */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
	private MwgGiethoornAppActivity start;

	@Before
	public void setUp() throws Exception {
		AppRun.reset();
		start = Robolectric.buildActivity(MwgGiethoornAppActivity.class).setup().get();
	}

	/**
	 * Advances the main looper's clock, running any delayed steps that fall due, then reads the
	 * picture shown.
	 */
	private String after(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return AppRun.picture(start);
	}

	/**
	 * The finger moves from x 300 to x 100; the velocity alone decides the direction.
	 */
	private void fling(float velocityX) {
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0);
		MotionEvent up = MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 100, 0);
		start.onFling(down, up, velocityX, 0);
	}

	@Test
	public void slideshowStepsEveryThreeAndAHalfSecondsAndWraps() {
		assertEquals("giethoorn1", AppRun.picture(start));
		// At 3400 ms the first picture still shows; 100 ms later, at 3500 ms, the show steps.
		// After giethoorn9 it wraps to giethoorn1.
		assertEquals("giethoorn1", after(3400));
		assertEquals("giethoorn5", after(100));
		assertEquals("giethoorn8", after(3500));
		assertEquals("giethoorn9", after(3500));
		assertEquals("giethoorn1", after(3500));
	}

	@Test
	public void flingsStepBackAndForthAndReverseTheShow() {
		// A positive velocity steps back, from giethoorn1 to giethoorn9. The timed steps then keep
		// going backwards, as giethoorn8 shows.
		fling(1000);
		assertEquals("giethoorn9", AppRun.picture(start));
		assertEquals("giethoorn8", after(3500));
		// A negative velocity steps forward and turns the timed steps forward again.
		fling(-1000);
		assertEquals("giethoorn9", AppRun.picture(start));
		fling(-1000);
		assertEquals("giethoorn1", AppRun.picture(start));
		assertEquals("giethoorn5", after(3500));
	}

	@Test
	public void navigationBarMarksTheCurrentScreenAndOpensTheOthers() {
		NavigationBar bar = (NavigationBar) ((LinearLayout) start.findViewById(R.id.mainnavbarlayout)).getChildAt(0);
		// The bar marks the current screen's button with a background whose name ends in
		// _selected.
		assertEquals("start_selected", AppRun.name(bar.findViewById(R.id.btnStart).getBackground()));
		assertEquals("guide", AppRun.name(bar.findViewById(R.id.btnGuide).getBackground()));
		bar.findViewById(R.id.btnStart).performClick();
		// Tapping the current screen's own button starts nothing.
		assertNull(shadowOf(start).getNextStartedActivity());

		bar.findViewById(R.id.btnGuide).performClick();
		Activity guide = AppRun.follow(shadowOf(start).getNextStartedActivity());
		assertEquals(CategoryActivity.class, guide.getClass());
		bar.findViewById(R.id.btnSearch).performClick();
		Activity search = AppRun.follow(shadowOf(start).getNextStartedActivity());
		assertEquals(SearchActivity.class, search.getClass());
		assertEquals("search_selected", AppRun.name(search.findViewById(R.id.btnSearch).getBackground()));
		search.findViewById(R.id.btnSearch).performClick();
		assertNull(shadowOf(search).getNextStartedActivity());
		search.findViewById(R.id.btnStart).performClick();
		Intent back = shadowOf(search).getNextStartedActivity();
		assertEquals(MwgGiethoornAppActivity.class.getName(), back.getComponent().getClassName());
	}
}
