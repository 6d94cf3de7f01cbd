/*
 * Drives the Notes screen of the signed-in member and the note screens it opens, checking both
 * what the screens show and the notes kept in EoServer's store. The helpers chain together: notes
 * opens the list and reads its titles, open taps a row and follows to NoteDetailActivity, and edit
 * follows on to NewNoteActivity. save and confirm each clear the last toast, press a button and
 * wait for a new toast as the app's answer. Failures are caused from the store's side or the
 * device's: a missing network, a note deleted behind the app's back, expired sessions, or a cookie
 * with no attributes.
 */
package np.com.focusone.eonepal.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import np.com.focusone.eonepal.AppDriver;
import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.dashboard.DashBoardActivity;
import standin.EoServer;

/** Notes (drawer entry 8) and the note screens as the signed-in demo member uses them. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
	private DashBoardActivity dash;

	@Before
	public void setUp() {
		AppDriver.prepare();
		dash = AppDriver.signIn("ram@example.com", "ram123");
	}

	@Test
	public void notesListsTheMembersNotesOrSaysThereAreNone() {
		// The member starts with two notes, and the content frame's text shows each title above
		// its date as kept in the store.
		assertEquals(List.of("Call the speaker", "Gala table"), notes(dash));
		assertTrue(AppDriver.texts(dash.findViewById(R.id.content_frame)).contains("Gala table\n"
				+ EoServer.store().find("note", "id", "2").get("date")));
		// The member's notes are removed from the store, then a switch to drawer entry 0 and back
		// makes the Notes screen load again with nothing to show.
		EoServer.store().list("note").removeIf(n -> n.get("member").equals("ram@example.com"));
		AppDriver.drawer(dash, 0);
		AppDriver.waitForLoad();
		assertEquals(List.of(), notes(dash));
		assertEquals("No notes available\n", AppDriver.texts(dash.findViewById(R.id.content_frame)));
	}

	@Test
	public void aNewNoteIsSavedAndListedButNotWithoutNetwork() {
		// Notes is opened first so that the header's add button is on screen.
		notes(dash);
		ConnectivityManager cm = dash.getSystemService(ConnectivityManager.class);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network the save is refused with the no-internet toast and the new-note
		// screen stays open; the saved NetworkInfo is put back afterwards.
		shadowOf(cm).setActiveNetworkInfo(null);
		NewNoteActivity offline = write(dash, "Sponsors", "Call three sponsors");
		assertEquals(dash.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		assertFalse(offline.isFinishing());
		shadowOf(cm).setActiveNetworkInfo(network);

		write(dash, "Sponsors", "Call three sponsors");
		assertEquals(dash.getString(R.string.note_saved), ShadowToast.getTextOfLatestToast());
		// After a save the app returns to the dashboard, whose list now has the new note last, and
		// the store records the note under the signed-in member.
		DashBoardActivity back = AppDriver.follow(DashBoardActivity.class);
		assertEquals(List.of("Call the speaker", "Gala table", "Sponsors"), notes(back));
		assertEquals("ram@example.com", EoServer.store().find("note", "title", "Sponsors").get("member"));
	}

	@Test
	public void aTapShowsTheNoteAndHomeReturns() {
		NoteDetailActivity note = open(dash, 1);
		String date = EoServer.store().find("note", "id", "2").get("date");
		// The detail screen shows the title, the date and the text in that order, and imageButton1
		// closes it.
		assertTrue(AppDriver.texts(note.getWindow().getDecorView()).contains("Gala table\n" + date + "\nReserve table 4\n"));
		note.findViewById(R.id.imageButton1).performClick();
		assertTrue(note.isFinishing());
	}

	@Test
	public void anEditedNoteIsListedWithItsChange() {
		// Row 1 is the note with id 2 (Gala table); a successful edit closes the edit screen and
		// changes the title in the store.
		NewNoteActivity edit = edit(dash, 1, "Gala tables");
		assertEquals(dash.getString(R.string.note_edited), ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		assertEquals(List.of("Call the speaker", "Gala tables"), notes(AppDriver.follow(DashBoardActivity.class)));
		assertEquals("Gala tables", EoServer.store().find("note", "id", "2").get("title"));
	}

	@Test
	public void aRefusedEditSaysSo() {
		NoteDetailActivity note = open(dash, 1);
		// the note is deleted elsewhere before the edit is saved: the server refuses it (409)
		EoServer.store().list("note").remove(EoServer.store().find("note", "id", "2"));
		NewNoteActivity edit = edit(note, "Gala tables");
		assertEquals(dash.getString(R.string.note_failed_to_save), ShadowToast.getTextOfLatestToast());
		// A refused save leaves the edit screen open.
		assertFalse(edit.isFinishing());
	}

	@Test
	public void anEditAfterTheSessionExpiredSaysSoAndSignsInAgain() {
		NoteDetailActivity note = open(dash, 1);
		// This is the cookie kept under SessionID before expiry; the test waits until the app
		// stores a different one, which happens only after it signs in again.
		SharedPreferences session = dash.getSharedPreferences("SessionID", 0);
		String expired = session.getString("cookie", null);
		EoServer.store().expireSessions();
		NewNoteActivity edit = edit(note, "Gala tables");
		assertEquals(dash.getString(R.string.note_failed_to_save), ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		AppDriver.waitFor("a new session", () -> !expired.equals(session.getString("cookie", null)));
	}

	@Test
	public void aNoteIsDeletedAlsoWhenTheServersCookieHasNoAttributes() {
		NoteDetailActivity note = open(dash, 1);
		// bareCookie makes the store answer with a cookie that lacks attributes, and the delete
		// must still go through.
		EoServer.store().bareCookie = true;
		note.findViewById(R.id.imageButton2).performClick();
		confirm("Are you sure?");
		AppDriver.waitFor("the deletion", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(dash.getString(R.string.note_deleted), ShadowToast.getTextOfLatestToast());
		assertNull(EoServer.store().find("note", "id", "2"));
	}

	@Test
	public void aNoteDeletedFromItsScreenIsGone() {
		NoteDetailActivity note = open(dash, 1);
		note.findViewById(R.id.imageButton2).performClick();
		synchronized (EoServer.store()) { // the server answers only after this look at the screen
			confirm("Are you sure?");
			assertFalse("the note's screen waits for the answer", note.isFinishing());
		}
		AppDriver.waitFor("the deletion", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(dash.getString(R.string.note_deleted), ShadowToast.getTextOfLatestToast());
		DashBoardActivity back = AppDriver.follow(DashBoardActivity.class);
		// Back on the dashboard the title still reads Notes and the deleted row is gone.
		assertEquals("Notes", ((TextView) back.findViewById(R.id.title)).getText().toString());
		assertEquals(List.of("Call the speaker"), notes(back));
		assertNull(EoServer.store().find("note", "id", "2"));
	}

	@Test
	public void aLongPressDeletesTheNote() {
		notes(dash);
		ListView list = list(dash);
		// The long-click listener is called directly for position 0, the note with id 1;
		// afterwards the same ListView holds only the other note.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		confirm("Are you sure?");
		AppDriver.waitFor("the deletion", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(dash.getString(R.string.note_deleted), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Gala table"), rows(list));
		assertNull(EoServer.store().find("note", "id", "1"));
	}

	/** Opens drawer entry 8 (Notes) and returns the listed titles once loaded. */
	private static List<String> notes(DashBoardActivity dash) {
		AppDriver.drawer(dash, 8);
		// waitForLoad lets the list finish loading before its rows are read.
		AppDriver.waitForLoad();
		return rows(list(dash));
	}

	/** The header's add button, then a title and a text saved; returns the new note's screen. */
	private static NewNoteActivity write(DashBoardActivity dash, String title, String text) {
		dash.findViewById(R.id.add).performClick();
		// follow returns the activity that the click started.
		NewNoteActivity note = AppDriver.follow(NewNoteActivity.class);
		((EditText) note.findViewById(R.id.editText1)).setText(title);
		((EditText) note.findViewById(R.id.editText2)).setText(text);
		save(note);
		return note;
	}

	/** Taps a note in Notes; returns its screen. */
	private static NoteDetailActivity open(DashBoardActivity dash, int row) {
		notes(dash);
		// Notes has no header rows, so row serves as both the position and the id.
		list(dash).performItemClick(list(dash).getChildAt(row), row, row);
		return AppDriver.follow(NoteDetailActivity.class);
	}

	private static NewNoteActivity edit(DashBoardActivity dash, int row, String title) {
		return edit(open(dash, row), title);
	}

	/** The note screen's edit button, a new title and save; returns the edit screen. */
	private static NewNoteActivity edit(NoteDetailActivity note, String title) {
		note.findViewById(R.id.imageButton3).performClick();
		NewNoteActivity edit = AppDriver.follow(NewNoteActivity.class);
		((EditText) edit.findViewById(R.id.editText1)).setText(title);
		save(edit);
		return edit;
	}

	private static void save(Activity note) {
		// The last toast is cleared first, so the wait below ends only on the toast this save
		// brings.
		ShadowToast.reset();
		note.findViewById(R.id.save).performClick();
		AppDriver.waitFor("the app's answer", () -> ShadowToast.getTextOfLatestToast() != null);
	}

	private static void confirm(String question) {
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's message is checked before its positive button is pressed.
		assertEquals(question, shadowOf(ask).getMessage().toString());
		ShadowToast.reset();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle runs the queued main-thread work so the click's effects begin; callers still wait
		// for the toast.
		AppDriver.idle();
	}

	/** The list of the Notes screen. */
	private static ListView list(DashBoardActivity dash) {
		// Descends from the content frame, each time into the group's last child, until it reaches
		// a ListView.
		View view = dash.findViewById(R.id.content_frame);
		while (!(view instanceof ListView)) {
			ViewGroup group = (ViewGroup) view;
			view = group.getChildAt(group.getChildCount() - 1);
		}
		return (ListView) view;
	}

	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Each item is a NotesItem, and its title is read from the adapter rather than from
			// the row views.
			out.add(((NotesItem) list.getItemAtPosition(i)).getTitle());
		}
		return out;
	}
}
