package nl.quarilia.android.giethoornapp;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Fills the database from the tab-separated files in assets/; the first line of each file
 * names the columns. Each table is emptied first, so a fill cut short can simply run again.
 */
public class DBFiller {
	private Context context;

	public void setContext(Context ctx) {
		context = ctx;
	}

	public void FillCategory() {
		fill("Category", "category.txt");
	}

	public void FillPoi() {
		fill("Poi", "poi.txt");
	}

	public void FillCatPoi() {
		fill("CatPoi", "catpoi.txt");
	}

	/**
	 * The delete and all inserts run in one transaction. An IOException skips
	 * setTransactionSuccessful, so the table keeps its old rows.
	 */
	private void fill(String table, String file) {
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(table, null, null);
			BufferedReader in = new BufferedReader(new InputStreamReader(
					context.getAssets().open(file), "UTF-8"));
			String[] columns = in.readLine().split("\t");
			String line;
			while ((line = in.readLine()) != null) {
				// A limit of -1 keeps trailing empty fields: "a\t\t" gives three fields, not one.
				// Each column then has a field, and empty ones are stored as "" rather than NULL.
				String[] fields = line.split("\t", -1);
				ContentValues values = new ContentValues();
				// Every value goes in as text. The REAL columns turn numeric text into numbers.
				for (int i = 0; i < columns.length; i++)
					values.put(columns[i], fields[i]);
				db.insert(table, null, values);
			}
			in.close();
			db.setTransactionSuccessful();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// endTransaction runs in every case, so a failed fill never leaves the database inside
			// a transaction.
			db.endTransaction();
			helper.close();
		}
	}
}
