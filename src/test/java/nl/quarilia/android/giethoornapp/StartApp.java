package nl.quarilia.android.giethoornapp;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in Robolectric, its host here (the README's start command runs it): launches
 * the app as the launcher does, twice, and prints what the start screen shows each time.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Statics from an earlier run would make the first launch look like a later one.
		AppRun.reset();
		show("First start", AppRun.launch());
		// The database filled by the first launch makes the second one skip the fill.
		show("Second start", AppRun.launch());
	}

	private static void show(String heading, Activity screen) {
		StringBuilder out = new StringBuilder(heading + ": " + (AppRun.filled ? "filled the database, "
				: "no fill, ") + "then " + screen.getClass().getSimpleName() + "\n");
		out.append("  title:   ").append(screen.getTitle()).append("\n");
		out.append("  picture: ").append(AppRun.picture(screen)).append("\n  bar:    ");
		LinearLayout bar = (LinearLayout) screen.findViewById(R.id.mainnavbarlayout);
		// The bar is the first child of the layout.
		NavigationBar navbar = (NavigationBar) bar.getChildAt(0);
		for (int i = 0; i < navbar.getChildCount(); i++) {
			Button b = (Button) navbar.getChildAt(i);
			// A selected button's background drawable has a name ending in "_selected".
			boolean selected = AppRun.name(b.getBackground()).endsWith("_selected");
			out.append(selected ? " [" + b.getText() + "]" : "  " + b.getText() + " ");
		}
		System.out.println(out.append("   ([ ] = selected)"));
	}
}
