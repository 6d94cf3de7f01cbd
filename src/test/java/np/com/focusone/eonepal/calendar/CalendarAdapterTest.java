/*
 * Checks CalendarAdapter's month grid. It fills the static dayString with "yyyy-MM-dd" strings for
 * whole weeks from Sunday to Saturday, and refreshDays() rebuilds it from the same calendar object
 * after that object has changed. Cells for dates given to setItems and the cell passed to
 * setSelected get their own background colours.
 */
package np.com.focusone.eonepal.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarAdapterTest {

	/**
	 * The first weekday follows the default locale, so it is fixed before each test.
	 */
	@Before
	public void usLocale() {
		// as CalendarFragment sets it: weeks start on Sunday
		Locale.setDefault(Locale.US);
	}

	@Test
	public void gridHoldsWholeWeeksAndFollowsTheMonthAcrossTheYearEnd() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GregorianCalendar month = new GregorianCalendar(2025, GregorianCalendar.DECEMBER, 1);
		CalendarAdapter adapter = new CalendarAdapter(activity, month);

		// 1 December 2025 is a Monday: the grid starts on Sunday 30 November
		assertEquals("2025-11-30", CalendarAdapter.dayString.get(0));
		assertEquals("2025-12-01", CalendarAdapter.dayString.get(1));
		// December 2025 starts on a Monday: 1 leading day plus 31 days makes 32 cells, rounded up
		// to 5 weeks, 35 cells, ending on 3 January.
		assertEquals(35, adapter.getCount());
		assertEquals("2026-01-03", CalendarAdapter.dayString.get(34));

		// The adapter keeps the calendar it was given, so changing it in place and calling
		// refreshDays() shows January 2026. That month starts on a Thursday, so 4 December days
		// lead and index 4 + 30 = 34 is 31 January.
		month.set(2026, GregorianCalendar.JANUARY, 1);
		adapter.refreshDays();
		assertEquals("2025-12-28", CalendarAdapter.dayString.get(0));
		assertEquals("2026-01-01", CalendarAdapter.dayString.get(4));
		assertEquals("2026-01-31", CalendarAdapter.dayString.get(34));
	}

	@Test
	public void marksEventDaysAndTheSelectedDay() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GridView grid = new GridView(activity);
		CalendarAdapter adapter = new CalendarAdapter(activity, new GregorianCalendar(2025, GregorianCalendar.DECEMBER, 1));
		adapter.setItems(new ArrayList<String>(Arrays.asList("2025-12-15")));

		// In this grid index n is December n, so cell 10 is the 10th, which has no event.
		int plain = color(adapter, grid, 10);
		int marked = color(adapter, grid, CalendarAdapter.dayString.indexOf("2025-12-15"));
		assertNotEquals(plain, marked);
		assertEquals("15", ((android.widget.TextView) adapter.getView(15, null, grid)
				.findViewById(np.com.focusone.eonepal.R.id.textView1)).getText());

		// The colour is read from a newly built view, so the selection must be kept by the adapter
		// and not only on the tapped view.
		adapter.setSelected(adapter.getView(10, null, grid));
		int selected = color(adapter, grid, 10);
		assertNotEquals(plain, selected);
		assertNotEquals(marked, selected);
	}

	/**
	 * The background must be a ColorDrawable, or the cast throws.
	 */
	private static int color(CalendarAdapter adapter, GridView grid, int position) {
		return ((ColorDrawable) adapter.getView(position, null, grid).getBackground()).getColor();
	}
}
