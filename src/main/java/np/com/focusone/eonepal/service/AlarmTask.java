package np.com.focusone.eonepal.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Runnable that schedules a notification alarm for the given date
 *
 */
public class AlarmTask implements Runnable {
	// The date selected for the alarm
	private final Calendar date;
	// The android system alarm manager
	private final AlarmManager am;
	// Used to start the NotifyService
	private final Context context;
	
	private final String title;
	private final String description;

	public AlarmTask(Context context, Calendar date, String title, String description) {
		// Set the context and AlarmManager object
		this.context = context;
		this.am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Set the alarm's date
		this.date = date;
		//set title and description
		this.title = title;
		this.description = description;
	}

	/**
	 * Schedules a one-shot alarm at date in wall-clock time; it does not wake a sleeping device.
	 */
	public void run() {
		// Intent for the notification service carrying the title and message
		Intent my_intent = new Intent(context, NotifyService.class);
		my_intent.putExtra("com.blundell.tut.service.INTENT_NOTIFY", true);
		my_intent.putExtra("title", title);
		my_intent.putExtra("message", description);

		// A request code taken from the clock keeps each alarm's PendingIntent distinct, so a new
		// alarm does not replace an earlier one with an equal intent. The cast keeps only the low
		// 32 bits, and two calls in the same millisecond share a code.
		int pendingIntentId = (int)System.currentTimeMillis();

		// Create a pending intent which will be triggered on alarm time
		PendingIntent pending_intent = PendingIntent.getService(context,
				pendingIntentId, my_intent, 0);

		// set the alarm for particular time
		am.set(AlarmManager.RTC, date.getTimeInMillis(), pending_intent);
	}
}
