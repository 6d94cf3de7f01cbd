/*
 * Drives the dashboard calendar through AppDriver: it signs in, opens drawer entry 1, waits for
 * each load, then reads the month title, the grid's cell colours and the event list under
 * content_frame. The field dash holds the dashboard shared by the helpers, and provider records
 * the rows the app writes. The static helpers cookie, assertShows and addEvent are shared with
 * InvitationTest. Events come from the EoServer store, and addEvent adds one with fixed
 * description and location.
 */
package np.com.focusone.eonepal.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import np.com.focusone.eonepal.AppDriver;
import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.dashboard.DashBoardActivity;
import np.com.focusone.eonepal.events.EventActivity;
import standin.CalendarProvider;
import standin.EoServer;

/** Drawer entry 1: the month grid, a day's events, other months, all events and the event screens. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
	/**
	 * Returned by AppDriver.prepare(), it gives back the rows written under a table name.
	 */
	CalendarProvider provider;
	/**
	 * Set by openCalendar() or by a test before any helper that reads it.
	 */
	DashBoardActivity dash;

	@Before
	public void setUp() {
		provider = AppDriver.prepare();
	}

	@Test
	public void monthGridListsTodayAndATappedDayAndAllEvents() {
		LocalDate today = LocalDate.now(), fifth = today.withDayOfMonth(5);
		// A single-day event with id 9 on the fifth of the current month.
		addEvent(9, "Board Dinner", fifth);
		openCalendar();
		assertEquals(title(YearMonth.now()), month());
		assertMarks(YearMonth.now());
		assertTrue(AppDriver.rowTitles(events()).contains("Leading Through Change"));

		// a single-digit day
		tapDay(fifth);
		assertTrue(AppDriver.rowTitles(events()).contains("Board Dinner"));
		AppDriver.tapRow(events(), "Board Dinner");
		// The date line reads "<date>,All day" for a whole-day event.
		assertShows(AppDriver.follow(EventActivity.class), "Board Dinner", fifth + ",All day", "Chapter office",
				"Board members only");

		dash.findViewById(R.id.allevents).performClick();
		AppDriver.waitForLoad();
		assertEquals("All Events", DashBoardActivity.title.getText().toString());
		assertEquals(9, AppDriver.rowTitles(events()).size());
		Set<String> written = new HashSet<String>();
		// Every listed event must have been written to the provider, and nothing more, so the two
		// title sets must be equal.
		for (android.content.ContentValues row : provider.rows("events")) {
			written.add(row.getAsString("title"));
		}
		assertEquals(new HashSet<String>(AppDriver.rowTitles(events())), written);
		// A learning event opens InvitationActivity with its speaker as an extra, instead of
		// EventActivity.
		AppDriver.tapRow(events(), "New Year Retreat");
		Intent learning = AppDriver.waitForStart("learning event");
		assertEquals(InvitationActivity.class.getName(), learning.getComponent().getClassName());
		assertEquals("Mr. Ravi Menon", learning.getStringExtra("speakerName"));

		dash.findViewById(R.id.calendar).performClick();
		AppDriver.waitForLoad();
		assertTrue(dash.findViewById(R.id.gridview).isShown());
		assertTrue(AppDriver.rowTitles(events()).contains("Leading Through Change"));
	}

	@Test
	public void previousAndNextLoadTheMonthsAcrossTheYearEnd() {
		int year = LocalDate.now().getYear();
		openCalendar();
		// One click per elapsed month reaches December of last year; in March, for example, three
		// clicks go to February, January and then December.
		for (int i = LocalDate.now().getMonthValue(); i > 0; i--) {
			click(R.id.previous);
		}
		assertEquals("December " + (year - 1), month());
		assertMarks(YearMonth.of(year - 1, 12));
		tapDay(LocalDate.of(year - 1, 12, 20));
		assertTrue(AppDriver.rowTitles(events()).contains("Holiday Mixer"));

		// One step forward must cross the year end into January.
		click(R.id.next);
		assertEquals("January " + year, month());
		assertMarks(YearMonth.of(year, 1));
		tapDay(LocalDate.of(year, 1, 8));
		assertTrue(AppDriver.rowTitles(events()).contains("Strategy Workshop"));
	}

	@Test
	public void calendarOpenedOfflineLoadsOtherMonthsOnceOnline() {
		YearMonth next = YearMonth.now().plusMonths(1);
		addEvent(9, "Site Survey", next.atDay(1));
		addEvent(10, "Site Visit", next.atDay(6));
		ConnectivityManager connectivity = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		dash = AppDriver.signIn("ram@example.com", "ram123");
		AppDriver.waitForLoad();
		// Going offline before opening the calendar shows the no-internet toast.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		AppDriver.drawer(dash, 1);
		assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		click(R.id.next);
		assertEquals(title(next), month());
		assertMarks(next);
		// After moving to a month, the list holds only the events of its first day, here the one
		// on day 1.
		assertEquals(Arrays.asList("Site Survey"), AppDriver.rowTitles(events()));
		tapDay(next.atDay(6));
		assertEquals(Arrays.asList("Site Visit"), AppDriver.rowTitles(events()));

		// offline the grid goes back a month and the listed event still opens
		shadowOf(connectivity).setActiveNetworkInfo(null);
		click(R.id.previous);
		assertEquals(title(YearMonth.now()), month());
		AppDriver.tapRow(events(), "Site Visit");
		assertShows(AppDriver.follow(EventActivity.class), "Site Visit");
	}

	/** The server holds its answers (a slow network) while the user goes on to Members. */
	@Test
	public void leavingTheCalendarWhileItLoadsLeavesTheAppRunning() {
		openCalendar();
		AppDriver.drawer(dash, 0);
		AppDriver.waitForLoad();
		// While this lock is held, requests that need the store wait, so the calendar load is
		// still pending when entry 3 replaces it.
		synchronized (EoServer.store()) {
			AppDriver.drawer(dash, 1);
			AppDriver.drawer(dash, 3);
		}
		ListView members = dash.findViewById(R.id.list_members);
		AppDriver.waitFor("the members", () -> members.getAdapter() != null);

		// the month is refused and the re-login is under way
		int sessions = EoServer.store().sessions.size();
		// The escaped "?" makes the pattern match the month query "GET calendar?date=...".
		EoServer.store().failing = "GET calendar\\?date=.*";
		EoServer.store().failWith = 403;
		synchronized (EoServer.store()) {
			AppDriver.drawer(dash, 1);
			AppDriver.waitForLoad();
			AppDriver.drawer(dash, 3);
		}
		// the re-login signs in and hands its cookie to the activity (the members' answer may
		// then hand back the session they were asked with, which is as good)
		AppDriver.waitFor("the re-login", () -> EoServer.store().sessions.size() > sessions);
		AtomicBoolean done = new AtomicBoolean();
		// AsyncTask.execute runs tasks one at a time in order, so this task's onPostExecute on the
		// main thread comes after the re-login task's.
		new AsyncTask<Void, Void, Void>() { // ends after the tasks started before it
			protected Void doInBackground(Void... none) {
				return null;
			}

			protected void onPostExecute(Void none) {
				done.set(true);
			}
		}.execute();
		AppDriver.waitFor("the re-login's end", done::get);
		// The stored cookie minus its "EOSESSION=" prefix must be a session the server still
		// holds.
		assertTrue(EoServer.store().sessions.containsKey(cookie().substring("EOSESSION=".length())));
	}

	static String cookie() {
		// The empty default is returned when no cookie is stored.
		return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("SessionID", 0).getString("cookie", "");
	}

	/** The screen shows each text on a line of its own. */
	static void assertShows(Activity screen, String... texts) {
		// Each expected text must equal a whole line, not part of one.
		List<String> shown = Arrays.asList(AppDriver.texts(screen.getWindow().getDecorView()).split("\n"));
		for (String text : texts) {
			assertTrue(text + " in " + shown, shown.contains(text));
		}
	}

	static void addEvent(int id, String title, LocalDate day) {
		// A pipe-separated store record of one whole-day event, from 00:00 to 23:59 on a single
		// day.
		EoServer.store().add("event | id=" + id + " | title=" + title + " | description=Board members only | startDate="
				+ day + " | endDate=" + day + " | isWholeDay=true | startTime=00:00 | endTime=23:59"
				+ " | isLearningEvent=false | speakerName=- | details=- | location=Chapter office");
	}

	void openCalendar() {
		dash = AppDriver.signIn("ram@example.com", "ram123");
		AppDriver.waitForLoad();
		AppDriver.drawer(dash, 1);
		AppDriver.waitForLoad();
	}


	void click(int button) {
		// The lookup starts at content_frame so that it finds the shown fragment's views.
		dash.findViewById(R.id.content_frame).findViewById(button).performClick();
		AppDriver.waitForLoad();
	}

	static String title(YearMonth month) {
		// For example, December 2025 gives "December 2025", the form the month title shows.
		return month.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.US));
	}

	String month() {
		return ((TextView) dash.findViewById(R.id.content_frame).findViewById(R.id.title)).getText().toString();
	}

	ListView events() {
		return dash.findViewById(R.id.content_frame).findViewById(R.id.list_events);
	}

	GridView grid() {
		return dash.findViewById(R.id.gridview);
	}

	/** The grid marks exactly the days of the month on which an event starts. */
	void assertMarks(YearMonth month) {
		// A cell must be marked exactly when its date starts with the month's "yyyy-MM" form, for
		// example "2025-12" for "2025-12-15", and an event starts that day. Days of the months
		// around it stay unmarked, and Color.rgb(129, 212, 250) is taken as the marked colour.
		Set<String> starts = new HashSet<String>();
		for (Map<String, String> event : EoServer.store().list("event")) {
			starts.add(event.get("startDate"));
		}
		List<String> days = CalendarAdapter.dayString;
		for (int cell = 0; cell < days.size(); cell++) {
			int color = ((ColorDrawable) grid().getAdapter().getView(cell, null, grid()).getBackground()).getColor();
			boolean expected = days.get(cell).startsWith(month.toString()) && starts.contains(days.get(cell));
			assertEquals(days.get(cell), expected, color == Color.rgb(129, 212, 250));
		}
	}

	void tapDay(LocalDate day) {
		// The cell index comes from dayString, so the day must lie in the shown grid.
		int cell = CalendarAdapter.dayString.indexOf(day.toString());
		grid().performItemClick(grid().getAdapter().getView(cell, null, grid()), cell, cell);
		AppDriver.idle();
	}
}
