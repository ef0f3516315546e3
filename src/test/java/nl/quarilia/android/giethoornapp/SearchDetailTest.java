/*
 * Checks search and a place's details. Searching for a word lists the matching places with
 * address, distance and small picture, and a tap opens their details. The details screen shows the
 * place and turns its website, phone, mail and map buttons into intents. Missing data falls back
 * to "onbekend", a web search on the title, no intent, or the label "Kaart". setUp launches the
 * app, so the database is filled before each test.
 */
package nl.quarilia.android.giethoornapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search and a place's details. */
@RunWith(RobolectricTestRunner.class)
public class SearchDetailTest {
	private Activity start;

	@Before
	public void setUp() throws Exception {
		AppRun.reset();
		start = AppRun.launch();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private Activity detail(String poiId) {
		// Opens DetailActivity straight from a PoiId, without going through search.
		return AppRun.follow(new Intent(start, DetailActivity.class).putExtra("PoiId", poiId));
	}

	/** Taps a button and returns the intent that it starts, or null. */
	private static Intent tap(Activity screen, int id) {
		// getNextStartedActivity returns null when the click started nothing, which the tests use
		// to check buttons that do nothing.
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void searchListsMatchingPlacesAndOpensTheirDetails() {
		AppRun.locate(52.7400, 6.0770);
		start.findViewById(R.id.btnSearch).performClick();
		Activity search = AppRun.follow(shadowOf(start).getNextStartedActivity());
		((EditText) search.findViewById(R.id.edSearchsearch)).setText("museum");
		search.findViewById(R.id.btnedSearch).performClick();

		ListView list = (ListView) search.findViewById(R.id.searchlist);
		shadowOf(list).populateItems();
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("Museum De Oude Aarde", text(row, R.id.searchTitletext));
		assertEquals("Binnenpad 43, Giethoorn", text(row, R.id.searchAdrestext));
		// The distance is measured from the fix given at the start of the test.
		assertEquals("340 m", text(row, R.id.searchdistance));
		assertEquals("smallimagehandler246",
				AppRun.name(((ImageView) row.findViewById(R.id.searchplaceimage)).getDrawable()));

		shadowOf(list).performItemClick(0);
		// The first row's place has PoiId 2, which the tap passes on.
		assertEquals("2", shadowOf(search).getNextStartedActivity().getStringExtra("PoiId"));
	}

	@Test
	public void detailsShowThePlaceAndItsButtonsLeadOn() {
		AppRun.locate(52.7400, 6.0770);
		Activity place = detail("10");
		assertEquals("Gemeente Steenwijkerland", text(place.getWindow().getDecorView(), R.id.tvDetailTitle));
		// Despite its id, this view shows the distance to the place here.
		assertEquals("6 km", text(place.getWindow().getDecorView(), R.id.tvdetailAdres));
		assertEquals(true, text(place.getWindow().getDecorView(), R.id.tvPoiDescription).startsWith("Giethoorn hoort bij"));
		assertEquals("largeimagehandler254",
				AppRun.name(((ImageView) place.findViewById(R.id.imgPoiDetail)).getDrawable()));
		assertEquals("https://www.steenwijkerland.nl", tap(place, R.id.btnDetailWeb).getDataString());
		assertEquals("tel:14 0521", tap(place, R.id.btnDetailTel).getDataString());
		assertEquals("mailto:info@steenwijkerland.nl", tap(place, R.id.btnDetailMail).getDataString());
		// checkActivities(true) makes the shadow app refuse intents that no activity resolves, so
		// the mail tap starts nothing.
		shadowOf(AppRun.app()).checkActivities(true); // a device with no mail app
		assertNull(tap(place, R.id.btnDetailMail));
		assertEquals("Steenwijk", text(place.getWindow().getDecorView(), R.id.btnDetailMap));

		Intent map = tap(place, R.id.btnDetailMap);
		assertEquals(LocationActivity.class.getName(), map.getComponent().getClassName());
		// Tapping the map button leaves only this place in GlobalPoints before LocationActivity
		// opens.
		assertEquals(1, GlobalPoints.getPoints().size());
		assertEquals("Gemeente Steenwijkerland", GlobalPoints.getPoints().get(0).getTitle());
	}

	@Test
	public void placeWithoutUrlPhoneMailOrAddress() {
		Activity lake = detail("4");
		assertEquals("onbekend", text(lake.getWindow().getDecorView(), R.id.tvdetailAdres));
		// Bovenwijde has no Url, so the web button searches for its title instead.
		assertEquals("http://www.google.com/search?q=Bovenwijde", tap(lake, R.id.btnDetailWeb).getDataString());
		assertNull(tap(lake, R.id.btnDetailTel));
		assertNull(tap(lake, R.id.btnDetailMail));
		assertEquals("Kaart", text(lake.getWindow().getDecorView(), R.id.btnDetailMap));

		// Clears place 5's address in the same database the app reads, to check the label for a
		// null address.
		new DBHelper(start).getWritableDatabase().execSQL("UPDATE Poi SET Address = NULL WHERE PoiId = '5'");
		assertEquals("Kaart", text(detail("5").getWindow().getDecorView(), R.id.btnDetailMap));
	}
}
