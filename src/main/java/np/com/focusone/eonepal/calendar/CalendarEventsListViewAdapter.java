/*
 * Shows each event as a row with its title, its date or date span, and its location.
 */
package np.com.focusone.eonepal.calendar;

import android.content.Context;
import android.view.View;

import java.util.List;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.RowAdapter;
import np.com.focusone.eonepal.dashboard.DashBoardEventItem;

/**
 * Rows of events: title, date and location.
 */
public class CalendarEventsListViewAdapter extends RowAdapter<DashBoardEventItem> {

	public CalendarEventsListViewAdapter(Context context, int resource, List<DashBoardEventItem> items) {
		super(context, resource, items);
	}

	@Override
	protected void bind(View row, int position, DashBoardEventItem item) {
		setText(row, R.id.textView1, item.getTitle());
		// A one-day event shows only its start date, and any other event shows "start - end".
		// getStartDate must be non-null here, because equals is called on it.
		setText(row, R.id.textView2, item.getStartDate().equals(item.getEndDate())
				? item.getStartDate() : item.getStartDate() + " - " + item.getEndDate());
		setText(row, R.id.textView3, item.getLocation());
	}
}
