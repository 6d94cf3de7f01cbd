/*
 * Shows a month grid of server events with a list of one day's events beneath it, and can switch
 * that list to every event from the server. onCreate builds today's and this month's date strings
 * and loads the stored ETags and session cookie; onCreateView wires the buttons and, when online,
 * starts InitTask for the current month. InitTask, NextMonthTask and AllEventsLoadTask each run a
 * conditional HTTP GET on a worker thread through getJSONData, getJSONData1 or getAllEvents, store
 * a 200 body in a file under sdcard/.EO/Modules, parse that file into myevents or allEvents, and
 * then filter and show the result in onPostExecute, starting LoginTask after a 403 or 500. Click
 * handlers and tasks share the fields date, file1, code, code1, timeout, timeout1, cookie and
 * select, so a handler must set date (and file1) before it starts a task. Parsing the all-events
 * file also inserts each event, matched by title, into the device calendar with a reminder.
 */
package np.com.focusone.eonepal.calendar;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.connectivity.ConnectionDetector;
import np.com.focusone.eonepal.dashboard.DashBoardActivity;
import np.com.focusone.eonepal.dashboard.DashBoardEventItem;
import np.com.focusone.eonepal.events.EventActivity;
import np.com.focusone.eonepal.login.Login;
import np.com.focusone.eonepal.service.ScheduleClient;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarFragment extends Fragment {

	/**
	 * Bound to the looper of the thread that builds the fragment; refreshCalendar posts
	 * calendarUpdater through it, and both month tasks replace it with a new Handler made in
	 * onPostExecute, which runs on the main thread.
	 */
	public Handler handler = new Handler();
	/**
	 * month is the month drawn in the grid and the title, and only setNextMonth and
	 * setPreviousMonth move it; itemmonth starts as a copy of it, and calendarUpdater steps it
	 * forward one day per event.
	 */
	public GregorianCalendar month, itemmonth;// calendar instances.
	public CalendarAdapter adapter;// adapter instance
	/**
	 * Rebuilt by calendarUpdater from the start date of each event in myevents, one entry per
	 * event, and handed to the adapter as the days to mark.
	 */
	public ArrayList<String> items; // container to store calendar items which
									// needs showing the event marker
	View rootView;
	View progress;
	View previous, next;
	View title;
	View list_events;
	View calendar1;
	/**
	 * Outcome of the last month request: getJSONData and getJSONData1 set code to 200, 403 or 500,
	 * and the month tasks act on it in onPostExecute. code1 plays the same part for the all-events
	 * request; the mode buttons set them to 0 before a load, and a code1 still at 0 afterwards is
	 * reported as a time-out.
	 */
	int code, code1;
	View gridview;
	private static final String TAG = CalendarFragment.class.getSimpleName();
	DashBoardActivity dashboard;
	/**
	 * Set true when a month request times out while connecting or waiting for the response; only
	 * the calendar button sets it back to false. timeout1 does the same for getAllEvents and is
	 * reset by the all-events button.
	 */
	boolean timeout = false;
	boolean timeout1 = false;
	View text;
	View allevents_text;
	/**
	 * Base server address from resources; month requests append "calendar?date=" plus date, and
	 * the all-events request appends "calendar/all".
	 */
	String urladdress;
	private AllEventsLoadTask _allEventsLoadTask;
	private InitTask _initTask;
	private NextMonthTask _nextmonthTask;
	ProgressDialog mProgressDialog;
	HttpURLConnection conn;
	String cookie;
	HttpParams httpParameters;
	/**
	 * Last ETag header seen on a month response; etag1 is the one from the all-events response,
	 * which is saved in ModuleData under key AllEvents.
	 */
	String etag;
	String etag1;
	String mLastModified, mLastModified1;
	ContentResolver cr;
	private static final String COOKIE = "cookie";
	/**
	 * Sent as If-None-Match on both month requests; onCreate loads it from the ModuleData key
	 * Calendar, or uses the fixed string Test when that key is absent. mETag1 does the same for
	 * the all-events request with key AllEvents.
	 */
	String mETag = null;
	String module;
	SharedPreferences.Editor editor;
	/**
	 * ModuleData preferences; editor is opened once in onCreate and committed by the background
	 * request methods after a 200.
	 */
	SharedPreferences mySharedPreferences;
	int mode = Context.MODE_PRIVATE;
	/**
	 * Cache of the month loaded by InitTask. A relative path like this one is resolved against the
	 * process working directory, not against the app's own storage.
	 */
	File file = new File("sdcard/.EO/Modules/Calendar.txt");
	/**
	 * Cache of the all-events response, written by writealleventsfile and parsed by
	 * readalleventsfile.
	 */
	File allevents_file = new File("sdcard/.EO/Modules/AllEvents.txt");
	private static String classname = "CalendarFrament";
	SharedPreferences cookieSession;
	private static final String EMAIL_ID = "emailId";
	private static final String PASSWORD = "password";
	File imagepath = new File("sdcard/.EO/Images/members/");
	/**
	 * Events of the month last parsed by readmyeventsfile or readmyeventsfile1; each read swaps in
	 * a new list instead of changing this one, so the grid, the day filter and list taps all see
	 * whichever month was parsed last.
	 */
	ArrayList<DashBoardEventItem> myevents = new ArrayList<DashBoardEventItem>();
	/**
	 * Events parsed from AllEvents.txt; while all-events mode is showing, positions in the list
	 * view are positions in this list.
	 */
	ArrayList<DashBoardEventItem> allEvents = new ArrayList<DashBoardEventItem>();
	/**
	 * Both buttons and the title view come from DashBoardActivity's static fields in onCreateView;
	 * the handlers keep exactly one of the two buttons visible, and the list click handler uses
	 * allevents.isShown() to tell calendar mode from all-events mode.
	 */
	static ImageButton allevents;
	static ImageButton calendar;
	ConnectionDetector cd;
	RelativeLayout header;
	/**
	 * Set in onCreate and refreshed by the previous and next buttons; the two mode buttons and the
	 * first load in onCreateView use the stored value without checking again.
	 */
	Boolean isInternetPresent = false;
	/**
	 * Today as yyyy-MM-dd, used by InitTask to pick the events listed after a load. start_date is
	 * the first day of the current month in the same form; a navigation target equal to it is
	 * loaded through InitTask and Calendar.txt rather than NextMonthTask.
	 */
	String today_date;
	CalendarEventsListViewAdapter eventsAdapter;
	/**
	 * Events of one day, built by a grid tap and by both month tasks; the calendar-mode list
	 * adapter is built on this list, so list positions index into it once select is set.
	 */
	ArrayList<DashBoardEventItem> date_sort = new ArrayList<DashBoardEventItem>();
	boolean selected = false;
	/**
	 * Null until a grid day is tapped or a month load finishes with a cache file. After that it
	 * holds "selected", and list taps in calendar mode read date_sort instead of myevents.
	 */
	String select = null;
	/**
	 * day1, month1 (1-based) and year1 track the month that the previous and next buttons request,
	 * kept apart from the month calendar that drives the grid.
	 */
	int day1;
	int month1;
	int year1;
	/**
	 * First day of the month being requested, as yyyy-MM-01; the month tasks read it on the worker
	 * thread and NextMonthTask filters by it, so it must not change while a task runs.
	 */
	String date;
	String start_date;
	File test = new File("sdcard/");
	/**
	 * Per-month cache Calender_<date>.txt, set by the previous and next handlers before
	 * NextMonthTask starts and used by getJSONData1 and its read and write helpers.
	 */
	File file1;
	/**
	 * Used only by LoginTask to fetch a fresh session cookie from the stored email and password.
	 */
	Login login = new Login();
	String mETag1 = null;
	private ScheduleClient scheduleClient;

	static TextView main_title;

	/**
	 * Calendar onCreate Start
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up a new scheduleClient bound to our service
		scheduleClient = new ScheduleClient(getActivity());
		scheduleClient.doBindService();

		cr = getActivity().getContentResolver();
		String[] projection = new String[] { "_id", "calendar_displayName" };
		Uri calendars;
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
			calendars = Uri.parse("content://com.android.calendar/calendars");
		} else {
			calendars = Uri.parse("content://calendar/calendars");
		}

		Cursor managedCursor = cr.query(calendars, projection, null, null, null);
		// The cursor moves to the first row and then forward once per pass, so the arrays, sized
		// by getCount, get one id and one name per row; with no calendars both arrays have length
		// 0 and the loop is skipped.
		managedCursor.moveToFirst();
		String[] CalNamess = new String[managedCursor.getCount()];
		int[] CalIdss = new int[managedCursor.getCount()];
		for (int i = 0; i < CalNamess.length; i++) {
			CalIdss[i] = managedCursor.getInt(0);

			CalNamess[i] = managedCursor.getString(1);
			managedCursor.moveToNext();
		}
		managedCursor.close();

		cd = new ConnectionDetector(getActivity());
		isInternetPresent = cd.isConnectingToInternet();
		// One non-cancellable dialog is reused by every load; the tasks dismiss it in
		// onPostExecute, and onDestroy dismisses it as well.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminateDrawable(getActivity().getResources()
				.getDrawable(R.drawable.custom_progress_background));
		mProgressDialog
				.setMessage(getActivity().getResources().getString(R.string.please_wait));
		urladdress = getResources().getString(R.string.urladdress);
		Log.d("URL", urladdress);

		// Session cookie saved by login or by earlier responses under key cookie; it becomes the
		// Cookie header of every request from this screen.
		cookie = getActivity().getSharedPreferences("SessionID",
				Context.MODE_PRIVATE).getString(COOKIE, null);

		mySharedPreferences = getActivity().getSharedPreferences("ModuleData",
				mode);
		editor = mySharedPreferences.edit();

		// Stored month ETag; without one, the placeholder keeps the If-None-Match header non-null
		// on the first request.
		String test = mySharedPreferences.getString("Calendar", null);
		if (test == null) {
			Log.d("test", "Empty");
			mETag = "Test";
		} else {
			mETag = mySharedPreferences.getString("Calendar", null);
			Log.d("TAg", mETag);
		}

		String test1 = mySharedPreferences.getString("AllEvents", null);
		if (test1 == null) {
			Log.d("test", "Empty");
			mETag1 = "Test";
		} else {
			mETag1 = mySharedPreferences.getString("AllEvents", null);
			Log.d("TAg", mETag);
		}
		String curDateTime = DateFormat.getDateInstance().format(
				Calendar.getInstance().getTime());
		Log.d("Time", curDateTime);

		Calendar c = Calendar.getInstance();
		c.get(Calendar.HOUR_OF_DAY);
		c.get(Calendar.MINUTE);
		c.get(Calendar.SECOND);
		// Calendar.MONTH is zero-based, hence the +1 below, so month1 runs from 1 to 12 and
		// matches the yyyy-MM form the dates use.
		day1 = c.get(Calendar.DAY_OF_MONTH);
		month1 = c.get(Calendar.MONTH);
		year1 = c.get(Calendar.YEAR);
		c.get(Calendar.AM_PM);
		month1 = month1 + 1;
		// A one-digit month gets a leading 0, and String.format pads the day. For example, month1
		// 3 and day1 5 give today_date year-03-05 and start_date year-03-01, while month1 11 needs
		// no padding.
		if (String.valueOf(month1).length() == 1) {
			today_date = String.valueOf(year1) + "-" + "0"
					+ String.valueOf(month1) + "-" + String.format("%02d", day1);
			start_date = String.valueOf(year1) + "-" + "0"
					+ String.valueOf(month1) + "-" + "01";
		} else {
			today_date = String.valueOf(year1) + "-" + String.valueOf(month1)
					+ "-" + String.format("%02d", day1);
			start_date = String.valueOf(year1) + "-" + String.valueOf(month1)
					+ "-" + "01";
		}

		Log.d(CalendarFragment.class.getCanonicalName(), today_date);
		Log.d(CalendarFragment.class.getCanonicalName(), start_date);

		System.out.println(day1);
		System.out.println(month1);
		System.out.println(year1);
	}

	/**
	 * Calendar onCreate Ends
	 * 
	 */

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching; the fragment manager adds the returned view to the
		// container.
		rootView = inflater.inflate(R.layout.fragment_calendar, container,
				false);

		// The activity's shared buttons and title are taken here, and their click listeners are
		// replaced each time this view is created.
		calendar = DashBoardActivity.calendar;
		allevents = DashBoardActivity.allevents;
		main_title = DashBoardActivity.title;
		header = (RelativeLayout) rootView.findViewById(R.id.header);
		// Switches to all-events mode: hides the grid, its header and both empty-state texts,
		// empties the current list and starts AllEventsLoadTask, whose onPostExecute fills the
		// list from allEvents. code1 and timeout1 are reset first so the toast logic judges only
		// this run.
		allevents.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.d(TAG, "All events click");
				if (isInternetPresent) {
					calendar.setVisibility(View.VISIBLE);
					allevents.setVisibility(View.GONE);
					code1 = 0;
					timeout1 = false;
					mProgressDialog.show();

					// gridview, text and allevents_text are assigned further down this method,
					// which has finished before any click can arrive.
					gridview.setVisibility(View.GONE);
					header.setVisibility(View.GONE);
					text.setVisibility(View.GONE);
					allevents_text.setVisibility(View.GONE);
					if (eventsAdapter != null) {
						eventsAdapter.clear();
					}
					main_title.setText("All Events");
					_allEventsLoadTask = new AllEventsLoadTask();
					_allEventsLoadTask.execute(getActivity());

				} else {
					Toast.makeText(getActivity(), R.string.no_internet,
							Toast.LENGTH_SHORT).show();
				}

			}

		});

		// Switches back to calendar mode and reloads through InitTask, which requests whatever
		// month date holds now and stores it in Calendar.txt.
		calendar.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Log.d(TAG, "Calendar click");
				if (isInternetPresent) {
					calendar.setVisibility(View.GONE);
					allevents.setVisibility(View.VISIBLE);
					code = 0;
					timeout = false;
					gridview.setVisibility(View.VISIBLE);
					header.setVisibility(View.VISIBLE);
					text.setVisibility(View.GONE);
					allevents_text.setVisibility(View.GONE);
					if (eventsAdapter != null) {
						eventsAdapter.clear();
					}
					mProgressDialog.show();

					main_title.setText("Calendar");
					_initTask = new InitTask();
					_initTask.execute(getActivity());

				} else {
					Toast.makeText(getActivity(), R.string.no_internet,
							Toast.LENGTH_SHORT).show();
				}

			}

		});

		list_events = rootView.findViewById(R.id.list_events);
		progress = rootView.findViewById(R.id.progress);
		text = rootView.findViewById(R.id.text);
		allevents_text = rootView.findViewById(R.id.allevents_text);
		previous = rootView.findViewById(R.id.previous);
		next = rootView.findViewById(R.id.next);
		// On the first load, date is built from month1 and year1, which onCreate set to today, so
		// it equals start_date and InitTask is used. Both arrows stay disabled until InitTask's
		// onPostExecute, so date cannot move while the request runs.
		if (isInternetPresent) {

			Log.d("Internet", "Available");
			if (String.valueOf(month1).length() == 1) {
				date = String.valueOf(year1) + "-" + "0"
						+ String.valueOf(month1) + "-01";
			} else {
				date = String.valueOf(year1) + "-" + String.valueOf(month1)
						+ "-01";
			}
			System.out.println(date);
			mProgressDialog.show();
			previous.setEnabled(false);
			next.setEnabled(false);

			_initTask = new InitTask();
			_initTask.execute(getActivity());

		} else {
			// Offline start: no request is made and date stays null.
			Toast.makeText(getActivity(), R.string.no_internet,
					Toast.LENGTH_SHORT).show();
			Log.d("Internet", "Not Available");
		}

		// Access the Month View element
		Locale.setDefault(Locale.US);
		// Locale.setDefault above changes the default for the whole process, which the month title
		// and later default-locale formatting then use. The grid starts at the current month, and
		// itemmonth is an independent copy for calendarUpdater to advance.
		month = (GregorianCalendar) GregorianCalendar.getInstance();
		itemmonth = (GregorianCalendar) month.clone();
		items = new ArrayList<String>();
		adapter = new CalendarAdapter(getActivity(), month);
		gridview = rootView.findViewById(R.id.gridview);
		((GridView) gridview).setAdapter(adapter);
		title = rootView.findViewById(R.id.title);

		// Access the Month Title element
		((TextView) title).setText(android.text.format.DateFormat.format(
				"MMMM yyyy", month));

		// Moves two counters: month1 and year1 only when online, and the grid's month on every
		// click through setPreviousMonth. For example, month1 1 becomes 0, which wraps to 12 with
		// year1 one less, so date becomes the previous year's -12-01.
		previous.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				cd = new ConnectionDetector(getActivity());
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {

					Log.d("Internet", "Available");
					date = null;
					month1 = month1 - 1;
					if (month1 == 0) { month1 = 12; year1 = year1 - 1; }
					if (String.valueOf(month1).length() == 1) {
						date = String.valueOf(year1) + "-" + "0"
								+ String.valueOf(month1) + "-01";
					} else {
						date = String.valueOf(year1) + "-"
								+ String.valueOf(month1) + "-01";
					}
					System.out.println(date);

					mProgressDialog.show();
					// Landing back on the current month reloads Calendar.txt through InitTask; any
					// other month goes through NextMonthTask and its own cache file.
					if (date.equals(start_date)) {
						Log.d("CalendarFragment", "Equal");
						mProgressDialog.show();
						previous.setEnabled(false);
						next.setEnabled(false);
						_initTask = new InitTask();
						_initTask.execute(getActivity());
					} else {
						Log.d("CalendarFragment", "Not Equal");
						// Must be set before NextMonthTask starts, because getJSONData1 reads it
						// on the worker thread; for date year-02-01 the file is
						// Calender_year-02-01.txt.
						file1 = new File("sdcard/.EO/Modules/Calender_" + date
								+ ".txt");
						// Both arrows stay disabled until the task's onPostExecute, so a second
						// click cannot change date or file1 in the middle of a request.
						previous.setEnabled(false);
						next.setEnabled(false);
						_nextmonthTask = new NextMonthTask();
						_nextmonthTask.execute(getActivity());
					}

				} else {
					Toast.makeText(getActivity(), R.string.no_internet,
							Toast.LENGTH_SHORT).show();
					Log.d("Internet", "Not Available");
				}
				// The grid moves and redraws at once, before the request returns; its markers come
				// from the old myevents until the task posts calendarUpdater again.
				setPreviousMonth();
				refreshCalendar();
			}
		});

		// Mirror of the previous handler: month1 13 wraps to 1 with year1 one more, the current
		// month goes to InitTask, and any other month goes to NextMonthTask.
		next.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				cd = new ConnectionDetector(getActivity());
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {

					Log.d("Internet", "Available");
					date = null;
					month1 = month1 + 1;
					if (month1 == 13) { month1 = 1; year1 = year1 + 1; }
					if (String.valueOf(month1).length() == 1) {
						date = String.valueOf(year1) + "-" + "0"
								+ String.valueOf(month1) + "-01";
					} else {
						date = String.valueOf(year1) + "-"
								+ String.valueOf(month1) + "-01";
					}
					System.out.println(date);

					System.out.println(date);

					mProgressDialog.show();

					if (date.equals(start_date)) {
						Log.d("CalendarFragment", "Equal");
						mProgressDialog.show();
						previous.setEnabled(false);
						next.setEnabled(false);
						_initTask = new InitTask();
						_initTask.execute(getActivity());
					} else {
						Log.d("CalendarFragment", "Not Equal");
						file1 = new File("sdcard/.EO/Modules/Calender_" + date
								+ ".txt");
						previous.setEnabled(false);
						next.setEnabled(false);
						_nextmonthTask = new NextMonthTask();

						_nextmonthTask.execute(getActivity());
					}

				} else {
					Toast.makeText(getActivity(), R.string.no_internet,
							Toast.LENGTH_SHORT).show();
					Log.d("Internet", "Not Available");
				}

				setNextMonth();
				refreshCalendar();
			}
		});

		((GridView) gridview)
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// dayString is read by position and holds yyyy-MM-dd strings; the day part
					// loses its leading zeros before parsing, so "07" becomes 7, and an entry
					// without two dashes would throw here.
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {

						((CalendarAdapter) parent.getAdapter()).setSelected(v);
						String selectedGridDate = CalendarAdapter.dayString
								.get(position);
						String[] separatedTime_day = selectedGridDate
								.split("-");
						String gridvalueString_day = separatedTime_day[2]
								.replaceFirst("^0*", "");
						int gridvalue_day = Integer.parseInt(gridvalueString_day);
						((CalendarAdapter) parent.getAdapter()).setSelected(v);
						// Marks that date_sort now backs the list, which the list click handler
						// checks.
						select = "selected";
						showToast(selectedGridDate);
						// Only events whose start or end date equals the tapped day are listed; a
						// day strictly inside a longer event does not match.
						if (myevents != null) {
							date_sort.clear();
							for (int i = 0; i < myevents.size(); i++) {
								if (myevents.get(i).getStartDate()
										.equals(selectedGridDate)
										|| myevents.get(i).getEndDate()
												.equals(selectedGridDate)) {
									date_sort.add(myevents.get(i));
									Log.d("Found", "Found");
								}
							}
							// A new adapter is made on each tap, built directly on date_sort,
							// which was cleared and refilled just above.
							eventsAdapter = new CalendarEventsListViewAdapter(
									getActivity(),
									R.layout.listview_calendar, date_sort);
							((ListView) list_events).setAdapter(eventsAdapter);

							if (eventsAdapter.isEmpty()) {
								text.setVisibility(View.VISIBLE);
								((TextView) text)
										.setText("No events available");
							} else {
								text.setVisibility(View.GONE);
							}

						} else {
							text.setVisibility(View.VISIBLE);
							((TextView) text).setText("No events available");
						}

					}

				});

		// Defining list_events on click action
		((ListView) list_events).setOnItemClickListener(new AdapterView.OnItemClickListener() {

							// Picks the list that the tapped position indexes: in calendar mode
							// (the allevents button is shown) myevents before any day is chosen
							// and date_sort after, otherwise allEvents. Events whose
							// isLearningEvent text contains "true" open InvitationActivity with
							// invitation "false" plus speaker, details and invitees; the rest open
							// EventActivity with fewer extras.
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								if (allevents.isShown()) {
									// select is null only before the first tapped day or finished
									// month load, so the list then still belongs to myevents.
									if (select == null) {
										if (myevents.get(position)
												.getIsLearningEvent()
												.contains("true")) {
											Log.d(classname,
													"Learning Event");
											Intent intent = new Intent(
													getActivity(),
													InvitationActivity.class);
											intent.putExtra("id", myevents.get(
													position).getId());
											intent.putExtra("invitation",
													"false");
											intent.putExtra("title", myevents
													.get(position).getTitle());
											intent.putExtra("description",
													myevents.get(position)
															.getDescription());
											intent.putExtra("startDate",
													myevents.get(position)
															.getStartDate());
											intent.putExtra("endDate",
													myevents.get(position)
															.getEndDate());
											intent.putExtra("isWholeDay",
													myevents.get(position)
															.getIsWholeDay());
											intent.putExtra("startTime",
													myevents.get(position)
															.getStartTime());
											intent.putExtra("endTime", myevents
													.get(position)
													.getEndTime());
											intent.putExtra("isLearningEvent",
													myevents.get(position)
															.getIsLearningEvent());
											intent.putExtra("speakerName",
													myevents.get(position)
															.getSpeakerName());
											intent.putExtra("details", myevents
													.get(position).getDetails());
											intent.putExtra("location", myevents
													.get(position).getLocation());
											intent.putExtra("invitees", myevents
													.get(position)
													.getInvitees());
											startActivity(intent);
										} else if (myevents.get(position)
												.getIsLearningEvent()
												.contains("false")) {
											// In this branch a value containing neither "true" nor
											// "false" opens nothing.
											Log.d(classname, "Normal Event");
											Intent intent = new Intent(
													getActivity(),
													EventActivity.class);
											intent.putExtra("id", myevents.get(
													position).getId());
											intent.putExtra("title", myevents
													.get(position).getTitle());
											intent.putExtra("description",
													myevents.get(position)
															.getDescription());
											intent.putExtra("startDate",
													myevents.get(position)
															.getStartDate());
											intent.putExtra("endDate",
													myevents.get(position)
															.getEndDate());
											intent.putExtra("isWholeDay",
													myevents.get(position)
															.getIsWholeDay());
											intent.putExtra("startTime",
													myevents.get(position)
															.getStartTime());
											intent.putExtra("endTime", myevents
													.get(position)
													.getEndTime());
											intent.putExtra("isLearningEvent",
													myevents.get(position)
															.getIsLearningEvent());
											intent.putExtra("location", myevents
													.get(position).getLocation());
											startActivity(intent);
										}
									} else {
										if (date_sort.get(position)
												.getIsLearningEvent()
												.contains("true")) {
											Log.d(classname,
													"Learning Event");
											Intent intent = new Intent(
													getActivity(),
													InvitationActivity.class);
											intent.putExtra("id", date_sort.get(
													position).getId());
											intent.putExtra("invitation",
													"false");
											intent.putExtra("title", date_sort
													.get(position).getTitle());
											intent.putExtra("description",
													date_sort.get(position)
															.getDescription());
											intent.putExtra("startDate",
													date_sort.get(position)
															.getStartDate());
											intent.putExtra("endDate",
													date_sort.get(position)
															.getEndDate());
											intent.putExtra("isWholeDay",
													date_sort.get(position)
															.getIsWholeDay());
											intent.putExtra("startTime",
													date_sort.get(position)
															.getStartTime());
											intent.putExtra("endTime", date_sort
													.get(position).getEndTime());
											intent.putExtra("isLearningEvent",
													date_sort.get(position)
															.getIsLearningEvent());
											intent.putExtra("speakerName",
													date_sort.get(position)
															.getSpeakerName());
											intent.putExtra("details",
													date_sort.get(position)
															.getDetails());
											intent.putExtra("location", date_sort
													.get(position).getLocation());
											intent.putExtra("invitees",
													date_sort.get(position)
															.getInvitees());
											startActivity(intent);
										} else {
											// Here any value without "true" opens EventActivity.
											Log.d(classname, "Normal Event");
											Intent intent = new Intent(
													getActivity(),
													EventActivity.class);
											intent.putExtra("id", date_sort.get(
													position).getId());
											intent.putExtra("title", date_sort
													.get(position).getTitle());
											intent.putExtra("description",
													date_sort.get(position)
															.getDescription());
											intent.putExtra("startDate",
													date_sort.get(position)
															.getStartDate());
											intent.putExtra("endDate",
													date_sort.get(position)
															.getEndDate());
											intent.putExtra("isWholeDay",
													date_sort.get(position)
															.getIsWholeDay());
											intent.putExtra("startTime",
													date_sort.get(position)
															.getStartTime());
											intent.putExtra("endTime", date_sort
													.get(position).getEndTime());
											intent.putExtra("isLearningEvent",
													date_sort.get(position)
															.getIsLearningEvent());
											intent.putExtra("location", date_sort
													.get(position).getLocation());
											startActivity(intent);
										}

									}

								} else {
									// All-events mode tests for "false" instead, so a value
									// containing neither word opens InvitationActivity.
									if (allEvents.get(position)
											.getIsLearningEvent()
											.contains("false")) {
										Intent intent = new Intent(
												getActivity(),
												EventActivity.class);
										intent.putExtra("id", allEvents.get(
												position).getId());
										intent.putExtra("title", allEvents
												.get(position).getTitle());
										intent.putExtra("description",
												allEvents.get(position)
														.getDescription());
										intent.putExtra("startDate",
												allEvents.get(position)
														.getStartDate());
										intent.putExtra("endDate", allEvents
												.get(position).getEndDate());
										intent.putExtra("isWholeDay",
												allEvents.get(position)
														.getIsWholeDay());
										intent.putExtra("startTime", allEvents
												.get(position).getStartTime());
										intent.putExtra("endTime", allEvents
												.get(position).getEndTime());
										intent.putExtra("isLearningEvent",
												allEvents.get(position)
														.getIsLearningEvent());
										intent.putExtra("location", allEvents
												.get(position).getLocation());
										startActivity(intent);

									} else {
										Intent intent = new Intent(
												getActivity(),
												InvitationActivity.class);
										intent.putExtra("id", allEvents.get(
												position).getId());
										intent.putExtra("invitation", "false");
										intent.putExtra("title", allEvents
												.get(position).getTitle());
										intent.putExtra("description",
												allEvents.get(position)
														.getDescription());
										intent.putExtra("startDate",
												allEvents.get(position)
														.getStartDate());
										intent.putExtra("endDate", allEvents
												.get(position).getEndDate());
										intent.putExtra("isWholeDay",
												allEvents.get(position)
														.getIsWholeDay());
										intent.putExtra("startTime", allEvents
												.get(position).getStartTime());
										intent.putExtra("endTime", allEvents
												.get(position).getEndTime());
										intent.putExtra("isLearningEvent",
												allEvents.get(position)
														.getIsLearningEvent());
										intent.putExtra("speakerName",
												allEvents.get(position)
														.getSpeakerName());
										intent.putExtra("details", allEvents
												.get(position).getDetails());
										intent.putExtra("location", allEvents
												.get(position).getLocation());
										intent.putExtra("invitees", allEvents
												.get(position).getInvitees());
										startActivity(intent);
									}

								}

							}

						});

		return rootView;

	}

	@Override
	public void onDestroy() {
		// a load still running reports to this screen no more
		if (_initTask != null)
			_initTask.cancel(true);
		if (_nextmonthTask != null)
			_nextmonthTask.cancel(true);
		if (_allEventsLoadTask != null)
			_allEventsLoadTask.cancel(true);
		// cancel(true) makes a task run onCancelled instead of onPostExecute, so the dismiss in
		// onPostExecute does not happen for it and is done here instead.
		mProgressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Click next month button
	 */
	protected void setNextMonth() {
		// At the calendar's last month it jumps to the first month of the next year, on day 1;
		// otherwise only the month field goes up and the day of month is kept.
		if (month.get(GregorianCalendar.MONTH) == month
				.getActualMaximum(GregorianCalendar.MONTH)) {
			month.set(month.get(GregorianCalendar.YEAR) + 1,
					month.getActualMinimum(GregorianCalendar.MONTH), 1);
		} else {
			month.set(GregorianCalendar.MONTH,
					month.get(GregorianCalendar.MONTH) + 1);
		}

	}

	/**
	 * Click prev month button
	 */
	protected void setPreviousMonth() {
		// At the first month it jumps to the last month of the previous year, on day 1; otherwise
		// only the month field goes down.
		if (month.get(GregorianCalendar.MONTH) == month
				.getActualMinimum(GregorianCalendar.MONTH)) {
			month.set(month.get(GregorianCalendar.YEAR) - 1,
					month.getActualMaximum(GregorianCalendar.MONTH), 1);
		} else {
			month.set(GregorianCalendar.MONTH,
					month.get(GregorianCalendar.MONTH) - 1);
		}

	}

	protected void showToast(String string) {
	}

	/**
	 * Rebuilds the day cells from the adapter's month, redraws, and queues calendarUpdater on
	 * handler so the markers are rebuilt after this call returns; the title then shows the full
	 * month name and four-digit year.
	 */
	public void refreshCalendar() {
		title = rootView.findViewById(R.id.title);
		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		handler.post(calendarUpdater); // generate some calendar items
		((TextView) title).setText(android.text.format.DateFormat.format(
				"MMMM yyyy", month));
	}

	/**
	 * Runs on the handler's thread after a month task has swapped in a new myevents, so it reads a
	 * complete list. items gets one start date per event, duplicates included, and itemmonth moves
	 * forward one day per event.
	 */
	public Runnable calendarUpdater = new Runnable() {

		@Override
		public void run() {
			// Cleared first so markers from the previous month do not remain.
			items.clear();

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			for (int i = 0; i < myevents.size(); i++) {
				df.format((itemmonth.getTime()));
				itemmonth.add(GregorianCalendar.DATE, 1);
				items.add(myevents.get(i).getStartDate());
			}
			adapter.setItems(items);

			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Loads the month held in date into Calendar.txt and myevents on a worker thread, then shows
	 * it. doInBackground ignores getJSONData's return value; the outcome reaches onPostExecute
	 * through code, timeout and the cache file.
	 */
	protected class InitTask extends AsyncTask<Context, Integer, String> {
		@Override
		protected void onPreExecute() {
			Log.i("makemachine", "onPreExecute()");
			super.onPreExecute();

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(Context... params) {

			// For example, the request goes to the base address plus calendar?date=year-03-01.
			Log.d(TAG, "Urladdress: " + urladdress + "calendar?date=" + date);
			getJSONData(urladdress + "calendar?date=" + date);
			Log.d("complete", "complete");
			return "COMPLETE!";
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int progress = values[0].intValue();
			progress += 1;
			Log.i("makemachine", "onProgressUpdate(): " + values[0]);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i("makemachine", "onCancelled()");
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			// A time-out only shows a toast, 500 shows one and starts LoginTask, and 403 starts
			// LoginTask without a message; the cached file is shown in each case.
			super.onPostExecute(result);

			mProgressDialog.dismiss();
			if (timeout) {
				Toast.makeText(getActivity(), R.string.time_out,
						Toast.LENGTH_SHORT).show();
			}
			if (code == 500) {
				new LoginTask().execute(getActivity());
				Toast.makeText(getActivity(), R.string.server_error,
						Toast.LENGTH_SHORT).show();
			} else if (code == 403) {
				new LoginTask().execute(getActivity());
			}
			// After a load the list shows today_date's events, whatever month date named.
			if (file.exists()) {

				// Made here on the main thread, where onPostExecute runs, so calendarUpdater
				// touches the adapter from that thread.
				handler = new Handler();
				handler.post(calendarUpdater); // generate some calendar items

				select = "selected";
				date_sort.clear();
				if (myevents.size() > 0) {
					for (int i = 0; i < myevents.size(); i++) {
						if (myevents.get(i).getStartDate().equals(today_date)
								|| myevents.get(i).getEndDate()
										.equals(today_date)) {
							date_sort.add(myevents.get(i));
							Log.d("Found", "Found");
						}
					}

				}

				eventsAdapter = new CalendarEventsListViewAdapter(getActivity(),
						R.layout.listview_calendar, date_sort);
				((ListView) list_events).setAdapter(eventsAdapter);
				if (eventsAdapter.isEmpty()) {
					text.setVisibility(View.VISIBLE);
					((TextView) text).setText("No events available");

				} else {
					text.setVisibility(View.GONE);
				}
			} else {
				// With no cache file yet, which is the case before any 200 has been stored, only
				// the empty message appears.
				text.setVisibility(View.VISIBLE);
				((TextView) text).setText("No events available");
			}
			// Re-enables the arrows that were disabled before the task started.
			previous.setEnabled(true);
			next.setEnabled(true);
			mProgressDialog.dismiss();
			Log.i("makemachine", "onPostExecute(): " + result);
		}

	}

	/**
	 * Connects and downloads the events of the current month.
	 * 
	 * @param url
	 * @return
	 */
	public String getJSONData(String url) {
		// The actual data to return
		String methodd = " get json data ";
		String tag = "Bnaee";
		Log.i(tag, methodd);

		String ret = null;
		// Each outcome that can use the cache ends by parsing Calendar.txt into myevents: 304, an
		// empty 200, 403, 500 and the outer I/O exceptions. A non-empty 200 overwrites the file
		// first. Time-outs during execute return at once without reading the cache, so myevents
		// keeps its earlier list.
		try {
			// Create a URI we want to download
			URI uri = new URI(url);

			// Setup the get request
			HttpResponse response;
			try {
				// Timeout Parameter
				httpParameters = new BasicHttpParams();
				// 30 * 1000 ms gives 30 seconds each for connecting and for waiting on socket
				// reads.
				int timeoutSocket = 30 * 1000;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutSocket);

				int timeoutConnection = 30 * 1000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);

				// A new client is made per call, so no connection or cookie store is shared
				// between requests; the session travels only in the Cookie header set here.
				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpGet method = new HttpGet(uri);
				method.setHeader("Cookie", cookie);

				Log.v("http", "before etag " + mETag + ":" + mLastModified);

				// With a matching ETag the server can answer 304 with no body, and the stored file
				// is reused.
				method.setHeader("If-None-Match", mETag);

				response = httpClient.execute(method);

			} catch (java.net.SocketTimeoutException e) {
				// Only time-outs thrown by execute are caught here; they return early, leave code
				// as the previous run left it, and skip the cache.
				Log.i(tag, methodd + " socket time out");
				Log.d("Connection", " socket time out");
				timeout = true;
				return "in socket catch ";

			} catch (org.apache.http.conn.ConnectTimeoutException e) {
				Log.i(tag, methodd + " connection time out");
				Log.d("Connection", " Time time out");
				timeout = true;
				return " in connection catch ";
			}
			Log.i(tag, methodd + " after catch ");

			Log.v("http", "after etag " + mETag + "  :   "
					+ response.getStatusLine().getStatusCode());

			System.out.println(response.getStatusLine().getStatusCode());
			Header[] headers = response.getAllHeaders();
			// A Set-Cookie value is cut at the first ";", so "SID=abc; Path=/" keeps "SID=abc";
			// with several such headers the last one wins. The name and value split below is only
			// printed.
			for (int i = 0; i < headers.length; i++) {
				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
					cookie = headers[i].getValue();
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					String cookieName = cookie.substring(0, Math.max(0, cookie.indexOf("=")));
					System.out.println(cookieName);
					String cookieValue = cookie.substring(cookie.indexOf("=") + 1,
							cookie.length());
					System.out.println(cookieName);

				}
				// Header names compare case-insensitively, so ETag and etag both match.
				if (headers[i].getName().equalsIgnoreCase("Etag")) {
					Log.i("i", headers[i].getName() + "---"
							+ headers[i].getValue());
					etag = headers[i].getValue();
				}
			}
			Log.i(tag, methodd + " response code "
					+ response.getStatusLine().getStatusCode());
			Log.i(tag, methodd + " http connection not modified response code "
					+ HttpStatus.SC_NOT_MODIFIED);

			// On a 304 there is no body, so the existing Calendar.txt is parsed again, and code
			// counts this as success.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
				Log.i(tag, methodd + " modified if case ");
				code = 200;
				Log.v("http", "not modifed");
				// Session Cookie
				SharedPreferences cookieSession = getActivity()
						.getSharedPreferences("SessionID",
								Context.MODE_PRIVATE);
				// The cookie, possibly replaced by a Set-Cookie header above, is saved so later
				// readers of the SessionID preferences get it.
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();
				if (file.exists()) {
					// Read data from file and update
					readmyeventsfile();
				}

			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				code = 200;
				ret = EntityUtils.toString(response.getEntity());
				Log.v("Util response", ret);

				// Session Cookie
				SharedPreferences cookieSession = getActivity()
						.getSharedPreferences("SessionID",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();
				Log.v("http", "modifed");
				// The ETag is stored in ModuleData under key MyProfile. An empty body then leaves
				// the old file in place and parses it again; otherwise the body replaces the file
				// and is parsed back, so myevents comes from the file in both cases.
				editor.putString("MyProfile", etag);
				editor.commit();
				// Update the file
				if (ret.isEmpty()) {
					readmyeventsfile();
				} else {
					writemyeventsfile(ret);
					readmyeventsfile();

				}

			}

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.v("http", "OK");
				code = 200;
			}
			// 403 and 500 still show cached data; the code set here makes onPostExecute start
			// LoginTask.
			if (response.getStatusLine().getStatusCode() == 403) {
				Log.v("http", "Invalid Session");
				code = 403;
				// Read from the file
				if (file.exists()) {
					// Read data from file and update
					readmyeventsfile();
				}
			}
			if (response.getStatusLine().getStatusCode() == 500) {
				Log.v("http", "Internal server Error");
				code = 500;
				if (file.exists()) {
					readmyeventsfile();
				}

			}

		} catch (SocketTimeoutException e) {

			// File Operation
			if (file.exists()) {
				// Time-outs raised outside execute, such as while reading the body, land here.
				// They fall back to the cache but do not set timeout, so no time-out toast
				// appears.
				readmyeventsfile();
			}

			e.printStackTrace();
			Log.d("Socket", "ERRor");

			ret += " old conn socket ";
		} catch (ConnectTimeoutException e) {
			// File Operation
			if (file.exists()) {
				readmyeventsfile();
			}

			e.printStackTrace();
			Log.d("Time", "ERRor");

			ret += " old conn excep ";
		} catch (MalformedURLException e) {
			Log.d("MAlform", "ERRor");
			// File Operation
			if (file.exists()) {
				readmyeventsfile();
			}

			e.printStackTrace();
		} catch (IOException e) {
			Log.d("Input", "ERRor");
			// File Operation
			if (file.exists()) {
				readmyeventsfile();
			}
			e.printStackTrace();

		} catch (Exception e) {
			// Any other failure is only printed; myevents keeps its previous list and code its
			// previous value.
			e.printStackTrace();
		}

		return ret;

	}

	/**
	 * Overwrites Calendar.txt with the body plus a line separator. FileWriter does not create
	 * missing directories, so without sdcard/.EO/Modules the IOException is printed and nothing is
	 * cached.
	 */
	public void writemyeventsfile(String data) {
		try {
			// Write the string to the file
			PrintWriter out = new PrintWriter(new FileWriter(file));

			// Write text to the file
			out.println(data);

			// Close the stream
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole file, joining lines with "\n", and parses it as a JSON array of event
	 * objects.
	 */
	public void readmyeventsfile() {
		// Read text from file
		try {
			FileInputStream fIn = new FileInputStream(file);

			BufferedReader myReader = new BufferedReader(new InputStreamReader(
					fIn));
			String aDataRow = "";
			String aBuffer = "";
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow + "\n";
			}
			Log.d("Read String", aBuffer);
			myReader.close();
			Log.d("Read", "Success");
			// parsed on the task's thread: the list is handed to the screen whole, so that the
			// calendar updater on the main thread never reads one that is being filled
			ArrayList<DashBoardEventItem> events = new ArrayList<DashBoardEventItem>();
			// Each key is read with getString, which throws when the key is missing; the inner
			// catch then keeps the events parsed so far, and that partial list still replaces
			// myevents below.
			try {
				JSONArray jsonArray = new JSONArray(aBuffer);
				Log.i("NewLetter", "Number of entries " + jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objJson = jsonArray.getJSONObject(i);
					Log.d("Id", objJson.getString("id"));
					Log.d("Title", objJson.getString("title"));
					Log.d("description", objJson.getString("description"));
					Log.d("startDate", objJson.getString("startDate"));
					Log.d("endDate", objJson.getString("endDate"));
					Log.d("isWholeDay", objJson.getString("isWholeDay"));
					Log.d("startTime", objJson.getString("startTime"));
					Log.d("endTime", objJson.getString("endTime"));

					Log.d("SpeakerName", objJson.getString("speakerName"));
					Log.d("Details", objJson.getString("details"));

					DashBoardEventItem model = new DashBoardEventItem(
							objJson.getString("id"), objJson.getString("title"),
							objJson.getString("description"),
							objJson.getString("startDate"),
							objJson.getString("endDate"),
							objJson.getString("isWholeDay"),
							objJson.getString("startTime"),
							objJson.getString("endTime"),
							objJson.getString("isLearningEvent"),
							objJson.getString("speakerName"),
							objJson.getString("details"),
							objJson.getString("location"),
							objJson.getString("invitees"));
					events.add(model);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			myevents = events;

		} catch (Exception e) {
			// A missing or unreadable file ends here before myevents is touched.
			Log.d("Read Error", e.getMessage());
		}
	}

	/**
	 * Sets the connection timeouts
	 * 
	 * @param socket_timeout
	 * @param connection_timeout
	 */
	public void setTimeout(int socket_timeout, int connection_timeout) {
		// Timeout Parameter
		HttpConnectionParams.setSoTimeout(httpParameters, socket_timeout);
		// Changes the params object left by the latest getJSONData or getJSONData1 call; each of
		// those builds a new object with 30-second values before it connects.
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				connection_timeout);

	}

	/**
	 * Same request and status handling as getJSONData, but cached in file1 and parsed by
	 * readmyeventsfile1. It sends the same mETag and sets the same code and timeout fields, so
	 * NextMonthTask reports through them exactly as InitTask does.
	 */
	public String getJSONData1(String url) {
		// The actual data to return
		String methodd = " get json data ";
		String tag = "Bnaee";
		Log.i(tag, methodd);

		String ret = null;
		try {
			// Create a URI we want to download
			URI uri = new URI(url);

			// Setup the get request
			HttpResponse response;
			try {
				// Timeout Parameter
				httpParameters = new BasicHttpParams();
				int timeoutSocket = 30 * 1000;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutSocket);

				int timeoutConnection = 30 * 1000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpGet method = new HttpGet(uri);
				method.setHeader("Cookie", cookie);

				Log.v("http", "before etag " + mETag + ":" + mLastModified);

				// The current month's ETag is sent for another month's URL; on a 304 that month's
				// own file is parsed again if it exists.
				method.setHeader("If-None-Match", mETag);

				response = httpClient.execute(method);

			} catch (java.net.SocketTimeoutException e) {
				Log.i(tag, methodd + " socket time out");
				Log.d("Connection", " socket time out");
				timeout = true;
				return "in socket catch ";

			} catch (org.apache.http.conn.ConnectTimeoutException e) {
				Log.i(tag, methodd + " connection time out");
				Log.d("Connection", " Time time out");
				timeout = true;
				return " in connection catch ";
			}
			Log.i(tag, methodd + " after catch ");

			Log.v("http", "after etag " + mETag + "  :   "
					+ response.getStatusLine().getStatusCode());

			System.out.println(response.getStatusLine().getStatusCode());
			Header[] headers = response.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {
				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
					cookie = headers[i].getValue();
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					String cookieName = cookie.substring(0, Math.max(0, cookie.indexOf("=")));
					System.out.println(cookieName);
					String cookieValue = cookie.substring(cookie.indexOf("=") + 1,
							cookie.length());
					System.out.println(cookieName);

				}
				if (headers[i].getName().equalsIgnoreCase("Etag")) {
					Log.i("i", headers[i].getName() + "---"
							+ headers[i].getValue());
					etag = headers[i].getValue();
				}
			}
			Log.i(tag, methodd + " response code "
					+ response.getStatusLine().getStatusCode());
			Log.i(tag, methodd + " http connection not modified response code "
					+ HttpStatus.SC_NOT_MODIFIED);

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
				Log.i(tag, methodd + " modified if case ");
				code = 200;
				Log.v("http", "not modifed");
				// Session Cookie
				SharedPreferences cookieSession = getActivity()
						.getSharedPreferences("SessionID",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();
				// Without a cache file for this month, a 304 leaves myevents holding the month
				// loaded before.
				if (file1.exists()) {
					// Read data from file and update
					readmyeventsfile1();
				}

			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				code = 200;
				ret = EntityUtils.toString(response.getEntity());
				Log.v("Util response", ret);

				// Session Cookie
				SharedPreferences cookieSession = getActivity()
						.getSharedPreferences("SessionID",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();
				Log.v("http", "modifed");
				// This ETag goes under the same MyProfile key that getJSONData uses.
				editor.putString("MyProfile", etag);
				editor.commit();
				// Update the file
				if (ret.isEmpty()) {
					readmyeventsfile1();
				} else {
					writemyeventsfile1(ret);
					readmyeventsfile1();
				}

			}

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.v("http", "OK");
				code = 200;
			}
			if (response.getStatusLine().getStatusCode() == 403) {
				Log.v("http", "Invalid Session");
				code = 403;
				// Read from the file
				if (file1.exists()) {
					// Read data from file and update
					readmyeventsfile1();
				}
			}
			if (response.getStatusLine().getStatusCode() == 500) {
				Log.v("http", "Internal server Error");
				code = 500;
				if (file1.exists()) {
					readmyeventsfile1();
				}

			}

		} catch (SocketTimeoutException e) {

			// File Operation
			if (file1.exists()) {
				readmyeventsfile1();
			}

			e.printStackTrace();
			Log.d("Socket", "ERRor");

			ret += " old conn socket ";
		} catch (ConnectTimeoutException e) {
			// File Operation
			if (file1.exists()) {
				readmyeventsfile1();
			}

			e.printStackTrace();
			Log.d("Time", "ERRor");

			ret += " old conn excep ";
		} catch (MalformedURLException e) {
			Log.d("MAlform", "ERRor");
			// File Operation
			if (file1.exists()) {
				readmyeventsfile1();
			}

			e.printStackTrace();
		} catch (IOException e) {
			Log.d("Input", "ERRor");
			// File Operation
			if (file1.exists()) {
				readmyeventsfile1();
			}
			e.printStackTrace();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;

	}

	/**
	 * Overwrites the per-month file named by file1; like the Calendar.txt writer, it needs the
	 * directory to exist already.
	 */
	public void writemyeventsfile1(String data) {

		try {
			// Write the string to the file
			PrintWriter out = new PrintWriter(new FileWriter(file1));

			// Write text to the file
			out.println(data);

			// Close the stream
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same parsing as readmyeventsfile and into the same myevents field, so the grid markers and
	 * day list follow whichever month was read last.
	 */
	public void readmyeventsfile1() {
		// Read text from file
		try {
			FileInputStream fIn = new FileInputStream(file1);

			BufferedReader myReader = new BufferedReader(new InputStreamReader(
					fIn));
			String aDataRow = "";
			String aBuffer = "";
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow + "\n";
			}
			Log.d("Read String", aBuffer);
			myReader.close();
			Log.d("Read", "Success");
			ArrayList<DashBoardEventItem> events = new ArrayList<DashBoardEventItem>();
			try {
				JSONArray jsonArray = new JSONArray(aBuffer);
				Log.i("NewLetter", "Number of entries " + jsonArray.length());

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objJson = jsonArray.getJSONObject(i);
					Log.d("Id", objJson.getString("id"));
					Log.d("Title", objJson.getString("title"));
					Log.d("description", objJson.getString("description"));
					Log.d("startDate", objJson.getString("startDate"));
					Log.d("endDate", objJson.getString("endDate"));
					Log.d("isWholeDay", objJson.getString("isWholeDay"));
					Log.d("startTime", objJson.getString("startTime"));
					Log.d("endTime", objJson.getString("endTime"));

					Log.d("SpeakerName", objJson.getString("speakerName"));
					Log.d("Details", objJson.getString("details"));

					DashBoardEventItem model = new DashBoardEventItem(
							objJson.getString("id"), objJson.getString("title"),
							objJson.getString("description"),
							objJson.getString("startDate"),
							objJson.getString("endDate"),
							objJson.getString("isWholeDay"),
							objJson.getString("startTime"),
							objJson.getString("endTime"),
							objJson.getString("isLearningEvent"),
							objJson.getString("speakerName"),
							objJson.getString("details"),
							objJson.getString("location"),
							objJson.getString("invitees"));
					events.add(model);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			myevents = events;

		} catch (Exception e) {
			Log.d("Read Error", e.getMessage());
		}
	}

	/**
	 * All Events AsyncTask Start
	 */
	protected class AllEventsLoadTask extends
			AsyncTask<Context, Integer, String> {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(Context... params) {
			// Loads every event through getAllEvents on a worker thread; the return value is
			// ignored, and onPostExecute reads code1, timeout1, the file and allEvents.
			getAllEvents(urladdress + "calendar/all");
			Log.d("complete", "complete");
			return "COMPLETE!";
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			Log.i("makemachine", "onPreExecute()");
			super.onPreExecute();

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int progress = values[0].intValue();
			progress += 1;
			Log.i("makemachine", "onProgressUpdate(): " + values[0]);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i("makemachine", "onCancelled()");
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			mProgressDialog.dismiss();

			// A code1 still at 0 means no status was recorded, for example after an exception
			// outside the time-out handlers, and is shown as a time-out; otherwise 500 and 403
			// start LoginTask as in the month tasks.
			if (timeout1 || code1 == 0) {
				Toast.makeText(getActivity(), R.string.time_out,
						Toast.LENGTH_SHORT).show();
			} else if (code1 == 500) {
				new LoginTask().execute(getActivity());
				Toast.makeText(getActivity(), R.string.server_error,
						Toast.LENGTH_SHORT).show();
			} else if (code1 == 403) {
				new LoginTask().execute(getActivity());
			}

			// The list is built on allEvents itself, matching the all-events branch of the list
			// click handler; a missing file or an empty list shows allevents_text instead.
			if (allevents_file.exists()) {

				Log.d(TAG, "File Exists");
				Log.d(TAG, String.valueOf(allEvents.size()));
				eventsAdapter = new CalendarEventsListViewAdapter(getActivity(),
						R.layout.listview_calendar, allEvents);
				((ListView) list_events).setAdapter(eventsAdapter);
				if (eventsAdapter.isEmpty()) {
					allevents_text.setVisibility(View.VISIBLE);

				} else {
					allevents_text.setVisibility(View.GONE);
				}
			} else {
				Log.d(TAG, "File not Exists");
				allevents_text.setVisibility(View.VISIBLE);
			}

			Log.i("makemachine", "onPostExecute(): " + result);
		}

	}

	/**
	 * All Events AsyncTask End
	 */

	/**
	 * Get All Events Method Start
	 */

	public String getAllEvents(String url) {
		// The actual data to return
		String ret = null;
		// Conditional GET of all events with If-None-Match set to mETag1, its own local timeouts
		// and its own flags code1 and timeout1. Unlike getJSONData, time-outs during execute also
		// fall back to AllEvents.txt, and a 200 body is written even when empty.
		try {
			// Create a URI we want to download
			URI uri = new URI(url);
			// Setup the get request
			try {
				HttpGet method = new HttpGet(uri);
				// Timeout Parameter
				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 30 * 1000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);

				int timeoutSocket = 30 * 1000;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutSocket);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				method.setHeader("Cookie", cookie);

				Log.v("http", "before etag " + mETag1 + ":" + mLastModified);
				// mETag1 is read once in onCreate, so an ETag stored after a 200 takes effect when
				// the fragment is next created.
				method.setHeader("If-None-Match", mETag1);

				HttpResponse response = httpClient.execute(method);
				Log.v("http", "after etag " + mETag + "  :   "
						+ response.getStatusLine().getStatusCode());

				System.out.println(response.getStatusLine().getStatusCode());
				Header[] headers = response.getAllHeaders();
				for (int i = 0; i < headers.length; i++) {
					if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
						cookie = headers[i].getValue();
						if (cookie.contains(";"))
							cookie = cookie.substring(0, cookie.indexOf(";"));
						String cookieName = cookie.substring(0, Math.max(0, cookie.indexOf("=")));
						System.out.println(cookieName);
						String cookieValue = cookie.substring(cookie.indexOf("=") + 1,
								cookie.length());
						System.out.println(cookieName);

					}
					if (headers[i].getName().equalsIgnoreCase("Etag")) {
						Log.i("i", headers[i].getName() + "---"
								+ headers[i].getValue());
						etag1 = headers[i].getValue();
					}
				}
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
					Log.v("http", "not modifed");
					code1 = 200;
					// Session Cookie
					SharedPreferences cookieSession = getActivity()
							.getSharedPreferences("SessionID",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor cookieEditor = cookieSession.edit();
					cookieEditor.putString(COOKIE, cookie);
					cookieEditor.commit();
					if (allevents_file.exists()) {
						// Read data from file and update
						readalleventsfile();
					}

				} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					code1 = 200;
					ret = EntityUtils.toString(response.getEntity());
					Log.v("Util response", ret);

					// Session Cookie
					SharedPreferences cookieSession = getActivity()
							.getSharedPreferences("SessionID",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor cookieEditor = cookieSession.edit();
					cookieEditor.putString(COOKIE, cookie);
					cookieEditor.commit();
					Log.v("http", "modifed");
					// Saved under AllEvents, the key onCreate reads into mETag1.
					editor.putString("AllEvents", etag1);
					editor.commit();
					// Update the file

					writealleventsfile(ret);
					// The body is written and then parsed back, so allEvents and the
					// device-calendar inserts both come from the file.
					readalleventsfile();

				}

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Log.v("http", "OK");
					code1 = 200;
				}
				if (response.getStatusLine().getStatusCode() == 403) {
					Log.v("http", "Invalid Session");
					code1 = 403;
					// Read from the file
					if (allevents_file.exists()) {
						// Read data from file and update
						readalleventsfile();
					}
				}
				if (response.getStatusLine().getStatusCode() == 500) {
					Log.v("http", "Internal server Error");
					code1 = 500;
					if (allevents_file.exists()) {
						readalleventsfile();
					}

				}

			} catch (SocketTimeoutException e) {

				timeout1 = true;

				// File Operation
				if (allevents_file.exists()) {
					readalleventsfile();
				}

				e.printStackTrace();
				Log.d("Socket", "ERRor");

			} catch (ConnectTimeoutException e) {

				timeout1 = true;

				// File Operation
				if (allevents_file.exists()) {
					readalleventsfile();
				}

				e.printStackTrace();
				Log.d("Time", "ERRor");
			}

		} catch (SocketTimeoutException e) {

			// Reached by time-outs after execute, such as while reading the body; unlike the month
			// requests, these also set timeout1.
			timeout1 = true;

			// File Operation
			if (allevents_file.exists()) {
				readalleventsfile();
			}

			e.printStackTrace();
			Log.d("Socket", "ERRor");

		} catch (ConnectTimeoutException e) {

			timeout1 = true;

			// File Operation
			if (allevents_file.exists()) {
				readalleventsfile();
			}

			e.printStackTrace();
			Log.d("Time", "ERRor");
		} catch (MalformedURLException e) {
			Log.d("MAlform", "ERRor");
			// File Operation
			if (allevents_file.exists()) {
				readalleventsfile();
			}

			e.printStackTrace();
		} catch (IOException e) {
			Log.d("Input", "ERRor");
			// File Operation
			if (allevents_file.exists()) {
				readalleventsfile();
			}
			e.printStackTrace();

		} catch (Exception e) {
			// A malformed address makes new URI throw URISyntaxException, which only this catch
			// takes, leaving code1 at 0 and allEvents unchanged.
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * Overwrites AllEvents.txt with the body plus a line separator; an IOException is printed and
	 * leaves the previous file in place.
	 */
	public void writealleventsfile(String data) {
		// Write data to file
		try {
			// Write the string to the file
			PrintWriter out = new PrintWriter(new FileWriter(allevents_file));
			// Write text to the file
			out.println(data);
			// Close the stream
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * allEvents is replaced by a fresh list once the array parses, then filled one event at a
	 * time, and each event is also passed to addEventToCalendar.
	 */
	public void readalleventsfile() {
		// Read text from file
		try {
			FileInputStream fIn = new FileInputStream(allevents_file);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(
					fIn));
			String aDataRow = "";
			String aBuffer = "";
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow + "\n";
			}
			Log.d("Read String", aBuffer);
			myReader.close();
			Log.d("Read", "Success");
			try {
				JSONArray jsonArray = new JSONArray(aBuffer);
				Log.i("All Events", "Number of entries " + jsonArray.length());
				allEvents = new ArrayList<DashBoardEventItem>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objJson = jsonArray.getJSONObject(i);
					Log.d("Id", objJson.getString("id"));
					Log.d("Title", objJson.getString("title"));
					Log.d("description", objJson.getString("description"));
					Log.d("startDate", objJson.getString("startDate"));
					Log.d("endDate", objJson.getString("endDate"));
					Log.d("isWholeDay", objJson.getString("isWholeDay"));
					Log.d("startTime", objJson.getString("startTime"));
					Log.d("endTime", objJson.getString("endTime"));

					Log.d("SpeakerName", objJson.getString("speakerName"));
					Log.d("Details", objJson.getString("details"));

					DashBoardEventItem model = new DashBoardEventItem(
							objJson.getString("id"), objJson.getString("title"),
							objJson.getString("description"),
							objJson.getString("startDate"),
							objJson.getString("endDate"),
							objJson.getString("isWholeDay"),
							objJson.getString("startTime"),
							objJson.getString("endTime"),
							objJson.getString("isLearningEvent"),
							objJson.getString("speakerName"),
							objJson.getString("details"),
							objJson.getString("location"),
							objJson.getString("invitees"));

					allEvents.add(model);

					// Splitting startDate on "-" gives the year, month and day strings, which are
					// passed on unchanged; a date without two dashes throws and stops the loop.
					String[] separatedTime_date = objJson.getString("startDate")
							.split("-");
					for (int k = 0; k < separatedTime_date.length; k++) {
						Log.d(classname, separatedTime_date[k]);
					}
					Calendar c = Calendar.getInstance();
					int mYear = c.get(Calendar.YEAR);
					int mMonth = Integer.valueOf(separatedTime_date[1]) - 1;
					int mDay = Integer.valueOf(separatedTime_date[2]);
					// The id must parse as an int; a non-numeric id throws after the event was
					// added to allEvents, so that event is listed but not inserted, and later
					// events are not read.
					int id = Integer.valueOf(objJson.getString("id")
							.toString());

					addEventToCalendar(id, objJson.getString("title"),
							objJson.getString("description"),
							objJson.getString("location"),
							separatedTime_date[0], separatedTime_date[1],
							separatedTime_date[2]);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			Log.d("Read Error", e.getMessage());
		}
	}

	/**
	 * Get All Events Method End
	 */

	/**
	 * Login Task Start
	 */
	protected class LoginTask extends AsyncTask<Context, Integer, String> {
		/**
		 * Fetches a fresh cookie through login.getCookie with the stored email and password and
		 * saves it under the SessionID key cookie. Only the preference is written; the fragment's
		 * cookie field gets the new value when onCreate next reads it.
		 */
		String cls = " task ";
		// the screen's activity, kept for the new cookie also when the screen has gone
		Context context;

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(Context... params) {
			Log.d("Getting ", "New Cookie");
			context = params[0];
			// Also assigns the fragment's cookieSession field, from the context passed to execute.
			cookieSession = context.getSharedPreferences("SessionID",
					Context.MODE_PRIVATE);
			String ret = login.getCookie(
					cookieSession.getString(EMAIL_ID, null),
					cookieSession.getString(PASSWORD, null));
			Log.d("complete", "complete");
			return ret;// Cookie
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			Log.i("makemachine", "onPreExecute()");
			super.onPreExecute();

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int progress = values[0].intValue();
			progress += 1;
			Log.i("makemachine", "onProgressUpdate(): " + values[0]);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i("makemachine", "onCancelled()");
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// A result of "true" is treated as a time-out; any other result is saved as the
			// cookie.
			if (result.equals("true")) {

				Toast.makeText(context, R.string.time_out,
						Toast.LENGTH_SHORT).show();

			} else {
				SharedPreferences cookieSession = context
						.getSharedPreferences("SessionID", Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, result);
				cookieEditor.commit();

			}

			Log.i("makemachine", "onPostExecute()");
		}
	}

	/**
	 * Login Task End
	 */

	/**
	 * Next Month http thread
	 * 
	 */
	protected class NextMonthTask extends AsyncTask<Context, Integer, String> {
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected String doInBackground(Context... params) {

			// Loads the month held in date into file1 and myevents through getJSONData1;
			// onPostExecute then lists that month's first-day events.
			getJSONData1(urladdress + "calendar?date=" + date);
			Log.d("complete", "complete");
			return "COMPLETE!";
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			Log.i("makemachine", "onPreExecute()");
			super.onPreExecute();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onProgressUpdate(Progress[])
		 */
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int progress = values[0].intValue();
			progress += 1;
			Log.i("makemachine", "onProgressUpdate(): " + values[0]);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onCancelled()
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i("makemachine", "onCancelled()");
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			mProgressDialog.dismiss();
			if (timeout) {
				Toast.makeText(getActivity(), R.string.time_out,
						Toast.LENGTH_SHORT).show();
			}
			if (code == 500) {
				new LoginTask().execute(getActivity());
				Toast.makeText(getActivity(), R.string.server_error,
						Toast.LENGTH_SHORT).show();
			} else if (code == 403) {
				new LoginTask().execute(getActivity());
			}
			// Cleared before the file check so the previous day's events do not remain.
			date_sort.clear();
			if (file1.exists()) {
				// The old adapter is emptied first; it is null when no list has been shown yet.
				if (eventsAdapter != null) eventsAdapter.clear();

				handler = new Handler();
				handler.post(calendarUpdater); // generate some calendar items

				select = "selected";
				Log.d("Calendar in InitTask", date);
				// Filters by date, the first day of the loaded month, so after navigating the list
				// shows events that start or end on the 1st, for example year-02-01.
				for (int i = 0; i < myevents.size(); i++) {
					if (myevents.get(i).getStartDate().equals(date)
							|| myevents.get(i).getEndDate().equals(date)) {
						date_sort.add(myevents.get(i));
						Log.d("Found", "Found");
					}
				}

				eventsAdapter = new CalendarEventsListViewAdapter(getActivity(),
						R.layout.listview_calendar, date_sort);
				((ListView) list_events).setAdapter(eventsAdapter);
				if (eventsAdapter.isEmpty()) {

					text.setVisibility(View.VISIBLE);

					((TextView) text).setText("No events available");
				} else {
					text.setVisibility(View.GONE);
				}
			} else {
				text.setVisibility(View.VISIBLE);
				((TextView) text).setText("No events available");
			}
			mProgressDialog.dismiss();
			previous.setEnabled(true);
			next.setEnabled(true);
			Log.i("makemachine", "onPostExecute(): " + result);
		}
	}

	/**
	 * Adding Event to Calendar
	 */

	public boolean isEventInCal(String cal_meeting_id) {
		// Returns true when any event row in the calendar provider has a title exactly equal to
		// the argument. addEventToCalendar passes the title, so duplicates are found by title
		// alone, across every calendar on the device.
		boolean contatained = false;
		Cursor managedCursor = null;
		String[] AttachField = null;
		Uri calEvents = Uri.parse("content://com.android.calendar/events");

		AttachField = new String[] { "title" };

		managedCursor = getActivity().getContentResolver().query(calEvents,
				AttachField, " title = ? ", new String[] { cal_meeting_id },
				null);
		// moveToFirst is true only when at least one row matched.
		contatained = managedCursor.moveToFirst();
		managedCursor.close();
		return contatained;
	}

	/**
	 * Inserts an event on its start day plus a reminder, unless an event with the same title
	 * already exists. readalleventsfile calls this on every all-events load, so the title check is
	 * what stops repeated inserts; the id argument is only logged.
	 */
	public void addEventToCalendar(int id, String title, String description,
			String location, String year, String month, String day) {

		String id1 = String.valueOf(id);
		Log.d(TAG, "ID: " + id1);

		if (isEventInCal(title)) {
			Log.d(TAG, "Events Exist");
		} else {
			Log.d(TAG, "Events does not Exist");

			// The month is lowered by 1 because GregorianCalendar months are zero-based; the
			// fields are then read in the GMT+05:45 zone set on the next line.
			Calendar cal = new GregorianCalendar(Integer.valueOf(year),
					Integer.valueOf(month) - 1, Integer.valueOf(day));
			cal.setTimeZone(TimeZone.getTimeZone("GMT+0545"));
			cal.set(Calendar.HOUR, 17);
			cal.set(Calendar.MINUTE, 14);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			// DTSTART and DTEND get this same instant, so the event has no duration.
			long start = cal.getTimeInMillis();
			ContentValues values = new ContentValues();
			values.put(CalendarContract.Events.DTSTART, start);
			values.put(CalendarContract.Events.DTEND, start);
			values.put(CalendarContract.Events.TITLE, title);
			values.put(CalendarContract.Events.DESCRIPTION, description);
			values.put(CalendarContract.Events.EVENT_LOCATION, location);
			values.put(CalendarContract.Events.CALENDAR_ID, 1);
			values.put(CalendarContract.Events.EVENT_TIMEZONE,
					"Asia/Kathmandu");

			Uri uri = getActivity().getContentResolver().insert(
					CalendarContract.Events.CONTENT_URI, values);
			// The provider returns the new event's URI, whose last path segment is the row id that
			// the reminder must reference.
			long eventId = new Long(uri.getLastPathSegment()).longValue();

			// Alert reminder one minute before the event
			values.clear();
			values.put(
					CalendarContract.Reminders.EVENT_ID, eventId);
			values.put(
					CalendarContract.Reminders.METHOD,
					CalendarContract.Reminders.METHOD_ALERT);
			values.put(CalendarContract.Reminders.MINUTES, 1);
			uri = getActivity().getContentResolver()
					.insert(CalendarContract.Reminders.CONTENT_URI, values);
		}

	}

	/**
	 * Adding Event to Calendar end
	 */

}
