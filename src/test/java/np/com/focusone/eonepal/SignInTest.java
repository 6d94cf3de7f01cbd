/*
 * Drives sign-in from the splash screen through LoginActivity to the dashboard against the
 * EoServer store. The tests flip the store's shared switches (failing, failWith, bareCookie,
 * namelessCookie, expireSessions) to provoke server answers, then check toasts, started
 * activities, stored files and the "SessionID" and "USERDATA" preferences. The store is reset by
 * AppDriver.prepare() before each test. Each asynchronous outcome is polled with
 * AppDriver.waitFor. Remembered-login tests sign in with the extra true argument, then build a new
 * SplashActivity to see where it leads.
 */
package np.com.focusone.eonepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import np.com.focusone.eonepal.dashboard.DashBoardActivity;
import np.com.focusone.eonepal.login.LoginActivity;
import standin.EoServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		AppDriver.prepare();
	}

	private LoginActivity loginScreen() {
		// The splash moves on only after its timer, so two seconds of looper time pass before the
		// login screen is followed.
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppDriver.idleFor(2000);
		return AppDriver.follow(LoginActivity.class);
	}

	private SharedPreferences session() {
		return app.getSharedPreferences("SessionID", 0);
	}

	@Test
	public void withoutRememberedLoginTheSplashOpensTheLoginScreen() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// At 1900 ms nothing has started yet, and 100 ms later the login screen starts, so the
		// splash delay lies between 1900 and 2000 ms.
		AppDriver.idleFor(1900);
		assertNull(AppDriver.nextStarted());
		AppDriver.idleFor(100);
		assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
	}

	@Test
	public void signInOpensTheDashboardWithTheProfile() {
		DashBoardActivity dash = AppDriver.signIn("ram@example.com", "ram123");
		assertEquals("Ram Sharma", ((TextView) dash.findViewById(R.id.name)).getText().toString());
		assertEquals("ram@example.com", ((TextView) dash.findViewById(R.id.email)).getText().toString());
		assertNotNull(((android.widget.ImageView) dash.findViewById(R.id.pics)).getDrawable());
		assertEquals("EO-101", app.getSharedPreferences("USERDATA", 0).getString("member_position", null));
		// File.length() is 0 both for a missing file and for an empty one, so each check needs a
		// saved, non-empty picture.
		for (String picture : new String[] {"mypics.png", "qr.png", "card.png", "Ram Sharma.png"}) {
			assertTrue(picture, new File("/sdcard/.EO/Images/MyProfile/" + picture).length() > 0);
		}
		assertTrue(new File("/sdcard/.EO/Images/members/Ram Sharma.png").length() > 0);
	}

	@Test
	public void loginMistakesShowTheirToasts() {
		LoginActivity login = loginScreen();
		// An empty password must be refused on the spot with a toast, before any request is made.
		AppDriver.typeLogin(login, "ram@example.com", "");
		login.findViewById(R.id.login).performClick();
		assertEquals(app.getString(R.string.username_password_required), ShadowToast.getTextOfLatestToast());

		AppDriver.typeLogin(login, "ram@example.com", "wrong");
		login.findViewById(R.id.login).performClick();
		// The wrong password is judged by the server off the main thread, so the toast is polled
		// for.
		AppDriver.waitFor("invalid login toast", () ->
				app.getString(R.string.invalid_username_password).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AppDriver.nextStarted());

		ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be put back later.
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		login = AppDriver.open(LoginActivity.class, new Intent(app, LoginActivity.class));
		AppDriver.typeLogin(login, "ram@example.com", "ram123");
		login.findViewById(R.id.login).performClick();
		assertEquals(app.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

		// the network comes back while the screen is open
		shadowOf(network).setActiveNetworkInfo(online);
		// The same screen succeeds once the network returns, so connectivity is checked at each
		// click and not only when the screen opens.
		login.findViewById(R.id.login).performClick();
		AppDriver.follow(DashBoardActivity.class);
	}

	@Test
	public void aFailedProfileKeepsTheUserAtTheLoginScreen() {
		LoginActivity login = loginScreen();
		// Only the profile requests fail with status 500 while the login request goes through, and
		// the user sees the time-out toast and stays on the login screen.
		EoServer.store().failing = "GET members/.*";
		EoServer.store().failWith = 500;
		AppDriver.typeLogin(login, "ram@example.com", "ram123");
		login.findViewById(R.id.login).performClick();
		AppDriver.waitFor("the time-out toast", () -> app.getString(R.string.time_out).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(AppDriver.nextStarted());
	}

	@Test
	public void aSessionCookieWithoutAttributesSignsInAndIsRemembered() {
		EoServer.store().bareCookie = true;
		AppDriver.signIn("ram@example.com", "ram123", true);
		assertTrue(session().getString("cookie", null).startsWith("EOSESSION="));
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppDriver.follow(DashBoardActivity.class);
	}

	@Test
	public void aSessionCookieWithNoNameSignsInAndIsRemembered() {
		EoServer.store().bareCookie = true;
		EoServer.store().namelessCookie = true;
		AppDriver.signIn("ram@example.com", "ram123", true);
		// The default "=" makes a missing cookie fail this check too, so the cookie must be stored
		// and must contain no "=".
		assertFalse(session().getString("cookie", "=").contains("="));
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppDriver.follow(DashBoardActivity.class);
	}

	@Test
	public void aRememberedLoginThatCannotReachTheServerEndsAtTheLoginScreen() {
		AppDriver.signIn("ram@example.com", "ram123", true);
		// With the remembered login refused, the splash has to fall back to the login screen.
		EoServer.store().failing = "POST members/login";
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppDriver.follow(LoginActivity.class);
		assertEquals(app.getString(R.string.time_out), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rememberedLoginSignsInFromTheSplash() {
		AppDriver.signIn("ram@example.com", "ram123", true);
		String firstSession = session().getString("cookie", null);
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppDriver.follow(DashBoardActivity.class);
		// A differing cookie shows that the splash made a fresh login rather than reusing the
		// stored session.
		assertFalse(firstSession.equals(session().getString("cookie", null)));
	}

	/** Signs in; the dashboard registers with the push service and the device reaches the server. */
	private DashBoardActivity signInAndRegister() {
		DashBoardActivity dash = AppDriver.signIn("ram@example.com", "ram123", true);
		// Registration with the push service starts GCMIntentService, which must run before the
		// device can reach the server.
		AppDriver.runStartedService(GCMIntentService.class);
		AppDriver.waitFor("the device stored", () -> EoServer.store().find("device", "member", "ram@example.com") != null);
		return dash;
	}

	@Test
	public void theDashboardRegistersTheDeviceWithTheServer() {
		signInAndRegister();
		Map<String, String> device = EoServer.store().find("device", "member", "ram@example.com");
		// The server must hold the same registration id the device has.
		assertEquals(GCMRegistrar.getRegistrationId(app), device.get("deviceid"));
		assertEquals("android", device.get("type"));
	}

	@Test
	public void logoutForgetsTheDeviceAndTheCredentials() {
		DashBoardActivity dash = signInAndRegister();
		// Drawer entry 9 is the one this test uses to log out.
		AppDriver.drawer(dash, 9);
		AppDriver.follow(LoginActivity.class);
		assertTrue(dash.isFinishing());
		assertNull(EoServer.store().find("device", "member", "ram@example.com"));
		assertNull(session().getString("emailId", null));
		// The default true means the flag must be stored explicitly as false; a missing key would
		// fail.
		assertFalse(session().getBoolean("remember", true));

		Robolectric.buildActivity(SplashActivity.class).setup();
		AppDriver.idleFor(2000);
		assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
	}

	@Test
	public void anExpiredSessionSignsInAgainAndTheListLoads() {
		DashBoardActivity dash = AppDriver.signIn("ram@example.com", "ram123");
		assertNull(session().getString("password", null)); // not remembered: kept in memory alone
		String oldCookie = session().getString("cookie", null);
		EoServer.store().expireSessions();
		AppDriver.drawer(dash, 5);
		AppDriver.waitFor("a new session", () -> !oldCookie.equals(session().getString("cookie", null)));
		// After expiry only the one new session exists, so the list's failure led to exactly one
		// re-login.
		assertEquals(1, EoServer.store().sessions.size());

		// Leaving for entry 0 and coming back reloads the list with the new session.
		AppDriver.drawer(dash, 0);
		AppDriver.drawer(dash, 5);
		AppDriver.waitFor("the boards", () -> AppDriver.texts(dash.findViewById(R.id.content_frame)).contains("General Discussion"));
	}
}
