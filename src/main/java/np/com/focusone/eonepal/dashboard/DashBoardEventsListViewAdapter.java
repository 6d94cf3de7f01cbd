package np.com.focusone.eonepal.dashboard;

import android.content.Context;

import java.util.List;

import np.com.focusone.eonepal.calendar.CalendarEventsListViewAdapter;

/**
 * The upcoming events of the dashboard, in the calendar's event rows.
 */
public class DashBoardEventsListViewAdapter extends CalendarEventsListViewAdapter {
	public DashBoardEventsListViewAdapter(Context context, int resource, List<DashBoardEventItem> items) {
		super(context, resource, items);
	}
}
