/*
 * Drives the signed-in app through the newsletter and benefit lists. Each test opens a drawer
 * entry, waits for the pull-to-refresh list to get its first page, and compares the row titles
 * shown with the first records of the same kind in EoServer's store. Paging is checked by pulling
 * up past the end, once with a live session (five rows become seven) and once after the sessions
 * expire (the row count stays). The first newsletter is tapped to check the PDF download and the
 * viewer intent, and the second to check the failure toast.
 */
package np.com.focusone.eonepal.newsletter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import np.com.focusone.eonepal.AppDriver;
import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.dashboard.DashBoardActivity;
import np.com.smscentral.pulltorefreshlibrary.PullToRefreshListView;
import standin.EoServer;

@RunWith(RobolectricTestRunner.class)
public class NewsletterTest {
	private DashBoardActivity dash;

	@Before
	public void signIn() {
		AppDriver.prepare();
		dash = AppDriver.signIn("ram@example.com", "ram123");
	}

	/** Opens drawer entry N and waits for the first page of its pull-to-refresh list. */
	public static PullToRefreshListView showList(DashBoardActivity dash, int entry, int id) {
		PullToRefreshListView list = AppDriver.drawer(dash, entry).findViewById(id);
		// An adapter set on the inner ListView is taken as the sign that the first page has
		// arrived.
		AppDriver.waitFor("the first page", () -> list.getRefreshableView().getAdapter() != null);
		return list;
	}

	/** Pulls up past the end and waits until the list holds the expected number of rows. */
	public static void pullUp(PullToRefreshListView list, int rows) {
		AppDriver.pullUp(list);
		ListView view = list.getRefreshableView();
		// The inner ListView counts its header rows too, so they are subtracted; with one header,
		// seven data rows mean getCount() is 8.
		AppDriver.waitFor(rows + " rows", () -> view.getCount() - view.getHeaderViewsCount() == rows);
	}

	/** Pulls up once the session has expired: the page fails, the list stays as it was. */
	public static void pullUpWithoutSession(PullToRefreshListView list, int rows) {
		EoServer.store().expireSessions();
		AppDriver.pullUp(list);
		// The list's second child is waited on until it is GONE, which is taken as the end of the
		// failed refresh; the row count is then checked against the unchanged total.
		View label = list.getChildAt(1);
		AppDriver.waitFor("the end of the refresh", () -> label.getVisibility() == View.GONE);
		assertEquals(rows, titles(list).size());
	}

	/** The first line (textView1) of each row, as the list shows them. */
	public static List<String> titles(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		List<String> titles = new ArrayList<String>();
		for (int i = view.getHeaderViewsCount(); i < view.getCount(); i++) {
			// getView with a null convertView inflates a fresh row for each position, so rows
			// scrolled off screen are read as well.
			titles.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.textView1)).getText().toString());
		}
		return titles;
	}

	/** The titles of the first n records of a kind of the stand-in. */
	public static List<String> firstTitles(String kind, int n) {
		List<String> titles = new ArrayList<String>();
		// subList throws when the store holds fewer than n records of this kind.
		for (Map<String, String> record : EoServer.store().list(kind).subList(0, n)) {
			titles.add(record.get("title"));
		}
		return titles;
	}

	private static void tap(PullToRefreshListView list, int row) {
		ListView view = list.getRefreshableView();
		// The adapter position is shifted past the header rows, while the id passed is the data
		// row itself.
		view.performItemClick(null, row + view.getHeaderViewsCount(), row);
	}

	@Test
	public void newsletterShowsPageAfterPageAndOpensTheDownloadedPdf() throws Exception {
		PullToRefreshListView list = showList(dash, 6, R.id.list_newsletter);
		assertEquals(firstTitles("newsletter", 5), titles(list));
		pullUp(list, 7);
		assertEquals(firstTitles("newsletter", 7), titles(list));
		pullUpWithoutSession(list, 7);

		// The download is expected under the issue's title in this folder, and its bytes must
		// equal the resource file under /standin/files.
		File pdf = new File("/sdcard/.EO/Newsletter/January Issue.pdf");
		tap(list, 0);
		Intent viewer = AppDriver.waitForStart("the PDF viewer");
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertEquals(Uri.fromFile(pdf), viewer.getData());
		assertArrayEquals(EoServer.class.getResourceAsStream("/standin/files/newsletter.pdf").readAllBytes(),
				Files.readAllBytes(pdf.toPath()));

		tap(list, 0); // saved: opened at once, without a download
		// nextStarted gives the next started intent, which must point at the same saved file.
		assertEquals(viewer.getData(), AppDriver.nextStarted().getData());
	}

	@Test
	public void aNewsletterWhoseFileCannotBeFetchedShowsDownloadFailed() {
		// Row 1, the February issue, has a file that cannot be fetched, so no viewer may start and
		// no file may be left behind.
		tap(showList(dash, 6, R.id.list_newsletter), 1);
		AppDriver.waitFor("the toast", () -> "Download failed".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AppDriver.nextStarted());
		assertFalse(new File("/sdcard/.EO/Newsletter/February Issue.pdf").exists());
	}

	@Test
	public void comingBackToEitherListStartsAtPageOneAndPagesOn() {
		// Two rounds check that leaving a list and coming back starts again at five rows, not at
		// the pages loaded earlier.
		for (int visit = 0; visit < 2; visit++) {
			PullToRefreshListView news = showList(dash, 6, R.id.list_newsletter);
			assertEquals(firstTitles("newsletter", 5), titles(news));
			pullUp(news, 7);
			assertEquals(firstTitles("newsletter", 7), titles(news));
			PullToRefreshListView benefits = showList(dash, 7, R.id.list_benefit);
			assertEquals(firstTitles("benefit", 5), titles(benefits));
			pullUp(benefits, 7);
			assertEquals(firstTitles("benefit", 7), titles(benefits));
		}
	}
}
