/*
 * Drives the dashboard under Robolectric after a sign-in and checks the navigation drawer, the
 * own-profile row and the landscape member card. The drawer test compares each row with the
 * dashboard_array titles. It then taps entries to see which fragment fills content_frame and what
 * the title shows. The rotation test builds the dashboard in an ActivityController so that it can
 * switch qualifiers and deliver configurationChange to the same instance.
 */
package np.com.focusone.eonepal.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import np.com.focusone.eonepal.AppDriver;
import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.members.MemberProfileActivity;

@RunWith(RobolectricTestRunner.class)
public class DashBoardTest {
	/**
	 * Simple class names expected in content_frame for drawer entries 0 to 8, in drawer order; the
	 * drawer has ten rows, and the tenth has no entry here and is never tapped.
	 */
	private static final String[] FRAGMENTS = {"DashBoardFragment", "CalendarFragment", "EventsFragment",
			"MembersFragment", "SpouseFragment", "MessageBoardFragment", "NewsLetterFragment",
			"BenefitsFragment", "NotesFragment"};

	@Before
	public void setUp() {
		AppDriver.prepare();
	}

	@Test
	public void theDrawerShowsEachScreenWithItsTitle() {
		DashBoardActivity dash = AppDriver.signIn("ram@example.com", "ram123");
		ListView drawer = (ListView) dash.findViewById(R.id.left_drawer);
		assertEquals(10, drawer.getAdapter().getCount());
		String[] titles = dash.getResources().getStringArray(R.array.dashboard_array);
		for (int i = 0; i < 10; i++) {
			View row = drawer.getAdapter().getView(i, null, drawer);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.textView1)).getText().toString());
			assertNotNull(((ImageView) row.findViewById(R.id.imageView1)).getDrawable());
		}
		// Walks from 8 down to 0 so each tap leaves a different screen and the walk ends back on
		// entry 0, the screen sign-in shows first.
		for (int i = 8; i >= 0; i--) {
			AppDriver.drawer(dash, i);
			AppDriver.waitForLoad();
			assertEquals(FRAGMENTS[i], dash.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass().getSimpleName());
			// DashBoardActivity.title is a static field, so this reads the title view of whichever
			// dashboard set it last.
			assertEquals(titles[i], DashBoardActivity.title.getText().toString());
		}
	}

	@Test
	public void theProfileRowOpensOnesOwnProfile() {
		DashBoardActivity dash = AppDriver.signIn("ram@example.com", "ram123");
		dash.findViewById(R.id.rel1).performClick();
		Intent intent = AppDriver.waitForStart("the profile");
		// The myprofile extra marks one's own profile; MembersTest shows another member's profile
		// hides the qr view that is checked as visible here.
		assertTrue(intent.getBooleanExtra("myprofile", false));
		MemberProfileActivity profile = AppDriver.open(MemberProfileActivity.class, intent);
		String shown = AppDriver.texts(profile.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Ram Sharma") && shown.contains("EO-101") && shown.contains("Baluwatar, Kathmandu"));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.qr).getVisibility());
		profile.findViewById(R.id.home).performClick();
		assertTrue(profile.isFinishing());
	}

	@Test
	public void turnedToLandscapeTheMemberCardCoversTheScreen() {
		AppDriver.signIn("ram@example.com", "ram123");
		// Takes the start left by sign-in so that it does not count against later checks of
		// started activities.
		AppDriver.nextStarted();
		// the dashboard again, kept in a controller so that it can be turned
		ActivityController<DashBoardActivity> controller = org.robolectric.Robolectric.buildActivity(DashBoardActivity.class).setup();
		DashBoardActivity dash = controller.get();
		ViewGroup content = (ViewGroup) dash.findViewById(android.R.id.content);
		// The member card overlay is the last child of the content view and is hidden in portrait.
		View overlay = content.getChildAt(content.getChildCount() - 1);
		ImageView card = (ImageView) overlay.findViewById(R.id.imageView1);
		assertEquals(View.GONE, overlay.getVisibility());

		RuntimeEnvironment.setQualifiers("+land");
		// The test keeps using dash, overlay and card after the change, so it relies on the
		// activity handling the change itself rather than being recreated.
		controller.configurationChange();
		AppDriver.idle();
		assertFalse(dash.getActionBar().isShowing());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertNotNull(card.getDrawable());

		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		AppDriver.idle();
		assertTrue(dash.getActionBar().isShowing());
		assertEquals(View.GONE, overlay.getVisibility());
	}
}
