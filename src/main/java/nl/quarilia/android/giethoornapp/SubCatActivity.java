/*
 * Lists the entries of one category, whose title and id arrive as the "Title" and "CategoryId"
 * intent extras, and shows each entry's distance from the current location. onCreate adds the
 * navigation bar and wires the back button, which returns to CategoryActivity. It also wires the
 * list taps, which open DetailActivity, then queries DBHelper and binds the cursor through
 * SubCatAdapter. Each row view keeps a ChildViewHolder in its tag; bindView fills it and the tap
 * handler reads its PoiId. The lifecycle methods reopen and close the database and register and
 * unregister with LocationRegistry, which delivers fixes to onReceiveLocation.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.osmdroid.util.GeoPoint;

public class SubCatActivity extends Activity implements IReceiveLocation{
    private DBHelper dbHelper;
    private View vroot;
    private Cursor cursor;
    /**
     * Last known position; it is written by onResume, onReceiveLocation and bindView, and bindView
     * measures row distances against it.
     */
    private GeoPoint geopoint;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.subcat);
        this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,R.drawable.icon); 
        vroot = this.findViewById(R.layout.category);
        
		NavigationBar navbar = new NavigationBar(this);
		navbar.setId(-1);
		LinearLayout l = (LinearLayout) this.findViewById(R.id.subcatnavbar);
		l.addView(navbar, l.getChildCount());
		
		Button btn = (Button) findViewById(R.id.btnSubCatBack);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick (View v)
			{
				// SINGLE_TOP plus CLEAR_TOP returns to an existing CategoryActivity instance on
				// the stack and finishes the activities above it, instead of stacking a new copy.
				Intent subcatIntent = new Intent(SubCatActivity.this,CategoryActivity.class);
				subcatIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				subcatIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				SubCatActivity.this.startActivity(subcatIntent);
			}});
		
		ListView list = (ListView)findViewById(R.id.subcatlist);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
            public void onItemClick(AdapterView<?> parent, View view,int position, long id)
            {
            	// The tag was set in newView, and PoiId was filled in the last time bindView ran
            	// for this row.
            	ChildViewHolder holder = (ChildViewHolder) view.getTag();
                Intent detailIntent = new Intent(SubCatActivity.this,DetailActivity.class);
                detailIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				detailIntent.putExtra("PoiId",  holder.PoiId);
				SubCatActivity.this.startActivity(detailIntent);

            }
        });
		dbHelper = new DBHelper(this);
		dbHelper.OpenRead();
		String Category = getIntent().getStringExtra("Title");
		TextView tv = (TextView)findViewById(R.id.tvSubCatCat);
		tv.setText(Category);
		String catid = getIntent().getStringExtra("CategoryId");
		// Registry coordinates are divided by 1E6 and multiplied by 100, so a value of 52,740,000
		// is passed as 5274.0.
		cursor = dbHelper.GetSubCat(catid, (LocationRegistry.getLatitude() / 1E6) * 100, (LocationRegistry.getLongitude() / 1E6) * 100);
        SubCatAdapter adapter = new SubCatAdapter(this, cursor);
        list.setAdapter(adapter);
	}
	
	
    @Override
    protected void onPause() 
    {
        super.onPause();
    }
    
    @Override
    protected void onStop() 
    {
        super.onStop();
        // The database closes here and reopens in onRestart and onResume, so the cursor stays
        // owned by this activity until onDestroy.
        dbHelper.close();
		LocationRegistry.getInstance(getApplicationContext()).UnRegister(this);

    }
    
    @Override
    protected void onDestroy()
    {
        cursor.close();
        super.onDestroy();
    }

    @Override
    protected void onRestart() 
    {
        super.onRestart();
        dbHelper.OpenRead();
    }
    @Override
    protected void onResume()
    {
    	super.onResume();
        // The null check covers a resume with no DBHelper yet; after onCreate it is set, so this
        // runs on every resume.
        if (dbHelper != null)
        {
            dbHelper.OpenRead();
        }
        // Registration here pairs with UnRegister in onStop, so location updates arrive only while
        // the activity is visible.
        LocationRegistry.getInstance(getApplicationContext()).Register(this);
        geopoint = LocationRegistry.getInstance(this.getApplicationContext()).getGeoPoint();	
    }


    static class ChildViewHolder  {
        public ImageView img;
        public TextView title;
        public TextView desc;
        public TextView distance;
        public String PoiId;
        public String lat;
        public String lon;
        
    }
    public class SubCatAdapter extends CursorAdapter   {
        private LayoutInflater mInflater;

        public SubCatAdapter(Context context, Cursor c) {
            super(context, c);
            mInflater = LayoutInflater.from(context);
        }
 
        public void bindView(View view, Context context, Cursor c){
 
            
        	// newView always tags the view, so this branch only builds a holder for a view that
        	// reached bindView without one.
        	ChildViewHolder holder = (ChildViewHolder) view.getTag();
            if(holder == null) {
                holder = new ChildViewHolder();
                view.setTag(holder);
                holder.img = (ImageView) view.findViewById(R.id.imgsubcatDetail);
                holder.title = (TextView) view.findViewById(R.id.tvsubcatTitle);
                holder.desc = (TextView) view.findViewById(R.id.tvsubcatDescription);
                holder.distance = (TextView) view.findViewById(R.id.tvDistance);
            }
            holder.title.setText(c.getString(c.getColumnIndex("Title")));
            holder.desc.setText(c.getString(c.getColumnIndex("Description")));
   			String id = c.getString(c.getColumnIndex("SmallPictureId"));
   			String uri = "smallimagehandler" + id;
   			// getIdentifier returns 0 when no drawable has that name, and then the image view
   			// keeps whatever it showed before.
   			int resID = getResources().getIdentifier(uri, "drawable", "nl.quarilia.android.giethoornapp");
   			if (resID  > 0)
   			{
	   			Drawable image = getResources().getDrawable(resID);
	   			holder.img.setImageDrawable(image);
   			}
			holder.lat = c.getString(c.getColumnIndex("Lattitude"));
			holder.lon = c.getString(c.getColumnIndex("Longitude"));
			// Latitude and longitude come from the cursor as strings, and parseDouble throws if
			// either is empty or not numeric.
			GeoPoint gp = new GeoPoint(Double.parseDouble(holder.lat), Double.parseDouble(holder.lon));
			// The registry's current fix replaces any value stored by onReceiveLocation, so each
			// bind uses the newest known position.
			geopoint = LocationRegistry.getInstance(getApplicationContext()).getGeoPoint();
        	if (geopoint != null)
        	{
				int d = gp.distanceTo(geopoint);
	        	// Above 1000 m the distance is cut to whole km by integer division, so 2540
	        	// becomes "2 km". Otherwise it is cut down to tens of metres, so 987 becomes "980
	        	// m", and exactly 1000 shows as "1000 m".
	        	if (d > 1000)
	        	{	d = d  / 1000;
	        		holder.distance.setText(String.valueOf(d) + " km");
	        	}
	        	else
	        	{	d = (d / 10) * 10;
	        		holder.distance.setText(String.valueOf(d) + " m");		
	        	}
        	}
        	else
        	{
        		// With no fix yet the row shows the Dutch text for unknown instead of a distance.
        		holder.distance.setText("onbekend");
        	}
	        holder.PoiId = c.getString(c.getColumnIndex("PoiId"));       
            
        }
  
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            
        	// Passing false attaches the row to no parent; the ListView adds it itself.
        	View vi = mInflater.inflate(R.layout.subcatrow, parent, false);
            ChildViewHolder holder = (ChildViewHolder) vi.getTag();
            
            if(holder == null) {
                holder = new ChildViewHolder();
                holder.img = (ImageView) vi.findViewById(R.id.imgsubcatDetail);
                holder.title = (TextView) vi.findViewById(R.id.tvsubcatTitle);
                holder.desc = (TextView) vi.findViewById(R.id.tvsubcatDescription);
                holder.distance = (TextView) vi.findViewById(R.id.tvDistance);
            }
         
            // A freshly inflated view has no tag, so a new holder is always stored here and
            // bindView reuses it.
            vi.setTag(holder);
            return vi;
        }
    }

@Override
	public void onReceiveLocation(GeoPoint aGeoPoint) {
		geopoint = aGeoPoint;
	}
        
 
}
