/*
 * Checks the pull-to-refresh list on its own inside a bare Activity. showList fills it with
 * numbered rows, sets pull-from-end mode, and records refresh callbacks in pulls and item clicks
 * in clicks. drag feeds a synthetic down, five moves and an up, then runs the main looper so the
 * list reacts. The tests cover drag length, the refreshing state, list length and the header row.
 */
package np.com.smscentral.pulltorefreshlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
	/**
	 * Both lists are instance fields, and JUnit makes a new instance for each test, so each test
	 * starts with both empty.
	 */
	private final List<String> pulls = new ArrayList<String>();
	private final List<Integer> clicks = new ArrayList<Integer>();

	private PullToRefreshListView showList(int rows) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView list = new PullToRefreshListView(activity, null);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < rows; i++) {
			items.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pulls.add("down");
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pulls.add("up");
			}
		});
		list.setOnItemClickListener((parent, view, position, id) -> clicks.add(position));
		activity.setContentView(list);
		// Idling the main looper lets layout and queued posts finish before a test drags.
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	private static void drag(PullToRefreshListView list, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			// Moves step evenly from fromY to toY, ten milliseconds apart; from 400 to 100 they
			// fall at 340, 280, 220, 160 and 100.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pullingUpPastTheEndRefreshesUntilComplete() {
		PullToRefreshListView list = showList(3);
		drag(list, 300, 290); // too short
		assertTrue(pulls.isEmpty());

		drag(list, 400, 100);
		assertEquals(Arrays.asList("up"), pulls);
		drag(list, 400, 100); // still refreshing: no second call
		assertEquals(1, pulls.size());

		// onRefreshComplete ends the refreshing state, so the next long drag calls
		// onPullUpToRefresh again.
		list.onRefreshComplete();
		drag(list, 400, 100);
		assertEquals(2, pulls.size());
	}

	@Test
	public void noRefreshBeforeTheEndIsInSight() {
		// With 60 rows the end is off screen, so even a long upward drag calls nothing.
		PullToRefreshListView list = showList(60);
		drag(list, 400, 100);
		assertTrue(pulls.isEmpty());
	}

	@Test
	public void oneHeaderRowComesBeforeTheData() {
		PullToRefreshListView list = showList(3);
		ListView lv = list.getRefreshableView();
		assertEquals(1, lv.getHeaderViewsCount());
		// Position 0 is the header, so the first data row is at position 1; the click listener
		// receives that position, 1, and the header entry is disabled.
		assertEquals("row 0", lv.getItemAtPosition(1));
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		assertEquals(Arrays.asList(1), clicks);
		assertFalse(lv.getAdapter().isEnabled(0));
	}
}
