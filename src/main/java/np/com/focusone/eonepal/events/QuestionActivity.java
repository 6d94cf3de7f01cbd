/*
 * Shows the questions attached to one calendar event and lets the user post a new one. onCreate
 * reads the event id, the session cookie and a saved ETag, then runs QuestionLoadTask, whose
 * getJSONData sends a conditional GET, caches a 200 body in a per-event file and parses that file
 * into questionitem through readquestionsfile; the task's onPostExecute hands that list to the
 * adapter. Posting runs through QuestionPostTask and postData and, on success, starts a fresh
 * load. 403 or 500 answers start LoginTask to store a new cookie, and a broadcast receiver turns
 * push messages into dialogs that open the invitation or message screens.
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
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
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

public class QuestionActivity extends Activity {

	// LogCat Tag
	protected static final String TAG = QuestionActivity.class.getSimpleName();

	/**
	 * Keys inside the "SessionID" preferences for the saved login email, password and session
	 * cookie.
	 */
	private static final String EMAIL_ID = "emailId";
	private static final String PASSWORD = "password";
	private static final String COOKIE = "cookie";

	// Listview for questions label
	ListView list_question;

	// EditText for question
	EditText et_question;

	// Button for posting question
	Button bt_ask;

	// Progress Bar for loading
	ProgressBar progress;

	/**
	 * Shown with "No questions available" when the cache file is missing or yields no items;
	 * hidden otherwise.
	 */
	TextView text;

	// Url address of json data
	String urladdress;

	// Session Cookie
	String cookie;

	// QuestionListViewAdapter object
	QuestionListViewAdapter slAdapter;

	// ArrayList of QuestionItem object
	ArrayList<QuestionItem> questionitem;

	// menu items
	ImageButton home, save;

	// Action bar Text
	TextView mainTitle;

	// Layout Params
	android.widget.Gallery.LayoutParams layoutParamsControl;

	/**
	 * Card layout laid over the activity content with addContentView; visible only in landscape,
	 * where it replaces the list screen and the action bar.
	 */
	View viewControl;

	// view object
	View card;

	/**
	 * Shared by the load and post tasks: shown before each task starts and dismissed in their
	 * onPostExecute paths.
	 */
	ProgressDialog mProgressDialog;

	/**
	 * A new task object is created for each run, because an AsyncTask instance can execute only
	 * once.
	 */
	private QuestionLoadTask _questionLoadTask;
	private QuestionPostTask _questionPostTask;
	/**
	 * Set by LoginTask on its worker thread; onCreate uses a local variable of the same name
	 * instead.
	 */
	SharedPreferences cookieSession;
	Editor editor;

	// Sample data
	String[] titles = { "Ram Bahadur's Birthday", "Ram Bahadur's Birthday",
			"Ram Bahadur's Birthday", "Ram Bahadur's Birthday",
			"Ram Bahadur's Birthday" };

	String[] descriptions = { "Ram Bahadur's Birthday",
			"Ram Bahadur's Birthday", "Ram Bahadur's Birthday",
			"Ram Bahadur's Birthday", "Ram Bahadur's Birthday" };

	// Getting id through bundle
	Bundle bundle;
	/**
	 * Event id from the launching intent; it goes into the request URL, the cache file name and
	 * the ETag preference key "Questions_" + id.
	 */
	String id;
	String module;
	SharedPreferences mySharedPreferences;

	int page = 0;

	// ETag
	String mETag = null;

	/**
	 * Mode passed to getSharedPreferences for the "ModuleData" store that holds the ETags.
	 */
	int mode = Context.MODE_PRIVATE;

	File path = new File("sdcard/.EO/Members/");
	File test = new File("sdcard/");
	/**
	 * Cache of the last full JSON body for this event; set in onCreate through moduleFile, written
	 * only after a 200 and read in most load outcomes.
	 */
	File file;

	/**
	 * Checked once in onCreate; the ask button reuses this stored value rather than checking
	 * again.
	 */
	Boolean isInternetPresent = false;

	// Connection detector class
	ConnectionDetector cd;

	String mLastModified;
	/**
	 * Written on the worker thread and read in onPostExecute; these flags and code/postCode are
	 * reset to false and 0 before each task so only the current run's outcome is seen.
	 */
	boolean timeout = false;
	boolean postTimeout = false;
	// Code for http request
	int code, postCode;

	/**
	 * ETag header of the latest load response; saved under "Questions_" + id only when the server
	 * answers 200.
	 */
	String etag;

	/**
	 * Helper whose getCookie call LoginTask uses to get a fresh session cookie.
	 */
	Login login = new Login();

	// Card
	LayoutInflater controlInflater = null;

	/**
	 * Builds the screen, overlays the card, restores cookie and ETag, starts the first load when
	 * online, wires the ask button and registers the push receiver; setContentView must come first
	 * because the findViewById calls below depend on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_questions);

		// inSampleSize 2 halves each dimension, so a 1000x600 card decodes as 500x300, a quarter
		// of the pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 2;
		options.inPurgeable = true;

		// For visiting card
		controlInflater = LayoutInflater.from(getBaseContext());
		viewControl = controlInflater.inflate(R.layout.activity_card, null);
		card = viewControl.findViewById(R.id.imageView1);

		// The saved profile card is used when the file exists; otherwise the bundled default card
		// drawable is decoded with the same options.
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

		((ImageView) card).setScaleType(ScaleType.FIT_XY);

		// FILL_PARENT in both directions so the card covers the whole window when it is visible.
		layoutParamsControl = new Gallery.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);

		addContentView(viewControl, layoutParamsControl);

		// Starting visibility follows orientation: portrait shows the action bar and hides the
		// card, landscape does the reverse; onConfigurationChanged repeats this rule for later
		// rotations.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG, "Potrait");
			if (!getActionBar().isShowing()) getActionBar().show();
			viewControl.setVisibility(View.GONE);
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(TAG, "Landscape");
			if (getActionBar().isShowing()) getActionBar().hide();
			viewControl.setVisibility(View.VISIBLE);
		}

		// Progressbar for loading questions
		mProgressDialog = new ProgressDialog(this);
		// Back can't close the dialog; only the task callbacks dismiss it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.custom_progress_background));
		mProgressDialog.setMessage(getResources()
				.getString(R.string.please_wait));

		// General initialization
		progress = (ProgressBar) findViewById(R.id.progress);
		text = (TextView) findViewById(R.id.text);

		// The launching intent must carry an "id" extra naming the event whose questions are
		// shown.
		bundle = getIntent().getExtras();
		id = bundle.getString("id");

		et_question = (EditText) findViewById(R.id.editText1);

		bt_ask = (Button) findViewById(R.id.button1);

		// moduleFile keeps the cache file inside the modules folder whatever characters the id
		// contains.
		file = moduleFile("Questions_" + id + ".txt");
		Log.d("Path", file.toString());
		urladdress = getResources().getString(R.string.urladdress);
		Log.d("URL", urladdress);
		// The cookie may be null when none has been stored yet; it is still set as the request
		// header.
		SharedPreferences cookieSession = getSharedPreferences("SessionID",
				MODE_PRIVATE);
		cookie = cookieSession.getString(COOKIE, null);

		mySharedPreferences = getSharedPreferences("ModuleData", mode);
		editor = mySharedPreferences.edit();

		// With no stored ETag a placeholder is sent in If-None-Match; a stored one lets the server
		// answer 304 when the list is unchanged.
		String test = mySharedPreferences.getString("Questions_" + id, null);
		if (test == null) {
			Log.d("test", "Empty");
			mETag = "Test";
		} else {
			mETag = mySharedPreferences.getString("Questions_" + id, null);
			Log.d("TAg", mETag);
		}

		// Action bar modifications
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_events);

		// The title and home views live in the custom action bar layout, so they can only be found
		// after setCustomView.
		mainTitle = (TextView) findViewById(R.id.title);
		mainTitle.setText("Questions");

		home = (ImageButton) findViewById(R.id.home);
		home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Home just closes this screen.
				finish();
				Log.d("Ok", "Ok");
			}
		});

		cd = new ConnectionDetector(getApplicationContext());

		// Get Internet status
		isInternetPresent = cd.isConnectingToInternet();
		// check for Internet status
		if (isInternetPresent) {
			Log.d("Internet", "Available");
			// Internet Connection is Present
			// make HTTP requests
			mProgressDialog.show();
			// Reset before starting so onPostExecute doesn't read the result of an earlier run.
			code = 0;
			timeout = false;
			_questionLoadTask = new QuestionLoadTask();
			_questionLoadTask.execute(this);
		} else {
			// Internet connection is not present
			// Ask user to connect to Internet
			Toast.makeText(getApplicationContext(), R.string.no_internet,
					Toast.LENGTH_SHORT).show();
			Log.d("Internet", "Not Available");
		}
		// Listview object
		list_question = (ListView) findViewById(R.id.list_question);

		// Empty text gives a toast and sends nothing; otherwise the question is posted when the
		// stored connectivity flag allows it.
		bt_ask.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String question = et_question.getText().toString();

				if (question.isEmpty()) {

					Toast.makeText(getApplicationContext(),
							R.string.question_empty, Toast.LENGTH_SHORT)
							.show();

				} else {

					if (isInternetPresent) {

						Log.d("Internet", "Available");
						// Internet Connection is Present
						// make HTTP requests
						mProgressDialog.show();
						// postCode stays 0 if postData ends in a non-timeout exception or an
						// unlisted status, and the post task reports that case as a timeout.
						postCode = 0;
						postTimeout = false;

						_questionPostTask = new QuestionPostTask();
						_questionPostTask.execute(QuestionActivity.this);

					} else {

						// Internet connection is not present
						// Ask user to connect to Internet
						Toast.makeText(getApplicationContext(),
								R.string.no_internet, Toast.LENGTH_SHORT)
								.show();
						Log.d("Internet", "Not Available");
					}
				}
			}
		});

		// Listens for DISPLAY_MESSAGE broadcasts while this screen exists; onDestroy unregisters
		// it.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"np.com.focusone.eonepal.DISPLAY_MESSAGE"));

		// Marks the app as running in the shared "np.com.focusone.eo" preferences that the push
		// receiver also reads.
		SharedPreferences prefs = getSharedPreferences("np.com.focusone.eo",
				MODE_PRIVATE);
		prefs.edit().putBoolean("IS_APP_RUNNING", true).commit();
		String pushType = prefs.getString("pushType", "");
		// Both recognised push types blank the "invitation" entry; pushType itself is cleared by
		// the receiver below.
		if (pushType.equals("invitation")) {
			Log.d(TAG, "Push type is :" + pushType);
			String sEventId = prefs.getString("eventId", "");
			prefs.edit().putString("invitation", "").commit();
		} else if (pushType.equals("mb")) {
			String sBid = prefs.getString("bid", "");
			String sTid = prefs.getString("tid", "");
			prefs.edit().putString("invitation", "").commit();
			Log.d(TAG, "Push type is  empty:" + pushType);
		}
	}

	/**
	 * Resolves name under sdcard/.EO/Modules/: a candidate whose canonical path begins with the
	 * base path plus a separator is returned as is; otherwise, or when canonicalising fails, only
	 * the last path element is kept, so "../x.txt" becomes Modules/x.txt. The trailing separator
	 * stops a sibling folder such as "Modules2" from passing the prefix test.
	 */
	private File moduleFile(String name) {
		File base = new File("sdcard/.EO/Modules/");
		File candidate = new File(base, name);
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			if (candidate.getCanonicalPath().startsWith(basePath)) {
				return candidate;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new File(base, new File(name).getName());
	}

	/**
	 * Unregisters the receiver and runs GCMRegistrar cleanup; any failure is only logged so
	 * super.onDestroy always runs.
	 */
	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e(TAG, "UnRegister Receiver Error > " + e.getMessage());
		}
		super.onDestroy();
	}

	/**
	 * Runs on the load task's worker thread: sends a GET with the cookie and If-None-Match
	 * headers, records the outcome in code and timeout, caches a 200 body and saves its ETag, and
	 * in most outcomes reparses the cache file into questionitem. Returns the body only for a 200,
	 * otherwise null; the load task ignores the return value.
	 */
	public  String getJSONData(String url) {

		String ret = null;
		HttpResponse response = null;

		try {

			URI uri = new URI(url);

			try {

				// httpGet request with header
				HttpGet method = new HttpGet(uri);

				// defines http parameters
				HttpParams httpParameters = new BasicHttpParams();

				// sets connection timeout 30 seconds
				// values are in milli seconds
				HttpConnectionParams
						.setConnectionTimeout(httpParameters, 30000);

				// sets socket timeout to 30 seconds
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);

				// set parameters to http client
				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);

				// setting header value
				method.setHeader("Cookie", cookie);

				Log.v("http", "before etag " + mETag + ":" + mLastModified);
				// The saved ETag lets the server reply 304 instead of resending an unchanged list.
				method.setHeader("If-None-Match", mETag);

				// Execute the http get method
				response = httpClient.execute(method);

			} catch (SocketTimeoutException e) {
				// On a timeout the cached list is reparsed so stale questions can still be shown,
				// and onPostExecute shows the timeout toast.
				timeout = true;
				if (file.exists())
					readquestionsfile();
				e.printStackTrace();
				Log.d("Socket", "ERRor");

			} catch (ConnectTimeoutException e) {
				timeout = true;
				if (file.exists())
					readquestionsfile();
				e.printStackTrace();
				Log.d("Time", "ERRor");
			}

			Log.v("http", "after etag " + mETag + "  :   "
					+ response.getStatusLine().getStatusCode());

			System.out.println(response.getStatusLine().getStatusCode());
			// Code for getting cookie and etag
			Header headers[] = response.getAllHeaders();
			// Set-Cookie values are cut at the first ';', so "SID=abc; Path=/" is kept as
			// "SID=abc"; with no '=' the Math.max keeps the name substring at index 0 rather than
			// -1.
			for (int i = 0; i < headers.length; i++) {
				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
					Log.i("i", headers[i].getName());
					cookie = headers[i].getValue();
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					String cookieName = cookie.substring(0,
							Math.max(0, cookie.indexOf("=")));
					System.out.println(cookieName);
					String cookieValue = cookie.substring(
							cookie.indexOf("=") + 1, cookie.length());
					System.out.println(cookieName);
				}

				// Compared ignoring case so both "ETag" and "Etag" match.
				if (headers[i].getName().equalsIgnoreCase("Etag")) {
					Log.i("i",
							headers[i].getName() + "---"
									+ headers[i].getValue());
					etag = headers[i].getValue();

				}
			}
			// 304 means the cached list is still current: code is set to 200 so onPostExecute
			// treats it as success, the cookie is persisted and the existing file is reparsed; the
			// ETag is left as stored.
			if (response.getStatusLine().getStatusCode() == 304) {
				Log.v("http", "not modifed");
				code = 200;
				Editor cookieEditor = getSharedPreferences("SessionID",
						MODE_PRIVATE).edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();
				if (file.exists())
					readquestionsfile();
			}

			else if (response.getStatusLine().getStatusCode() == 200) {
				// On 200 the body is written to the cache file before readquestionsfile runs, so
				// the list is always built from the file rather than from the response string.
				code = 200;
				Log.v("http", "modifed");
				ret = EntityUtils.toString(response.getEntity());
				Log.v("Util response", ret);

				Editor cookieEditor = getSharedPreferences("SessionID",
						MODE_PRIVATE).edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();

				editor.putString("Questions_" + id, etag);
				editor.commit();

				writequestionsfile(ret);
				readquestionsfile();
			}

			if (response.getStatusLine().getStatusCode() == 200) {
				Log.v("http", "OK");
				code = 200;

			}

			// An invalid session still shows the cached list; onPostExecute then starts LoginTask
			// to store a new cookie.
			if (response.getStatusLine().getStatusCode() == 403) {
				Log.v("http", "Invalid Session");
				code = 403;
				if (file.exists())
					readquestionsfile();
			}

			// Server errors are handled like 403 but also show a server-error toast in
			// onPostExecute.
			if (response.getStatusLine().getStatusCode() == 500) {
				Log.v("http", "Internal server Error");
				code = 500;
				if (file.exists())
					readquestionsfile();
			}
		} catch (SocketTimeoutException e) {
			// Same handling as the inner timeout catches: the timeout flag is set and the cached
			// list is reparsed.
			timeout = true;
			if (file.exists())
				readquestionsfile();
			e.printStackTrace();
			Log.d("Socket", "ERRor");

		} catch (ConnectTimeoutException e) {
			timeout = true;
			if (file.exists())
				readquestionsfile();
			e.printStackTrace();
			Log.d("Time", "ERRor");
		}

		catch (MalformedURLException e1) {
			// URL and I/O failures reuse the cached list but set neither timeout nor code, so code
			// stays 0 and no error toast follows.
			Log.d("MAlform", "ERRor");
			if (file.exists())
				readquestionsfile();
			e1.printStackTrace();
		} catch (IOException e1) {
			Log.d("Input", "ERRor");
			if (file.exists())
				readquestionsfile();
			e1.printStackTrace();
		}

		catch (Exception e) {
			// Any other exception is only printed; questionitem keeps whatever it held before.
			e.printStackTrace();

		}

		return ret;

	}

	/**
	 * FileWriter truncates the file, so each 200 body replaces the whole cache; println adds one
	 * line separator, and write errors are only printed.
	 */
	public void writequestionsfile(String data) {

		PrintWriter out;
		try {
			out = new PrintWriter(new FileWriter(file));
			out.println(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the whole cache file, re-adding "\n" after each line, and parses it as a JSON array of
	 * objects with id, question, member, name and imagepath strings, building a new questionitem
	 * list. A file that can't be opened leaves the previous list untouched.
	 */
	public void readquestionsfile() {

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

			try {

				JSONArray jsonArray = new JSONArray(aBuffer);
				Log.i("NewLetter", "Number of entries " + jsonArray.length());
				// The new list replaces the old one only after the text parsed as an array; if the
				// second of three objects lacks "name", getString throws and the list keeps just
				// the first item.
				questionitem = new ArrayList<QuestionItem>();

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject objJson = jsonArray.getJSONObject(i);

					// This local id hides the event id field and is only logged.
					String id = objJson.getString("id");
					Log.d("Id", id);

					String question = objJson.getString("question");
					Log.d("Title", question);

					String member = objJson.getString("member");
					Log.d("Description", member);

					QuestionItem item = new QuestionItem(objJson.getString("id"),
							objJson.getString("question"),
							objJson.getString("member"),
							objJson.getString("name"),
							objJson.getString("imagepath"));

					questionitem.add(item);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			Log.d("Read Error", e.getMessage());
		}

	}

	/**
	 * Runs on the post task's worker thread: sends the text of the question field as a
	 * form-encoded "question" parameter with the cookie header, reads Set-Cookie the same way as
	 * getJSONData, and sets postCode to 200, 403 or 500; any other status leaves it 0.
	 */
	public void postData(String url) {
		// Create a new HttpClient and Post Header

		// defines http parameters
		HttpParams httpParameters = new BasicHttpParams();

		// sets connection timeout 30 seconds
		// values are in milli seconds
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);

		// sets socket timeout to 30 seconds
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);

		// set parameters to http client
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);

		HttpPost httppost = new HttpPost(url);

		try {
			// Add your data

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			Log.d(QuestionActivity.class.getSimpleName(), et_question.getText()
					.toString());
			nameValuePairs.add(new BasicNameValuePair("question", et_question
					.getText().toString()));

			// Encodes the single pair as an application/x-www-form-urlencoded body, so "Who?" is
			// sent as question=Who%3F.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Set Header
			httppost.setHeader("Cookie", cookie);

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);

			System.out.println(response.getStatusLine().getStatusCode());

			// Code for getting cookie
			Header headers[] = response.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {
				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
					Log.i("i", headers[i].getName());
					cookie = headers[i].getValue();

					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					String cookieName = cookie.substring(0,
							Math.max(0, cookie.indexOf("=")));
					System.out.println(cookieName);
					String cookieValue = cookie.substring(
							cookie.indexOf("=") + 1, cookie.length());
					System.out.println(cookieName);
				}

			}
			// The reply body is read and logged but not parsed; only the status code decides the
			// outcome.
			String ret = EntityUtils.toString(response.getEntity());
			Log.v("Util response", ret);

			// The cookie from this response is persisted only when the post succeeded.
			if (response.getStatusLine().getStatusCode() == 200) {

				Editor cookieEditor = getSharedPreferences("SessionID",
						MODE_PRIVATE).edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();

				postCode = 200;

			}

			if (response.getStatusLine().getStatusCode() == 403) {
				postCode = 403;

			}

			if (response.getStatusLine().getStatusCode() == 500) {
				postCode = 500;

			}
		} catch (SocketTimeoutException e) {
			// Timeouts set postTimeout and reparse the cache; other protocol or I/O errors are
			// only printed, leaving postCode at 0.
			postTimeout = true;
			if (file.exists())
				readquestionsfile();
			e.printStackTrace();
			Log.d("Socket", "ERRor");

		} catch (ConnectTimeoutException e) {
			postTimeout = true;
			if (file.exists())
				readquestionsfile();
			e.printStackTrace();
			Log.d("Time", "ERRor");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reapplies the orientation rule from onCreate on rotation, treating any non-portrait
	 * orientation as landscape: the card shows and the action bar hides.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "Change Configuration");
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG, "Potrait");
			if (!getActionBar().isShowing()) getActionBar().show();
			viewControl.setVisibility(View.GONE);
		} else {
			Log.d(TAG, "Landscape");
			if (getActionBar().isShowing()) getActionBar().hide();
			viewControl.setVisibility(View.VISIBLE);
		}
	}

	// ASynctask for questions list
	protected class QuestionLoadTask extends AsyncTask<Context, Integer, String> {

		/**
		 * Builds the event's question URL, e.g. id "42" gives urladdress + "calendar/42/question";
		 * the result string is fixed, and the outcome reaches onPostExecute through code, timeout
		 * and questionitem.
		 */
		@Override
		protected String doInBackground(Context... params) {
			getJSONData(urladdress + "calendar/" + id + "/question");

			Log.d("complete", "complete");
			return "COMPLETE!";
		}

		@Override
		protected void onPreExecute() {
			Log.i("makemachine", "onPreExecute()");
			super.onPreExecute();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int progress = values[0].intValue() + 1;
			Log.i("makemachine", "onProgressUpdate(): " + String.valueOf(values[0]));
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i("makemachine", "onCancelled()");
		}

		/**
		 * Runs on the UI thread: dismisses the dialog, shows a timeout toast or starts LoginTask
		 * for 403 and 500, then builds the list whenever the cache file exists, so stale questions
		 * still appear after an error.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();

			if (timeout) {
				Toast.makeText(getApplicationContext(), R.string.time_out,
						Toast.LENGTH_SHORT).show();
			} else {

				if (code == 500) {
					LoginTask login = new LoginTask();
					login.execute(getApplicationContext());
					Toast.makeText(getApplicationContext(),
							R.string.server_error, Toast.LENGTH_SHORT).show();

				} else if (code == 403) {
					LoginTask login = new LoginTask();
					login.execute(getApplicationContext());

				}
			}

			if (file.exists()) {

				// Adapter instance
				slAdapter = new QuestionListViewAdapter(getApplicationContext(),
						R.layout.listview_questions, questionitem);

				// Adapter object added to Listview
				list_question.setAdapter(slAdapter);

				// The adapter is empty when the cached array had no entries or its first object
				// failed to parse.
				if (slAdapter.isEmpty()) {
					text.setVisibility(View.VISIBLE);
					text.setText("No questions available");
				} else {
					text.setVisibility(View.GONE);
				}
			} else {
				text.setVisibility(View.VISIBLE);
				text.setText("No questions available");
			}

			Log.i("makemachine", "onPostExecute(): " + result);
		}

	}

	// ASynctask for posting questions
	protected class QuestionPostTask extends AsyncTask<Context, Integer, String> {

		/**
		 * Posts to the same URL the load task reads from; the fixed result string is ignored and
		 * postCode carries the outcome.
		 */
		@Override
		protected String doInBackground(Context... params) {
			postData(urladdress + "calendar/" + id + "/question");

			Log.d("complete", "complete");
			return "COMPLETE!";
		}

		@Override
		protected void onPreExecute() {
			Log.i("makemachine", "onPreExecute()");
			super.onPreExecute();

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int progress = values[0].intValue() + 1;
			Log.i("makemachine", "onProgressUpdate(): " + String.valueOf(values[0]));
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i("makemachine", "onCancelled()");
		}

		/**
		 * A postCode of 0 without a timeout means postData hit another exception or an unlisted
		 * status; it is reported with the same timeout toast.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (postTimeout || postCode == 0) {
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), R.string.time_out,
						Toast.LENGTH_SHORT).show();

			} else {

				// On 500 or 403 the typed question stays in the field, so the user can send it
				// again after LoginTask has stored a new cookie.
				if (postCode == 500) {
					mProgressDialog.dismiss();
					LoginTask login = new LoginTask();
					login.execute(getApplicationContext());
					Toast.makeText(getApplicationContext(),
							R.string.server_error, Toast.LENGTH_SHORT).show();

				} else if (postCode == 403) {
					mProgressDialog.dismiss();
					LoginTask login = new LoginTask();
					login.execute(getApplicationContext());
					Toast.makeText(getApplicationContext(),
							R.string.question_post_failed, Toast.LENGTH_SHORT)
							.show();

				} else if (postCode == 200) {

					// On success the dialog stays up: the reload started below dismisses it in its
					// own onPostExecute.
					SharedPreferences cookieSession = getSharedPreferences(
							"SessionID", MODE_PRIVATE);
					Toast.makeText(getApplicationContext(),
							R.string.question_post_success, Toast.LENGTH_SHORT)
							.show();

					et_question.setText("");

					// Hide keyboard
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

					// Reloads the cookie that postData persisted, so the following load sends it.
					cookie = cookieSession.getString(COOKIE, null);

					// slAdapter is still null when no list has been built yet, for example when
					// the cache file didn't exist.
					if (slAdapter != null) slAdapter.clear();

					// Getting questions list
					_questionLoadTask = new QuestionLoadTask();
					_questionLoadTask.execute(QuestionActivity.this);

				}
			}

			Log.i("makemachine", "onPostExecute(): " + result);
		}

	}

	/**
	 * Fetches a new session cookie on a worker thread from the email and password saved in
	 * "SessionID". Any result other than the string "true" is stored as the new cookie in
	 * preferences; the cookie field isn't changed here, so it is picked up where code rereads the
	 * preference.
	 */
	protected class LoginTask extends AsyncTask<Context, Integer, String> {

		String cls = " task ";

		@Override
		protected String doInBackground(Context... params) {
			Log.d("Getting ", "New Cookie");
			cookieSession = getSharedPreferences(
					"SessionID", MODE_PRIVATE);

			String ret = login.getCookie(cookieSession.getString(EMAIL_ID,
					null), cookieSession.getString(PASSWORD, null));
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
			int progress = values[0].intValue() + 1;
			Log.i("makemachine", "onProgressUpdate(): " + String.valueOf(values[0]));
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i("makemachine", "onCancelled()");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (!result.equals("true")) {

				SharedPreferences cookieSession = QuestionActivity.this
						.getSharedPreferences("SessionID",
								MODE_PRIVATE);
				Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, result);
				cookieEditor.commit();

			}

			Log.i("makemachine", "onPostExecute()");
		}

	}

	/**
	 * Handles DISPLAY_MESSAGE broadcasts: pending push details come from the shared preferences,
	 * not the intent, and an "invitation" or "mb" type shows a dialog whose View button closes
	 * this screen and opens the matching one.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's "type" extra is only logged; the dialog choice uses pushType from
			// preferences.
			String newMessage = intent.getExtras().getString("type");
			Log.d(TAG, "push type :" + newMessage);
			WakeLocker.acquire(getApplicationContext());
        	WakeLocker.acquire(getApplicationContext());
			SharedPreferences prefs = getSharedPreferences("np.com.focusone.eo",
					MODE_PRIVATE);
			Editor editor = prefs.edit();
			final String sType = prefs.getString("pushType", "");
			final String sEventId = prefs.getString("eventId", "");
			final String sBid = prefs.getString("bid", "");
			final String sTid = prefs.getString("tid", "");
			// All four keys are blanked before any dialog is shown, so a later broadcast doesn't
			// repeat the same notice.
			editor.putString("pushType", "");
			editor.putString("eventId", "");
			editor.putString("bid", "");
			editor.putString("tid", "");
			editor.commit();
        	Log.d(TAG, sType);
			if (sType.equals("invitation")) {
				new AlertDialog.Builder(QuestionActivity.this)
						.setTitle("Invitation")
						.setMessage("You have an Invitation")
						.setPositiveButton("View",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
                                        Intent mainIntent = new Intent(QuestionActivity.this, NewInvitationActivity.class);
                                        mainIntent.putExtra("id",sEventId);
                                        // finish and startActivity both take effect after this
                                        // click handler returns, so the target screen opens and
                                        // this one closes.
                                        finish();
                                        startActivity(mainIntent);
									}
								}).setNegativeButton("Cancel", null).show();

			}
			if (sType.equals("mb")) {
				new AlertDialog.Builder(QuestionActivity.this)
						.setTitle("New Mesage")
						.setMessage("You have a New Message")
						.setPositiveButton("View",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
                                        Intent mainIntent = new Intent(QuestionActivity.this, NewCommentActivity.class);
                                        mainIntent.putExtra("mainid",sBid);
                                        mainIntent.putExtra("id",sTid);
                                        finish();
                                        startActivity(mainIntent);
									}
								}).setNegativeButton("Cancel", null).show();
			}

			// Released once the dialogs are shown; show doesn't wait for the user to pick a
			// button.
			WakeLocker.release();
		}
	};

}
