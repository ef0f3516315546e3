/*
 * A horizontal bar of five buttons, inflated from a layout, that moves between the app's screens:
 * start, categories, search and two map views served by LocationActivity. setIndex records which
 * screen hosts the bar and highlights that screen's button. Each click listener does nothing when
 * its button's index equals _index. Before opening the map, the near-me and map handlers refill
 * the shared GlobalPoints list with point-of-interest rows read through DBHelper. The near-me
 * handler keeps only rows within 500 m of the position from LocationRegistry.
 */
package nl.quarilia.android.giethoornapp;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class NavigationBar extends LinearLayout implements IReceiveLocation {
	// DataFields
	private Context mContext;
	
	// GUI
	private Button btnStart;
	private Button btnGuide;
	private Button btnSearch;
	private Button btnNearme;
	private Button btnMap;
	
	/**
	 * Index of the hosting screen, 0 to 4; it stays -1 until setIndex is called, and then every
	 * button navigates.
	 */
	private int _index = -1;
	
	// Event handlers
	private OnClickListener startclick;
	private OnClickListener catclick;
	private OnClickListener searchclick;
	private OnClickListener nearmeclick;
	private OnClickListener mapclick;

	// Data
	private Intent intent;
	/**
	 * Set by onReceiveLocation and overwritten from LocationRegistry each time near-me is clicked,
	 * before it is used.
	 */
	private GeoPoint geopoint;

	
	public NavigationBar(Context context) {
		// For construction in code, with a null AttributeSet as when the bar is not inflated from
		// XML.
		this(context, null);
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.navigationbar, this);
        // The listeners must exist before the setOnClickListener calls below; otherwise null would
        // be attached and the buttons would do nothing.
        InitClickListeners();
        btnStart = (Button) findViewById(R.id.btnStart);
        btnGuide = (Button) findViewById(R.id.btnGuide);
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnNearme = (Button) findViewById(R.id.btnNearme);
        btnMap = (Button) findViewById(R.id.btnMap);

        btnStart.setOnClickListener(startclick);
        btnGuide.setOnClickListener(catclick);
        btnSearch.setOnClickListener(searchclick);
        btnNearme.setOnClickListener(nearmeclick);
        btnMap.setOnClickListener(mapclick);

		intent = new Intent(mContext, FillDbService.class);
	}
	
	// Properties
	
	public void setIndex(int value)
	{
		// Only the matching button's background changes, and earlier highlights are not reset.
		// Values outside 0..4 are stored but highlight nothing.
		_index = value;
		switch(value)
		{
			case 0:
				btnStart.setBackgroundResource(R.drawable.start_selected);
				break;
			case 1:
				btnGuide.setBackgroundResource(R.drawable.guide_selected);
				break;
			case 2:	
				btnSearch.setBackgroundResource(R.drawable.search_selected);
				break;
			case 3:
				btnNearme.setBackgroundResource(R.drawable.near_me_selected);
				break;
			case 4:
				btnMap.setBackgroundResource(R.drawable.map_selected);
				break;
		}
	}
	
	// Handlers

	private void InitClickListeners() {
		startclick = new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (_index != 0)
				{
		        	// SINGLE_TOP with CLEAR_TOP reuses an existing start screen in the task and
		        	// closes the screens above it instead of stacking a new copy.
		        	Intent intent = new Intent(mContext, MwgGiethoornAppActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);	
				}
			}
		};
		
		catclick = new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (_index != 1)
				{
					Intent intent = new Intent(mContext, CategoryActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);	
				}
			
			}
		};
		
		searchclick = new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (_index != 2)
				{
					Intent intent = new Intent(mContext, SearchActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(intent);	
				}

			}
		};
		
		nearmeclick = new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (_index != 3)
				{
					Intent intent = new Intent(mContext, LocationActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// LocationActivity gets the extra "index" 3 from this handler; the map button
					// sends no such extra.
					intent.putExtra("index", 3);

					DBHelper helper = new DBHelper(mContext);
					helper.OpenRead();
					
					// Here we get the geopoints and write them to the GlobalPoints class
					ArrayList<OverlayItem> items = GlobalPoints.getPoints();
					// The list is cleared first, so the map shows only this query's points.
					items.clear();
					
					geopoint = LocationRegistry.getInstance(mContext.getApplicationContext()).getGeoPoint();

					Cursor cursor = helper.getAllPoisCursor();
					// With no known position no point is added, and the map opens with an empty
					// list.
					if (geopoint != null)
					{
						while(cursor.moveToNext())
						{
							double lat = cursor.getDouble(cursor.getColumnIndex("Lattitude"));
							double lon = cursor.getDouble(cursor.getColumnIndex("Longitude"));
							GeoPoint gp = new GeoPoint(lat, lon);
							// distanceTo returns meters, so a point 480 m away is kept and one 520
							// m away is dropped.
							int Radius = 500;
							// Only points within 500 m of the current position are kept.
							if (gp.distanceTo(geopoint) <= Radius)
							{
								String title = cursor.getString(cursor.getColumnIndex("Title"));
								String desc = cursor.getString(cursor.getColumnIndex("Description"));
								OverlayItem item = new OverlayItem(title, desc, gp);
								items.add(item);
							}
						}
					}
					cursor.close();
					helper.close();
			    	mContext.startActivity(intent);
				}

			}
		};
		
		mapclick = new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if (_index != 4)
				{
					// The points are in the shared list before LocationActivity is started.
					SetGeoPoints();
					Intent intent = new Intent(mContext, LocationActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	mContext.startActivity(intent);
				}

			}
		};
		
		
	}
	
	/**
	 * Replaces the contents of the GlobalPoints list with every row of the points cursor, with no
	 * distance filter. The Lattitude column index is the same for every row, so an index of 0 or
	 * -1 makes the method return on the first row and leaves the list empty.
	 */
	private void SetGeoPoints()
	{
		// Here we get the geopoints and write them to the GlobalPoints class
		ArrayList<OverlayItem> items = GlobalPoints.getPoints();
		items.clear();

		DBHelper dbHelper = new DBHelper(mContext);
		dbHelper.OpenRead();
		Cursor c = dbHelper.getAllPoisCursor();
		while (c.moveToNext())
		{
			int id = c.getColumnIndex("Lattitude");
			if (id > 0)
			{
				double lat = c.getDouble(id);
				double lon = c.getDouble(c.getColumnIndex("Longitude"));
				String title = c.getString(c.getColumnIndex("Title"));
				String desc = c.getString(c.getColumnIndex("Description"));
				GeoPoint gp = new GeoPoint(lat, lon);
				OverlayItem item = new OverlayItem(title, desc, gp);
				items.add(item);
			} else
			{
				return;
			}
			
		}
		c.close();
		dbHelper.close();

	}
	
	@Override
	public void onReceiveLocation(GeoPoint aGeoPoint) {
		// Stored here, but the near-me handler replaces it from LocationRegistry before filtering.
		this.geopoint = aGeoPoint;
	}
}
