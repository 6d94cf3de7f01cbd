package np.com.focusone.eonepal;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the program (README): the server stand-in, then SplashActivity; after the splash
 * timer it prints the screen the user sees, its texts, and saves a screenshot under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppDriver.prepare();
		System.out.println("Server stand-in: http://127.0.0.1:" + AppDriver.PORT + "/eo/api/v1/");
		Robolectric.buildActivity(SplashActivity.class).setup();
		AppDriver.idleFor(2000);
		Intent next = AppDriver.waitForStart("the first screen");
		@SuppressWarnings("unchecked")
		Activity screen = AppDriver.open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
		File shot = new File(System.getProperty("basedir", "."), "target/start.png");
		AppDriver.screenshot(screen, shot);
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		System.out.print(AppDriver.texts(screen.getWindow().getDecorView()));
		System.out.println("Screenshot: " + shot);
	}
}
