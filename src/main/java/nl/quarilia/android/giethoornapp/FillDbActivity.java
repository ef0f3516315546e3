/*
 * Startup screen that fills the database on the first run. onCreate registers a receiver for the
 * FINISH broadcast that FillDbThread sends. It then either starts FillDbService while the
 * FirstTime flag is still true, or goes straight on. Either way StopAct opens
 * MwgGiethoornAppActivity and finishes this screen.
 */
package nl.quarilia.android.giethoornapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

public class FillDbActivity extends Activity {
	private Intent intent;
	private DBReceiver dbreceiver = new DBReceiver();
	static final String FIRST_TIME = "FirstTime";
	static final String PREFS_NAME = "Giethoorn";

	/**
	 * CLEAR_TOP with SINGLE_TOP brings back a main screen already in the task rather than stacking
	 * another, and finish removes this screen so Back does not return to it.
	 */
	private void StopAct() {
		Intent mainIntent = new Intent(this, MwgGiethoornAppActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mainIntent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.filldb);
		setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.icon);

		// Registered before the service is started, so a finish broadcast sent during the fill
		// reaches this receiver; onDestroy unregisters it.
		registerReceiver(dbreceiver, new IntentFilter(
				"quarilia.intent.action.FINISH"));
		intent = new Intent(this, FillDbService.class);

		SharedPreferences p = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean first = p.getBoolean(FIRST_TIME, true);
		if (first)
			FillDb();
		else
			StopAct();
	}

	/**
	 * Left empty so Back does nothing, which keeps the user on this screen until the fill
	 * finishes.
	 */
	public void onBackPressed() {

	}

	private void FillDb() {
		// FillDbThread clears FIRST_TIME once the database is full, so a fill cut short runs again.
		startService(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(dbreceiver);
		super.onDestroy();
	}

	public class DBReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			StopAct();
		}
	}

}
