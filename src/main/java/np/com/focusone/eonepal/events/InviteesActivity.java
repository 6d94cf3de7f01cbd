/*
 * Shows the invitee list for one calendar event, whose id arrives in the launching Intent, by
 * fetching it over HTTP with a conditional GET and caching the JSON body in a per-event file on
 * external storage. onCreate sets up the views and, when a connection is detected, starts
 * InviteesLoadTask, which calls getJSONData on a background thread. getJSONData updates the
 * session cookie, the stored ETag and the cache file, then readinviteesfile parses that file into
 * the invitees field. onPostExecute binds the parsed list to the ListView, or closes the activity
 * when no cache file exists, and starts LoginTask to store a new cookie after a 403 or 500. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, turns push messages
 * into dialogs that open another screen.
 */
package np.com.focusone.eonepal.events;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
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

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.WakeLocker;
import np.com.focusone.eonepal.calendar.NewInvitationActivity;
import np.com.focusone.eonepal.connectivity.ConnectionDetector;
import np.com.focusone.eonepal.login.Login;
import np.com.focusone.eonepal.messageboard.NewCommentActivity;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class InviteesActivity extends Activity {

	/**
	 * Keys in the "SessionID" preferences: COOKIE holds the session cookie sent with each request,
	 * and EMAIL_ID and PASSWORD are read by LoginTask to log in again.
	 */
	private static final String COOKIE = "cookie";
	private static final String EMAIL_ID = "emailId";
	private static final String PASSWORD = "password";
	ProgressDialog mProgressDialog;
	View viewControl,card;
	LayoutInflater controlInflater = null;
	Gallery.LayoutParams layoutParamsControl;
	ListView list_invitees;
	ImageButton home;
	TextView title;
	Bundle b;
	String id;
	private InviteesLoadTask _inviteesLoadTask;
	/**
	 * Replaced with a new list by readinviteesfile on each successful JSON parse; onPostExecute
	 * hands whatever it holds to the adapter.
	 */
	ArrayList<InviteesItem> invitees = new ArrayList<InviteesItem>();
	String[] titles = { "Ram Bahadur's Birthday", "Ram Bahadur's Birthday",
			"Ram Bahadur's Birthday", "Ram Bahadur's Birthday",
			"Ram Bahadur's Birthday" };
	String[] rsvp = { "yes", "no", "maybe", "no", "yes" };
	protected static final String TAG = InviteesActivity.class.getSimpleName();
	/**
	 * etag holds the value of the latest Etag response header and is saved under "Invitees_" + id
	 * only after a 200. cookie starts as the stored session cookie and is overwritten by any
	 * Set-Cookie header.
	 */
	String urladdress, cookie, etag, mLastModified,module;
	/**
	 * code records the outcome of getJSONData (200, 403 or 500) for onPostExecute; it stays 0 for
	 * any other status or failure.
	 */
	int page = 0, code;
	/**
	 * Sent as the If-None-Match header; onCreate sets it from the ETag stored for this event.
	 */
	String mETag = null;
	int mode = Context.MODE_PRIVATE;
	File path = new File("sdcard/.EO/Members/");
	File test = new File("sdcard/");
	File file;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * Set by getJSONData when connecting or waiting for data times out in the inner try;
	 * onPostExecute then shows the timeout toast instead of acting on code.
	 */
	boolean timeout = false;
	SharedPreferences mySharedPreferences, cookieSession;
	SharedPreferences.Editor editor;
	Login login = new Login();
	ProgressBar progress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitees);
		// inSampleSize 2 decodes the card image at half width and half height, a quarter of the
		// pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 2;
		options.inPurgeable = true;
		// cardview
				controlInflater = LayoutInflater.from(getBaseContext());
				viewControl = controlInflater.inflate(R.layout.activity_card, null);
				card=viewControl.findViewById(R.id.imageView1);
				// Uses the saved profile card image when the file exists, otherwise the bundled
				// default card.
				File file_card=new File("/sdcard/.EO/Images/MyProfile/card.png");
				if(file_card.exists())
				{
					Bitmap bitmap1 = BitmapFactory.decodeFile("/sdcard/.EO/Images/MyProfile/card.png", options);
					((ImageView)card).setImageBitmap(bitmap1);
				}
				else
				{
					Bitmap defaultimag=BitmapFactory.decodeResource(getResources(), R.drawable.default_card, options);
					((ImageView)card).setImageBitmap(defaultimag);
				}
				((ImageView)card).setScaleType(ImageView.ScaleType.FIT_XY);
				layoutParamsControl = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
						Gallery.LayoutParams.FILL_PARENT);
				addContentView(viewControl, layoutParamsControl);
				
				// Action bar in portrait, card view in landscape
				if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
					Log.d(TAG,"Potrait");
					if (!this.getActionBar().isShowing()) {
						this.getActionBar().show();
					}
					viewControl.setVisibility(View.GONE);
				}
				if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
					Log.d(TAG,"Landscape");
					if (this.getActionBar().isShowing()) {
						this.getActionBar().hide();
					}
					viewControl.setVisibility(View.VISIBLE);
				}
		//Declare the progress dialog
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.custom_progress_background));
		mProgressDialog.setMessage(this.getResources().getString(R.string.please_wait));
		// The launching Intent is expected to carry an "id" extra; it names the cache file, the
		// ETag key and the request path.
		b = getIntent().getExtras();
		id = b.getString("id");
		getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_main);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
		title = (TextView) findViewById(R.id.title);
		title.setText("Invitees");
		// One cache file per event, e.g. id 42 gives sdcard/.EO/Modules/Invitees_42.txt.
		file = new File("sdcard/.EO/Modules/Invitees_" + id + ".txt");
		Log.d("Path", file.toString());
		//Getting the url
		urladdress = this.getResources().getString(R.string.urladdress);
		Log.d("URL", urladdress);
		//Reading the stored session cookie
		SharedPreferences cookieSession = getSharedPreferences("SessionID",
				MODE_PRIVATE);
		Log.d("Cookie", cookieSession.getString(COOKIE, null) != null ? "present" : "missing");
		cookie = cookieSession.getString(COOKIE, null);
		//Getting the etag value from Internal Storage
		mySharedPreferences = getSharedPreferences(
				"ModuleData", mode);
		editor = mySharedPreferences.edit();
		// When no ETag is stored for this event, mETag becomes the literal "Test", which is then
		// sent in the If-None-Match header.
		String test = mySharedPreferences.getString(
				"Invitees_" + id, null);
		if (test == null) {
			Log.d("test", "Empty");
			mETag = "Test";
		} else {
			mETag = mySharedPreferences.getString(
					"Invitees_" + id, null);
			Log.d("TAg", mETag);
		}
		home = (ImageButton) findViewById(R.id.home);
		home.setImageResource(R.drawable.cancel);
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("Ok", "Ok");
				finish();
			}
		});
		list_invitees = (ListView) findViewById(R.id.list_invitees);
		progress = (ProgressBar) findViewById(R.id.progress);
		//Verifying Additional Connectivity
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();
		// Without a connection only a toast is shown; no task runs, so the list stays empty and
		// the activity stays open.
		if (isInternetPresent) {
			Log.d("Internet", "Available");
		    mProgressDialog.show();
			//Loading the Asynctask
			_inviteesLoadTask = new InviteesLoadTask();
			_inviteesLoadTask.execute(new Context[] { this });
		} else {
			Toast.makeText(getApplicationContext(), R.string.no_internet,
					Toast.LENGTH_SHORT).show();
			Log.d("Internet", "Not Available");
		}
		// Receives broadcasts with this action for as long as the activity exists; onDestroy
		// unregisters it.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"np.com.focusone.eonepal.DISPLAY_MESSAGE"));
		SharedPreferences prefs = getSharedPreferences(
				"np.com.focusone.eo",Context.MODE_PRIVATE);
		prefs.edit().putBoolean("IS_APP_RUNNING", true).commit();
		String pushType = prefs.getString("pushType", "");
		// For either pending push type only the "invitation" key is reset to an empty string;
		// pushType itself is left for the receiver to clear.
		if(pushType.equals("invitation")){
			Log.d(TAG,"Push type is :" + pushType);
			prefs.getString("eventId", "");
			prefs.edit().putString("invitation","").commit();
		}else if(pushType.equals("mb")){
			prefs.getString("bid", "");
			prefs.getString("tid", "");
			prefs.edit().putString("invitation","").commit();
			Log.d(TAG,"Push type is  empty:" + pushType);
		}
	}
	/**
	 * Reads the pending push details from the shared preferences, clears them, and shows a dialog
	 * offering to open the invitation or the message thread.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "type" extra is only logged; the branch below is chosen by pushType from the
			// preferences.
			String newMessage = intent.getExtras().getString("type");
			Log.d(TAG,"push type :" + newMessage);
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(InviteesActivity.this.getApplicationContext());
			WakeLocker.acquire(InviteesActivity.this.getApplicationContext());
			SharedPreferences prefs = getSharedPreferences(
					"np.com.focusone.eo",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor=prefs.edit();
			String sType = prefs.getString("pushType", "");
			String sEventId = prefs.getString("eventId", "");
			String sBid = prefs.getString("bid", "");
			String sTid = prefs.getString("tid", "");
			// Clearing all four keys before any dialog appears means a later broadcast or relaunch
			// does not offer the same push again.
			editor.putString("pushType", "");
			editor.putString("eventId","");
			editor.putString("bid","");
			editor.putString("tid", "");
			editor.commit();
			Log.d(TAG,sType);
			if(sType.equals("invitation")){
				new AlertDialog.Builder(InviteesActivity.this)
				.setTitle("Invitation")
				.setMessage("You have an Invitation")
				.setPositiveButton("View",
						new DialogInterface.OnClickListener() {
					// do something when the button is clicked
					public void onClick(DialogInterface dialog, int which) {
						Intent mainIntent = new Intent(
								InviteesActivity.this, NewInvitationActivity.class);
						mainIntent.putExtra("id", sEventId);
						// The current screen is finished before the target starts, so Back does
						// not return to this list.
						finish();
						startActivity(mainIntent);
					}
				})
				.setNegativeButton("Cancel",null)
				.show();
			}
			if(sType.equals("mb")){
				new AlertDialog.Builder(InviteesActivity.this)
				.setTitle("New Mesage")
				.setMessage(
						"You have a New Message")
						.setPositiveButton("View",
								new DialogInterface.OnClickListener() {

							// do something when the button is clicked
							public void onClick(DialogInterface dialog,
									int which) {
								Intent mainIntent = new Intent(
										InviteesActivity.this,
										NewCommentActivity.class);
								mainIntent.putExtra("mainid", sBid);
								mainIntent.putExtra(
										"id", sTid);
								finish();
								startActivity(mainIntent);
							}
						})
						.setNegativeButton("Cancel",
								null).show();
			}
			// Released right after the dialog is shown, not when the user answers it, because
			// show() does not block.
			WakeLocker.release();
		}
	};
	@Override 
	protected void onDestroy() { 
		// Any exception while unregistering is logged, so super.onDestroy still runs.
		try { 
			// Unregister Broadcast Receiver 
			unregisterReceiver(mHandleMessageReceiver); 
			//Clear internal resources. 
			GCMRegistrar.onDestroy(this); 

		} catch (Exception e) { 
			Log.e(TAG, "UnRegister Receiver Error > " + e.getMessage()); 
		}  
		super.onDestroy(); 
	}
	/**
	 * Runs on the background thread: sends a GET with the session cookie and If-None-Match, then,
	 * by status code, saves the cookie, ETag and cache file and reloads invitees from the file.
	 * Returns the body only on a 200, otherwise null; results reach the UI through the fields it
	 * sets.
	 */
	public String getJSONData(String url) {
		// Method to get the data from URL in JSON Format
		String ret = null;
		try {
			URI uri = new URI(url);
			HttpResponse response = null;
			try {
				HttpGet method = new HttpGet(uri);
				HttpParams httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is
				// established.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				method.setHeader("Cookie", cookie);
				Log.v("http", "before etag " + mETag + ":" + mLastModified);
				// With a matching stored ETag the server can answer 304, and the cached file is
				// used instead of a new body.
				method.setHeader("If-None-Match", mETag);
				response = httpClient.execute(method);
			} catch (SocketTimeoutException e) {
				timeout = true;
				if (file.exists()) {
					readinviteesfile();
				}
				e.printStackTrace();
				Log.d("Socket", "ERRor");
			} catch (ConnectTimeoutException e) {
				timeout = true;
				if (file.exists()) {
					readinviteesfile();
				}
				e.printStackTrace();
				Log.d("Time", "ERRor");
			}
			Log.v("http", "after etag " + mETag + "  :   "
					+ response.getStatusLine().getStatusCode());
			System.out.println(response.getStatusLine().getStatusCode());

			// looping through all http-headers
			Header[] headers = response.getAllHeaders();

			// Every header is scanned, so when several Set-Cookie or Etag headers are present the
			// last one wins.
			for (int i = 0; i < headers.length; i++) {
				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
					Log.i("i", headers[i].getName());

					cookie = headers[i].getValue();
					// Keeps only the name=value part, e.g. "sid=abc; Path=/" becomes "sid=abc",
					// from which cookieName "sid" and cookieValue "abc" are split.
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					// Math.max turns indexOf's -1, when there is no "=", into 0, giving an empty
					// name instead of an exception.
					String cookieName = cookie.substring(0, Math.max(0, cookie.indexOf("=")));
					System.out.println(cookieName);
					String cookieValue = cookie.substring(
							cookie.indexOf("=") + 1, cookie.length());
					System.out.println(cookieName);
				}
				if (headers[i].getName().equalsIgnoreCase("Etag")) {
					Log.i("i",
							headers[i].getName() + "---"
									+ headers[i].getValue());
					etag = headers[i].getValue();
				}
				
			}

			// 304 means the data is unchanged: the cookie is saved and the cached file re-read,
			// and ret stays null.
			if (response.getStatusLine().getStatusCode() == 304) {
				Log.v("http", "not modifed");
				code = 200;
				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();
				if (file.exists()) {
					readinviteesfile();
				}
			} else if (response.getStatusLine().getStatusCode() == 200) {
				code = 200;
				Log.v("http", "modifed");
				ret = EntityUtils.toString(response.getEntity());
				Log.v("Util response", ret);
				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();
				// If the 200 response had no Etag header, etag still holds the value from an
				// earlier call, or null on the first.
				editor.putString("Invitees_" + id, etag);
				editor.commit();
				writeinviteesfile(ret);
				readinviteesfile();
			}
			if(response.getStatusLine().getStatusCode() == 200){
				Log.v("http", "OK");
				code = 200;
			}
			// 403 and 500 fall back to the cached list and set code so onPostExecute starts
			// LoginTask.
			if (response.getStatusLine().getStatusCode() == 403) {
				Log.v("http", "Invalid Session");
				code = 403;
				if (file.exists()) {
					readinviteesfile();
				}
			}
			if (response.getStatusLine().getStatusCode() == 500) {
				Log.v("http","Internal server Error");
				code = 500;
				if (file.exists()) {
					readinviteesfile();
				}
			}
		} catch (SocketTimeoutException e) {
			if (file.exists()) {
				readinviteesfile();
			}
			e.printStackTrace();
			Log.d("Socket", "ERRor");
		} catch (ConnectTimeoutException e) {
			if (file.exists()) {
				readinviteesfile();
			}
			e.printStackTrace();
			Log.d("Time", "ERRor");
		} catch (MalformedURLException e) {
			Log.d("MAlform", "ERRor");
			if (file.exists()) {
				readinviteesfile();
			}
			e.printStackTrace();

		} catch (IOException e) {
			Log.d("Input", "ERRor");
			if (file.exists()) {
				readinviteesfile();
			}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	protected class InviteesLoadTask extends
	AsyncTask<Context, Integer, String> {
		@Override
		protected String doInBackground(Context... params) {
			// The returned body is ignored; onPostExecute reads invitees, code, timeout and file,
			// which this call has set.
			getJSONData(urladdress + "calendar/" + id + "/"+"invitees");

			Log.d("complete", "complete");
			return "COMPLETE!";

		}

		// -- gets called just before thread begins
		@Override
		protected void onPreExecute() {
			Log.i("makemachine", "onPreExecute()");
			super.onPreExecute();
		}

		// -- called from the publish progress
		// -- notice that the datatype of the second param gets passed to this
		// method
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int nextValue = values[0] + 1;
			Log.i("makemachine", "onProgressUpdate(): " + String.valueOf(values[0]));
		}

		// -- called if the task is cancelled
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i("makemachine", "onCancelled()");
		}

		// -- called as soon as doInBackground method completes
		// -- notice that the third param gets passed to this method
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			// One message is chosen in order: timeout first, then 500 (re-login plus error toast),
			// then 403 (silent re-login).
			if (timeout) {
				Toast.makeText(getApplicationContext(),
						R.string.time_out,
						Toast.LENGTH_SHORT).show();
			} else if(code==500){
				new LoginTask().execute(new Context[] { getApplicationContext() });
				Toast.makeText(getApplicationContext(),
						R.string.server_error,
						Toast.LENGTH_SHORT).show();
			} else if (code == 403) {
				new LoginTask().execute(new Context[] { getApplicationContext() });
			}
			// The list is shown only when a cache file exists; if a first visit's request failed
			// there is nothing to show and the activity closes.
			if (file.exists()) {
				InvitationListViewAdapter slAdapter=new InvitationListViewAdapter(InviteesActivity.this,R.layout.listview_invitees,invitees);
				list_invitees.setAdapter(slAdapter);
			}
			else{
				finish();
			}
			Log.i("makemachine", "onPostExecute(): " + result);
		}
	}
	/**
	 * Overwrites the cache file with the body followed by a line separator; an IOException is only
	 * printed.
	 */
	public void writeinviteesfile(String data) {
		try {
			// Method to write the data into the cache file.
			PrintWriter out = new PrintWriter(new FileWriter(file));
			out.println(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the whole cache file and parses it as a JSON array of objects with "member" and "rsvp"
	 * strings, e.g. [{"member":"A","rsvp":"yes"}] gives one item titled A. A read or top-level
	 * parse failure leaves invitees untouched; a bad entry leaves the new list holding only the
	 * entries before it.
	 */
	public void readinviteesfile() {
		// Method to read the cached file and parse it into the invitees list
		// (member and rsvp fields)
		try {
			FileInputStream fIn = new FileInputStream(file);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(
					fIn));
			String aDataRow = "";
			String aBuffer = "";
			// Lines are rejoined with "\n", so the trailing newline from writeinviteesfile does
			// not affect the JSON parse.
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow + "\n";

			}
			Log.d("Read String", aBuffer);
			myReader.close();
			Log.d("Read", "Success");

			try {
				JSONArray jsonArray = new JSONArray(aBuffer);
				Log.i("Invitees",
						"Number of entries " + jsonArray.length());
				invitees=new ArrayList<InviteesItem>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objJson = jsonArray.getJSONObject(i);
					String rsvp = objJson.getString("rsvp");
					Log.d("Title", rsvp);
					String member = objJson.getString("member");
					Log.d("Description", member);
					InviteesItem item = new InviteesItem(objJson.getString("member")
							,objJson.getString("rsvp"));
					invitees.add(item);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			Log.d("Read Error", e.getMessage());
		}
	}
	// Action bar in portrait, card view in landscape
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "Change Configuration");
		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			Log.d(TAG,"Potrait");
			if (!this.getActionBar().isShowing()) {
				this.getActionBar().show();
			}
			viewControl.setVisibility(View.GONE);
		} else {
			Log.d(TAG,"Landscape");
			if (this.getActionBar().isShowing()) {
				this.getActionBar().hide();
			}
			viewControl.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Passes the stored email and password to login.getCookie on a background thread and, on the
	 * UI thread, stores the result as the session cookie unless it equals "true".
	 */
	protected class LoginTask extends
	AsyncTask<Context, Integer, String> {
		String cls=" task ";
		@Override
		protected String doInBackground(Context... params) {
			Log.d("Getting ", "New Cookie");
			cookieSession = getSharedPreferences(
					"SessionID", MODE_PRIVATE);
			String email=cookieSession.getString(EMAIL_ID, null);
			String password=cookieSession.getString(PASSWORD,null);
			String ret=login.getCookie(email, password);
			Log.d("complete", "complete");
			return ret;

		}

		// -- gets called just before thread begins
		@Override
		protected void onPreExecute() {
			Log.i("makemachine", "onPreExecute()");
			super.onPreExecute();
		}

		// -- called from the publish progress
		// -- notice that the datatype of the second param gets passed to this
		// method
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int nextValue = values[0] + 1;
			Log.i("makemachine", "onProgressUpdate(): " + String.valueOf(values[0]));
		}

		// -- called if the task is cancelled
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i("makemachine", "onCancelled()");
		}

		// -- called as soon as doInBackground method completes
		// -- notice that the third param gets passed to this method
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("Login", "Result received");
			// Only results other than "true" replace the stored cookie; this task does not restart
			// the invitee load.
			if(!result.equals("true")){
			SharedPreferences cookieSession = getSharedPreferences(
					"SessionID", MODE_PRIVATE);
			SharedPreferences.Editor cookieEditor = cookieSession.edit();
			cookieEditor.putString(COOKIE, result);
			cookieEditor.commit();
			}
			Log.i("makemachine", "onPostExecute()");
		}
	}
}
