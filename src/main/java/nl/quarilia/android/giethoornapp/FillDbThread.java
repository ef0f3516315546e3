package nl.quarilia.android.giethoornapp;

import android.content.Context;
import android.content.Intent;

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
