/*
 * Shows the topic list of one message board, chosen by the "id" intent extra, and keeps the
 * server's JSON for it in files. onCreate reads the extras, the session cookie and the stored
 * ETag, then runs MBTitleLoadTask. That task's getJSONData sends a conditional GET for page 1,
 * writes a 200 body to the board file and parses that file into messageBoardTopic, which
 * onPostExecute binds to the list. Pulling up from the end runs GetDataTask1: getJSONData1 fetches
 * the next page after lastid, parses it into new_messageBoardTopic, and the task appends those
 * items. A 403 or 500 status, held in the shared code field, starts LoginTask to fetch a new
 * cookie, and a push broadcast can open an invitation or comment screen.
 */
package np.com.focusone.eonepal.messageboard;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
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
import java.util.LinkedList;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.WakeLocker;
import np.com.focusone.eonepal.calendar.NewInvitationActivity;
import np.com.focusone.eonepal.connectivity.ConnectionDetector;
import np.com.focusone.eonepal.login.Login;
import np.com.smscentral.pulltorefreshlibrary.PullToRefreshBase;
import np.com.smscentral.pulltorefreshlibrary.PullToRefreshListView;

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

public class MessageBoardTitleActivity extends Activity {

	TextView txt_title, txt_titles, txt_description, text;
	PullToRefreshListView list_messageboardtitle;
	/**
	 * id is the board id taken from the intent; it is part of every request URL, the cache file
	 * name and the ETag preference key.
	 */
	String name, id, title, description, isPublic, urladdress, module;
	Bundle b;
	ProgressDialog mProgressDialog;
	String cookie;
	private static final String COOKIE = "cookie";
	/**
	 * The list behind slAdapter and the list view; readmessageboardfile replaces it with a new
	 * list on each parse, and GetDataTask1 appends later pages to it.
	 */
	LinkedList<MessageBoardTopicItem> messageBoardTopic;
	/**
	 * Holds the page parsed by readmessageboardfile2; GetDataTask1 sets it to null before each
	 * request, so a non-null value afterwards means a page was parsed.
	 */
	LinkedList<MessageBoardTopicItem> new_messageBoardTopic;
	SharedPreferences cookieSession;
	/**
	 * ETag header value from the latest response; getJSONData saves it under "MainMessageBoard_" +
	 * id after a 200, and it becomes mETag on the next start.
	 */
	String etag;
	/**
	 * Set true by getJSONData when the connection or the read times out;
	 * MBTitleLoadTask.onPostExecute checks it first and shows the time-out toast.
	 */
	boolean timeout = false;
	/**
	 * Number of the last page requested; page 1 comes from MBTitleLoadTask, and GetDataTask1
	 * increments before each request, so the first pull asks for page 2.
	 */
	int page = 1;
	/**
	 * Id of the last item parsed by either read method, sent as lastId so the next page continues
	 * after it.
	 */
	int lastid = 0;
	private MBTitleLoadTask _mbTitleLoadTask;
	MessageBoardTitleListViewAdapter slAdapter;
	MessageBoardListViewAdapter adapter;
	String mLastModified;
	/**
	 * Sent as If-None-Match by getJSONData; onCreate loads it from the ModuleData preferences, or
	 * sets the fixed string "Test" when nothing is stored for this board.
	 */
	String mETag = null;
	SharedPreferences mySharedPreferences;
	int mode = Context.MODE_PRIVATE;
	/**
	 * Status recorded by the last request: getJSONData records only 403 and 500, while
	 * getJSONData1 records every status it receives; both tasks read it to decide whether to run
	 * LoginTask.
	 */
	int code;
	SharedPreferences.Editor editor;
	File file;
	File file1 = new File("sdcard/.EO/Modules/MainMessageBoardExtra.txt");
	/**
	 * Holds the most recent extra page; getJSONData1 overwrites it on each 200 or 304 response
	 * before parsing it.
	 */
	File file2 = new File("sdcard/.EO/Modules/MainMessageBoardExtra_page.txt");
	File path = new File("sdcard/.EO/Members/");
	File test = new File("sdcard/");
	Boolean isInternetPresent = false;
	ImageButton add, home;
	/**
	 * Body of the last page response with a 200 status, or null when that body is exactly "[]";
	 * GetDataTask1 clears it first, so null means no new topics.
	 */
	String data = null;
	Login login = new Login();
	ProgressBar progress;

	// Internet connection detector
	ConnectionDetector cd;
	/**
	 * Fills the parent in both directions so the card view covers the whole screen when shown.
	 */
	Gallery.LayoutParams layoutParamsControl;
	/**
	 * viewControl is the card layout laid over the main content; it is visible only in landscape.
	 */
	View viewControl, card;
	LayoutInflater controlInflater = null;
	

	
	/**
	 * Tag used on log messages.
	 */
	protected static final String TAG = MessageBoardTitleActivity.class
			.getSimpleName();

	/**
	 * Receiving push messages
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		// The "type" extra is only logged; which dialog appears depends on the "pushType"
		// preference written elsewhere.
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("type");
			Log.d(TAG, "push type :" + newMessage);
			WakeLocker.acquire(getApplicationContext());

			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getApplicationContext());
			// Push details are read from a shared preferences file rather than from the intent, so
			// any pending push is handled here even if the intent carries only the type.
			SharedPreferences prefs = getSharedPreferences("np.com.focusone.eo", Context.MODE_PRIVATE);
			// Read the pending push data and clear it
			SharedPreferences.Editor editor = prefs.edit();
			String sType = prefs.getString("pushType", "");
			final String sEventId = prefs.getString("eventId", "");
			final String sBid = prefs.getString("bid", "");
			final String sTid = prefs.getString("tid", "");

			// Clearing all four keys before acting means a later broadcast won't show the same
			// push again.
			editor.putString("pushType", "");
			editor.putString("eventId", "");
			editor.putString("bid", "");
			editor.putString("tid", "");
			editor.commit();
			Log.d(TAG, sType);

			// "invitation" offers to open NewInvitationActivity with the event id; "mb" below
			// opens NewCommentActivity with the board id as "mainid" and the topic id as "id".
			// Cancel just dismisses the dialog.
			if (sType.equals("invitation")) {
				// If invitation push arrives
				new AlertDialog.Builder(MessageBoardTitleActivity.this)
				.setTitle("Invitation")
						.setMessage("You have an Invitation")
						.setPositiveButton("View",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										Intent mainIntent = new Intent(
												MessageBoardTitleActivity.this,
												NewInvitationActivity.class);
										mainIntent.putExtra("id", sEventId);

										// Finishing before starting the next screen takes this
										// screen off the back stack, so Back won't return to it.
										finish(); // Destroy current activity
										startActivity(mainIntent);

									}
								}).setNegativeButton("Cancel", null).show();

			}

			if (sType.equals("mb")) {
				// If mb push arrives
				new AlertDialog.Builder(MessageBoardTitleActivity.this)
				.setTitle("New Mesage")
						.setMessage("You have a New Message")
						.setPositiveButton("View",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										Intent mainIntent = new Intent(
												MessageBoardTitleActivity.this,
												NewCommentActivity.class);
										mainIntent.putExtra("mainid", sBid);
										mainIntent.putExtra("id", sTid);

										finish(); // Destroy current activity
										startActivity(mainIntent);

									}
								}).setNegativeButton("Cancel", null).show();

			}
			// Releases the wake lock taken at the start of onReceive once the dialog is shown.
			WakeLocker.release();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messageboardtitle);

		// inSampleSize 2 halves each dimension, so a 1000x600 card image decodes as 500x300 and
		// takes a quarter of the memory; the same options serve both the file and the default
		// drawable.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 2;
		options.inPurgeable = true;
		controlInflater = LayoutInflater.from(getBaseContext());
		// The card layout is inflated on its own and later added as a second content view over
		// activity_messageboardtitle.
		viewControl = controlInflater.inflate(R.layout.activity_card, null);
		card = viewControl.findViewById(R.id.imageView1);

		// Shows the user's saved card image when the file exists, otherwise the bundled
		// default_card drawable.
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
		layoutParamsControl = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
				Gallery.LayoutParams.FILL_PARENT);

		addContentView(viewControl, layoutParamsControl);
		// Portrait shows the action bar and hides the card; landscape hides the action bar and
		// shows the card. onConfigurationChanged applies the same rule on rotation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG, "Potrait");
			if (getActionBar().isShowing()) {
			} else {
				getActionBar().show();

			}
			viewControl.setVisibility(View.GONE);

		}

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(TAG, "Landscape");
			if (getActionBar().isShowing()) {
				getActionBar().hide();

			} else {
			}

			viewControl.setVisibility(View.VISIBLE);

		}
		// Not cancelable, so the dialog stays up for the whole page-1 load;
		// MBTitleLoadTask.onPostExecute dismisses it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.custom_progress_background));
		mProgressDialog.setMessage(getResources().getString(R.string.please_wait));

		// Needs the starting intent to carry extras; "id" is used right away in the log call, the
		// file name and the preference key.
		b = getIntent().getExtras();
		name = b.getString("name");
		id = b.getString("id");
		Log.d(MessageBoardTitleActivity.class.getSimpleName(), id);
		title = b.getString("title");
		description = b.getString("description");

		isPublic = b.getString("isPublic");

		// Only the custom view is displayed in the action bar, and actionbar_messageboardtitle
		// provides that view.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_messageboardtitle);

		add = (ImageButton) findViewById(R.id.add);
		add.setVisibility(View.VISIBLE);
		// add opens NewTopicActivity for this board, passing its id, name, title and description,
		// and closes this screen.
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MessageBoardTitleActivity.this,
						NewTopicActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("name", name);
				intent.putExtra("title", b.getString("title"));
				intent.putExtra("description", b.getString("description"));
				finish();
				startActivity(intent);

			}
		});
		home = (ImageButton) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("Ok", "Ok");
				// home only finishes this screen, returning to whatever started it.
				finish();

			}
		});
		txt_title = (TextView) findViewById(R.id.title);
		txt_title.setText(title);

		progress = (ProgressBar) findViewById(R.id.progress);

		text = (TextView) findViewById(R.id.text);

		txt_titles = (TextView) findViewById(R.id.textView1);
		txt_titles.setText(title);
		txt_description = (TextView) findViewById(R.id.textView2);
		txt_description.setText(description);

		// One cache file per board: for id "12" the path is
		// sdcard/.EO/Modules/MessageBoard_12.txt, a relative path.
		file = new File("sdcard/.EO/Modules/" + "MessageBoard_" + id + ".txt");
		Log.d("Path", file.toString());

		urladdress = getResources().getString(R.string.urladdress);

		Log.d("URL", urladdress);

		// This local hides the cookieSession field, which only LoginTask assigns.
		SharedPreferences cookieSession = getSharedPreferences("SessionID", Activity.MODE_PRIVATE);
		Log.d("Cookie", "Session cookie loaded");
		cookie = cookieSession.getString(COOKIE, null);
		mySharedPreferences = getSharedPreferences("ModuleData", mode);
		editor = mySharedPreferences.edit();

		// The ETag for page 1 is stored per board under "MainMessageBoard_" + id; getJSONData
		// writes that key after each 200 response.
		String test = mySharedPreferences.getString("MainMessageBoard_" + id, null);
		if (test == null) {

			Log.d("test", "Empty");
			mETag = "Test";

		} else {
			mETag = mySharedPreferences.getString("MainMessageBoard_" + id, null);
			Log.d("TAg", mETag);

		}

		// Connectivity is checked once here; the pull-up handler reuses this result, so a
		// connection gained or lost later isn't noticed.
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();

		// check for Internet status
		if (isInternetPresent) {
			// Internet Connection is Present
			// make http request for all details
			Log.d("Internet", "Available");
			// The dialog is shown only when a load starts; with no connection nothing is fetched
			// or read, and the list stays empty.
			mProgressDialog.show();
			_mbTitleLoadTask = new MBTitleLoadTask();
			_mbTitleLoadTask.execute(this);

		} else {
			// Internet connection is not present
			// Ask user to connect to Internet
			Toast.makeText(getApplicationContext(), R.string.no_internet,
					Toast.LENGTH_SHORT).show();
			Log.d("Internet", "Not Available");
		}

		// Assigned after the task starts, but onPostExecute runs on the main thread after onCreate
		// returns, so the field is set by the time the task uses it.
		list_messageboardtitle = (PullToRefreshListView) findViewById(R.id.list_messageboardtitle);

		// Only pulling from the end of the list loads more topics
		list_messageboardtitle.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		list_messageboardtitle
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

					}
				});

		ListView actualListView = list_messageboardtitle.getRefreshableView();

		list_messageboardtitle
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						Log.d("Down", "Down");

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.d("Up", "Up");

						// Loads the next page only if a connection was present when the screen was
						// created.
						if (isInternetPresent) {
							// Internet Connection is Present
							// make http request for all details
							Log.d("Internet", "Available");
							new GetDataTask1().execute();

						} else {
							// Internet connection is not present
							// Ask user to connect to Internet
							Toast.makeText(getApplicationContext(),
									R.string.no_internet, Toast.LENGTH_SHORT)
									.show();
							Log.d("Internet", "Not Available");
						}

					}
				});

		list_messageboardtitle
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long rowId) {

						// The list header occupies position 0
						System.out.println(position - 1);

						// The list header takes position 0, so the topic index is position - 1;
						// tapping position 3 opens messageBoardTopic.get(2).
						String topicTitle = messageBoardTopic.get(position - 1)
								.getTitle();
						System.out.println(topicTitle);

						Intent intent = new Intent(
								MessageBoardTitleActivity.this,
								MessageBoardTitleDetailActivity.class);
						intent.putExtra("name", MessageBoardTitleActivity.this.name);
						intent.putExtra("id", messageBoardTopic.get(position - 1)
								.getID());
						intent.putExtra("title", messageBoardTopic.get(
								position - 1).getTitle());
						intent.putExtra("description", messageBoardTopic.get(
								position - 1).getDescription());
						intent.putExtra("date", messageBoardTopic.get(
								position - 1).getCreatedOn());
						intent.putExtra("creator", messageBoardTopic.get(
								position - 1).getCreatedBy());
						// "mainid" carries the board id, and "id" carries the topic id.
						intent.putExtra("mainid", id);
						startActivity(intent);

					}
				});

		// / Push Notification///
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"np.com.focusone.eonepal.DISPLAY_MESSAGE"));
		// Mark the app as running
		SharedPreferences prefs = getSharedPreferences("np.com.focusone.eo", Context.MODE_PRIVATE);
		// commit writes the flag synchronously, before this screen goes on.
		prefs.edit().putBoolean("IS_APP_RUNNING", true).commit();
		String pushType;

		pushType = prefs.getString("pushType", "");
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

		// Unregister receiver
		try {
			// Unregisters the receiver and lets GCMRegistrar release its resources; any exception
			// is logged so super.onDestroy still runs.
			unregisterReceiver(mHandleMessageReceiver);

			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e(TAG, "UnRegister Receiver Error > " + e.getMessage());
		}
		super.onDestroy();
	}

	/**
	 * Sends a conditional GET for page 1 on the task thread. A 304 re-parses the cache file; a 200
	 * saves the cookie and ETag, overwrites the cache and parses it; a 403 or 500 records code and
	 * parses the cache; a time-out sets timeout and parses the cache. Returns the body only on
	 * 200, otherwise null. Its real output is the messageBoardTopic list.
	 */
	public String getJSONData(String url) {
		String ret = null;
		HttpResponse response = null;

		URI uri;
		try {
			uri = new URI(url);
			try {
				HttpGet method = new HttpGet(uri);
				// Both limits are 30 seconds, after which ConnectTimeoutException or
				// SocketTimeoutException is thrown.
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
				// Sends the stored session cookie, and sends mETag as If-None-Match so the server
				// can answer 304 when page 1 has not changed.
				method.setHeader("Cookie", cookie);
				Log.v("http", "before etag " + mETag + ":" + mLastModified);
				method.setHeader("If-None-Match", mETag);
				response = httpClient.execute(method);
			} catch (SocketTimeoutException e) {
				timeout = true;
				if (file.exists()) {

					readmessageboardfile();

				}
				e.printStackTrace();
				Log.d("Socket", "ERRor");
			} catch (ConnectTimeoutException e) {
				timeout = true;
				if (file.exists()) {

					readmessageboardfile();

				}
				e.printStackTrace();
				Log.d("Time", "ERRor");
			}
			Log.v("http", "after etag " + mETag + "  :   "
					+ response.getStatusLine().getStatusCode());

			System.out.println(response.getStatusLine().getStatusCode());

			// Set-Cookie is cut at its first ';', so "sid=abc; Path=/" becomes "sid=abc"; that
			// value replaces cookie for later requests. An Etag header goes into etag.
			Header[] headers = response.getAllHeaders();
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
				if (headers[i].getName().equalsIgnoreCase("Etag")) {
					Log.i("i", headers[i].getName() + "---"
							+ headers[i].getValue());
					etag = headers[i].getValue();
				}
			}

			// 304 means the cached file still matches the server, so the cookie is saved and the
			// file is parsed as it is.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
				Log.v("http", "not modifed");
				SharedPreferences.Editor edts = getSharedPreferences(
						"SessionID", Context.MODE_PRIVATE).edit();
				edts.putString("cookie", cookie);
				edts.commit();

				if (file.exists()) {

					readmessageboardfile();
				}

			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.v("http", "modifed");
				// The 200 body is the topic JSON array; it is written to the file and then read
				// back, so parsing always goes through the cache file.
				ret = EntityUtils.toString(response.getEntity());
				Log.v("Util response", ret);
				SharedPreferences.Editor edts = getSharedPreferences(
						"SessionID", Context.MODE_PRIVATE).edit();
				edts.putString("cookie", cookie);
				edts.commit();

				// Stores this response's ETag under the per-board key; if the response had no Etag
				// header, the value is whatever etag already held.
				editor.putString("MainMessageBoard_" + id, etag);

				editor.commit();
				writemessageboardfile(ret);
				readmessageboardfile();

			}

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				Log.v("http", "OK");

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
				Log.v("http", "Invalid Session");
				// Recording 403 makes MBTitleLoadTask.onPostExecute start LoginTask; the cached
				// topics are still shown.
				code = HttpStatus.SC_FORBIDDEN;
				if (file.exists()) {

					readmessageboardfile();

				}
			}

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				Log.v("http", "Internal server Error");
				// Recording 500 makes onPostExecute start LoginTask and show the server-error
				// toast, while still parsing the cache.
				code = HttpStatus.SC_INTERNAL_SERVER_ERROR;
				if (file.exists()) {

					readmessageboardfile();

				}
			}

		} catch (java.net.SocketTimeoutException e) {
			timeout = true;
			if (file.exists()) {

				readmessageboardfile();

			}
			e.printStackTrace();
			Log.d("Socket", "ERRor");
		} catch (ConnectTimeoutException e) {
			timeout = true;
			if (file.exists()) {

				readmessageboardfile();

			}
			e.printStackTrace();
			Log.d("Time", "ERRor");

		} catch (MalformedURLException e) {
			Log.d("MAlform", "ERRor");
			if (file.exists()) {

				readmessageboardfile();

			}
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("Input", "ERRor");
			if (file.exists()) {

				readmessageboardfile();

			}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Replaces the whole cache file with data plus a line break; an IOException is only printed,
	 * which leaves the old content or none.
	 */
	public void writemessageboardfile(String data) {

		try {

			PrintWriter out = new PrintWriter(new FileWriter(file));
			out.println(data);
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the cache file in full, parses it as a JSON array and builds a new messageBoardTopic
	 * from each object's id, title, description, createdBy and createdOn. If the array can't be
	 * parsed, the previous list stays; if a later element fails, the list keeps the items built
	 * before it.
	 */
	public void readmessageboardfile() {

		try {
			FileInputStream fIn = new FileInputStream(file);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(
					fIn));

			String aDataRow = "";
			String aBuffer = "";
			// Each line is re-joined with a newline, which JSON parsing ignores as whitespace.
			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow + "\n";
			}
			Log.d("Read String", aBuffer);

			myReader.close();
			Log.d("Read", "Success");

			try {
				JSONArray jsonArray = new JSONArray(aBuffer);
				Log.i("NewLetter", "Number of entries " + jsonArray.length());
				messageBoardTopic = new LinkedList<MessageBoardTopicItem>();
				for (int index = 0; index < jsonArray.length(); index++) {

					JSONObject objJson = jsonArray.getJSONObject(index);
					String id = objJson.getString("id");
					Log.d("Id", id);
					String title = objJson.getString("title");
					Log.d("Title", title);
					String description = objJson.getString("description");
					Log.d("Description", description);
					String createdBy = objJson.getString("createdBy");
					Log.d("Image", createdBy);
					String createdOn = objJson.getString("createdOn");
					Log.d("Image", createdOn);
					MessageBoardTopicItem item = new MessageBoardTopicItem(
							objJson.getString("id"), objJson.getString("title"),
							objJson.getString("description"),
							objJson.getString("createdBy"),
							objJson.getString("createdOn"));
					messageBoardTopic.add(item);
					// After the loop, lastid holds the id of the last element: ids "41", "42",
					// "43" give 43. A non-numeric id throws and ends the loop through the catch
					// below.
					lastid = Integer.valueOf(objJson.getString("id"));

				}

			} catch (Exception e) {

				e.printStackTrace();
			}

		} catch (Exception e) {
			// A missing or unreadable file ends up here, and messageBoardTopic is left unchanged.
			Log.d("Read Error", e.getMessage());

		}
	}

	/**
	 * Fetches one extra page with a default client, without timeouts set here and without
	 * If-None-Match, and stores every status in code. A 200 sets data and writes and parses file2
	 * into new_messageBoardTopic. The cookie from Set-Cookie is kept just as in getJSONData.
	 */
	public String getJSONData1(String url) {

		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = null;
		String ret = null;
		URI uri;
		try {
			uri = new URI(url);

			HttpGet method = new HttpGet(uri);
			method.setHeader("Cookie", cookie);
			Log.v("http", "before etag " + mETag + ":" + mLastModified);
			response = httpClient.execute(method);
			Log.v("http", "after etag " + mETag + "  :   "
					+ response.getStatusLine().getStatusCode());

			System.out.println(response.getStatusLine().getStatusCode());
			code = response.getStatusLine().getStatusCode();

			Header[] headers = response.getAllHeaders();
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
				if (headers[i].getName().equalsIgnoreCase("Etag")) {
					Log.i("i", headers[i].getName() + "---"
							+ headers[i].getValue());
					etag = headers[i].getValue();
				}
			}

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
				Log.v("http", "not modifed");
				// A 304 body is also written to file2 and parsed, replacing the previous extra
				// page.
				ret = EntityUtils.toString(response.getEntity());
				SharedPreferences.Editor edts = getSharedPreferences(
						"SessionID", Context.MODE_PRIVATE).edit();
				edts.putString("cookie", cookie);
				edts.commit();
				writemessageboardfile2(ret);
				if (file2.exists()) {
					readmessageboardfile2();
				}

			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.v("http", "modifed");
				ret = EntityUtils.toString(response.getEntity());
				Log.v("Util response", ret);
				// A body of exactly "[]" means no more topics; leaving data null makes
				// GetDataTask1 only end the refresh. Any other text, such as "[ ]", counts as
				// data.
				if (ret.equals("[]")) {
					data = null;
				} else {
					data = ret;
				}
				SharedPreferences.Editor edts = getSharedPreferences(
						"SessionID", Context.MODE_PRIVATE).edit();
				edts.putString("cookie", cookie);
				edts.commit();
				
				writemessageboardfile2(ret);
				readmessageboardfile2();

			}

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				Log.v("http", "OK");

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
				Log.v("http", "Invalid Session");
			}

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				Log.v("http", "Internal server Error");
			}

		} catch (java.net.SocketTimeoutException e) {

			if (file1.exists()) {

				readmessageboardfile2();

			}
			e.printStackTrace();
			Log.d("Socket", "ERRor");
		} catch (ConnectTimeoutException e) {
			if (file1.exists()) {

				readmessageboardfile2();
			}
			e.printStackTrace();
			Log.d("Time", "ERRor");

		} catch (MalformedURLException e) {
			Log.d("MAlform", "ERRor");
			if (file1.exists()) {

				readmessageboardfile2();
			}
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("Input", "ERRor");
			if (file1.exists()) {

				readmessageboardfile2();

			}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Overwrites file2 with the latest page; only one extra page is kept on disk at a time.
	 */
	public void writemessageboardfile2(String data) {

		try {

			PrintWriter out = new PrintWriter(new FileWriter(file2));

			out.println(data);
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Same parsing as readmessageboardfile, but the result goes into new_messageBoardTopic. It
	 * also moves lastid forward, so the next request continues after the last item of this page.
	 */
	public void readmessageboardfile2() {

		try {
			FileInputStream fIn = new FileInputStream(file2);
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
				new_messageBoardTopic = new LinkedList<MessageBoardTopicItem>();
				for (int index = 0; index < jsonArray.length(); index++) {

					JSONObject objJson = jsonArray.getJSONObject(index);
					String id = objJson.getString("id");
					Log.d("Id", id);
					String title = objJson.getString("title");
					Log.d("Title", title);
					String description = objJson.getString("description");
					Log.d("Description", description);
					String createdBy = objJson.getString("createdBy");
					Log.d("Image", createdBy);
					String createdOn = objJson.getString("createdOn");
					Log.d("Image", createdOn);
					MessageBoardTopicItem item = new MessageBoardTopicItem(
							objJson.getString("id"), objJson.getString("title"),
							objJson.getString("description"),
							objJson.getString("createdBy"),
							objJson.getString("createdOn"));
					new_messageBoardTopic.add(item);
					lastid = Integer.valueOf(objJson.getString("id"));

				}

			} catch (Exception e) {

				e.printStackTrace();
			}

		} catch (Exception e) {
			Log.d("Read Error", e.getMessage());

		}
	}

	/**
	 * The Class GetDataTask1 is used for loading the next page of topics in
	 * the pull-to-refresh list
	 */
	private class GetDataTask1 extends
			AsyncTask<Void, Void, LinkedList<MessageBoardTopicItem>> {

		@Override
		protected LinkedList<MessageBoardTopicItem> doInBackground(Void... params) {

			// Increments in the background before the request; the first pull turns page 1 into 2
			// and requests urladdress + "boards/12?page=2&lastId=43" when board 12's last item was
			// 43.
			page = page + 1;
			// Clearing both fields means a failed, empty or non-200 response leaves them null, and
			// onPostExecute then appends nothing.
			data = null;
			new_messageBoardTopic = null;
			Log.d(MessageBoardTitleActivity.class.getCanonicalName(),
					String.valueOf(page));
			Log.d(MessageBoardTitleActivity.class.getCanonicalName(),
					urladdress + "boards/" + id + "?page=" + page + "&lastId="
							+ lastid);

			getJSONData1(urladdress + "boards/" + id + "?page=" + page
					+ "&lastId=" + lastid);

			// onPostExecute works from the fields rather than this return value.
			return new_messageBoardTopic;

		}

		@Override
		protected void onPostExecute(LinkedList<MessageBoardTopicItem> result) {
			// A 500 or 403 starts LoginTask so the next request uses a new cookie. Page data is
			// appended only after a 200, so these statuses add nothing.
			if (code == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				new LoginTask().execute(MessageBoardTitleActivity.this.getApplicationContext());
			}

			else if (code == HttpStatus.SC_FORBIDDEN) {
				new LoginTask().execute(MessageBoardTitleActivity.this.getApplicationContext());
			}

			// With no new page the refresh indicator is still stopped, so the list doesn't stay in
			// its loading state.
			if (data == null || new_messageBoardTopic == null) {
				list_messageboardtitle.onRefreshComplete();
			} else if (code != HttpStatus.SC_FORBIDDEN) {
				// the first load showed no list: the topics start with this page
				if (slAdapter == null) {
					messageBoardTopic = new LinkedList<MessageBoardTopicItem>();
					slAdapter = new MessageBoardTitleListViewAdapter(MessageBoardTitleActivity.this.getApplicationContext(),
							R.layout.listview_messageboard, messageBoardTopic);
					list_messageboardtitle.setAdapter(slAdapter);
				}
				for (int i = 0; i < new_messageBoardTopic.size(); i++) {
					Log.d(MessageBoardTitleActivity.class.getCanonicalName(),
							new_messageBoardTopic.get(i).toString());
					// Appends the new items after the existing ones, in server order, and notifies
					// the adapter so the rows appear.
					messageBoardTopic.addLast(new_messageBoardTopic.get(i));
					slAdapter.notifyDataSetChanged();
				}
				list_messageboardtitle.onRefreshComplete();

			}

			super.onPostExecute(result);
		}

	}

	/**
	 * The Class MBTitleLoadTask is used for getting all the Message Board Topic
	 * list
	 */
	protected class MBTitleLoadTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... sType) {

			// Always asks for page 1 after id 0; the outcome reaches onPostExecute through
			// messageBoardTopic, code and timeout, not through the returned string.
			getJSONData(urladdress + "boards/" + id + "?page=" + 1 + "&lastId="
					+ 0);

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
			Integer time = values[0].intValue();
			int x = time + 1;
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
			// Closes the dialog shown in onCreate before any toast appears.
			mProgressDialog.dismiss();
			// A time-out takes precedence: only the time-out toast shows, and LoginTask isn't
			// started even if code holds an older 403 or 500.
			if (timeout) {

				Toast.makeText(MessageBoardTitleActivity.this.getApplicationContext(),
						R.string.time_out, Toast.LENGTH_SHORT).show();
			}

			else if (code == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				new LoginTask().execute(MessageBoardTitleActivity.this.getApplicationContext());
				Toast.makeText(MessageBoardTitleActivity.this.getApplicationContext(),
						R.string.server_error, Toast.LENGTH_SHORT).show();
			}

			else if (code == HttpStatus.SC_FORBIDDEN) {
				new LoginTask().execute(MessageBoardTitleActivity.this.getApplicationContext());
			}

			// messageBoardTopic is non-null only after a parse succeeded; an empty array shows "No
			// topic available", and otherwise the adapter is bound to the list.
			if (file.exists() && messageBoardTopic != null) {

				slAdapter = new MessageBoardTitleListViewAdapter(MessageBoardTitleActivity.this.getApplicationContext(),
						R.layout.listview_messageboard, messageBoardTopic);
				if (messageBoardTopic.isEmpty()) {
					text.setVisibility(View.VISIBLE);
					text.setText("No topic available");
				}

				else {
					list_messageboardtitle.setAdapter(slAdapter);
				}

			} else {

				// A missing cache file or a failed parse ends here with the same empty-list text.
				text.setVisibility(View.VISIBLE);
				text.setText("No topic available");
			}

			Log.i("makemachine", "onPostExecute(): " + result);
		}
	}

	/**
	 * The Class LoginTask is used for Getting a New Session Id
	 */
	protected class LoginTask extends AsyncTask<Context, Integer, String> {
		String cls = " task ";

		@Override
		protected String doInBackground(Context... sType) {

			Log.d("Getting ", "New Cookie");
			// Stores the SessionID preferences in the field and passes the saved "emailId" and
			// "password" to login.getCookie on the task thread.
			cookieSession = getSharedPreferences("SessionID",
					Activity.MODE_PRIVATE);

			String ret = login.getCookie(
					cookieSession.getString("emailId", null),
					cookieSession.getString("password", null));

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
			Integer time = values[0].intValue();
			int x = time + 1;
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
			Log.d("Login", "Login finished");

			// A null or "true" result leaves the cookie as it is; any other string is saved as the
			// new session cookie, both in preferences and in the field the next request sends.
			if (result == null || result.equals("true")) {

			} else {

				SharedPreferences cookieSession = getSharedPreferences("SessionID",
						Activity.MODE_PRIVATE);

				SharedPreferences.Editor edts = cookieSession.edit();
				edts.putString("cookie", result);
				edts.commit();
				cookie = result;

			}

			Log.i("makemachine", "onPostExecute()");
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "Change Configuration");
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG, "Potrait");
			if (getActionBar().isShowing()) {
			} else {
				getActionBar().show();
			}
			viewControl.setVisibility(View.GONE);
		} else {
			Log.d(TAG, "Landscape");
			if (getActionBar().isShowing()) {
				getActionBar().hide();
			} else {
			}
			viewControl.setVisibility(View.VISIBLE);
		}
	}
}
