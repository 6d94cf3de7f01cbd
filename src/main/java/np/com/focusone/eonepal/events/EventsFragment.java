/*
 * The My Events screen. It loads all events into the shared cache, keeps the learning events,
 * sorted by start date, and opens the learning event screen on a tap. Unlike the dashboard, it
 * does not drop past events.
 */
package np.com.focusone.eonepal.events;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.calendar.CalendarEventsListViewAdapter;
import np.com.focusone.eonepal.connectivity.ModuleFragment;
import np.com.focusone.eonepal.connectivity.ModuleLoader;
import np.com.focusone.eonepal.dashboard.DashBoardEventItem;
import np.com.focusone.eonepal.dashboard.DashBoardFragment;

/**
 * My Events: the learning events among all events; a tap opens the learning event.
 */
public class EventsFragment extends ModuleFragment {
	/**
	 * Shared with DashBoardFragment; whichever screen loads last decides what both read.
	 */
	File allevents_file = new File("sdcard/.EO/Modules/AllEvents.txt");
	/**
	 * Rebuilt by show; tap positions index into it, so it must match the adapter's list.
	 */
	ArrayList<DashBoardEventItem> events = new ArrayList<DashBoardEventItem>();
	ListView list_events;
	View text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_events, container, false);
		list_events = (ListView) rootView.findViewById(R.id.list_events);
		text = rootView.findViewById(R.id.text);
		list_events.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Always the learning screen, because show keeps only learning events.
				startActivity(DashBoardFragment.eventIntent(getActivity(), LearningEventActivity.class, events.get(position)));
			}
		});
		load();
		return rootView;
	}

	@Override
	protected int loadInBackground(Context context) {
		// A single request, so its status, or 0 on failure, goes straight to the time-out check.
		return ModuleLoader.load(context, "calendar/all", "AllEvents", allevents_file);
	}

	@Override
	protected void show() {
		events.clear();
		for (DashBoardEventItem event : DashBoardFragment.readEvents(allevents_file)) {
			// Text test, so any flag string containing "true" counts as a learning event.
			if (event.getIsLearningEvent().contains("true")) {
				events.add(event);
			}
		}
		list_events.setAdapter(new CalendarEventsListViewAdapter(getActivity(), R.layout.listview_calendar, events));
		text.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
