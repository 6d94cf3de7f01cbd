/*
 * Runs once for each start request: it posts at most one notification and then stops itself.
 * Nothing binds to it, since onBind returns null.
 */
package np.com.focusone.eonepal.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.SplashActivity;

/**
 * Posts the reminder that an alarm (AlarmTask) asked for: the intent's title and message;
 * tapping it opens SplashActivity.
 */
public class NotifyService extends Service {
	/**
	 * The key of a boolean extra; only intents that carry it set to true produce a notification.
	 */
	public static final String INTENT_NOTIFY = "com.blundell.tut.service.INTENT_NOTIFY";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing flag skips the notification, but the service still stops.
		if (intent != null && intent.getBooleanExtra(INTENT_NOTIFY, false)) {
			showNotification(intent.getStringExtra("title"), intent.getStringExtra("message"));
		}
		stopSelf();
		// START_NOT_STICKY means that if the process is killed, the system does not restart the
		// service with a null intent.
		return START_NOT_STICKY;
	}

	private void showNotification(String title, String message) {
		Intent splash = new Intent(this, SplashActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a SplashActivity that is already on top of the task
		// instead of stacking a new one on it.
		splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent for every reminder and
		// updates it in place.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, splash, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.launcher_icon);
		builder.setTicker(message);
		builder.setContentTitle(title);
		builder.setContentText(message);
		builder.setAutoCancel(true);
		builder.setContentIntent(contentIntent);
		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 0 is the same for every call, so a new reminder replaces the one still shown.
		manager.notify(0, builder.build());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
