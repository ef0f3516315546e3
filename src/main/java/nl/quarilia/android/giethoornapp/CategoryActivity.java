/*
 * Lists the guide's categories from the database, sorted by title, and opens a category's places
 * when one is tapped. The cursor opened in onCreate backs the list adapter, is read again by
 * position in onListItemClick, and is closed with the helper in onDestroy, so it must stay open
 * for the activity's whole life. The adapter binds only the Title column to each row's text1.
 * SimpleCursorAdapter also needs an _id column, which the Category table has.
 */
package nl.quarilia.android.giethoornapp;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class CategoryActivity extends ListActivity {
	private DBHelper dbHelper;
	private Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView; Android throws once content has been
		// added.
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.category);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);

		// The bar is appended as the last child of the navbarcatlist layout.
		NavigationBar navbar = new NavigationBar(this);
		navbar.setIndex(1);
		LinearLayout l = (LinearLayout) findViewById(R.id.navbarcatlist);
		l.addView(navbar, l.getChildCount());

		dbHelper = new DBHelper(this);
		// OpenRead sets the helper's database field, which getCategoryCursor queries, so it must
		// come first.
		dbHelper.OpenRead();
		cursor = dbHelper.getCategoryCursor();
		setListAdapter(new SimpleCursorAdapter(this, R.layout.catrow, cursor,
				new String[] { "Title" }, new int[] { android.R.id.text1 }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter shows rows in cursor order, so the list position is also the cursor
		// position.
		cursor.moveToPosition(position);
		Intent subcatIntent = new Intent(this, SubCatActivity.class);
		subcatIntent.putExtra("Title", cursor.getString(cursor.getColumnIndex("Title")));
		subcatIntent.putExtra("CategoryId", cursor.getString(cursor.getColumnIndex("CategoryId")));
		startActivity(subcatIntent);
	}

	@Override
	protected void onDestroy() {
		// The cursor is closed before the helper that owns its database.
		cursor.close();
		dbHelper.close();
		super.onDestroy();
	}
}
