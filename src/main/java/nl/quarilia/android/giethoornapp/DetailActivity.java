/*
 * Shows one point of interest, looked up by the "PoiId" string extra, and wires four buttons to
 * it. onCreate copies the single cursor row into fields (title, description, web, phone, mail,
 * coordinates), fills the text and image views, then closes the cursor and database, so the click
 * listeners use only those fields. The distance text is computed once in onCreate from the fix
 * LocationRegistry holds at that moment. The screen is registered with LocationRegistry from
 * onResume to onStop.
 */
package nl.quarilia.android.giethoornapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.OverlayItem;

public class DetailActivity extends Activity implements IReceiveLocation {
	private Cursor cursor;
	/**
	 * web, tel and mail start empty and stay empty when the query finds no row; the listeners read
	 * them only when clicked.
	 */
	public String web = "";
	public String tel = "";
	public String mail = "";
	private String title = "";
	private String desc = "";
	/**
	 * The device's last known position from LocationRegistry, null until a fix exists.
	 */
	private GeoPoint geopoint;
	/**
	 * The point of interest's own position; the map button hands it to LocationActivity through
	 * GlobalPoints.
	 */
	private GeoPoint gp;
	private double lat;
	private double lon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.searchdetail);

		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.icon);
		final NavigationBar navbar = new NavigationBar(this);
		navbar.setId(-1);
		LinearLayout l = (LinearLayout) findViewById(R.id.detailnavbar);
		l.addView(navbar);
		Intent intent = getIntent();
		String PoiId = intent.getStringExtra("PoiId");
		DBHelper db = new DBHelper(this);
		db.OpenRead();
		title = "";
		desc = "";
		String address = "";
		cursor = db.getPoi(PoiId);
		// With no row for the id, every field keeps its empty default, but the buttons below are
		// still wired.
		if (cursor.getCount() > 0) 
		{
			cursor.moveToFirst();
			TextView tvTitle = (TextView) findViewById(R.id.tvDetailTitle);
			int id = cursor.getColumnIndex("Title");
			if (id > 0) { 
				title = cursor.getString(id);
				tvTitle.setText(title);
			}
			desc = cursor.getString(cursor.getColumnIndex("Description"));
			TextView tvadres = (TextView) findViewById(R.id.tvdetailAdres);
			id = cursor.getColumnIndex("Address");
			if (id > 0) {
				address = cursor.getString(id);
			}
			TextView tvDesc = (TextView)findViewById(R.id.tvPoiDescription);
			id = cursor.getColumnIndex("Full_Description");
			if(id > 0)
			{
				tvDesc.setText(cursor.getString(id));
			}
			ImageView img = (ImageView)findViewById(R.id.imgPoiDetail);
			int pId = cursor.getColumnIndex("LargePictureId");

			if(pId > 0)
			{
				String sId = cursor.getString(pId);
				// The picture id picks a drawable by name, e.g. id 7 looks up largeimagehandler7;
				// getIdentifier returns 0 when there is no such drawable, so the layout's image
				// stays.
				String uri = "largeimagehandler" + sId;
				int resID = getResources().getIdentifier(uri, "drawable","nl.quarilia.android.giethoornapp");
				if (resID > 0)
				{
					Drawable image = getResources().getDrawable(resID);
					img.setImageDrawable(image);
				}
			}
			web = cursor.getString(cursor.getColumnIndex("Url"));
			if (web == null) web = "";
			// An empty Url falls back to a web search on the title, with the title percent-encoded
			// by Uri.encode.
			if (web.trim().equals("")) web = "http://www.google.com/search?q="+Uri.encode(title);
			tel = cursor.getString(cursor.getColumnIndex("Phone"));
			if (tel == null) tel = "";
			mail = cursor.getString(cursor.getColumnIndex("EmailAddress"));
			if (mail == null) mail = "";
			// The mailto: prefix turns the address into a URI that ACTION_VIEW can open; an empty
			// address stays empty, so the mail button does nothing.
			if (!mail.trim().equals("")) mail = "mailto:" + mail;

			lat = cursor.getDouble(cursor.getColumnIndex("Lattitude"));
			lon = cursor.getDouble(cursor.getColumnIndex("Longitude"));
			gp =new GeoPoint(lat, lon);
			geopoint = LocationRegistry.getInstance(getApplicationContext()).getGeoPoint();
			if (geopoint != null) {
				// distanceTo gives whole metres. Above 1000 the value is truncated to whole
				// kilometres, e.g. 2750 shows 2 km; otherwise it is rounded down to tens, e.g. 876
				// shows 870 m and exactly 1000 shows 1000 m.
				int dist = geopoint.distanceTo(gp);
				String sdist;
				if (dist > 1000) {
					dist /= 1000;
					sdist = String.valueOf(dist) + " km";
				}else {
					dist = (dist / 10) * 10;
					sdist = String.valueOf(dist) + " m";
				}
				// The address view shows the distance, or onbekend when there is no fix; the
				// address itself goes to the map button.
				tvadres.setText(sdist);
			} else
				tvadres.setText("onbekend");
		}
		Button btnDetailWeb = (Button) findViewById(R.id.btnDetailWeb);
		Button btnDetailTel = (Button) findViewById(R.id.btnDetailTel);
		// The label gets the tel: prefix even when tel is empty, although a click does nothing
		// then.
		btnDetailTel.setText("tel:" + tel);
		Button btnDetailMap = (Button) findViewById(R.id.btnDetailMap);
		// The address becomes the map button's label, with Kaart when there is none or no row was
		// found.
		if (address == null || address.isEmpty())
			address = "Kaart";
		btnDetailMap.setText(address);
		Button btnDetailMail = (Button) findViewById(R.id.btnDetailMail);

		btnDetailWeb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent browserIntent = new Intent(
					android.content.Intent.ACTION_VIEW, Uri.parse(web));
				// startActivity throws when no app handles the intent; the exception is only
				// printed.
				try {
					startActivity(browserIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btnDetailTel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!tel.isEmpty()) {
					Intent telIntent = new Intent(
							android.content.Intent.ACTION_VIEW,
							Uri.parse("tel:" + tel));
					try {
						startActivity(telIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		
		btnDetailMail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mail.isEmpty()) return;
				Intent mailIntent = new Intent(android.content.Intent.ACTION_VIEW,
					Uri.parse(mail));
				try {
					startActivity(mailIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		final Activity activity = this;
		btnDetailMap.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) {
				ArrayList<OverlayItem> items = GlobalPoints.getPoints();
				// GlobalPoints is one shared list that LocationActivity reads when created;
				// clearing it first leaves only this point, so the map centres on it whether or
				// not a fix exists.
				items.clear();
				items.add(new OverlayItem(title, desc, gp));
				Intent mapIntent = new Intent(activity, LocationActivity.class);
				// SINGLE_TOP with CLEAR_TOP reuses a LocationActivity already in the task and
				// drops the screens above it, instead of stacking another copy.
				mapIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(mapIntent);
			}
		});

		// Closing here is possible because every value the listeners need was copied into fields
		// above.
		cursor.close();
		db.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Register starts LocationService when this is the first listener and ignores a second
		// registration of the same screen.
		LocationRegistry.getInstance(this.getApplicationContext()).Register(this);
		geopoint = LocationRegistry.getInstance(this.getApplicationContext()).getGeoPoint();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// UnRegister stops LocationService once no listener is left.
		LocationRegistry.getInstance(this.getApplicationContext()).UnRegister(this);

	}

	@Override
	public void onReceiveLocation(GeoPoint aGeoPoint) {
		// Only stores the fix; nothing on screen changes.
		geopoint = aGeoPoint;
	}
}
