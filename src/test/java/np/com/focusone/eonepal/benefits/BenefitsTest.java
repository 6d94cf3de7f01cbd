/*
 * Checks the benefits list reached from drawer entry 7. The test shows the first page of five and
 * pulls up to load seven. It checks each row's title, description and saved image against the
 * EoServer store, then pulls up once more without a session. It uses the NewsletterTest and
 * MembersTest helpers.
 */
package np.com.focusone.eonepal.benefits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import np.com.focusone.eonepal.AppDriver;
import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.members.MembersTest;
import np.com.focusone.eonepal.newsletter.NewsletterTest;
import np.com.smscentral.pulltorefreshlibrary.PullToRefreshListView;
import standin.EoServer;

@RunWith(RobolectricTestRunner.class)
public class BenefitsTest {

	@Test
	public void benefitsShowsPageAfterPageWithTitlesDescriptionsAndImages() {
		AppDriver.prepare();
		PullToRefreshListView list = NewsletterTest.showList(AppDriver.signIn("ram@example.com", "ram123"), 7, R.id.list_benefit);
		assertEquals(NewsletterTest.firstTitles("benefit", 5), NewsletterTest.titles(list));
		NewsletterTest.pullUp(list, 7);
		ListView view = list.getRefreshableView();
		for (int i = 0; i < 7; i++) {
			Map<String, String> benefit = EoServer.store().list("benefit").get(i);
			// The adapter of a pull-to-refresh list counts its header rows, so item i sits at i
			// plus the header count.
			View row = view.getAdapter().getView(i + view.getHeaderViewsCount(), null, view);
			assertEquals(benefit.get("title"), ((TextView) row.findViewById(R.id.textView1)).getText().toString());
			assertEquals(benefit.get("description"), ((TextView) row.findViewById(R.id.textView2)).getText().toString());
			String image = "/sdcard/.EO/Images/benefits/" + benefit.get("title") + ".png";
			// A length above zero requires the image to be saved and non-empty.
			assertTrue(image, new File(image).length() > 0);
			assertEquals(image, MembersTest.picture((ImageView) row.findViewById(R.id.imageView1)));
		}
		NewsletterTest.pullUpWithoutSession(list, 7);
	}
}
