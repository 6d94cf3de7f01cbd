/*
 * Checks the members and spouses screens reached from the drawer: the sorted member list with
 * pictures from the device's image folders, member profiles, birthday entries written to the
 * phone's calendar, recovery when the list cache cannot be written, and the no-internet path. Each
 * test signs in first. The public static helpers let other tests open a list, sort names and check
 * row pictures. picture traces a shown bitmap back to the file it was decoded from through
 * Robolectric's bitmap shadows.
 */
package np.com.focusone.eonepal.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import np.com.focusone.eonepal.AppDriver;
import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.dashboard.DashBoardActivity;
import standin.CalendarProvider;
import standin.EoServer;

@RunWith(RobolectricTestRunner.class)
public class MembersTest {
	/**
	 * Path where the signed-in member's own picture is expected to be saved and read from.
	 */
	private static final String MYPICS = "/sdcard/.EO/Images/MyProfile/mypics.png";
	private CalendarProvider calendar;
	private DashBoardActivity dash;

	@Before
	public void signIn() {
		// prepare hands back the calendar provider the app writes to; the birthday test swaps in a
		// watching one.
		calendar = AppDriver.prepare();
		dash = AppDriver.signIn("ram@example.com", "ram123");
	}

	/** Opens drawer entry N and waits for its list; returns the list. */
	public static ListView showList(DashBoardActivity dash, int entry) {
		ListView list = AppDriver.drawer(dash, entry).findViewById(R.id.list_members);
		// Waits until the fragment has set an adapter on the list.
		AppDriver.waitFor("the list", () -> list.getAdapter() != null);
		return list;
	}

	/** The names of a kind of the stand-in, sorted as the lists show them. */
	public static List<String> sortedNames(String kind) {
		List<String> names = new ArrayList<String>();
		for (Map<String, String> person : EoServer.store().list(kind)) {
			names.add(person.get("name"));
		}
		// Case-insensitive so that a lower-case name such as anita Gurung sorts among the
		// capitalised ones as the app lists it.
		names.sort(String.CASE_INSENSITIVE_ORDER);
		return names;
	}

	/** Each row's name, checking that it shows the picture saved in the folder. */
	public static List<String> rowsWithPictures(ListView list, String folder) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String name = ((TextView) row.findViewById(R.id.textView1)).getText().toString();
			// A missing or empty picture file fails the test with the member's name as message.
			assertTrue(name, new File(folder, name + ".png").length() > 0);
			assertEquals(folder + "/" + name + ".png", picture((ImageView) row.findViewById(R.id.imageView1)));
			names.add(name);
		}
		return names;
	}

	/** The file the shown picture was decoded from (through any scaling), or null. */
	public static String picture(ImageView image) {
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// Scaling creates a new bitmap from an earlier one; following createdFromBitmap back
		// reaches the first bitmap, the one decoded from a file.
		while (shadowOf(bitmap).getCreatedFromBitmap() != null) {
			bitmap = shadowOf(bitmap).getCreatedFromBitmap();
		}
		String path = shadowOf(bitmap).getCreatedFromPath();
		// Absolute path so it compares equal to the literal paths in the tests.
		return path == null ? null : new File(path).getAbsolutePath();
	}

	@Test
	public void membersShowsEveryMemberSortedWithPicturesAndOpensTheirProfiles() {
		ListView list = showList(dash, 3);
		View header = dash.findViewById(R.id.profile);
		assertEquals("Ram Sharma\nram@example.com\nEO-101\n", AppDriver.texts(header));
		assertEquals(MYPICS, picture((ImageView) header.findViewById(R.id.imageView1)));
		assertEquals(sortedNames("member"), rowsWithPictures(list, "/sdcard/.EO/Images/members"));

		// Position 1 is the second member in sorted order.
		list.performItemClick(null, 1, 1);
		MemberProfileActivity profile = AppDriver.follow(MemberProfileActivity.class);
		assertEquals("Name\nBikash Thapa\nId\nbikash@example.com\nContact\n9841000002\nDate of birth\n1980-07-02\n"
				+ "Member no\nEO-102\nAddress\nLalitpur\nProfessional profile\nCEO, Thapa Hydro\nOther positions\n"
				+ "Learning Chair\nChildren\nOne: Bibek (6)\nSpouse\nmaya Thapa\nOther info\nPlays golf\n",
				AppDriver.texts(profile.findViewById(android.R.id.content)));
		assertEquals("/sdcard/.EO/Images/members/Bikash Thapa.png", picture((ImageView) profile.findViewById(R.id.imageView1)));
		// Another member's profile hides the qr view; one's own shows qr.png below.
		assertEquals(View.GONE, profile.findViewById(R.id.qr).getVisibility());

		header.performClick();
		MemberProfileActivity mine = AppDriver.follow(MemberProfileActivity.class);
		assertTrue(AppDriver.texts(mine.findViewById(android.R.id.content)).startsWith("Name\nRam Sharma\nId\nram@example.com\n"));
		assertEquals(MYPICS, picture((ImageView) mine.findViewById(R.id.imageView1)));
		assertEquals("/sdcard/.EO/Images/MyProfile/qr.png", picture((ImageView) mine.findViewById(R.id.qr)));
	}

	/** The calendar stand-in, keeping each cursor it hands out. */
	public static class WatchedCalendar extends CalendarProvider {
		/**
		 * Every cursor returned by query, kept so the test can count look-ups and check each was
		 * closed.
		 */
		final List<Cursor> cursors = new ArrayList<Cursor>();

		@Override
		public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			Cursor cursor = super.query(uri, projection, selection, args, order);
			cursors.add(cursor);
			return cursor;
		}
	}

	@Test
	public void eachMembersBirthdayGoesIntoThePhonesCalendarOnce() {
		// Registers the watching provider under the calendar authority and makes it the one whose
		// rows are read below.
		WatchedCalendar watched = Robolectric.setupContentProvider(WatchedCalendar.class, CalendarProvider.AUTHORITY);
		calendar = watched;
		// Visits the members list, leaves and visits again; the second visit must not add the
		// birthdays a second time.
		showList(dash, 3);
		AppDriver.drawer(dash, 0);
		showList(dash, 3);
		List<String> expected = new ArrayList<String>(), written = new ArrayList<String>();
		for (Map<String, String> member : EoServer.store().list("member")) {
			String[] dob = member.get("dob").split("-");
			// parseInt drops leading zeros, so a dob of 1980-07-02 gives 7/2, the form the
			// calendar date below takes.
			expected.add(member.get("name") + "'s Birthday today on " + Integer.parseInt(dob[1]) + "/" + Integer.parseInt(dob[2]));
		}
		// Event start times are read back in UTC+5:45 to get the birthday's day and month.
		Calendar start = Calendar.getInstance(TimeZone.getTimeZone("GMT+0545"));
		for (ContentValues event : calendar.rows("events")) {
			assertEquals("Birthday", event.getAsString("title"));
			start.setTimeInMillis(event.getAsLong("dtstart"));
			// Each birthday is written into the current year.
			assertEquals(Calendar.getInstance().get(Calendar.YEAR), start.get(Calendar.YEAR));
			written.add(event.getAsString("description") + " on " + (start.get(Calendar.MONTH) + 1) + "/" + start.get(Calendar.DAY_OF_MONTH));
		}
		assertEquals(expected, written);
		assertEquals(expected.size(), calendar.rows("reminders").size());
		// Two queries per member over the whole test, and each one's cursor must end up closed.
		assertEquals(2 * expected.size(), watched.cursors.size());
		for (Cursor cursor : watched.cursors) {
			assertTrue("each look-up's cursor is closed", cursor.isClosed());
		}
	}

	@Test
	public void aListThatCouldNotBeSavedIsFetchedAgainOnTheNextVisit() {
		File modules = new File("/sdcard/.EO/Modules"), away = new File("/sdcard/.EO/Modules.away");
		assertTrue(modules.renameTo(away)); // the cache folder is missing: the list cannot be saved
		AppDriver.drawer(dash, 3);
		AppDriver.waitForLoad();
		// The folder is back before the second visit, which must fetch the list again instead of
		// treating it as cached.
		assertTrue(away.renameTo(modules));
		AppDriver.drawer(dash, 0);
		assertEquals(sortedNames("member"), AppDriver.rowTitles(showList(dash, 3)));
	}

	@Test
	public void withoutNetworkMembersAndSpousesShowTheNoInternetToast() {
		// Clearing the active network makes the app see no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		for (int entry : new int[] {3, 4}) {
			// Reset per entry so each toast check sees only that entry's toast.
			ShadowToast.reset();
			ListView list = AppDriver.drawer(dash, entry).findViewById(R.id.list_members);
			assertEquals(dash.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
			// No adapter is set when the list is never fetched.
			assertNull(list.getAdapter());
		}
	}
}
