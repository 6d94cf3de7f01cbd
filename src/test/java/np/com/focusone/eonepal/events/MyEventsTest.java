/*
 * Tests My Events (drawer entry 2) and the screens reached from a learning event: its invitees,
 * its questions and its rating form. openEvent is the shared entry point and also records the
 * listed titles in a static field for the listing test. The rating tests move the default time
 * zone so the device clock sits just before or just after the end of an event's rating window.
 * tearDown puts back the zone saved when the test instance was made.
 */
package np.com.focusone.eonepal.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import np.com.focusone.eonepal.AppDriver;
import np.com.focusone.eonepal.R;
import standin.EoServer;

@RunWith(RobolectricTestRunner.class)
public class MyEventsTest {
	/**
	 * Row titles seen by the last openEvent call; static because openEvent is static.
	 */
	private static List<String> listed;
	/**
	 * Default zone captured when each test instance is created, before any test moves it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		AppDriver.prepare();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Signs in, opens My Events from the drawer and taps the event with the given title. */
	public static LearningEventActivity openEvent(String title) {
		ListView list = AppDriver.drawer(AppDriver.signIn("ram@example.com", "ram123"), 2).findViewById(R.id.list_events);
		AppDriver.waitForLoad();
		listed = AppDriver.rowTitles(list);
		AppDriver.tapRow(list, title);
		return AppDriver.follow(LearningEventActivity.class);
	}

	@Test
	public void myEventsListsTheLearningEventsAndATapOpensOne() {
		LearningEventActivity event = openEvent("Leading Through Change");
		// Sorting drops the list's own order so only the set of learning events is compared.
		listed.sort(null);
		assertEquals(List.of("Family Business Succession", "Leading Through Change", "New Year Retreat", "Strategy Workshop"), listed);
		// The date is read from the server store rather than written here, so the check holds
		// whatever date event 1 was seeded with.
		String day = EoServer.store().find("event", "id", "1").get("startDate");
		assertTrue(AppDriver.texts(event.getWindow().getDecorView()).contains("Leading Through Change\nDate\n"
				+ day + ", 10:00 - " + day + ", 13:00\nLocation\nHotel Yak & Yeti, Kathmandu\nDescription\nMonthly learning session\n"
				+ "Speaker\nDr. Hari Adhikari\nAbout the speaker\nHow leaders steer a company through change\nInvitees\n2\n"));
	}

	@Test
	public void inviteesShowTheirReplies() {
		openEvent("Leading Through Change").findViewById(R.id.rel3).performClick();
		ListView list = AppDriver.follow(InviteesActivity.class).findViewById(R.id.list_invitees);
		AppDriver.waitFor("the invitees", () -> list.getChildCount() == 2);
		assertEquals("anita Gurung\nyes\nBikash Thapa\nmaybe\n", AppDriver.texts(list));
	}

	/** Opens the questions of the first event and waits for their load. */
	private static QuestionActivity openQuestions() {
		openEvent("Leading Through Change").findViewById(R.id.button1).performClick();
		QuestionActivity questions = AppDriver.follow(QuestionActivity.class);
		AppDriver.waitForLoad();
		return questions;
	}

	/** Types the question, taps Ask and waits until the given number of questions is listed. */
	private static String ask(QuestionActivity questions, String question, int count) {
		((EditText) questions.findViewById(R.id.editText1)).setText(question);
		questions.findViewById(R.id.button1).performClick();
		ListView list = questions.findViewById(R.id.list_question);
		// Counting rows makes the wait end only once the list holds the expected number; an empty
		// question must leave the count unchanged.
		AppDriver.waitFor(count + " questions", () -> list.getChildCount() == count);
		return AppDriver.texts(list);
	}

	@Test
	public void askingAQuestionPostsItAndListsIt() {
		QuestionActivity questions = openQuestions();
		// With an empty question the list keeps its single existing question and a question_empty
		// toast appears.
		assertEquals("anita Gurung\nHow do we keep the team motivated?\n", ask(questions, "", 1));
		assertEquals(questions.getString(R.string.question_empty), ShadowToast.getTextOfLatestToast());
		assertEquals("anita Gurung\nHow do we keep the team motivated?\nRam Sharma\nWhich book do you recommend?\n",
				ask(questions, "Which book do you recommend?", 2));
		assertEquals(questions.getString(R.string.question_post_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Which book do you recommend?", EoServer.store().find("question", "member", "ram@example.com").get("question"));
	}

	/** After a first load that failed, a question asked is still posted and the list then loads. */
	@Test
	public void aQuestionAskedAfterAFailedLoadIsListed() {
		Map<String, String> broken = EoServer.store().add("question | event=1 | member=ram@example.com | question=?");
		broken.remove("id"); // the stand-in answers 500 for a question without an id
		QuestionActivity questions = openQuestions();
		assertEquals(questions.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
		assertTrue(AppDriver.texts(questions.getWindow().getDecorView()).contains("No questions available"));
		// Taking the broken question out lets the reload that follows the post succeed.
		EoServer.store().list("question").remove(broken);
		assertEquals("anita Gurung\nHow do we keep the team motivated?\nRam Sharma\nWhen is the next session?\n",
				ask(questions, "When is the next session?", 2));
	}

	@Test
	public void aCookieWithoutAttributesKeepsRatingAndAskingWorking() {
		LearningEventActivity event = openEvent("Leading Through Change");
		// Set only after the event is open, so the rating and question requests that follow run
		// under the bare cookie.
		EoServer.store().bareCookie = true;
		event.findViewById(R.id.button3).performClick();
		RateActivity rate = AppDriver.follow(RateActivity.class);
		rate.findViewById(R.id.add).performClick();
		AppDriver.waitFor("the rating to be sent", rate::isFinishing);
		assertEquals(rate.getString(R.string.rate_sent), ShadowToast.getTextOfLatestToast());

		event.findViewById(R.id.button1).performClick();
		QuestionActivity questions = AppDriver.follow(QuestionActivity.class);
		AppDriver.waitForLoad();
		assertEquals("anita Gurung\nHow do we keep the team motivated?\nRam Sharma\nWho else is coming?\n",
				ask(questions, "Who else is coming?", 2));
	}

	/**
	 * Puts the phone in a time zone (UTC-6 to UTC+18) where its clock now reads the given time and
	 * adds a learning event of two days ago there: the rating window of that event ends today at 17:00.
	 */
	private static void addEventOfTwoDaysAgoAt(String clock, String title, String wholeDay) {
		// Seconds to add to UTC so the local clock reads the target; floorMod keeps the difference
		// in a day shifted by 6 hours, giving -6 h up to just under +18 h. Example: 16:50 is 60600
		// s; if UTC now is 12:00, epoch seconds reduce to 43200 of the day, so floorMod(60600 -
		// 43200 + 21600, 86400) - 21600 = 17400 s, UTC+4:50.
		long offset = Math.floorMod(LocalTime.parse(clock).toSecondOfDay() - System.currentTimeMillis() / 1000 + 6 * 3600, 24 * 3600) - 6 * 3600;
		// Rounds the offset toward zero to whole minutes; the local clock then lies under a minute
		// from the target.
		ZoneOffset zone = ZoneOffset.ofTotalSeconds((int) (offset - offset % 60));
		TimeZone.setDefault(TimeZone.getTimeZone(zone));
		// The event day is two days before today in the new zone, so it agrees with the day the
		// app computes under the moved default.
		String day = LocalDate.now(zone).minusDays(2).toString();
		EoServer.store().add("event | title=" + title + " | description=Rating window | startDate=" + day + " | endDate=" + day
				+ " | isWholeDay=" + wholeDay + " | startTime=10:00 | endTime=13:00 | isLearningEvent=true"
				+ " | speakerName=Ms. Priya Shrestha | details=Strategy | location=Kathmandu");
	}

	@Test
	public void tenMinutesBeforeTheRatingWindowEndsTheRatingIsSentAndStored() {
		// Clock 16:50, ten minutes before the window's 17:00 end, so rating must still be open.
		addEventOfTwoDaysAgoAt("16:50", "Last Day To Rate", "false");
		openEvent("Last Day To Rate").findViewById(R.id.button3).performClick();
		RateActivity rate = AppDriver.follow(RateActivity.class);
		int[] spinners = {R.id.experience, R.id.evaluation, R.id.preparation, R.id.subject, R.id.evaluation1, R.id.usefullness, R.id.topic};
		// Selects positions 2 to 8 across the seven spinners so each question gets a different
		// answer.
		for (int i = 0; i < spinners.length; i++) {
			((Spinner) rate.findViewById(spinners[i])).setSelection(i + 2);
		}
		((EditText) rate.findViewById(R.id.comments)).setText("Clear and practical");
		rate.findViewById(R.id.add).performClick();
		AppDriver.waitFor("the rating to be sent", rate::isFinishing);
		assertEquals(rate.getString(R.string.rate_sent), ShadowToast.getTextOfLatestToast());
		// The rating is stored against the event the helper added, whose id is 9.
		Map<String, String> stored = EoServer.store().find("rating", "event", "9");
		String[] keys = {"over_exp", "spk_ovr_eval", "spk_pre", "spk_sub", "sub_ovr", "sub_usefulness", "sub_topic"};
		for (int i = 0; i < keys.length; i++) {
			// Each stored score is the selected position plus one: position 2 on experience is
			// stored as over_exp 3, position 8 on topic as sub_topic 9.
			assertEquals(keys[i], String.valueOf(i + 3), stored.get(keys[i]));
		}
		assertEquals("Clear and practical", stored.get("comment"));
	}

	@Test
	public void tenMinutesAfterTheRatingWindowRatingIsClosed() {
		// Clock 17:10, ten minutes past the end; this event is whole-day, and rating is still
		// closed.
		addEventOfTwoDaysAgoAt("17:10", "Rating Closed", "true");
		LearningEventActivity event = openEvent("Rating Closed");
		event.findViewById(R.id.button3).performClick();
		assertEquals(event.getString(R.string.no_rating), ShadowToast.getTextOfLatestToast());
		// No rating screen may be started after the refusal.
		assertNull(AppDriver.nextStarted());
	}
}
