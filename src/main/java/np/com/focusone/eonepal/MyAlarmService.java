/*
 * A started service that, on each start, posts one auto-cancelling notification with sound and
 * vibration, which opens SplashActivity when tapped. It keeps no work running; onCreate and
 * onDestroy only call the superclass.
 */
package np.com.focusone.eonepal;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class MyAlarmService extends Service {
	private  NotificationManager  mManager;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so clients cannot bind; the service can only be started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		mManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE); 
		Intent intent1 = new Intent(this.getApplicationContext(), SplashActivity.class); 
		Notification notification = new Notification(R.drawable.launcher_icon, "New Message", System.currentTimeMillis());
	
		// CLEAR_TOP with SINGLE_TOP reuses an existing SplashActivity on the stack instead of
		// stacking a new copy.
		intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this.getApplicationContext(),0, intent1,PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(this.getApplicationContext(), "EO Nepal", "You have meeting to attend!!!!", pendingNotificationIntent);
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// Notification ID 0 is also used by the push service, so this alert and a push
		// notification replace each other.
		mManager.notify(0, notification);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();	 
	}
}
