package np.com.focusone.eonepal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import np.com.focusone.eonepal.dashboard.DashBoardActivity;
import np.com.focusone.eonepal.login.LoginActivity;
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

	/** Waits until the screen's "please wait" dialog is gone and the screen is laid out. */
	public static void waitForLoad() {
		waitFor("the screen to load", () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog == null || !dialog.isShowing();
		});
		idleFor(100);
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
	public static DashBoardActivity signIn(String email, String password) {
		return signIn(email, password, false);
	}

	public static DashBoardActivity signIn(String email, String password, boolean remember) {
		Robolectric.buildActivity(SplashActivity.class).setup();
		idleFor(2000);
		LoginActivity login = follow(LoginActivity.class);
		typeLogin(login, email, password);
		((CheckBox) login.findViewById(R.id.remember)).setChecked(remember);
		login.findViewById(R.id.login).performClick();
		return follow(DashBoardActivity.class);
	}

	public static void typeLogin(LoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.username)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
	}

	/**
	 * Opens the drawer with the header's home button and taps entry N; the drawer closes. Returns
	 * the content frame the screen is shown in.
	 */
	public static View drawer(DashBoardActivity dash, int position) {
		dash.findViewById(R.id.home).performClick();
		showFrames(dash);
		ListView drawer = (ListView) dash.findViewById(R.id.left_drawer);
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
		showFrames(dash);
		return dash.findViewById(R.id.content_frame);
	}

	/** Draws the screen for a second of frames, so that animations (the drawer's slide) run. */
	public static void showFrames(Activity activity) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 60; i++) {
			root.draw(new Canvas(bitmap));
			idleFor(16);
		}
	}

	/** Plays the system: runs the service the app started last (an IntentService works on). */
	public static Intent runStartedService(Class<? extends Service> service) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(service.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(service, intent).create().startCommand(0, 1);
		return intent;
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

	/** Scrolls a pull-to-refresh list to its end and drags it up past the end, as a finger would. */
	public static void pullUp(np.com.smscentral.pulltorefreshlibrary.PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		rows.setSelection(rows.getCount() - 1);
		idle();
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, 100, 400 - 60 * i, 0));
		}
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 60, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
		idle();
	}

	/** The title (R.id.textView1) of each row of a list, as its adapter shows them. */
	public static java.util.List<String> rowTitles(ListView list) {
		java.util.List<String> titles = new java.util.ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.textView1)).getText().toString());
		}
		return titles;
	}

	/** Taps the row of a list that shows the title. */
	public static void tapRow(ListView list, String title) {
		int i = rowTitles(list).indexOf(title);
		org.junit.Assert.assertNotEquals(title, -1, i);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		idle();
	}
}
