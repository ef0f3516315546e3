package nl.quarilia.android.giethoornapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: the categories, the places (Poi) and the links between them.
 * Every table starts with _id, so no column that the screens read stands at index 0.
 */
public class DBHelper extends SQLiteOpenHelper {
	static final String DB_NAME = "giethoorn.db";
	private SQLiteDatabase db;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Category (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "CategoryId TEXT, Title TEXT)");
		// Lattitude is spelled as the fill files and the distance query spell it.
		db.execSQL("CREATE TABLE Poi (_id INTEGER PRIMARY KEY AUTOINCREMENT, PoiId TEXT, "
				+ "Title TEXT, Description TEXT, Full_Description TEXT, Address TEXT, Url TEXT, "
				+ "Phone TEXT, EmailAddress TEXT, Lattitude REAL, Longitude REAL, "
				+ "SmallPictureId TEXT, LargePictureId TEXT)");
		db.execSQL("CREATE TABLE CatPoi (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "CategoryId TEXT, PoiId TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Every query goes through db, so this must run first.
	 */
	public void OpenRead() {
		db = getReadableDatabase();
	}

	public Cursor getCategoryCursor() {
		// Null columns means every column, so the adapters get _id as well.
		return db.query("Category", null, null, null, null, null, "Title");
	}

	public Cursor getAllPoisCursor() {
		return db.query("Poi", null, null, null, null, null, "Title");
	}

	public Cursor getPoi(String poiId) {
		// The id is passed as a bound argument and is never pasted into the SQL.
		return db.query("Poi", null, "PoiId = ?", new String[] { poiId }, null, null, null);
	}

	public Cursor GetSearchCursor(String text) {
		// SQLite's LIKE ignores ASCII case, so "museum" finds "Museum". A % or _ typed by the user
		// acts as a wildcard.
		String like = "%" + text + "%";
		return db.query("Poi", null, "Title LIKE ? OR Description LIKE ?",
				new String[] { like, like }, null, null, "Title");
	}

	/**
	 * The places of one category, nearest first. The location comes in degrees times 100;
	 * east-west differences are scaled by the cosine of the latitude.
	 */
	public Cursor GetSubCat(String catId, double lat, double lon) {
		String la = String.valueOf(lat);
		String lo = String.valueOf(lon);
		// lat / 100 is degrees. For 5274.00 that is 52.74°, with a cosine of about 0.605, so an
		// east-west step counts for about 0.6 of a north-south one.
		String cos = String.valueOf(Math.cos(Math.toRadians(lat / 100)));
		// Ordering by the squared distance gives the same order as the distance, so no square root
		// is taken. The cosine is squared along with the east-west difference. SQLite turns the
		// bound text values into numbers for the arithmetic.
		return db.rawQuery("SELECT p.* FROM Poi p JOIN CatPoi c ON c.PoiId = p.PoiId "
				+ "WHERE c.CategoryId = ? ORDER BY (p.Lattitude * 100 - ?) * (p.Lattitude * 100 - ?)"
				+ " + (p.Longitude * 100 - ?) * (p.Longitude * 100 - ?) * ? * ?",
				new String[] { catId, la, la, lo, lo, cos, cos });
	}
}
