package np.com.focusone.eonepal.events;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.calendar.CalendarEventsListViewAdapter;
import np.com.focusone.eonepal.connectivity.ConnectionDetector;
import np.com.focusone.eonepal.connectivity.ModuleLoader;
import np.com.focusone.eonepal.dashboard.DashBoardEventItem;
import np.com.focusone.eonepal.dashboard.DashBoardFragment;

/**
 * My Events: the learning events among all events; a tap opens the learning event.
 */
public class EventsFragment extends Fragment {
	File allevents_file = new File("sdcard/.EO/Modules/AllEvents.txt");
	ArrayList<DashBoardEventItem> events = new ArrayList<DashBoardEventItem>();
	ListView list_events;
	View text;
	ProgressDialog mProgressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_events, container, false);
		list_events = (ListView) rootView.findViewById(R.id.list_events);
		text = rootView.findViewById(R.id.text);
		list_events.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(DashBoardFragment.eventIntent(getActivity(), LearningEventActivity.class, events.get(position)));
			}
		});

		if (new ConnectionDetector(getActivity()).isConnectingToInternet()) {
			mProgressDialog = ModuleLoader.showProgress(getActivity());
			new EventsLoadTask().execute(getActivity().getApplicationContext());
		} else {
			Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
		}
		return rootView;
	}

	protected class EventsLoadTask extends AsyncTask<Context, Integer, Integer> {
		@Override
		protected Integer doInBackground(Context... params) {
			return ModuleLoader.load(params[0], "calendar/all", "AllEvents", allevents_file);
		}

		@Override
		protected void onPostExecute(Integer code) {
			mProgressDialog.dismiss();
			if (getActivity() == null) {
				return;
			}
			if (code == 0) {
				Toast.makeText(getActivity(), R.string.time_out, Toast.LENGTH_SHORT).show();
			}
			events.clear();
			for (DashBoardEventItem event : DashBoardFragment.readEvents(allevents_file)) {
				if (event.getIsLearningEvent().contains("true")) {
					events.add(event);
				}
			}
			list_events.setAdapter(new CalendarEventsListViewAdapter(getActivity(), R.layout.listview_calendar, events));
			text.setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}
}
