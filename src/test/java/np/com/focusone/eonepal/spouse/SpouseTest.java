/*
 * Signs in and opens the spouse list (drawer entry 4) through MembersTest's helpers, then compares
 * the rows with the sorted spouse names and their pictures. It then opens one spouse's profile and
 * checks its texts and its picture path.
 */
package np.com.focusone.eonepal.spouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import np.com.focusone.eonepal.AppDriver;
import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.members.MemberProfileActivity;
import np.com.focusone.eonepal.members.MembersTest;

@RunWith(RobolectricTestRunner.class)
public class SpouseTest {
	@Test
	public void spousesShowsEverySpouseSortedWithPicturesAndOpensTheirProfiles() {
		AppDriver.prepare();
		ListView list = MembersTest.showList(AppDriver.signIn("ram@example.com", "ram123"), 4);
		assertEquals(MembersTest.sortedNames("spouse"), MembersTest.rowsWithPictures(list, "/sdcard/.EO/Images/spouse"));

		// Position 2 leads to Sita Sharma's profile, whose text lists her name, id and contact
		// first and her spouse further down.
		list.performItemClick(null, 2, 2);
		MemberProfileActivity profile = AppDriver.follow(MemberProfileActivity.class);
		String texts = AppDriver.texts(profile.findViewById(android.R.id.content));
		assertTrue(texts, texts.startsWith("Name\nSita Sharma\nId\nsita@example.com\nContact\n9841000011\n"));
		assertTrue(texts, texts.contains("\nSpouse\nRam Sharma\n"));
		assertEquals("/sdcard/.EO/Images/spouse/Sita Sharma.png", MembersTest.picture((ImageView) profile.findViewById(R.id.imageView1)));
	}
}
