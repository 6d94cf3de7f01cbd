/*
 * Checks the home screen that the dashboard shows after sign-in: which events count as upcoming,
 * which notes are listed, and where a tap on each kind of row leads. Event taps are followed only
 * as far as the intent they start. A note tap is followed into NoteDetailActivity to read its
 * shown text.
 */
package np.com.focusone.eonepal.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import np.com.focusone.eonepal.AppDriver;
import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.calendar.InvitationActivity;
import np.com.focusone.eonepal.events.EventActivity;
import np.com.focusone.eonepal.notes.NoteDetailActivity;

/** Drawer entry 0: the upcoming events and the user's notes. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		AppDriver.prepare();
	}

	@Test
	public void homeListsUpcomingEventsAndNotesAndOpensThem() {
		DashBoardActivity dash = AppDriver.signIn("ram@example.com", "ram123");
		ListView events = dash.findViewById(R.id.list_events), notes = dash.findViewById(R.id.list_notes);
		// Both lists load in the background; the notes adapter being set is what this test waits
		// for before reading rows.
		AppDriver.waitFor("Home", () -> notes.getAdapter() != null);
		List<String> upcoming = AppDriver.rowTitles(events);
		assertEquals("Leading Through Change", upcoming.get(0));
		assertTrue(upcoming.containsAll(Arrays.asList("Forum Meeting", "Charity Run", "New Year Retreat")));
		// These two events exist but must be left out of the upcoming list.
		assertFalse(upcoming.contains("Family Business Succession") || upcoming.contains("Holiday Mixer"));
		assertEquals(Arrays.asList("Call the speaker", "Gala table"), AppDriver.rowTitles(notes));

		AppDriver.tapRow(events, "Leading Through Change");
		// The first event opens InvitationActivity while Forum Meeting opens EventActivity, so
		// rows of one list lead to different screens.
		assertEquals(InvitationActivity.class.getName(), AppDriver.waitForStart("event").getComponent().getClassName());
		AppDriver.tapRow(events, "Forum Meeting");
		Intent event = AppDriver.waitForStart("event");
		assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
		assertEquals("Chapter office, Lalitpur", event.getStringExtra("location"));

		AppDriver.tapRow(notes, "Gala table");
		Activity note = AppDriver.follow(NoteDetailActivity.class);
		assertTrue(note.getIntent().getBooleanExtra("mainpage", false));
		assertTrue(AppDriver.texts(note.getWindow().getDecorView()).contains("Reserve table 4"));
	}
}
