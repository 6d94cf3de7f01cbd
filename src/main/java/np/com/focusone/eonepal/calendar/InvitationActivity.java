/*
 * Shows one event invitation from intent extras and lets the user answer yes, no or maybe. Each
 * answer button sets reply, resets code and timeout, and starts an RSVPLoadTask; its background
 * postData sends the reply and records the HTTP status and timeout flag, which onPostExecute turns
 * into a toast on the UI thread. The session cookie is read from the "SessionID" preferences, sent
 * as a Cookie header, and replaced by any Set-Cookie value. getJSONData (run by InitTask) fetches
 * event JSON, caches it in a file and fills the views through readmyeventsfile. A card image
 * overlays the screen in landscape, and a broadcast receiver registered in onCreate turns push
 * messages into dialogs until onDestroy unregisters it.
 */
package np.com.focusone.eonepal.calendar;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.WakeLocker;
import np.com.focusone.eonepal.connectivity.ConnectionDetector;
import np.com.focusone.eonepal.dashboard.DashBoardEventItem;
import np.com.focusone.eonepal.events.InviteesActivity;
import np.com.focusone.eonepal.messageboard.NewCommentActivity;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class InvitationActivity extends Activity {
	/**
	 * Key of the session cookie in the "SessionID" preferences. onCreate reads it, and postData
	 * and getJSONData write it back after a response.
	 */
	private static final String COOKIE = "cookie";
	protected static final String TAG = InvitationActivity.class
			.getSimpleName();
	Bundle b;
	String id;
	TextView mainTitle, txt_titles, txt_date, txt_location, txt_description,
			txt_speakername, txt_speakerdescription, txt_number, txt_title;
	ProgressBar progress;
	String urladdress;
	String cookie, reply, wholeday;
	ProgressDialog mProgressDialog;
	ImageButton home;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	Button accept, decline, maybe;
	/**
	 * Rebuilt from scratch by readmyeventsfile, with one item per JSON object in the cache file.
	 */
	ArrayList<DashBoardEventItem> myevents;
	String module;
	/**
	 * Cache of the event JSON. writemyeventsfile writes it, readmyeventsfile parses it, and
	 * getJSONData falls back to it on 304 or on network errors.
	 */
	File file = new File("sdcard/.EO/Modules/PushInvitation.txt");
	/**
	 * Status of the last RSVP POST. 0 means none was recorded. postData sets only 200, 403 or 500,
	 * so any other status leaves 0 and onPostExecute shows the time-out toast.
	 */
	int code;
	/**
	 * Set by postData when the connect or read timeout fires. The button handlers reset it before
	 * each request.
	 */
	boolean timeout = false;
	View viewControl;
	LayoutInflater controlInflater = null;
	View card;
	Gallery.LayoutParams layoutParamsControl;
	RelativeLayout btn_invite;
	/**
	 * A new task is created for each press because an AsyncTask instance can be executed only
	 * once.
	 */
	private RSVPLoadTask _rsvpLoadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_invitation);

		// card view

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		// A sample size of 2 halves both dimensions, so an 800x480 card decodes to 400x240, a
		// quarter of the pixels.
		options.inSampleSize = 2;
		options.inPurgeable = true;
		controlInflater = LayoutInflater.from(getBaseContext());
		// The card layout is inflated separately and added with addContentView, so it sits over
		// activity_invitation instead of replacing it.
		viewControl = controlInflater.inflate(R.layout.activity_card, null);
		card = viewControl.findViewById(R.id.imageView1);
		File file_card = new File("/sdcard/.EO/Images/MyProfile/card.png");
		if (file_card.exists()) {

			Bitmap bitmap1 = BitmapFactory.decodeFile(
					"/sdcard/.EO/Images/MyProfile/card.png", options);
			((ImageView) card).setImageBitmap(bitmap1);

		} else {
			Bitmap defaultimag = BitmapFactory.decodeResource(getResources(),
					R.drawable.default_card, options);
			((ImageView) card).setImageBitmap(defaultimag);

		}
		((ImageView) card).setScaleType(ImageView.ScaleType.FIT_XY);
		layoutParamsControl = new Gallery.LayoutParams(
				Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
		addContentView(viewControl, layoutParamsControl);
		// Portrait shows the action bar and hides the card. Landscape hides the bar and shows the
		// card. onConfigurationChanged repeats this on rotation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG, "Potrait");
			if (!getActionBar().isShowing()) {
				getActionBar().show();
			}
			viewControl.setVisibility(View.GONE);
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(TAG, "Landscape");
			if (getActionBar().isShowing()) {
				getActionBar().hide();
			}

			viewControl.setVisibility(View.VISIBLE);
		}

		// Not cancelable, so the user cannot dismiss it while an RSVP is in flight.
		// RSVPLoadTask.onPostExecute dismisses it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.custom_progress_background));
		mProgressDialog.setMessage(getResources()
				.getString(R.string.please_wait));

		// Base URL. Both the RSVP POST and the event GET use urladdress + "calendar/" + id.
		urladdress = getResources().getString(R.string.urladdress);
		Log.d("URL", urladdress);

		SharedPreferences cookieSession = getSharedPreferences("SessionID", Context.MODE_PRIVATE);
		// Null when no session has been stored yet. The value is sent unchanged as the Cookie
		// header.
		cookie = cookieSession.getString(COOKIE, null);

		cd = new ConnectionDetector(getApplicationContext());
		// Connectivity is checked only here. The three reply handlers read this saved value, so a
		// change in connectivity after creation is not seen.
		isInternetPresent = cd.isConnectingToInternet();

		accept = (Button) findViewById(R.id.button1);
		decline = (Button) findViewById(R.id.button3);
		maybe = (Button) findViewById(R.id.button2);

		int width;
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		width = d.getWidth();
		d.getHeight();
		// Integer division gives each of the three buttons a third of the screen width, e.g. 1080
		// px gives 360 px each.
		accept.setWidth(width / 3);
		decline.setWidth(width / 3);
		maybe.setWidth(width / 3);

		// The launching intent must carry extras. id, isWholeDay and the display fields are all
		// read from them, and a missing isWholeDay throws when equals is called on null.
		b = getIntent().getExtras();
		id = b.getString("id");

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_events);

		home = (ImageButton) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				Log.d("Ok", "Ok");

			}
		});
		mainTitle = (TextView) findViewById(R.id.title);
		progress = (ProgressBar) findViewById(R.id.progress);
		txt_titles = (TextView) findViewById(R.id.titles);
		txt_date = (TextView) findViewById(R.id.date);
		txt_location = (TextView) findViewById(R.id.location);
		txt_description = (TextView) findViewById(R.id.description);
		txt_speakername = (TextView) findViewById(R.id.speakername);
		txt_speakerdescription = (TextView) findViewById(R.id.speakerdescription);
		txt_number = (TextView) findViewById(R.id.number);

		// Date format

		if (b.getString("isWholeDay").equals("false")) {
			wholeday = b.getString("startDate") + "," + b.getString("startTime")
					+ "-" + b.getString("endDate") + ","
					+ b.getString("endTime");
		}

		else if (b.getString("isWholeDay").equals("true")) {
			wholeday = b.getString("startDate") + "," + "All day";
		}

		txt_titles.setText(b.getString("title"));
		txt_date.setText(wholeday);
		txt_location.setText(b.getString("location"));
		txt_description.setText(b.getString("description"));
		txt_speakername.setText(b.getString("speakerName"));
		txt_speakerdescription.setText(b.getString("details"));
		txt_number.setText(b.getString("invitees"));

		// Tapping the invitees row opens InviteesActivity for the same event id.
		btn_invite = (RelativeLayout) findViewById(R.id.rel3);

		// add invitees onclicklistener
		btn_invite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InvitationActivity.this,
						InviteesActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);

			}
		});
		accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// timeout and code are reset before each request so onPostExecute cannot read the
				// previous request's result. reply is set before execute, so the background POST
				// sends "yes".
				if (isInternetPresent) {
					timeout = false;
					code = 0;
					Log.d("Internet", "Available");
					reply = "yes";
					mProgressDialog.show();
					_rsvpLoadTask = new RSVPLoadTask();
					_rsvpLoadTask.execute(InvitationActivity.this);

				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							R.string.no_internet, Toast.LENGTH_SHORT);
					toast.show();
					Log.d("Internet", "Not Available");
				}

			}
		});
		decline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// reply is set even when offline. No request is sent in that case, and the next
				// press overwrites it.
				reply = "no";
				if (isInternetPresent) {
					timeout = false;
					code = 0;
					Log.d("Internet", "Available");
					mProgressDialog.show();
					_rsvpLoadTask = new RSVPLoadTask();
					_rsvpLoadTask.execute(InvitationActivity.this);

				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							R.string.no_internet, Toast.LENGTH_SHORT);
					toast.show();
					Log.d("Internet", "Not Available");
				}

			}
		});
		maybe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same flow as accept and decline, sending "maybe".
				reply = "maybe";

				if (isInternetPresent) {
					timeout = false;
					code = 0;
					Log.d("Internet", "Available");
					mProgressDialog.show();
					_rsvpLoadTask = new RSVPLoadTask();
					_rsvpLoadTask.execute(InvitationActivity.this);

				} else {
					Toast toast = Toast.makeText(getApplicationContext(),
							R.string.no_internet, Toast.LENGTH_SHORT);
					toast.show();
					Log.d("Internet", "Not Available");
				}
			}
		});
		// Listens for push broadcasts with this action. onDestroy must unregister the receiver, or
		// the activity leaks it.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"np.com.focusone.eonepal.DISPLAY_MESSAGE"));
		// Marks the app as running in the shared "np.com.focusone.eo" preferences. When a pending
		// push of type invitation or mb is stored, the "invitation" key is cleared to empty.
		SharedPreferences prefs = getSharedPreferences("np.com.focusone.eo",
				Context.MODE_PRIVATE);
		prefs.edit().putBoolean("IS_APP_RUNNING", true).commit();
		String pushType = prefs.getString("pushType", "");
		if (pushType.equals("invitation")) {
			Log.d(TAG, "Push type is :" + pushType);
			prefs.getString("eventId", "");
			prefs.edit().putString("invitation", "").commit();
		} else if (pushType.equals("mb")) {
			prefs.getString("bid", "");
			prefs.getString("tid", "");
			prefs.edit().putString("invitation", "").commit();
			Log.d(TAG, "Push type is  empty:" + pushType);
		}

	}

	@Override
	protected void onDestroy() {
		// Wrapped in try because unregisterReceiver throws when the receiver is not registered.
		// Any error is only logged, and super.onDestroy still runs.
		try {
			// Unregister Broadcast Receiver
			unregisterReceiver(mHandleMessageReceiver);

			// Clear internal resources.
			GCMRegistrar.onDestroy(this);

		} catch (Exception e) {
			Log.e(TAG, "UnRegister Receiver Error > " + e.getMessage());
		}
		super.onDestroy();
	}

	// RSVP Post Method

	public void postData(String url) {

		// Both connect and read timeouts are 30 seconds. When one expires, the client throws
		// ConnectTimeoutException or SocketTimeoutException, which set timeout below.
		HttpParams httpParameters = new BasicHttpParams();
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		// Create a new HttpClient and Post Header
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(url);

		try {
			// Add your data

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			// The form body has the single field reply, holding yes, no or maybe as chosen by the
			// button.
			nameValuePairs.add(new BasicNameValuePair("reply", reply));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httppost.setHeader("Cookie", cookie);

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			System.out.println(response.getStatusLine().getStatusCode());
			Header[] headers = response.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {
				// For each Set-Cookie header, cookie keeps only the part before the first ';',
				// e.g. "SID=abc; Path=/" becomes "SID=abc". COOKIE_NAME is the part before '=',
				// here "SID". Without an '=', Math.max yields an empty name instead of throwing. A
				// later header overrides an earlier one.
				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
					Log.i("i", headers[i].getName());
					cookie = headers[i].getValue();

					// keep only the "name=value" part, drop the attributes
					int indexofsemicolon = cookie.indexOf(";");
					if (indexofsemicolon >= 0)
						cookie = cookie.substring(0, indexofsemicolon);

					int indexofequalto = cookie.indexOf("=");
					String COOKIE_NAME = cookie.substring(0, Math.max(0, indexofequalto));
					System.out.println(COOKIE_NAME);
					cookie.substring(indexofequalto + 1, cookie.length());
					System.out.println(COOKIE_NAME);

				}
			}

			// The body is read fully even though only the status is used.
			String ret = EntityUtils.toString(response.getEntity());
			Log.v("Util response", ret);
			// The possibly refreshed cookie is persisted on 200 and 500 but not on 403. After a
			// 403 the in-memory field may already hold a new value that is not saved.
			if (response.getStatusLine().getStatusCode() == 200) {

				code = 200;

				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();
			}
			if (response.getStatusLine().getStatusCode() == 403) {
				code = 403;
			}
			if (response.getStatusLine().getStatusCode() == 500) {
				code = 500;

				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();
			}

		} catch (SocketTimeoutException e) {
			timeout = true;
			Log.d(TAG, "Socket Error");

		} catch (ConnectTimeoutException e) {
			timeout = true;
			Log.d(TAG, "Timeout Error");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	// Get JSON Data
	public String getJSONData(String url) {
		// Uses a default client without the explicit timeouts of postData. Returns the response
		// body for any non-304 status, and null on 304 or on any exception.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String ret = null;
		try {
			URI uri = new URI(url);
			HttpGet method = new HttpGet(uri);
			method.setHeader("Cookie", cookie);
			HttpResponse response = httpClient.execute(method);
			System.out.println(response.getStatusLine().getStatusCode());
			Header[] headers = response.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {
				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
					Log.i("i", headers[i].getName());
					cookie = headers[i].getValue();

					// keep only the "name=value" part, drop the attributes
					int indexofsemicolon = cookie.indexOf(";");
					if (indexofsemicolon >= 0)
						cookie = cookie.substring(0, indexofsemicolon);

					int indexofequalto = cookie.indexOf("=");
					String COOKIE_NAME = cookie.substring(0, Math.max(0, indexofequalto));
					System.out.println(COOKIE_NAME);
					cookie.substring(indexofequalto + 1, cookie.length());
					System.out.println(COOKIE_NAME);

				}
			}
			// 304 means the server has nothing newer. The cookie is still saved, and the cached
			// file is shown if it exists.
			if (response.getStatusLine().getStatusCode() == 304) {
				Log.v("http", "not modifed");
				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();
				if (file.exists())
					readmyeventsfile();
			}

			else {
				// Get The Data stored in a String;
				ret = EntityUtils.toString(response.getEntity());
				Log.v("Util response", ret);
				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();
				Log.v("http", "modifed");
				if (response.getStatusLine().getStatusCode() == 200)
					writemyeventsfile(ret);
				readmyeventsfile();
			}
			if (response.getStatusLine().getStatusCode() == 200) {
				Log.v("http", "OK");
			}

			if (response.getStatusLine().getStatusCode() == 403) {
				Log.v("http", "Invalid Session");
			}
			if (response.getStatusLine().getStatusCode() == 500) {
				Log.v("http", "Internal server Error");
			}
		} catch (SocketTimeoutException e) {
			// On a network error the cached copy, if present, is shown instead.
			if (file.exists())
				readmyeventsfile();
			e.printStackTrace();
			Log.d("Socket", "ERRor");
		} catch (ConnectTimeoutException e) {
			if (file.exists())
				readmyeventsfile();
			e.printStackTrace();
			Log.d("Time", "ERRor");

		} catch (MalformedURLException e) {
			Log.d("MAlform", "ERRor");
			if (file.exists())
				readmyeventsfile();
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("Input", "ERRor");
			if (file.exists())
				readmyeventsfile();
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * Wraps the response in brackets so that a single JSON object is stored as a one-element
	 * array, e.g. {"id":"7"} becomes [{"id":"7"}], which readmyeventsfile can parse as a
	 * JSONArray.
	 */
	public void writemyeventsfile(String data) {
		PrintWriter out;
		try {
			out = new PrintWriter(new FileWriter(file));
			out.println("[" + data + "]");
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the whole cache, joins its lines with newlines and parses the result as a JSONArray.
	 * Each object overwrites the text views, so with several objects the last one is displayed.
	 */
	public void readmyeventsfile() {
		try {
			FileInputStream fIn = new FileInputStream(file);
			BufferedReader myReader = new BufferedReader(
					new InputStreamReader(fIn));
			String aDataRow = "";
			String aBuffer = "";
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow + "\n";
			}
			Log.d("Read String", aBuffer);
			myReader.close();

			Log.d("Read", "Success");

			try {

				// A missing key in any object throws JSONException, caught below. This stops the
				// loop and leaves myevents holding only the items before that object.
				JSONArray jsonArray = new JSONArray(aBuffer);
				Log.i("NewLetter", "Number of entries " + jsonArray.length());
				myevents = new ArrayList<DashBoardEventItem>();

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

					mainTitle.setText(objJson.getString("title"));
					txt_titles.setText(objJson.getString("title"));
					// Unlike onCreate, the date here is startDate followed by the raw isWholeDay
					// string, e.g. "D1,true".
					txt_date.setText(objJson.getString("startDate") + ","
							+ objJson.getString("isWholeDay"));
					txt_location.setText(objJson.getString("location"));
					txt_description.setText(objJson.getString("description"));
					txt_speakername.setText(objJson.getString("speakerName"));
					txt_speakerdescription
							.setText(objJson.getString("details"));
					txt_number.setText(objJson.getString("invitees"));

					final DashBoardEventItem item = new DashBoardEventItem(
							objJson.getString("id"),
							objJson.getString("title"),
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
							objJson.getString("invitees")

					);

					myevents.add(item);

				}

			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			// The outer catch handles a missing or unreadable cache file, and only logs it.
			Log.d("Read Error", e.getMessage());
		}

	}

	/**
	 * Runs getJSONData for this event off the UI thread. The result string is a fixed marker, not
	 * the JSON.
	 */
	protected class InitTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {

			getJSONData(urladdress + "calendar/" + id);

			Log.d("complete", "complete");

			return ("COMPLETE!");
		}

		@Override
		protected void onPreExecute() {
			Log.i("makemachine", "onPreExecute()");
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int i = values[0] + 1;

			Log.i("makemachine", "onProgressUpdate(): " + values[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			Log.i("makemachine", "onCancelled()");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("makemachine", "onPostExecute(): " + result);

		}
	}

	/**
	 * Posts the chosen reply off the UI thread. onPostExecute then runs on the UI thread,
	 * dismisses the progress dialog and reports code and timeout as set by postData.
	 */
	protected class RSVPLoadTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {
			Log.d("Invitation Activity", id);
			Log.d("Invitation Activity", reply);

			postData(urladdress + "calendar/" + id);

			Log.d("complete", "complete");

			return ("COMPLETE!");
		}

		@Override
		protected void onPreExecute() {
			Log.i("makemachine", "onPreExecute()");
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int i = values[0] + 1;

			Log.i("makemachine", "onProgressUpdate(): " + values[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			Log.i("makemachine", "onCancelled()");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// A timeout or code 0 shows time_out, 200 shows rsvp_sent, 403 shows rsvp_fail, and
			// 500 shows server_error. These cover every value postData can leave in code.
			if (timeout == true || code == 0) {
				Toast toast = Toast.makeText(getApplicationContext(),
						R.string.time_out, Toast.LENGTH_SHORT);
				toast.show();
			} else {
				if (code == 200) {
					Toast toast = Toast
							.makeText(getApplicationContext(),
									R.string.rsvp_sent, Toast.LENGTH_SHORT);
					toast.show();
				} else if (code == 403) {
					Toast toast = Toast
							.makeText(getApplicationContext(),
									R.string.rsvp_fail, Toast.LENGTH_SHORT);
					toast.show();
				} else if (code == 500) {
					Toast toast = Toast.makeText(getApplicationContext(),
							R.string.server_error, Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			Log.i("makemachine", "onPostExecute(): " + result);

		}

	}

	/**
	 * When the activity handles rotation itself, this toggles the action bar and card just as
	 * onCreate does. Here the else branch treats any non-portrait orientation as landscape.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Log.d(TAG, "Change Configuration");

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG, "Potrait");
			if (!getActionBar().isShowing()) {
				getActionBar().show();
			}
			viewControl.setVisibility(View.GONE);

		} else {
			Log.d(TAG, "Landscape");
			if (getActionBar().isShowing()) {
				getActionBar().hide();
			}

			viewControl.setVisibility(View.VISIBLE);
		}

	}

	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {

			// The intent must carry extras, since getExtras is dereferenced directly. "type" is
			// only logged, and the dialog choice uses pushType from preferences.
			String newMessage = intent.getExtras().getString("type");
			Log.d(TAG, "push type :" + newMessage);
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getApplicationContext());
			WakeLocker.acquire(getApplicationContext());

			SharedPreferences prefs = getSharedPreferences(
					"np.com.focusone.eo", Context.MODE_PRIVATE);
			SharedPreferences.Editor e = prefs.edit();

			// The four push keys are read and then cleared in one commit, so each stored push
			// produces a dialog at most once.
			final String sType = prefs.getString("pushType", "");
			final String sEventId = prefs.getString("eventId", "");
			final String sBid = prefs.getString("bid", "");
			final String sTid = prefs.getString("tid", "");
			e.putString("pushType", "");
			e.putString("eventId", "");
			e.putString("bid", "");
			e.putString("tid", "");
			e.commit();
			Log.d(TAG, sType);
			// For an invitation, View finishes this screen and opens NewInvitationActivity with
			// the stored event id. Cancel just closes the dialog.
			if (sType.equals("invitation")) {
				new AlertDialog.Builder(
						InvitationActivity.this)
						.setTitle("Invitation")
						.setMessage("You have an Invitation")
						.setPositiveButton("View",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface d,
											int arg1) {
										Intent mainIntent = new Intent(
												InvitationActivity.this,
												NewInvitationActivity.class);
										mainIntent.putExtra("id", sEventId);
										finish();
										startActivity(mainIntent);

									}
								}).setNegativeButton("Cancel", null).show();
			}
			// For a message board push, View opens NewCommentActivity with bid as "mainid" and tid
			// as "id".
			if (sType.equals("mb")) {
				new AlertDialog.Builder(
						InvitationActivity.this)
						.setTitle("New Mesage")
						.setMessage("You have a New Message")
						.setPositiveButton("View",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface d,
											int arg1) {
										Intent mainIntent = new Intent(
												InvitationActivity.this,
												NewCommentActivity.class);
										mainIntent.putExtra("mainid", sBid);
										mainIntent.putExtra("id", sTid);
										finish();
										startActivity(mainIntent);

									}
								}).setNegativeButton("Cancel", null).show();
			}

			// Released after the dialog is shown. The dialog does not wait for the user's choice.
			WakeLocker.release();

		}
	};

}
