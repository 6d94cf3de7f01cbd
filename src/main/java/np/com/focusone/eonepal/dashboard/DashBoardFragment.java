/*
 * Home screen showing upcoming events and the user's notes. onCreateView wires the two lists and
 * calls load, which fetches all events and the notes in the background into cache files. show then
 * parses both caches on the main thread and fills the lists. Events that end before today are
 * dropped. The click handlers index the same lists that the adapters show, so each list must be
 * rebuilt before its adapter is set. eventIntent and readEvents are static so that other event
 * screens can reuse them.
 */
package np.com.focusone.eonepal.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.calendar.InvitationActivity;
import np.com.focusone.eonepal.connectivity.ModuleFragment;
import np.com.focusone.eonepal.connectivity.ModuleLoader;
import np.com.focusone.eonepal.events.EventActivity;
import np.com.focusone.eonepal.notes.NoteDetailActivity;
import np.com.focusone.eonepal.notes.NotesItem;
import np.com.focusone.eonepal.notes.NotesListAdapter;

/**
 * Home: the upcoming events (all events, from today on) and the user's notes. A tap opens the
 * event as the calendar does, or the note.
 */
public class DashBoardFragment extends ModuleFragment {
	/**
	 * The same cache file that EventsFragment reads, so a load on either screen rewrites it for
	 * both.
	 */
	File allevents_file = new File("sdcard/.EO/Modules/AllEvents.txt");
	File notes_file = new File("sdcard/.EO/Modules/Notes.txt");
	/**
	 * Cleared and refilled by show; taps index into it by position, so it must stay the list that
	 * the events adapter holds.
	 */
	ArrayList<DashBoardEventItem> dashboard_events = new ArrayList<DashBoardEventItem>();
	ArrayList<NotesItem> notes = new ArrayList<NotesItem>();
	ListView list_events, list_notes;
	View text, notes_text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
		list_events = (ListView) rootView.findViewById(R.id.list_events);
		list_notes = (ListView) rootView.findViewById(R.id.list_notes);
		text = rootView.findViewById(R.id.text);
		notes_text = rootView.findViewById(R.id.notes_text);

		list_events.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DashBoardEventItem event = dashboard_events.get(position);
				// Learning events open in InvitationActivity and all other events open in
				// EventActivity; a value such as "true" or "isTrue" counts as learning.
				startActivity(eventIntent(getActivity(), event.getIsLearningEvent().contains("true")
						? InvitationActivity.class : EventActivity.class, event));
			}
		});
		list_notes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), NoteDetailActivity.class);
				// The note screen receives the note's fields as extras, together with a flag
				// telling it that it was opened from here.
				intent.putExtra("mainpage", true);
				intent.putExtra("id", notes.get(position).getID());
				intent.putExtra("title", notes.get(position).getTitle());
				intent.putExtra("date", notes.get(position).getDate());
				intent.putExtra("description", notes.get(position).getDescription());
				startActivity(intent);
			}
		});

		// Only starts the background fetch; the lists stay empty until show runs after the load
		// ends.
		load();
		return rootView;
	}

	/**
	 * The intent that opens an event screen with the event's details, as the calendar sends them.
	 */
	public static Intent eventIntent(Context context, Class<?> screen, DashBoardEventItem event) {
		Intent intent = new Intent(context, screen);
		intent.putExtra("id", event.getId());
		// Always "false", whatever the event holds.
		intent.putExtra("invitation", "false");
		intent.putExtra("title", event.getTitle());
		intent.putExtra("description", event.getDescription());
		intent.putExtra("startDate", event.getStartDate());
		intent.putExtra("endDate", event.getEndDate());
		intent.putExtra("isWholeDay", event.getIsWholeDay());
		intent.putExtra("startTime", event.getStartTime());
		intent.putExtra("endTime", event.getEndTime());
		intent.putExtra("isLearningEvent", event.getIsLearningEvent());
		intent.putExtra("speakerName", event.getSpeakerName());
		intent.putExtra("details", event.getDetails());
		intent.putExtra("location", event.getLocation());
		intent.putExtra("invitees", event.getInvitees());
		return intent;
	}

	/**
	 * The events of an events list, sorted by start date.
	 */
	public static ArrayList<DashBoardEventItem> readEvents(File file) {
		ArrayList<DashBoardEventItem> events = new ArrayList<DashBoardEventItem>();
		// A missing or unparsable cache becomes an empty array, so the result is then an empty
		// list, not an error.
		JSONArray jsonArray = ModuleLoader.read(file);
		// One object that lacks a key stops the parsing, but the events already added are kept and
		// sorted.
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject objJson = jsonArray.getJSONObject(i);
				events.add(new DashBoardEventItem(objJson.getString("id"),
						objJson.getString("title"), objJson.getString("description"),
						objJson.getString("startDate"), objJson.getString("endDate"),
						objJson.getString("isWholeDay"), objJson.getString("startTime"),
						objJson.getString("endTime"), objJson.getString("isLearningEvent"),
						objJson.getString("speakerName"), objJson.getString("details"),
						objJson.getString("location"), objJson.getString("invitees")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.sort(events, new Comparator<DashBoardEventItem>() {
			@Override
			public int compare(DashBoardEventItem object1, DashBoardEventItem object2) {
				// Text order, which is date order only for zero-padded yyyy-MM-dd strings, such as
				// "...-09" sorting before "...-10".
				return object1.getStartDate().compareTo(object2.getStartDate());
			}
		});
		return events;
	}

	@Override
	protected int loadInBackground(Context context) {
		int code = ModuleLoader.load(context, "calendar/all", "AllEvents", allevents_file);
		// Both requests always run. min makes a failure of either one (0) win, so the time-out
		// toast appears: 200 and 0 give 0, and 304 and 200 give 200.
		return Math.min(code, ModuleLoader.load(context, "notes", "MyNotes", notes_file));
	}

	@Override
	protected void show() {
		// Computed on each show, so the filter below uses the current date.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		dashboard_events.clear();
		for (DashBoardEventItem event : readEvents(allevents_file)) {
			// Keeps events that end today or later: an event ending today stays, and one that
			// ended yesterday is dropped even if it started later than others.
			if (event.getEndDate().compareTo(today) >= 0) {
				dashboard_events.add(event);
			}
		}
		list_events.setAdapter(new DashBoardEventsListViewAdapter(getActivity(), R.layout.listview_calendar, dashboard_events));
		// The empty message replaces the list when nothing is upcoming, including when the cache
		// could not be read.
		text.setVisibility(dashboard_events.isEmpty() ? View.VISIBLE : View.GONE);

		notes.clear();
		JSONArray jsonArray = ModuleLoader.read(notes_file);
		// As in readEvents, a note that lacks a key stops the parsing, and the notes read before
		// it still show.
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject objJson = jsonArray.getJSONObject(i);
				notes.add(new NotesItem(objJson.getString("id"), objJson.getString("title"),
						objJson.getString("note"), objJson.getString("date")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		list_notes.setAdapter(new NotesListAdapter(getActivity(), R.layout.fragment_notes, notes));
		notes_text.setVisibility(notes.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
