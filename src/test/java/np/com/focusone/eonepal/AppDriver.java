package np.com.focusone.eonepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.CalendarProvider;
import standin.EoServer;

/**
 * Drives the app as a user would under Robolectric: the server stand-in, a clean sdcard, the
 * calendar stand-in, waiting for the app's tasks, following the screens it starts.
 */
public final class AppDriver {
	public static final int PORT = 18080;

	private AppDriver() {
	}

	/**
	 * Starts the server stand-in (once) with its seed data, empties /sdcard/.EO and sets up the
	 * phone's calendar.
	 */
	public static CalendarProvider prepare() {
		EoServer.start(PORT);
		EoServer.store().reset();
		delete(new File("/sdcard/.EO"));
		return Robolectric.setupContentProvider(CalendarProvider.class, CalendarProvider.AUTHORITY);
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the condition holds; fails after 30 seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next activity the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Waits until the app starts an activity and returns its intent. */
	public static Intent waitForStart(String what) {
		Intent[] started = new Intent[1];
		waitFor(what, () -> (started[0] = nextStarted()) != null);
		return started[0];
	}

	/** Waits for the app to start the given screen and starts it. */
	public static <T extends Activity> T follow(Class<T> screen) {
		Intent intent = waitForStart(screen.getSimpleName());
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return open(screen, intent);
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/** Launches the app and signs in from the login screen; returns the dashboard. */
	public static np.com.focusone.eonepal.dashboard.DashBoardActivity signIn(String email, String password) {
		Robolectric.buildActivity(SplashActivity.class).setup();
		idleFor(2000);
		Activity login = follow(np.com.focusone.eonepal.login.LoginActivity.class);
		((EditText) login.findViewById(R.id.username)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.login).performClick();
		return follow(np.com.focusone.eonepal.dashboard.DashBoardActivity.class);
	}

	/** The texts of the shown TextViews (and hints of empty fields) under a view, a line each. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
				text = "[" + ((EditText) view).getHint() + "]";
			}
			if (text.length() > 0) {
				out.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Saves what the screen shows as a PNG (needs native graphics). */
	public static void screenshot(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertNotNull(file);
	}

	/** The title (R.id.textView1) of each row of a list, as its adapter shows them. */
	public static java.util.List<String> rowTitles(android.widget.ListView list) {
		java.util.List<String> titles = new java.util.ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.textView1)).getText().toString());
		}
		return titles;
	}

	/** Taps the row of a list that shows the title. */
	public static void tapRow(android.widget.ListView list, String title) {
		int i = rowTitles(list).indexOf(title);
		org.junit.Assert.assertNotEquals(title, -1, i);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		idle();
	}
}
