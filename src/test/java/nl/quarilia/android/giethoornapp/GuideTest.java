/*
 * Drives the guide from the start screen. The bar's guide button opens the category list, a tap on
 * a category opens its places, and each row is read as its title plus its distance text. With a
 * location set, rows must come nearest first, with metres for short distances and kilometres for
 * long ones. Without one, each distance reads "onbekend". setUp launches the app through AppRun,
 * so the database is filled before each test.
 */
package nl.quarilia.android.giethoornapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guide's categories and a category's places. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	private Activity start;

	@Before
	public void setUp() throws Exception {
		AppRun.reset();
		start = AppRun.launch();
	}

	/** Opens the guide from the bar and taps the category with the given title. */
	private Activity openCategory(String title) {
		start.findViewById(R.id.btnGuide).performClick();
		Activity guide = AppRun.follow(shadowOf(start).getNextStartedActivity());
		ListView categories = (ListView) guide.findViewById(android.R.id.list);
		// The click reaches CategoryActivity.onListItemClick, which must pass the category's title
		// on as the Title extra.
		shadowOf(categories).clickFirstItemContainingText(title);
		Intent intent = shadowOf(guide).getNextStartedActivity();
		assertEquals(title, intent.getStringExtra("Title"));
		return AppRun.follow(intent);
	}

	private static String rows(Activity subcat) {
		ListView list = (ListView) subcat.findViewById(R.id.subcatlist);
		// populateItems lays out the list's rows; without it getChildCount would find no rows to
		// read.
		shadowOf(list).populateItems();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.tvsubcatTitle);
			TextView distance = (TextView) list.getChildAt(i).findViewById(R.id.tvDistance);
			rows.append(title.getText()).append(" ").append(distance.getText()).append("; ");
		}
		return rows.toString();
	}

	@Test
	public void categoryShowsItsPlacesNearestFirstAndLeadsOnAndBack() {
		// AppRun.locate takes plain degrees, unlike GetSubCat's degrees times 100.
		AppRun.locate(52.7427, 6.0775);
		Activity water = openCategory("Water");
		assertEquals("Water", ((TextView) water.findViewById(R.id.tvSubCatCat)).getText().toString());
		assertEquals("Dorpsgracht 300 m; Bovenwijde 2 km; Beulakerwijde 3 km; Belterwijde 5 km; ",
				rows(water));

		ListView list = (ListView) water.findViewById(R.id.subcatlist);
		// Row 1 is Bovenwijde, the second place by distance, whose PoiId is 4.
		shadowOf(list).performItemClick(1);
		Intent detail = shadowOf(water).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("PoiId"));

		// The back button starts CategoryActivity as a new activity rather than just finishing.
		water.findViewById(R.id.btnSubCatBack).performClick();
		Intent back = shadowOf(water).getNextStartedActivity();
		assertEquals(CategoryActivity.class.getName(), back.getComponent().getClassName());
	}

	@Test
	public void categoryWithoutALocationShowsUnknownDistances() {
		Activity musea = openCategory("Musea");
		assertEquals("Museum Giethoorn 't Olde Maat Uus onbekend; Museum De Oude Aarde onbekend; ",
				rows(musea));
	}
}
