/*
 * Covers replies to an invitation from InvitationActivity, opened by tapping a learning event in
 * the calendar, and from NewInvitationActivity, opened with an "id" extra. reply() taps a button,
 * waits for the latest dialog to close and returns the last toast, and storedReply() reads the
 * member's reply for an event from the EoServer store. The failure tests set the store's switches
 * or remove the event to check that a refused reply is not reported as sent. Another test checks
 * that an event which keeps failing costs one re-login and then lands on the dashboard.
 */
package np.com.focusone.eonepal.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import np.com.focusone.eonepal.AppDriver;
import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.dashboard.DashBoardActivity;
import standin.EoServer;

/** Replies to an invitation, opened from the calendar or from a push. */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

	@Before
	public void setUp() {
		AppDriver.prepare();
	}

	@Test
	public void invitationFromTheCalendarPostsEachReply() {
		Activity invitation = openFromCalendar();
		String today = LocalDate.now().toString();
		CalendarTest.assertShows(invitation, "Leading Through Change", today + ",10:00-" + today + ",13:00",
				"Hotel Yak & Yeti, Kathmandu", "Monthly learning session", "Dr. Hari Adhikari", "2");

		// button1 answers yes, button3 no and button2 maybe, each sent for event 1 in turn.
		assertEquals("RSVP sent", reply(invitation, R.id.button1));
		assertEquals("yes", storedReply("1"));
		assertEquals("RSVP sent", reply(invitation, R.id.button3));
		assertEquals("no", storedReply("1"));
		assertEquals("RSVP sent", reply(invitation, R.id.button2));
		assertEquals("maybe", storedReply("1"));
	}

	@Test
	public void invitationFromAPushLoadsTheEventAndPostsTheReply() {
		Activity invitation = openPushInvitation("2");
		CalendarTest.assertShows(invitation, "Forum Meeting", LocalDate.now().plusDays(3).toString(),
				"Chapter office, Lalitpur", "Quarterly forum meeting");
		assertEquals("RSVP sent", reply(invitation, R.id.button3));
		assertEquals("no", storedReply("2"));
	}

	@Test
	public void failedReplyAfterASuccessfulLoadIsNotReportedAsSent() {
		Activity invitation = openPushInvitation("2");
		// The event is removed after the screen has loaded it, so only the reply request can fail.
		EoServer.store().list("event").removeIf(event -> event.get("id").equals("2"));
		assertNotEquals("RSVP sent", reply(invitation, R.id.button1));
		assertNull(storedReply("2"));
	}

	@Test
	public void repliesAreSentWhenTheCookieHasNoAttributes() {
		Activity invitation = openFromCalendar();
		// Set after loading, this affects only the replies and the push screen that follow.
		EoServer.store().bareCookie = true;
		assertEquals("RSVP sent", reply(invitation, R.id.button1));
		assertEquals("yes", storedReply("1"));

		Activity push = AppDriver.open(NewInvitationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewInvitationActivity.class).putExtra("id", "2"));
		AppDriver.waitForLoad();
		CalendarTest.assertShows(push, "Forum Meeting");
		assertEquals("RSVP sent", reply(push, R.id.button2));
		assertEquals("maybe", storedReply("2"));
	}

	/** An event the server keeps failing: one re-login, then the dashboard, and no more requests. */
	@Test
	public void anEventThatKeepsFailingIsAskedForOnce() throws InterruptedException {
		AppDriver.signIn("ram@example.com", "ram123");
		int sessions = EoServer.store().sessions.size();
		EoServer.store().failing = "GET calendar/2";
		EoServer.store().failWith = 500;
		Activity invitation = AppDriver.open(NewInvitationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewInvitationActivity.class).putExtra("id", "2"));
		// The failing event sends the user to the dashboard and closes the invitation.
		assertEquals(DashBoardActivity.class.getName(), AppDriver.waitForStart("the dashboard").getComponent().getClassName());
		assertTrue(invitation.isFinishing());
		AppDriver.waitFor("the re-login", () -> EoServer.store().sessions.size() > sessions);
		// About a second of looping, 50 rounds of idling and 20 ms of sleep, gives any repeated
		// request time to show up.
		for (int i = 0; i < 50; i++) {
			AppDriver.idle();
			Thread.sleep(20);
		}
		// Exactly one extra session and no further started activity mean that the event was not
		// asked for again.
		assertEquals(sessions + 1, EoServer.store().sessions.size());
		assertNull(AppDriver.nextStarted());
	}

	static Activity openFromCalendar() {
		CalendarTest calendar = new CalendarTest();
		calendar.openCalendar();
		AppDriver.tapRow(calendar.events(), "Leading Through Change");
		return AppDriver.follow(InvitationActivity.class);
	}

	static Activity openPushInvitation(String id) {
		AppDriver.signIn("ram@example.com", "ram123");
		Activity invitation = AppDriver.open(NewInvitationActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NewInvitationActivity.class).putExtra("id", id));
		AppDriver.waitForLoad();
		return invitation;
	}

	/** Taps a reply button and returns the toast it ends with (null for none). */
	static String reply(Activity invitation, int button) {
		// Clearing earlier toasts makes null mean that this reply showed none.
		ShadowToast.reset();
		invitation.findViewById(button).performClick();
		// The reply is finished once the latest dialog is no longer showing.
		AppDriver.waitFor("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
		return ShadowToast.getTextOfLatestToast();
	}

	static String storedReply(String event) {
		for (Map<String, String> reply : EoServer.store().where("reply", "event", event)) {
			if (reply.get("member").equals("ram@example.com")) {
				return reply.get("reply");
			}
		}
		// Null when this member has no reply stored for the event.
		return null;
	}
}
