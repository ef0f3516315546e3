/*
 * Fills the database in a fixed order: categories, then points of interest, then the links between
 * them. It then clears the FirstTime flag and broadcasts the FINISH action that FillDbActivity
 * listens for. A null context makes run do nothing.
 */
package nl.quarilia.android.giethoornapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class FillDbThread extends Thread implements Runnable {
	private Context context;
	public FillDbThread(Context ctx) 
	{
		context = ctx;
	}
	
	public void run()
	{
		if (context != null) {
			DBFiller filler = new DBFiller();
			filler.setContext(context);
			filler.FillCategory();
			filler.FillPoi();
			filler.FillCatPoi();
			SharedPreferences.Editor ed = context.getSharedPreferences(
					FillDbActivity.PREFS_NAME, Context.MODE_PRIVATE).edit();
			// commit writes synchronously, so the flag is stored before the broadcast goes out.
			ed.putBoolean(FillDbActivity.FIRST_TIME, false);
			ed.commit();
			
			Intent finishIntent = new Intent();
			finishIntent.setAction("quarilia.intent.action.FINISH");
			finishIntent.putExtra("finish", true);
			context.sendBroadcast(finishIntent);
		}
	}
	public void setContext(Context ctx)
	{
		context = ctx;
	}

}
