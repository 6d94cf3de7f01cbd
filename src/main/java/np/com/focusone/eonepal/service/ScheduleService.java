package np.com.focusone.eonepal.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The service ScheduleClient binds; started at boot and kept running.
 */
public class ScheduleService extends Service {

	private final IBinder mBinder = new Binder();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
