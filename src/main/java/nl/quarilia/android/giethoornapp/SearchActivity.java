/*
 * Runs the search screen: the button passes the entered text to DBHelper.GetSearchCursor and shows
 * the rows in a ListView through the inner SearchAdapter. The adapter fills each row with the
 * title, address, a small image and the distance from the last known position. Tapping a row opens
 * DetailActivity with that row's PoiId. The position comes from LocationRegistry in onResume and
 * from onReceiveLocation while registered, and SearchAdapter reads it when it binds a row. Each
 * new search closes the previous cursor, and onDestroy closes the last cursor together with the
 * database.
 */
package nl.quarilia.android.giethoornapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.osmdroid.util.GeoPoint;

public class SearchActivity extends Activity implements IReceiveLocation{
	// Search window

	// GUI
	public ViewGroup vroot;
	private EditText edSearch;
	private Button btnSearch;
	private ListView list;
	
	// Data
    private Cursor searchCursor;
	private DBHelper dbHelper;
	private Context mContext;
	private GeoPoint geopoint;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must be called before setContentView! It allows you to use the
        // icon on the left of the title bar of your activity.
        getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
        
        // Basic View setup
        setContentView(R.layout.search);
        // Set custom title with the icon   
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);
        
        mContext = this;

        list = (ListView) findViewById(R.id.searchlist);

        dbHelper = new DBHelper(this);
        
        vroot = (ViewGroup) findViewById(R.layout.search);
        edSearch = (EditText)findViewById(R.id.edSearchsearch);
        btnSearch = (Button)findViewById(R.id.btnedSearch);
        btnSearch.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);

				// Hides the soft keyboard before the results are shown.
				imm.hideSoftInputFromWindow(edSearch.getWindowToken(), 0);

				// The database is opened on every search; it is closed only in onDestroy, and only
				// if a search was made.
				dbHelper.OpenRead();

				// The old cursor is closed before it is replaced; the adapter holding it is
				// replaced two lines below.
				if (searchCursor != null)
					searchCursor.close();
				searchCursor = dbHelper.GetSearchCursor(edSearch.getText().toString());
				SearchAdapter searchAdapter = new SearchAdapter(mContext, searchCursor);
				list.setAdapter(searchAdapter);
			}
        });
        
        // Make the navigation-bar
        NavigationBar navbar = new NavigationBar(this);
        // Index 2 highlights the search button and makes clicking it do nothing.
        navbar.setIndex(2);
        LinearLayout l = (LinearLayout)findViewById(R.id.searchnavbarlayout);
        l.addView(navbar, l.getChildCount());
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
        	
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id)
			{	
				// newView attached this holder, and bindView filled in its PoiId.
				ChildViewHolder holder = (ChildViewHolder)v.getTag();
				
				Intent intent = new Intent(SearchActivity.this, DetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// PoiId holds whatever bindView last stored for this row view; bindView assigns it
				// only inside its SmallPictureId branch.
				intent.putExtra("PoiId", holder.PoiId);
				startActivity(intent);
			}
        	
        });
    }
    
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Caches a row's child views and data as the row view's tag, so bindView does not look up the
	 * children again when a row is reused; lat and lon hold the raw column strings.
	 */
	static class ChildViewHolder {
		public TextView title;
		public TextView distance;
		public TextView desc;
		public ImageView img;
		public String PoiId;
		public String lat;
		public String lon;
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		LocationRegistry.getInstance(this.getApplicationContext()).Register(this);
		// Takes the last known position now rather than waiting for the next callback.
		this.geopoint = LocationRegistry.getInstance(this.getApplicationContext()).getGeoPoint();
	}
	@Override
	protected void onStop(){
		super.onStop();
		LocationRegistry.getInstance(this.getApplicationContext()).UnRegister(this);
	}
	
	@Override
	protected void onDestroy() {
        // The database is closed only when a search was made, which is also the only case in which
        // it was opened.
        if (searchCursor != null)
        {
        	searchCursor.close();
        	dbHelper.close();
        }

        super.onDestroy();
 	}
	
	/** 
	 * Adapter to combine the cursor with the content of the list items 
	 *
	 */
	public class SearchAdapter extends CursorAdapter {

		private LayoutInflater mInflater;

		public SearchAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = LayoutInflater.from(context);
		}

		// The Bindview sets the data.
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// An empty cursor leaves the view unchanged.
			if (cursor.getCount() > 0)
			{
				ChildViewHolder holder = (ChildViewHolder)view.getTag();

				holder.title.setText(cursor.getString(cursor.getColumnIndex("Title")));
				holder.desc.setText(cursor.getString(cursor.getColumnIndex("Address")));
				String imgid = cursor.getString(cursor.getColumnIndex("SmallPictureId"));
				holder.lat = cursor.getString(cursor.getColumnIndex("Lattitude"));
				holder.lon = cursor.getString(cursor.getColumnIndex("Longitude"));
				// Latitude and longitude are parsed from text, so a non-numeric value throws
				// NumberFormatException.
				GeoPoint gp = new GeoPoint(Double.parseDouble(holder.lat), Double.parseDouble(holder.lon));

				if (geopoint != null)
				{
					int d = gp.distanceTo(geopoint);
					// Uses integer division: 2750 m shows as 2 km. Up to 1000 m the value rounds
					// down to tens, so 437 shows as 430 m and exactly 1000 shows as 1000 m.
					if (d > 1000)
					{
						holder.distance.setText(String.valueOf(d / 1000) + " km");
					} else
					{
						holder.distance.setText(String.valueOf((d / 10) * 10) + " m");
					}	

				} else
				{
					// Shown while no position has been received.
					holder.distance.setText("onbekend");
				}
				
				// Title and Address are set again here, but only if their column index is above 0.
				int colId = cursor.getColumnIndex("Title");
				if (colId > 0)
				{
					String sText = cursor.getString(colId);
					holder.title.setText(sText);
				}
				
				colId = cursor.getColumnIndex("Address");
				if (colId > 0)
				{
					String sText = cursor.getString(colId);
					holder.desc.setText(sText);
				}
				
				int pId = cursor.getColumnIndex("SmallPictureId");
				if (pId > 0)
				{
					String sId = cursor.getString(pId);
					int resID;
					// Image resources are looked up by name, as smallimagehandler followed by the
					// id string. An unknown name yields 0, and a reused row then keeps its
					// previous image.
					String uri = "smallimagehandler" + sId;

					resID = getResources().getIdentifier(
							uri, "drawable", "nl.quarilia.android.giethoornapp");
					if ( resID > 0)
					{
						Drawable image = getResources().getDrawable(resID);
						holder.img.setImageDrawable(image);
					}
				
					holder.PoiId = cursor.getString(cursor.getColumnIndex("PoiId"));
				}
				
			}
		}

		// Here you can create the layout to work with
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// The list is the row's parent for its layout params; the list attaches the row itself.
			View view = mInflater.inflate(R.layout.searchrow, parent, false);
			// Creates a ViewHolder and store references to the child views
			// we want to bind data to.
			ChildViewHolder holder = (ChildViewHolder)view.getTag();
			// A freshly inflated row has no holder, so one is built here and tied to the row's
			// child views.
			if (holder == null) {

				holder = new ChildViewHolder();
				holder.img = (ImageView) view.findViewById(R.id.searchplaceimage);
				holder.title = (TextView) view.findViewById(R.id.searchTitletext);
				holder.desc = (TextView) view.findViewById(R.id.searchAdrestext);
				holder.distance = (TextView)view.findViewById(R.id.searchdistance);

			}
			view.setTag(holder);

			return view;
		}
	}
	
	@Override
	public void onReceiveLocation(GeoPoint aGeoPoint) {
		// Later bindView calls use this position; rows that are already bound keep their old
		// distance until they are bound again.
		geopoint = aGeoPoint;
	}

}
