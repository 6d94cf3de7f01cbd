/*
 * Exercises the message board through its screens: boards listed from the drawer, topics and
 * comments loaded page by page with a pull-up, posting and deleting comments, new topics, pushes
 * that open a topic, and recovery from server failures, expired sessions and leaving a screen
 * mid-load. Private helpers carry the shared steps: board opens drawer entry 5 and taps a board,
 * open taps a topic, post and tap act on a topic screen, and pullUp feeds synthetic touches to the
 * pull-to-refresh list. Failures are staged between steps by editing records in the server store
 * or by setting failWith and a failing request pattern.
 */
package np.com.focusone.eonepal.messageboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import javax.imageio.ImageIO;

import np.com.focusone.eonepal.AppDriver;
import np.com.focusone.eonepal.GCMIntentService;
import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.dashboard.DashBoardActivity;
import np.com.smscentral.pulltorefreshlibrary.PullToRefreshListView;
import standin.EoServer;

/** The message board (drawer entry 5) as the signed-in demo member uses it. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoardTest {
	/**
	 * All topics of the first board in listed order; the first page shows five of them.
	 */
	static final List<String> TOPICS = List.of("Welcome to the board", "Trek in spring?", "Hydropower outlook",
			"Book club", "Food festival", "Gala seating", "Tourism numbers");
	/**
	 * All comments of that board's first topic in order; a first page holds five.
	 */
	static final List<String> COMMENTS = List.of("Hello everyone!", "Welcome, anita.", "Glad to be here.",
			"Hi from Bhaktapur.", "Please keep posts short.", "Namaste!", "See you at the gala.");

	private DashBoardActivity dash;

	@Before
	public void setUp() {
		AppDriver.prepare();
		dash = AppDriver.signIn("ram@example.com", "ram123");
	}

	@Test
	public void theBoardsAreListedAndATapOpensItsTopics() {
		// Board row 1 is Forum Chapter, whose only topic is Forum agenda.
		MessageBoardTitleActivity forum = board(1);
		assertTrue(AppDriver.texts(dash.findViewById(R.id.content_frame))
				.contains("General Discussion\nOpen to all members\nForum Chapter\nForum members only\n"));
		assertTrue(texts(forum).contains("Forum Chapter\nForum members only\n"));
		assertEquals(List.of("Forum agenda"), rows(forum));
	}

	@Test
	public void topicsComePageByPageAndATapOpensTheTopicWithItsComments() {
		MessageBoardTitleActivity topics = board(0);
		assertEquals(TOPICS.subList(0, 5), rows(topics));
		// The first pull brings the remaining two topics.
		pullUp(topics);
		assertEquals(TOPICS, rows(topics));
		// A further pull with no more pages must leave the rows as they are, with nothing
		// repeated.
		pullUp(topics);
		assertEquals(TOPICS, rows(topics));
		// Row 6 is the last topic, which has no comments.
		MessageBoardTitleDetailActivity topic = open(topics, 6);
		assertTrue(texts(topic).contains("Tourism numbers\nVisitor figures are up\nBy \nanita Gurung\n"));
		assertTrue(texts(topic).contains("No comments available"));
	}

	@Test
	public void aNextPageAfterAFailedOneAddsNoRowTwice() {
		MessageBoardTitleActivity topics = board(0);
		pullUp(topics);
		// a topic without its author makes the server fail (500) on the page that holds it
		Map<String, String> late = EoServer.store().add("topic | board=1 | createdOn=today | title=Late news | description=Just in");
		pullUp(topics);
		assertEquals(TOPICS, rows(topics));
		// Once the topic has an author, the next pull must add it exactly once and not add again
		// the topics already shown.
		late.put("member", "deepa@example.com");
		pullUp(topics);
		List<String> all = new ArrayList<>(TOPICS);
		all.add("Late news");
		assertEquals(all, rows(topics));
	}

	@Test
	public void commentsComePageByPage() {
		MessageBoardTitleDetailActivity topic = open(board(0), 0);
		assertTrue(texts(topic).contains("Welcome to the board\nIntroduce yourself here\nBy \nRam Sharma\n"));
		assertEquals(COMMENTS.subList(0, 5), rows(topic));
		assertTrue(texts(topic).contains("anita Gurung\n"));
		pullUp(topic);
		assertEquals(COMMENTS, rows(topic));
	}

	@Test
	public void writingAndDeletingComments() {
		// Added so that row 1 is another member's comment and the new post lands on row 2.
		EoServer.store().add("comment | topic=8 | member=bikash@example.com | date=today | comment=Noted.");
		MessageBoardTitleDetailActivity topic = open(board(1), 0);
		post(topic, "");
		assertEquals("Enter comment", ShadowToast.getTextOfLatestToast());
		post(topic, "I will bring the maps.");
		assertEquals("Comment posted successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Add the retreat plan.", "Noted.", "I will bring the maps."), rows(topic));
		assertEquals("ram@example.com", EoServer.store().find("comment", "comment", "I will bring the maps.").get("member"));

		tap(topic, 1);
		assertNull("no deletion offered for another member's comment", ShadowAlertDialog.getLatestAlertDialog());
		tap(topic, 2);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete comment?", shadowOf(ask).getMessage().toString());
		// Confirming deletes on the server and then reloads the list; the toast and the reload are
		// awaited separately.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor("the deletion", () -> "Comment deleted successfully".equals(ShadowToast.getTextOfLatestToast()));
		AppDriver.waitFor("the reload", () -> rows(topic).equals(List.of("Add the retreat plan.", "Noted.")));
		assertNull(EoServer.store().find("comment", "comment", "I will bring the maps."));
	}

	@Test
	public void aPostAfterAFailedPostTellsTheTruth() {
		MessageBoardTitleActivity forum = board(1);
		// the topic goes away on the server (404) while the member reads the board
		Map<String, String> agenda = EoServer.store().find("topic", "id", "8");
		EoServer.store().list("topic").remove(agenda);
		// The topic was listed before its removal, so it still opens and shows no comments.
		MessageBoardTitleDetailActivity topic = open(forum, 0);
		assertTrue(texts(topic).contains("No comments available"));
		post(topic, "First try");
		assertEquals("Unable to post comment", ShadowToast.getTextOfLatestToast());
		EoServer.store().list("topic").add(agenda);
		post(topic, "Second try");
		assertEquals("Comment posted successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Add the retreat plan.", "Second try"), rows(topic));
		EoServer.store().list("topic").remove(agenda);
		post(topic, "Third try");
		assertEquals("Unable to post comment", ShadowToast.getTextOfLatestToast());
		// Only the original comment and the second try are stored for topic 8.
		assertEquals(2, EoServer.store().where("comment", "topic", "8").size());
	}

	@Test
	public void aNewTopicIsListedAndItsCommentsOpenFromThere() {
		MessageBoardTitleActivity forum = board(1);
		forum.findViewById(R.id.add).performClick();
		NewTopicActivity newTopic = AppDriver.follow(NewTopicActivity.class);
		((EditText) newTopic.findViewById(R.id.editText1)).setText("Retreat venue");
		((EditText) newTopic.findViewById(R.id.editText2)).setText("Nagarkot or Dhulikhel?");
		newTopic.findViewById(R.id.save).performClick();
		AppDriver.waitFor("the post", () -> "Topic successfully posted".equals(ShadowToast.getTextOfLatestToast()));
		MessageBoardTitleActivity again = AppDriver.follow(MessageBoardTitleActivity.class);
		AppDriver.waitForLoad();
		// The topic list screen is started anew after the post and must include the new topic.
		assertEquals(List.of("Forum agenda", "Retreat venue"), rows(again));
		assertEquals("ram@example.com", EoServer.store().find("topic", "title", "Retreat venue").get("member"));

		MessageBoardTitleDetailActivity topic = open(again, 1);
		assertTrue(texts(topic).contains("Retreat venue\nNagarkot or Dhulikhel?\nBy \nRam Sharma\n"));
		assertTrue(texts(topic).contains("No comments available"));
		post(topic, "Dhulikhel");
		// Row 0 is the comment just posted, one's own, so deletion is offered.
		tap(topic, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("deletion of one's own comment is offered", ask);
		assertEquals("Delete comment?", shadowOf(ask).getMessage().toString());
	}

	@Test
	public void aMessageBoardPushOpensTheTopicWithItsComments() {
		ShadowLog.clear(); // this job's log only, not the sign-in's
		// Makes the dashboard the top activity of the running tasks, so the push arrives while the
		// app is in front and answers with a dialog.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = dash.getComponentName();
		org.robolectric.Shadows.shadowOf(dash.getSystemService(ActivityManager.class)).setTasks(List.of(task));
		ShadowAlertDialog.reset();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", "mb")
				.putExtra("bid", "2").putExtra("tid", "8");
		// Starts the push service directly with the receive intent; bid 2 and tid 8 are the board
		// and topic that the later NewCommentActivity intents pass as mainid and id.
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		AppDriver.waitFor("the push", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog view = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You have a New Message", shadowOf(view).getMessage().toString());
		view.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		NewCommentActivity topic = AppDriver.follow(NewCommentActivity.class);
		AppDriver.waitForLoad();
		assertTrue(texts(topic).contains("Forum agenda\nItems for the next forum\nBy \nBikash Thapa\n"));
		assertEquals(List.of("Add the retreat plan."), rows(topic));
		post(topic, "Budget too");
		assertEquals("Comment posted successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Add the retreat plan.", "Budget too"), rows(topic));
		// Every current session token must be absent from all messages logged since the clear
		// above.
		for (String token : EoServer.store().sessions.keySet()) {
			assertTrue("no session token in the log", ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token)));
		}
	}

	@Test
	public void aPushForATopicThatIsGoneSaysSoAndCloses() {
		NewCommentActivity topic = AppDriver.open(NewCommentActivity.class,
				new Intent(dash, NewCommentActivity.class).putExtra("mainid", "2").putExtra("id", "99"));
		AppDriver.waitForLoad();
		assertEquals(dash.getString(R.string.time_out), ShadowToast.getTextOfLatestToast());
		assertTrue(topic.isFinishing());
	}

	@Test
	public void aFailedLoadAfterACachedOneShowsNoListButNoCrashEither() {
		MessageBoardTitleActivity topics = board(0);
		// Opening and closing the first topic once lets both the topic and the board be loaded
		// before anything fails.
		open(topics, 0).finish();
		// the topic and then the board go away on the server (404) after both were seen
		EoServer.store().failWith = 404;
		// failing is a regular expression over method and path; this one matches every comments
		// request of topic 1 on board 1.
		EoServer.store().failing = "GET boards/1/1/comments.*";
		assertTrue(texts(open(topics, 0)).contains("No comments available"));
		topics.finish();
		// The escaped question mark matches the literal one in the request, so now only the topics
		// request of board 1 fails.
		EoServer.store().failing = "GET boards/1\\?.*";
		assertTrue(texts(board(0)).contains("No topic available"));
	}

	@Test
	public void aMemberImageOnePixelHighIsShown() throws Exception {
		File image = new File("/sdcard/.EO/Images/members/anita Gurung.png");
		image.getParentFile().mkdirs();
		// Writes a 40 by 1 pixel image where a member's picture is read from; the row must still
		// show the author's name.
		ImageIO.write(new BufferedImage(40, 1, BufferedImage.TYPE_INT_RGB), "png", image);
		MessageBoardTitleDetailActivity topic = open(board(0), 0);
		assertTrue(AppDriver.texts(list(topic)).contains("anita Gurung\n"));
	}

	@Test
	public void aCommentInDevanagariReachesTheBoardIntact() {
		// Devanagari text must reach the server store unchanged, or the lookup below finds
		// nothing.
		post(open(board(1), 0), "नमस्ते सबैलाई");
		assertNotNull(EoServer.store().find("comment", "comment", "नमस्ते सबैलाई"));
	}

	@Test
	public void aSessionCookieWithNoAttributesIsKept() {
		EoServer.store().bareCookie = true;
		// Runs the whole new-topic scenario with the bare cookie on from the start.
		aNewTopicIsListedAndItsCommentsOpenFromThere();
	}

	@Test
	public void afterASessionExpiresTheNextPageComesWithTheNewSession() {
		MessageBoardTitleDetailActivity topic = open(board(0), 0);
		SharedPreferences session = topic.getSharedPreferences("SessionID", 0);
		String old = session.getString("cookie", null);
		// Ends every session on the server so the next request has to use a new one.
		EoServer.store().expireSessions();
		pullUp(topic);
		// The stored cookie changing shows a new session was obtained; the second pull must then
		// bring the rest of the comments.
		AppDriver.waitFor("the new session", () -> !old.equals(session.getString("cookie", null)));
		pullUp(topic);
		assertEquals(COMMENTS, rows(topic));
	}

	@Test
	public void leavingTheBoardsWhileTheyLoad() {
		AppDriver.drawer(dash, 5);
		AppDriver.waitForLoad();
		// Fragment of the first visit, kept to watch its progress dialog after the screen is left.
		MessageBoardFragment boards = (MessageBoardFragment) dash.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		AppDriver.drawer(dash, 0);
		AppDriver.waitForLoad();
		// Holding the store's lock keeps the server from answering until the drawer has gone to
		// the boards and back to entry 0.
		synchronized (EoServer.store()) { // the stand-in answers once the boards are left
			AppDriver.drawer(dash, 5);
			AppDriver.drawer(dash, 0);
		}
		AppDriver.waitFor("the boards' load", () -> !boards.mProgressDialog.isShowing());
		AppDriver.waitForLoad();
		// The late answer must not put the board list into the home screen now shown.
		assertFalse(AppDriver.texts(dash.findViewById(R.id.content_frame)).contains("General Discussion"));
	}

	@Test
	public void aPushTopicWhoseCommentsOrPostsFailSaysSo() {
		EoServer.store().failWith = 500;
		// Comments of the pushed topic fail with 500 while the topic itself still loads.
		EoServer.store().failing = "GET boards/2/8/comments.*";
		NewCommentActivity topic = AppDriver.open(NewCommentActivity.class,
				new Intent(dash, NewCommentActivity.class).putExtra("mainid", "2").putExtra("id", "8"));
		AppDriver.waitForLoad();
		assertTrue(texts(topic).contains("Forum agenda\nItems for the next forum\n"));
		assertEquals(List.of(), rows(topic));
		// Three post outcomes in turn: a 400 reply, a success, then a failure with failWith at 0;
		// only the success may add a row.
		EoServer.store().failWith = 400;
		EoServer.store().failing = "POST boards/2/8/comments";
		post(topic, "Budget too");
		assertEquals("Unable to post comment", ShadowToast.getTextOfLatestToast());
		EoServer.store().failing = null;
		post(topic, "Budget too");
		assertEquals("Comment posted successfully", ShadowToast.getTextOfLatestToast());
		EoServer.store().failWith = 0;
		EoServer.store().failing = "POST boards/2/8/comments";
		post(topic, "Budget again");
		assertEquals("Unable to post comment", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Add the retreat plan.", "Budget too"), rows(topic));
	}

	@Test
	public void aNextPageOfCommentsAfterAFailedOneAddsNoCommentTwice() {
		MessageBoardTitleDetailActivity topic = open(board(0), 0);
		pullUp(topic);
		EoServer.store().failWith = 500;
		// With both pages loaded, the next pull asks for page 3; its failure must leave the seven
		// rows without repeats.
		EoServer.store().failing = "GET boards/1/1/comments\\?page=3.*";
		pullUp(topic);
		assertEquals(COMMENTS, rows(topic));
		// The same topic opened as a push would open it, with mainid as the board and id as the
		// topic.
		NewCommentActivity push = AppDriver.open(NewCommentActivity.class,
				new Intent(dash, NewCommentActivity.class).putExtra("mainid", "1").putExtra("id", "1"));
		AppDriver.waitForLoad();
		// Here page 2 fails first; the retry must add its comments once.
		EoServer.store().failing = "GET boards/1/1/comments\\?page=2.*";
		pullUp(push);
		EoServer.store().failing = null;
		pullUp(push);
		assertEquals(COMMENTS, rows(push));
	}

	/** Drawer entry 5, then a tap on a board; returns its topics once loaded. */
	private MessageBoardTitleActivity board(int row) {
		AppDriver.drawer(dash, 5);
		AppDriver.waitForLoad();
		ListView boards = dash.findViewById(R.id.list_messageboard);
		boards.performItemClick(boards.getChildAt(row), row, row);
		MessageBoardTitleActivity topics = AppDriver.follow(MessageBoardTitleActivity.class);
		AppDriver.waitForLoad();
		return topics;
	}

	/** Taps a topic; returns the topic's screen once its comments are loaded. */
	private static MessageBoardTitleDetailActivity open(MessageBoardTitleActivity topics, int row) {
		// Position 0 of the refreshable view is the pull-to-refresh header, so topic rows start at
		// 1.
		list(topics).getRefreshableView().performItemClick(null, row + 1, row + 1);
		MessageBoardTitleDetailActivity topic = AppDriver.follow(MessageBoardTitleDetailActivity.class);
		AppDriver.waitForLoad();
		return topic;
	}

	/** Types a comment and posts it; waits for the app's answer (and the reload after a post). */
	private static void post(Activity topic, String comment) {
		// Reset so the wait below ends on this post's toast and not an earlier one.
		ShadowToast.reset();
		((EditText) topic.findViewById(R.id.editText1)).setText(comment);
		topic.findViewById(R.id.button1).performClick();
		AppDriver.waitFor("the post", () -> ShadowToast.getTextOfLatestToast() != null);
		// Then waits for any load the post starts.
		AppDriver.waitForLoad();
	}

	/** Taps a comment row. */
	private static void tap(Activity topic, int row) {
		// Reset so a null latest dialog afterwards means this tap opened none.
		ShadowAlertDialog.reset();
		list(topic).getRefreshableView().performItemClick(null, row + 1, row + 1);
		AppDriver.idle();
	}

	/** Scrolls to the end of the list, pulls it up and waits until the loading ends. */
	private static void pullUp(Activity screen) {
		PullToRefreshListView list = list(screen);
		ListView rows = list.getRefreshableView();
		// Scrolling to the last row lets an upward drag reach the list's end and ask for the next
		// page.
		rows.setSelection(rows.getCount() - 1);
		AppDriver.idleFor(100);
		long t = SystemClock.uptimeMillis();
		// Starts two pixels above the bottom edge and drags 300 pixels up within 100 ms.
		float x = list.getWidth() / 2f, y = list.getHeight() - 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 300, 0));
		// The Loading... footer must appear, proving the gesture started a load, before waiting
		// for it to go.
		assertTrue(AppDriver.texts(list).contains("Loading..."));
		AppDriver.waitFor("the end of the loading", () -> !AppDriver.texts(list).contains("Loading..."));
		AppDriver.idleFor(100);
	}

	private static PullToRefreshListView list(Activity screen) {
		return screen.findViewById(R.id.list_messageboardtitle);
	}

	/** Topic titles or comment texts that the list holds, in order. */
	private static List<String> rows(Activity screen) {
		ListView rows = list(screen).getRefreshableView();
		List<String> out = new ArrayList<>();
		// Starts at 1 to skip the header at position 0.
		for (int i = 1; i < rows.getCount(); i++) {
			Object row = rows.getItemAtPosition(i);
			// Comment screens hold CommentsItem rows, topic screens MessageBoardTopicItem rows.
			out.add(row instanceof CommentsItem ? ((CommentsItem) row).getComment() : ((MessageBoardTopicItem) row).getTitle());
		}
		return out;
	}

	private static String texts(Activity screen) {
		return AppDriver.texts(screen.getWindow().getDecorView());
	}

	/**
	 * Local shadowOf for dialogs, as this file has no static import of Robolectric's.
	 */
	private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog dialog) {
		return org.robolectric.Shadows.shadowOf(dialog);
	}
}
