/*
 * Shows a rating form for one calendar entry and posts the user's scores and comment to the
 * server. Seven spinners offer the values 1 to 10, and a text box takes the comment. Tapping save
 * starts RateLoadTask, which calls postData off the UI thread; postData leaves its outcome in the
 * shared fields code and timeout, and onPostExecute reads them back on the UI thread to pick a
 * toast. On 403 or 500 a LoginTask fetches a fresh session cookie into the "SessionID" preferences
 * for the next attempt. The activity also overlays a card image that is shown only in landscape,
 * and it turns push broadcasts into dialogs that can open an invitation or a message thread.
 */
package np.com.focusone.eonepal.events;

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
import android.graphics.BitmapFactory.Options;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Gallery.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.WakeLocker;
import np.com.focusone.eonepal.calendar.NewInvitationActivity;
import np.com.focusone.eonepal.connectivity.ConnectionDetector;
import np.com.focusone.eonepal.login.Login;
import np.com.focusone.eonepal.messageboard.NewCommentActivity;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class RateActivity extends Activity {
	/**
	 * Sampled once in onCreate; the save handler trusts this value and does not check connectivity
	 * again.
	 */
	Boolean isInternetPresent = false;
	protected static final String TAG = RateActivity.class.getSimpleName();
	ConnectionDetector connectionDetector;
	Bundle extras;
	TextView mainTitle;
	ProgressDialog mProgressDialog;
	/**
	 * urladdress is the server base from resources. cookie starts as the stored session value,
	 * which may be null, and is replaced by any Set-Cookie header in a response.
	 */
	String urladdress, cookie;
	String id;
	ImageButton save, home;
	Spinner experience, evaluation, usefullness, topic, preparation, subject,
			evaluation1;

	/**
	 * Keys inside the "SessionID" preferences. LoginTask reads EMAIL_ID and PASSWORD; COOKIE is
	 * read here and written after a successful post or a re-login.
	 */
	private static final String EMAIL_ID = "emailId";
	private static final String PASSWORD = "password";
	private static final String COOKIE = "cookie";
	LayoutParams layoutParamsControl;
	View viewControl;
	View card;
	LayoutInflater controlInflater = null;

	
	/**
	 * Builds the card overlay first, then the form. The intent must carry an "id" extra, because
	 * it becomes part of the rating URL.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate);
	
		// inSampleSize 2 halves each dimension, so a 1000x600 image decodes as 500x300, a quarter
		// of the pixels.
		Options options = new Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize =2;
		options.inPurgeable = true;
		
		controlInflater = LayoutInflater.from(getBaseContext());
		// The card comes from a separate layout and is inflated without a parent. It is attached
		// over the whole window below.
		viewControl = controlInflater.inflate(R.layout.activity_card,null);		
		card = viewControl.findViewById(R.id.imageView1);
		
		// A saved card image takes priority; without it the bundled default card is shown.
		File file_card = new File("/sdcard/.EO/Images/MyProfile/card.png");
		if(file_card.exists()){
			  @SuppressWarnings("deprecation")
			  Bitmap bitmap1 = BitmapFactory.decodeFile("/sdcard/.EO/Images/MyProfile/card.png",options);
	 	      ((ImageView)card).setImageBitmap(bitmap1);
			}
			else{
				Bitmap defaultimag = BitmapFactory.decodeResource(getResources(), R.drawable.default_card,options);
				((ImageView)card).setImageBitmap(defaultimag);
			}
		 ((ImageView)card).setScaleType(ScaleType.FIT_XY);
	     // FILL_PARENT in both directions makes the overlay cover the form completely while it is
	     // visible.
	     layoutParamsControl	= new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	
	     addContentView(viewControl, layoutParamsControl);
		
		// Portrait shows the action bar and removes the card from layout. Landscape hides the bar
		// and shows the card. Any other reported orientation leaves both as the XML set them.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG, "Potrait");
			if (!this.getActionBar().isShowing()) {
				this.getActionBar().show();
			}
			viewControl.setVisibility(View.GONE);
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(TAG, "Landscape");

			if (this.getActionBar().isShowing()) {
				this.getActionBar().hide();
			}
			viewControl.setVisibility(View.VISIBLE);
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminateDrawable(this.getResources()
				.getDrawable(R.drawable.custom_progress_background));
		mProgressDialog.setMessage(this.getResources().getString(
				R.string.please_wait));
		extras = getIntent().getExtras();
		id = extras.getString("id");
		connectionDetector = new ConnectionDetector(this);
		// Checked once here; the result is not refreshed while the activity is open.
		isInternetPresent = connectionDetector.isConnectingToInternet();
		et_comment = (EditText) findViewById(R.id.comments);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_events);
		mainTitle = (TextView) findViewById(R.id.title);
		mainTitle.setText("Rate");
		urladdress = getResources().getString(R.string.urladdress);
		Log.d("URL", urladdress);
		SharedPreferences cookieSession = getSharedPreferences("SessionID",
				Context.MODE_PRIVATE);
		Log.d("Cookie", cookieSession.contains(COOKIE) ? "present" : "missing");
		// Null when no cookie was ever stored; postData still sends it as the Cookie header.
		cookie = cookieSession.getString(COOKIE, null);
		home = (ImageButton) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
				Log.d("Ok", "Ok");
			}
		});
		save = (ImageButton) findViewById(R.id.add);
		save.setVisibility(View.VISIBLE);
		// Resets code and timeout before each run so that the previous attempt's outcome cannot
		// decide this one. The progress dialog is dismissed in onPostExecute.
		save.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (isInternetPresent) {
					code = 0;
					timeout = false;
					Log.d("Internet", "Available");
					mProgressDialog.show();
					// A new task is created per tap because an AsyncTask instance can execute only
					// once.
					rateLoadTask = new RateLoadTask();
					rateLoadTask.execute(RateActivity.this);

				} else {
					Toast.makeText(getApplicationContext(),
							R.string.no_internet, Toast.LENGTH_SHORT).show();
					Log.d("Internet", "Not Available");
				}
			}
		});
		// Each spinner gets its own adapter over the shared value array. With no user change,
		// position 0 (value 1) is selected, so getSelectedItem in postData is not null.
		experience = (Spinner) findViewById(R.id.experience);
		ArrayAdapter<Integer> dataAdapter = new ArrayAdapter<Integer>(this,
				R.layout.spinner_rate, value);
		dataAdapter.setDropDownViewResource(R.layout.spinner_rate);
		experience.setAdapter(dataAdapter);

		evaluation = (Spinner) findViewById(R.id.evaluation);
		ArrayAdapter<Integer> dataAdapter1 = new ArrayAdapter<Integer>(this,
				R.layout.spinner_rate, value);
		dataAdapter1.setDropDownViewResource(R.layout.spinner_rate);
		evaluation.setAdapter(dataAdapter1);

		evaluation1 = (Spinner) findViewById(R.id.evaluation1);
		ArrayAdapter<Integer> dataAdapter2 = new ArrayAdapter<Integer>(this,
				R.layout.spinner_rate, value);
		dataAdapter2.setDropDownViewResource(R.layout.spinner_rate);
		evaluation1.setAdapter(dataAdapter2);

		preparation = (Spinner) findViewById(R.id.preparation);
		ArrayAdapter<Integer> dataAdapter3 = new ArrayAdapter<Integer>(this,
				R.layout.spinner_rate, value);
		dataAdapter3.setDropDownViewResource(R.layout.spinner_rate);
		preparation.setAdapter(dataAdapter3);

		subject = (Spinner) findViewById(R.id.subject);
		ArrayAdapter<Integer> dataAdapter4 = new ArrayAdapter<Integer>(this,
				R.layout.spinner_rate, value);
		dataAdapter4.setDropDownViewResource(R.layout.spinner_rate);
		subject.setAdapter(dataAdapter4);

		usefullness = (Spinner) findViewById(R.id.usefullness);
		ArrayAdapter<Integer> dataAdapter5 = new ArrayAdapter<Integer>(this,
				R.layout.spinner_rate, value);
		dataAdapter5.setDropDownViewResource(R.layout.spinner_rate);
		usefullness.setAdapter(dataAdapter5);

		topic = (Spinner) findViewById(R.id.topic);
		ArrayAdapter<Integer> dataAdapter6 = new ArrayAdapter<Integer>(this,
				R.layout.spinner_rate, value);
		dataAdapter6.setDropDownViewResource(R.layout.spinner_rate);
		topic.setAdapter(dataAdapter6);
		
		 // Paired with unregisterReceiver in onDestroy. While the activity lives, push broadcasts
		 // reach mHandleMessageReceiver.
		 registerReceiver(mHandleMessageReceiver,
	                new IntentFilter("np.com.focusone.eonepal.DISPLAY_MESSAGE"));
			
			// Marks the app as running in the shared preferences. For an "invitation" or "mb"
			// pending push it clears the "invitation" key.
			SharedPreferences prefs = getSharedPreferences("np.com.focusone.eo", MODE_PRIVATE);
		    prefs.edit().putBoolean("IS_APP_RUNNING", true).commit();
			String pushType = prefs.getString("pushType", "");
			
			if (pushType.equals("invitation")) {
				Log.d(TAG, "Push type is :" + pushType);
				String sEventId = prefs.getString("eventId", "");
				prefs.edit().putString("invitation", "").commit();
				
			}else if (pushType.equals("mb")) {
				String sBid = prefs.getString("bid", "");
				String sTid = prefs.getString("tid", "");
				prefs.edit().putString("invitation", "").commit();
				Log.d(TAG, "Push type is  empty:" + pushType);
			}
			
	}

	private RateLoadTask rateLoadTask;
	/**
	 * The ten choices shared by all seven adapters.
	 */
	Integer[] value = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

	@Override
	protected void onDestroy() {
		// Both calls sit in one try, so if unregistering throws, GCMRegistrar.onDestroy is skipped
		// and only the error is logged.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e(TAG, "UnRegister Receiver Error > " + e.getMessage());
		}
		super.onDestroy();
	}

	/**
	 * 0 means no handled status was recorded. Only 200, 403 and 500 are stored, so any other
	 * status reaches onPostExecute as 0 and is reported like a timeout.
	 */
	int code;
	SharedPreferences.Editor editor;
	boolean timeout = false;

	/**
	 * Runs on the background thread of RateLoadTask. It reads the spinners and comment box from
	 * there and reports through the code and timeout fields instead of a return value.
	 */
	public void postData(String url) {
		// Create a new HttpClient and Post Header

		HttpParams httpParameters = new BasicHttpParams();
		// 30 seconds to connect and 30 seconds of socket inactivity. Exceeding either lands in the
		// timeout catches below.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(url);

		try {

			// Eight form fields are sent as application/x-www-form-urlencoded, one per spinner
			// plus the free-text comment.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
			// Add your data
			nameValuePairs.add(new BasicNameValuePair("over_exp", experience
					.getSelectedItem().toString()));
			nameValuePairs.add(new BasicNameValuePair("spk_ovr_eval",
					evaluation.getSelectedItem().toString()));
			nameValuePairs.add(new BasicNameValuePair("spk_pre", preparation
					.getSelectedItem().toString()));
			nameValuePairs.add(new BasicNameValuePair("spk_sub", subject
					.getSelectedItem().toString()));
			nameValuePairs.add(new BasicNameValuePair("sub_ovr", evaluation1
					.getSelectedItem().toString()));
			nameValuePairs
					.add(new BasicNameValuePair("sub_usefulness", usefullness
							.getSelectedItem().toString()));
			nameValuePairs.add(new BasicNameValuePair("sub_topic", topic
					.getSelectedItem().toString()));
			nameValuePairs.add(new BasicNameValuePair("comment", et_comment
					.getText().toString()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httppost.setHeader("Cookie", cookie);
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			System.out.println(response.getStatusLine().getStatusCode());
			Header[] headers = response.getAllHeaders();
			// Scans every header; if several Set-Cookie headers arrive, the last one is kept in
			// cookie.
			for (int i = 0; i < headers.length; i++) {
				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
					Log.i("i", headers[i].getName());

					// Attributes after the first semicolon are dropped, so "SID=abc; Path=/"
					// becomes "SID=abc", the form sent back in later Cookie headers.
					cookie = headers[i].getValue();
					// keep only the name=value part of the cookie
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					String cookieName = cookie.substring(0, Math.max(0, cookie.indexOf("=")));
					System.out.println(cookieName);
					String cookieVal = cookie.substring(cookie.indexOf("=") + 1,
							cookie.length());
					System.out.println(cookieName);

				}
			}

			// Reads the whole body, only for the log.
			String ret = EntityUtils.toString(response.getEntity());
			Log.v("Util response", ret);

			// Only a 200 persists the possibly updated cookie. After 403 or 500 the new value
			// stays in the field and LoginTask replaces the stored one.
			if (response.getStatusLine().getStatusCode() == 200) {
				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();

				code = 200;
			}

			if (response.getStatusLine().getStatusCode() == 403) {
				code = 403;
			}

			if (response.getStatusLine().getStatusCode() == 500) {
				code = 500;
			}

		} catch (SocketTimeoutException e1) {
			timeout = true;
			e1.printStackTrace();
			Log.d("Socket", "ERRor");
		} catch (ConnectTimeoutException e2) {
			timeout = true;
			e2.printStackTrace();
			Log.d("Time", "ERRor");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One rating submission: the network call in doInBackground, then UI feedback in onPostExecute
	 * on the main thread.
	 */
	protected class RateLoadTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {
			// With id "42" the request goes to the base address followed by "calendar/42/rate".
			postData(urladdress + "calendar/" + id + "/rate");
			Log.d("complete", "complete");

			return "COMPLETE!";
		}

		@Override
		protected void onPreExecute() {
			Log.i("makemachine", "onPreExecute()");
			super.onPreExecute();

		} // end onPreExecute()

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			int progress = values[0].intValue();
			progress += 1;
			Log.i("makemachine", "onProgressUpdate(): " + String.valueOf(values[0]));

		} // end onProgressUpdate()

		// -- on canceling the AsyncTask
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i("makemachine", "onCancelled()");
		} // end onCancelled()

		// -- on the task complete
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			mProgressDialog.dismiss();
			// The outcomes are checked in order: no result or timeout, then 500, 403 and 200. Only
			// 200 closes the screen. The other cases keep the form filled so the user can tap save
			// again.
			if (timeout || code == 0) {
				Toast.makeText(getApplicationContext(), R.string.time_out,
						Toast.LENGTH_SHORT).show();
			} else {
				if (code == 500) {
					// A 500 and a 403 both start a re-login so that the next submit carries a
					// fresh cookie. The toast differs: server error versus rate failure.
					LoginTask newTask = new LoginTask();
					newTask.execute(getApplicationContext());
					Toast.makeText(getApplicationContext(),
							R.string.server_error, Toast.LENGTH_SHORT).show();
				} else if (code == 403) {
					LoginTask newTask = new LoginTask();
					newTask.execute(getApplicationContext());
					Toast.makeText(getApplicationContext(), R.string.rate_fail,
							Toast.LENGTH_SHORT).show();

				} else if (code == 200) {
					Toast.makeText(getApplicationContext(), R.string.rate_sent,
							Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			Log.i("makemachine", "onPostExecute(): " + result);

		}// end onPostExecute()

	} // end RateLoadTask class

	/**
	 * Handles the "np.com.focusone.eonepal.DISPLAY_MESSAGE" broadcast registered in onCreate. The
	 * decision uses the push details stored in preferences, not the intent.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's "type" extra is only logged; dispatch below relies on the stored
			// pushType.
			String newMessage = intent.getExtras().getString("type");
			Log.d(TAG, "push type :" + newMessage);
			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getApplicationContext());

			WakeLocker.acquire(getApplicationContext());

			final SharedPreferences prefs = getSharedPreferences("np.com.focusone.eo", MODE_PRIVATE);

			final SharedPreferences.Editor editor = prefs.edit();

			// Takes a copy of the pending push and blanks it in storage before acting, so a later
			// broadcast does not replay the same push.
			final String sType = prefs.getString("pushType", "");
			final String sEventId = prefs.getString("eventId", "");
			final String sBid = prefs.getString("bid", "");
			final String sTid = prefs.getString("tid", "");

			editor.putString("pushType", "");
			editor.putString("eventId", "");
			editor.putString("bid", "");
			editor.putString("tid", "");
			editor.commit();

			Log.d(TAG, sType);

			// Now request disptaching as per the push

			if (sType.equals("invitation")) {

				// "View" closes this screen and opens the invitation with the stored event id.
				// "Cancel" only dismisses the dialog, and the push stays cleared.
				new AlertDialog.Builder(RateActivity.this)
						.setTitle("Invitation")
						.setMessage("You have an Invitation")
						.setPositiveButton("View",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										final Intent mainIntent = new Intent(
												RateActivity.this,
												NewInvitationActivity.class);
										mainIntent.putExtra("id", sEventId);
										finish();

										// Staring Invitation Activity
										startActivity(mainIntent);
									}
								})

						.setNegativeButton("Cancel", null).show();

			}

			if (sType.equals("mb")) {

				new AlertDialog.Builder(RateActivity.this)
						.setTitle("New Mesage")
						.setMessage("You have a New Message")
						.setPositiveButton("View",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										final Intent mainIntent = new Intent(
												RateActivity.this,
												NewCommentActivity.class);
										// The stored bid travels as "mainid" and tid as "id" to
										// the comment screen.
										mainIntent.putExtra("mainid", sBid);
										mainIntent.putExtra("id", sTid);
										finish();

										// Staring comment Activity
										startActivity(mainIntent);
									}
								})

						.setNegativeButton("Cancel", null).show();

			}

			// Releasing wake lock
			WakeLocker.release();
		}

		
	};
	EditText et_comment;
	String module;
	/**
	 * Supplies getCookie to LoginTask; created together with the activity.
	 */
	Login login = new Login();
	SharedPreferences cookieSession;
	ArrayAdapter<Integer> dataAdapter;
	SharedPreferences mySharedPreferences;
	int mode = Context.MODE_PRIVATE;

	/**
	 * Re-authenticates with the e-mail and password kept in "SessionID" and stores whatever new
	 * cookie the login returns.
	 */
	protected class LoginTask extends AsyncTask<Context, Integer, String> {

		String cls = " task ";

		@Override
		protected String doInBackground(Context... params) {
			String ret = "true";
			Log.d("Getting ", "New Cookie");
			cookieSession = getSharedPreferences("SessionID",
					Context.MODE_PRIVATE);
			// Runs on the background thread. The stored credentials may be null when they were
			// never saved.
			ret = login.getCookie(cookieSession.getString(EMAIL_ID, null),
					cookieSession.getString(PASSWORD, null));
			Log.d("complete", "complete");
			return ret;
		}

		@Override
		protected void onPreExecute() {
			Log.i("makemachine", "onPreExecute()");
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int progress = values[0].intValue();
			progress += 1;

			Log.i("makemachine", "onProgressUpdate(): " + String.valueOf(values[0]));

		} // end onProgressUpdate()

		// -- on canceling the AsyncTask
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i("makemachine", "onCancelled()");
		} // end onCancelled()

		// -- on the task complete

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Log.d("Login", result.equals("true") ? "true" : "new cookie");
			// The string "true" signals no replacement; any other result is saved as the new
			// session cookie for later requests.
			if (!result.equals("true")) {
				SharedPreferences cookieSession = getSharedPreferences("SessionID",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, result);
				cookieEditor.commit();

			}
			Log.i("makemachine", "onPostExecute()");
		}// end onPostExecute()

	} // end LoginTask class

	/**
	 * Called for orientation changes only when the activity declares it handles them; otherwise
	 * the activity is recreated and onCreate applies its own check. Here every non-portrait
	 * orientation is treated as landscape, so the card is shown and the action bar hidden.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Log.d(TAG, "Change Configuration");
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG, "Potrait");
			if (!this.getActionBar().isShowing()) {
				this.getActionBar().show();
			}
			viewControl.setVisibility(View.GONE);
		} else {
			Log.d(TAG, "Landscape");

			if (this.getActionBar().isShowing()) {
				this.getActionBar().hide();
			}
			viewControl.setVisibility(View.VISIBLE);
		}
	}

}
