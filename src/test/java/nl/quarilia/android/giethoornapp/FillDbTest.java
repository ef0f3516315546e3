/*
 * Checks several things with Robolectric. The first launch starts the fill service and fills all
 * three tables, and a second launch skips the fill. A fill cut short after one table is redone at
 * the next launch. The helper's search and category queries filter and sort as expected. Each test
 * first clears the app's statics through AppRun.reset.
 */
package nl.quarilia.android.giethoornapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first-run fill, and the queries that the lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class FillDbTest {

	@Before
	public void setUp() throws Exception {
		AppRun.reset();
	}

	/**
	 * COUNT(*) always yields exactly one row, so the value is read from column 0 after
	 * moveToFirst.
	 */
	private static int count(SQLiteDatabase db, String table) {
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void firstStartFillsTheDatabaseAndTheNextStartGoesStraightOn() {
		assertTrue(AppRun.launch() instanceof MwgGiethoornAppActivity);
		assertTrue(AppRun.filled);
		SQLiteDatabase db = new DBHelper(AppRun.app()).getReadableDatabase();
		// DBFiller inserts one row per data line of each asset file, so these counts follow from
		// the files.
		assertEquals(5, count(db, "Category"));
		assertEquals(10, count(db, "Poi"));
		assertEquals(14, count(db, "CatPoi"));
		db.close();

		assertTrue(AppRun.launch() instanceof MwgGiethoornAppActivity);
		// filled is false because the second launch started no fill service.
		assertFalse(AppRun.filled);
		db = new DBHelper(AppRun.app()).getReadableDatabase();
		assertEquals(10, count(db, "Poi"));
		db.close();
	}

	@Test
	public void aFillCutShortRunsAgainOnTheNextStart() {
		// the process dies once the categories are in, before the places
		Robolectric.buildActivity(FillDbActivity.class).setup();
		DBFiller filler = new DBFiller();
		filler.setContext(AppRun.app());
		filler.FillCategory();

		assertTrue(AppRun.launch() instanceof MwgGiethoornAppActivity);
		// Categories already present do not count as a finished fill, so the launch fills again.
		assertTrue(AppRun.filled);
		SQLiteDatabase db = new DBHelper(AppRun.app()).getReadableDatabase();
		assertEquals(5, count(db, "Category"));
		assertEquals(10, count(db, "Poi"));
		db.close();
	}

	@Test
	public void preferencesStayPrivateWhereSharedOnesAreRefused() {
		// from API 24 on, preferences that other apps may read or write throw
		AppRun.app().getApplicationInfo().targetSdkVersion = 24;
		// The first launch must record its fill in a way that the second launch can read under API
		// 24.
		AppRun.launch();
		assertTrue(AppRun.filled);
		assertTrue(AppRun.launch() instanceof MwgGiethoornAppActivity);
		assertFalse(AppRun.filled);
	}

	private static String[] titles(Cursor c) {
		// The array is sized by getCount. moveToNext starts from before the first row, so
		// getPosition runs from 0 to count minus 1.
		String[] titles = new String[c.getCount()];
		while (c.moveToNext())
			titles[c.getPosition()] = c.getString(c.getColumnIndex("Title"));
		c.close();
		return titles;
	}

	@Test
	public void queriesKeepToTheirRules() {
		AppRun.fill();
		DBHelper helper = new DBHelper(AppRun.app());
		helper.OpenRead();
		// "Amsterdam" is found in neither Title nor Description of any place, so no rows come
		// back.
		assertEquals(0, helper.GetSearchCursor("Amsterdam").getCount());
		// from the Dorpsgracht, the category Natuur nearest first (east-west distances shrink
		// with the latitude: the park lies nearer than the Belterwijde)
		String[] natuur = titles(helper.GetSubCat("3", 5274.00, 607.70));
		assertEquals("[Bovenwijde, Beulakerwijde, Nationaal Park Weerribben-Wieden, Belterwijde]",
				java.util.Arrays.toString(natuur));
		helper.close();
	}
}
