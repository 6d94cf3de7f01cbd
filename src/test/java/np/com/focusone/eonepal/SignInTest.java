package np.com.focusone.eonepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import np.com.focusone.eonepal.dashboard.DashBoardActivity;
import np.com.focusone.eonepal.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Before
	public void setUp() {
		AppDriver.prepare();
	}

	@Test
	public void withoutRememberedLoginTheSplashOpensTheLoginScreen() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppDriver.idleFor(1900);
		assertNull(AppDriver.nextStarted());
		AppDriver.idleFor(100);
		Intent next = AppDriver.nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void signInOpensTheDashboardWithTheProfile() {
		DashBoardActivity dash = AppDriver.signIn("ram@example.com", "ram123");
		assertEquals("Ram Sharma", ((TextView) dash.findViewById(R.id.name)).getText().toString());
		assertEquals("ram@example.com", ((TextView) dash.findViewById(R.id.email)).getText().toString());
		for (String picture : new String[] {"mypics.png", "qr.png", "card.png", "Ram Sharma.png"}) {
			assertTrue(picture, new File("/sdcard/.EO/Images/MyProfile/" + picture).length() > 0);
		}
		System.out.print(AppDriver.texts(dash.getWindow().getDecorView()));
	}
}
