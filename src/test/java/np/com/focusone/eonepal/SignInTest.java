package np.com.focusone.eonepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
