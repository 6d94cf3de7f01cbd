/*
 * Exercises the reminder paths under Robolectric. An AlarmTask schedules an alarm, and firing that
 * alarm and running NotifyService posts the reminder. A broadcast to MyReceiver leads
 * MyAlarmService to post the meeting reminder, which opens SplashActivity. A boot broadcast starts
 * NotifyService and then ScheduleService. The first two tests read the result through shown(),
 * which takes the first notification the shadow NotificationManager holds.
 */
package np.com.focusone.eonepal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;

import np.com.focusone.eonepal.service.AlarmTask;
import np.com.focusone.eonepal.service.NotifyService;
import np.com.focusone.eonepal.service.ScheduleService;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The notification shown last. */
	private Notification shown() {
		// get(0) throws if nothing was posted, so a missing reminder fails the test with an
		// exception rather than a failed assertion.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
	}

	@Test
	public void anAlarmTaskPostsItsReminderAtItsTime() {
		Calendar time = Calendar.getInstance();
		// The same Calendar instance is compared below, so the alarm must trigger at exactly this
		// millisecond value.
		time.add(Calendar.HOUR, 2);
		new AlarmTask(app, time, "EO Nepal", "You have an event").run();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The earliest scheduled alarm is peeked, not removed, and fired next.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(time.getTimeInMillis(), alarm.getTriggerAtMs());
		// Firing only delivers the alarm's pending intent, so the service it starts still has to
		// be run before a notification exists.
		alarms.fireAlarm(alarm);
		AppDriver.runStartedService(NotifyService.class);
		Notification reminder = shown();
		assertEquals("EO Nepal", shadowOf(reminder).getContentTitle());
		assertEquals("You have an event", shadowOf(reminder).getContentText());
	}

	@Test
	public void theMeetingAlarmPostsTheMeetingReminder() {
		app.sendBroadcast(new Intent(app, MyReceiver.class)); // what the alarm set with MyReceiver delivers
		// Idling lets the main looper deliver the broadcast, so the receiver can start
		// MyAlarmService before that service is run.
		AppDriver.idle();
		AppDriver.runStartedService(MyAlarmService.class);
		Notification reminder = shown();
		assertEquals("You have meeting to attend!!!!", shadowOf(reminder).getContentText());
		// The content intent is a PendingIntent, and its shadow gives back the Intent it wraps,
		// whose component must be the splash screen.
		assertEquals(SplashActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** A device lets an app that targets SDK 19, as this one does, start a service by its action; Robolectric never does. */
	@Implements(className = "android.app.ContextImpl")
	public static class ShadowDeviceContext extends ShadowContextImpl {
		/**
		 * An empty body skips the check that rejects service intents naming only an action.
		 */
		@Override
		protected void validateServiceIntent(Intent service) {
		}
	}

	@Test
	@Config(shadows = ShadowDeviceContext.class)
	public void bootStartsTheNotifyAndScheduleServices() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppDriver.idle();
		// getNextStartedService pops starts in the order they were made, so NotifyService must be
		// started before ScheduleService.
		for (Class<? extends Service> service : List.of(NotifyService.class, ScheduleService.class)) {
			Intent started = shadowOf(app).getNextStartedService();
			// The action intent is resolved through the manifest to the service class it reaches.
			assertEquals(service.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
			// Each service is created and given one start command (flags 0, start id 1), so it
			// must handle the boot intent without throwing.
			Robolectric.buildService(service, started).create().startCommand(0, 1);
		}
	}
}
