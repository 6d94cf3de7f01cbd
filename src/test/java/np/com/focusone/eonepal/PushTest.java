package np.com.focusone.eonepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import np.com.focusone.eonepal.calendar.NewInvitationActivity;
import np.com.focusone.eonepal.dashboard.DashBoardActivity;
import np.com.focusone.eonepal.events.LearningEventActivity;
import np.com.focusone.eonepal.events.MyEventsTest;
import np.com.focusone.eonepal.messageboard.NewCommentActivity;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void setUp() {
		AppDriver.prepare();
	}

	/** Puts a screen of the app, or with null another app (the app in the background), on top. */
	private void onTop(Class<? extends Activity> screen) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = screen == null ? new ComponentName("com.android.launcher", "com.android.launcher.Launcher")
				: new ComponentName(app, screen);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/**
	 * Delivers a push as Google's push service would: the c2dm RECEIVE broadcast to the GCM
	 * receiver; then runs the service it starts, as the system would, and returns its notification.
	 */
	private Notification push(String... extras) {
		while (shadowOf(app).getNextStartedService() != null) {
		}
		notifications.cancelAll();
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		for (int i = 0; i < extras.length; i += 2) {
			receive.putExtra(extras[i], extras[i + 1]);
		}
		app.sendBroadcast(receive);
		AppDriver.idle();
		AppDriver.runStartedService(GCMIntentService.class);
		AppDriver.waitFor("the notification", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
		return shadowOf(notifications).getAllNotifications().get(0);
	}

	/** What a tap on the notification opens. */
	private static Intent tap(Notification notification) {
		assertTrue(shadowOf(notification.contentIntent).isActivity());
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	/** Waits for the open screen's push dialog, taps "View" and returns the screen it opens. */
	private static Intent view(String title, String message) {
		AppDriver.waitFor(title, () -> title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return AppDriver.waitForStart(title);
	}

	/** Checks that the intent opens the screen with the given extras (name, value, ...). */
	private static Intent opens(Intent intent, Class<? extends Activity> screen, String... extras) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		for (int i = 0; i < extras.length; i += 2) {
			assertEquals(extras[i], extras[i + 1], intent.getStringExtra(extras[i]));
		}
		return intent;
	}

	@Test
	public void invitationPushAsksOnAnOpenScreenAndNotifiesInTheBackground() {
		AppDriver.signIn("ram@example.com", "ram123");
		onTop(DashBoardActivity.class);
		push("type", "invitation", "id", "8");
		opens(view("Invitation", "You have an Invitation"), NewInvitationActivity.class, "id", "8");
		onTop(null);
		Notification notification = push("type", "invitation", "id", "2");
		assertEquals("You have a new invitation", shadowOf(notification).getContentText());
		Activity invitation = AppDriver.open(NewInvitationActivity.class, opens(tap(notification), NewInvitationActivity.class, "id", "2"));
		AppDriver.waitFor("the event", () -> AppDriver.texts(invitation.getWindow().getDecorView()).contains("Forum Meeting"));
	}

	/** With a screen open, a message push asks as an invitation does (MessageBoardTest runs it). */
	@Test
	public void messagePushNotifiesInTheBackgroundAndOpensTheTopic() {
		AppDriver.signIn("ram@example.com", "ram123");
		onTop(null);
		Notification notification = push("type", "mb", "bid", "1", "tid", "2");
		assertEquals("You have a new message", shadowOf(notification).getContentText());
		Activity topic = AppDriver.open(NewCommentActivity.class, opens(tap(notification), NewCommentActivity.class, "mainid", "1", "id", "2"));
		AppDriver.waitForLoad();
		assertTrue(AppDriver.texts(topic.getWindow().getDecorView()).contains("Trek in spring?"));
	}

	@Test
	public void noticePushShowsItsTextAndATapOpensTheApp() {
		AppDriver.signIn("ram@example.com", "ram123");
		for (Class<? extends Activity> top : Arrays.asList(DashBoardActivity.class, null)) {
			onTop(top);
			Notification notification = push("type", "notice", "messages", "Forum meeting moved to 6 pm");
			assertEquals("Forum meeting moved to 6 pm", shadowOf(notification).getContentText());
			opens(tap(notification), SplashActivity.class);
		}
	}

	@Test
	public void pushOverALearningEventRelaunchesItToFinish() {
		MyEventsTest.openEvent("Leading Through Change");
		onTop(LearningEventActivity.class);
		Intent relaunch = tap(push("type", "invitation", "id", "2"));
		assertEquals(1, opens(relaunch, LearningEventActivity.class).getIntExtra("finish", 0));
		assertTrue(AppDriver.open(LearningEventActivity.class, relaunch).isFinishing());
	}

	@Test
	public void theDashboardLetsTheDeviceSleepAfterAPushServiceError() {
		AppDriver.signIn("ram@example.com", "ram123");
		Robolectric.buildService(GCMIntentService.class).create().get().onError(app, "SERVICE_NOT_AVAILABLE");
		AppDriver.idle();
		assertTrue(ShadowPowerManager.getLatestWakeLock() != null && !ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
