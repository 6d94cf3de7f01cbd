/*
 * Reacts to the boot-completed broadcast by starting the notification and schedule services, and
 * offers helpers that turn stored JSON records into reminder alarms. Each read method loads a
 * whole file from external storage, parses it as one JSON array, splits a dash-separated date from
 * every entry and passes its month and day to SetAlarm1. SetAlarm1 wraps a NotifyService intent
 * carrying title and message in a PendingIntent and sets a wall-clock alarm at 08:00 on that day
 * of the current year. The read methods pass the context field, which only onReceive assigns, so
 * they rely on onReceive having run on this instance.
 */
package np.com.focusone.eonepal.service;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartMyServiceAtBootReceiver extends BroadcastReceiver {
	private static final String TAG = "StartMyServiceAtBootReceiver";
	Activity activity;
	Context context;
	private ScheduleClient scheduleClient;
	// counts up from the clock, so each reminder's PendingIntent has its own request code
	private static int requestCode = (int)System.currentTimeMillis();

	/**
	 * The three read methods each open one of these files; each file must hold a single JSON
	 * array, and a missing file ends that method in its outer catch.
	 */
	File members = new File("sdcard/.EO/Modules/Members.txt");
	File spouse = new File("sdcard/.EO/Modules/Spouse.txt");
	File allevents = new File("sdcard/.EO/Modules/AllEvents.txt");

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Any other broadcast action is ignored; on boot the two services are started by action
		// string, not by class.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			Log.d("EONEPAL","Service Started");
			// Create a new notification service client
			scheduleClient = new ScheduleClient(activity);
			// Starts the notification service
			Intent i = new Intent("np.com.focusone.eonepal.service.NotifyService");
			context.startService(i);

			// Starts the schedule service
			Intent j = new Intent("np.com.focusone.eonepal.service.ScheduleService");
			context.startService(j);
		}
	}

	/**
	 * month is zero-based as Calendar expects and day is the day of the month, while the year
	 * always comes from the current clock. For month 6 and day 4 the alarm is set for 4 July of
	 * this year at 08:00:00, with the milliseconds left at their current value because this set
	 * call does not reset that field.
	 */
	public void SetAlarm1(Context context, int month, int day, String title, String description)
	{
		Intent my_intent = new Intent(context, NotifyService.class);
		my_intent.putExtra("com.blundell.tut.service.INTENT_NOTIFY", true);
		my_intent.putExtra("title", title);
		my_intent.putExtra("message", description);

		// A request code of its own keeps each PendingIntent distinct, so earlier reminders are
		// not replaced, also when several are set in the same millisecond.
		int pendingIntentId = requestCode++;

		// Create a pending intent which will be triggered on alarm time
		PendingIntent pending_intent = PendingIntent.getService(context,
				pendingIntentId, my_intent, 0);

		// Alarm at 08:00 on the given day of the current year
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		c.set(year, month,day, 8, 0, 0);
		// RTC counts wall-clock time and does not wake a sleeping device; a date already passed
		// this year is still handed to set unchanged.
		AlarmManager am =  (AlarmManager) context.getSystemService(Activity.ALARM_SERVICE);
		am.set(AlarmManager.RTC, c.getTimeInMillis(), pending_intent);
	}

	public void readmemberfile() {
		try {
			// Open the file for reading
			FileInputStream fIn = new FileInputStream(members);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
			String aDataRow = "";
			String aBuffer = "";
			// Lines are joined with a newline so the whole file becomes one string before parsing.
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow + "\n";
			}
			Log.d("Read String",aBuffer);
			// Close the file
			myReader.close();
			Log.d("Read","Success");
			try {
				// A parse error, a missing key in getString or a date with too few parts stops the
				// loop at that entry; alarms set for earlier entries stay in place.
				JSONArray jsonArray = new JSONArray(aBuffer);
				Log.i("Members","Number of entries " + jsonArray.length());
				// Entries are scheduled in array order, one alarm each, each with a new request
				// code.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objJson = jsonArray.getJSONObject(i);
					Log.d("Id",objJson.getString("id"));
					Log.d("Name",objJson.getString("name"));
					Log.d("Contact",objJson.getString("contact"));
					Log.d("DOB",objJson.getString("dob"));
					Log.d("MemberNo",objJson.getString("memberNo"));
					Log.d("Address",objJson.getString("address"));
					Log.d("ProfessionalProfile",objJson.getString("profiessionalProfile"));

					Log.d("otherPositions",objJson.getString("otherPositions"));
					Log.d("ChildrenInfo",objJson.getString("childrenInfo"));
					Log.d("Image",objJson.getString("image"));
					Log.d("Spouse",objJson.getString("spouse"));
					Log.d("OtherInfo",objJson.getString("otherInfo"));

					// For a dob of 1980-07-04 the parts are 1980, 07 and 04, giving month 6 and
					// day 4; the birth year is not used.
					String[] dateofbirth = objJson.getString("dob").split("-");
					for(int m = 0; m < dateofbirth.length; m++){
						Log.d("StartMyServiceAtBootReceiver",dateofbirth[m]);
					}
					Calendar c = Calendar.getInstance();
					int year = c.get(Calendar.YEAR);
					int month = Integer.valueOf(dateofbirth[1]) - 1;
					int day = Integer.valueOf(dateofbirth[2]);
					c.set(year, month,day, 8, 0, 0);
					SetAlarm1(context,month,day,"EO Nepal", objJson.getString("name") + "'s"+" "+"Birthday");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch (Exception e) {
			// Reached when the file cannot be opened or read, so no alarm is set from it.
			Log.d("Read Error",e.getMessage());
		}
	}

	/**
	 * Same steps as readmemberfile on the spouse file, so each spouse entry must carry all the
	 * member keys logged below, and its reminder uses the entry's own name.
	 */
	public void readspousefile() {
		try {
			// Open the file for reading
			FileInputStream fIn = new FileInputStream(spouse);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
			String aDataRow = "";
			String aBuffer = "";
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow + "\n";
			}
			Log.d("Read String",aBuffer);
			// Close the file
			myReader.close();
			Log.d("Read","Success");
			try {
				JSONArray jsonArray = new JSONArray(aBuffer);
				Log.i("Spouse","Number of entries " + jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objJson = jsonArray.getJSONObject(i);
					Log.d("Id",objJson.getString("id"));
					Log.d("Name",objJson.getString("name"));
					Log.d("Contact",objJson.getString("contact"));
					Log.d("DOB",objJson.getString("dob"));
					Log.d("MemberNo",objJson.getString("memberNo"));
					Log.d("Address",objJson.getString("address"));
					Log.d("ProfessionalProfile",objJson.getString("profiessionalProfile"));

					Log.d("otherPositions",objJson.getString("otherPositions"));
					Log.d("ChildrenInfo",objJson.getString("childrenInfo"));
					Log.d("Image",objJson.getString("image"));
					Log.d("Spouse",objJson.getString("spouse"));
					Log.d("OtherInfo",objJson.getString("otherInfo"));

					String[] dateofbirth = objJson.getString("dob").split("-");
					for(int m = 0; m < dateofbirth.length; m++){
						Log.d("StartMyServiceAtBootReceiver",dateofbirth[m]);
					}
					Calendar c = Calendar.getInstance();
					int year = c.get(Calendar.YEAR);
					int month = Integer.valueOf(dateofbirth[1]) - 1;
					int day = Integer.valueOf(dateofbirth[2]);
					c.set(year, month,day, 8, 0, 0);
					SetAlarm1(context,month,day,"EO Nepal", objJson.getString("name") + "'s"+" "+"Birthday");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch (Exception e) {
			Log.d("Read Error",e.getMessage());
		}
	}

	/**
	 * Only startDate decides the alarm day; every event gets the same message, and its start time
	 * is logged but not used for the alarm hour.
	 */
	public void readalleventsfile() {
		try {
			// Open the file for reading
			FileInputStream fIn = new FileInputStream(allevents);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
			String aDataRow = "";
			String aBuffer = "";
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow + "\n";
			}
			Log.d("Read String",aBuffer);
			// Close the file
			myReader.close();
			Log.d("Read","Success");
			try {
				JSONArray jsonArray = new JSONArray(aBuffer);
				Log.i("All Events","Number of entries " + jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objJson = jsonArray.getJSONObject(i);
					Log.d("Id",objJson.getString("id"));
					Log.d("Title",objJson.getString("title"));
					Log.d("description",objJson.getString("description"));
					Log.d("startDate",objJson.getString("startDate"));
					Log.d("endDate",objJson.getString("endDate"));
					Log.d("isWholeDay",objJson.getString("isWholeDay"));

					Log.d("startTime",objJson.getString("startTime"));
					Log.d("endTime",objJson.getString("endTime"));
					Log.d("SpeakerName",objJson.getString("speakerName"));
					Log.d("Details",objJson.getString("details"));
					String[] startDate = objJson.getString("startDate").split("-");
					for(int m = 0; m < startDate.length; m++){
						Log.d("StartMyServiceAtBootReceiver",startDate[m]);
					}
					Calendar c = Calendar.getInstance();
					int year = c.get(Calendar.YEAR);
					int month = Integer.valueOf(startDate[1]) - 1;
					int day = Integer.valueOf(startDate[2]);
					c.set(year, month,day, 8, 0, 0);
					SetAlarm1(context,month,day,"EO Nepal", "You have an event");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		catch (Exception e) {
			Log.d("Read Error",e.getMessage());
		}
	}
}
