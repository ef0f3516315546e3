/*
 * Runs the database fill on a new FillDbThread for each start command. It refuses binding by
 * returning null, and it returns START_NOT_STICKY, so the system does not restart it after killing
 * it.
 */
package nl.quarilia.android.giethoornapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FillDbService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new FillDbThread(this).start();
		return START_NOT_STICKY;
	}
}
