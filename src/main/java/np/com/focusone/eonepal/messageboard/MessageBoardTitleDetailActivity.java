/*
 * Shows one message board topic and its comments. The header text comes from the launching
 * Intent's extras. Comments are fetched over HTTP with the session cookie and an If-None-Match
 * ETag, cached as JSON in a per-topic file on sdcard, and parsed from that file into commonItems
 * for the list adapter. Data goes from network to file to list, and the same file is reread on
 * 304, errors and timeouts. Pulling up appends further pages through a second file. A successful
 * post or delete reloads page one, and 403 and 500 replies start LoginTask, which stores a fresh
 * session cookie.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import java.util.LinkedList;
import java.util.List;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.WakeLocker;
import np.com.focusone.eonepal.calendar.NewInvitationActivity;
import np.com.focusone.eonepal.connectivity.ConnectionDetector;
import np.com.focusone.eonepal.login.Login;
import np.com.smscentral.pulltorefreshlibrary.PullToRefreshBase;
import np.com.smscentral.pulltorefreshlibrary.PullToRefreshBase.Mode;
import np.com.smscentral.pulltorefreshlibrary.PullToRefreshBase.OnLastItemVisibleListener;
import np.com.smscentral.pulltorefreshlibrary.PullToRefreshBase.OnRefreshListener2;
import np.com.smscentral.pulltorefreshlibrary.PullToRefreshListView;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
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

public class MessageBoardTitleDetailActivity extends Activity {
	Bundle b;
	/**
	 * Topic data taken from the launching Intent. mainid and id form the board and topic segments
	 * of every request URL and of the cache file and ETag key names. name is compared with each
	 * comment's name to decide whether that comment may be deleted.
	 */
	String id, title, description, creator, date, mainid, name;

	TextView txt_title, txt_titles, txt_description, txt_creator, txt_date,
			text;
	EditText et_comment;
	/**
	 * Adapter over commonItems. It stays null until a first load finds both the cache file and a
	 * parsed list; GetDataTask1 checks for null before appending a page.
	 */
	MessageBoardTitleDetailListViewAdapter slAdapter;
	SharedPreferences cookieSession;
	/**
	 * cookie holds only the "name=value" part of the most recent Set-Cookie header and is sent on
	 * every request. etag holds the last ETag header seen; getJSONData stores it under the topic
	 * key only on a 200 reply.
	 */
	String cookie, etag;
	Login login = new Login();
	/**
	 * Set to true only by the timeout catches in getJSONData. CommentLoadTask shows the time-out
	 * toast when this is true, and also when code is still 0.
	 */
	boolean timeout = false;
	/**
	 * page counts loaded pages: the first load is page 1, and each pull-up increments it before
	 * requesting. lastid is the numeric id of the last comment parsed and is sent as lastId with
	 * the next page request.
	 */
	int page = 1, lastid = 0;
	String urladdress, module;
	File file;
	/**
	 * commonItems is the list the adapter shows. readmessageboardfile replaces it with a new list
	 * on every successful parse, which is why CommentLoadTask builds a new adapter each time.
	 * new_commonItems holds only the page just fetched by GetDataTask1.
	 */
	LinkedList<CommentsItem> commonItems;
	LinkedList<CommentsItem> new_commonItems;
	ArrayList<MessageBoardTopicItem> topic;
	MessageBoardListViewAdapter adapter;
	private CommentLoadTask _commentLoadTask;
	private CommentPostLoadTask _commentPostLoadTask;
	private CommentDeleteLoadTask _commentDeleteLoadTask;
	/**
	 * Sent as If-None-Match on conditional requests. onCreate fills it from the
	 * "Topic_comments_<mainid>_<id>" entry in ModuleData, or with the literal "Test" when nothing
	 * is stored yet.
	 */
	String mETag = null; // ETAG to Hhold HEad etag information
	String mLastModified;
	int mode = Context.MODE_PRIVATE;
	/**
	 * ModuleData preferences keep one ETag per topic. editor is opened once in onCreate, and
	 * getJSONData and getDeleteComment commit through it.
	 */
	SharedPreferences mySharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * Outcome of postData or doDelete, reset to 0 before each request. It stays 0 after an
	 * exception or after any status other than 200, 403 or 500.
	 */
	int status_code;
	/**
	 * Cache file for getJSONData1 and readinviteesfile. Its content is always wrapped in brackets,
	 * so it holds a JSON array.
	 */
	File file1 = new File("sdcard/.EO/Modules/InviteesComment.txt");
	File path = new File("sdcard/.EO/Members/");
	File test = new File("sdcard/");
	/**
	 * Card image view inside the overlay inflated in onCreate. The overlay is visible only in
	 * landscape.
	 */
	View card;
	ImageView img_profile;
	ProgressBar progress;
	ProgressDialog mProgressDialog;
	Button btn_post;
	// Connection detector class
	ConnectionDetector cd;
	/**
	 * Read once in onCreate. The post button reuses this value rather than checking connectivity
	 * again on each click.
	 */
	Boolean isInternetPresent = false;
	LayoutInflater controlInflater = null;
	Gallery.LayoutParams layoutParamsControl;
	View viewControl;
	/**
	 * Holds only the most recent pull-up page. The main list is built from file, never from this
	 * one.
	 */
	File file2 = new File("sdcard/.EO/Modules/InviteesComment1.txt");
	/**
	 * Body of the latest pull-up page, or null when the server answered "[]" or nothing arrived.
	 * GetDataTask1 appends items only when this is non-null.
	 */
	String data = null;
	ImageButton add, home;
	protected static final String TAG = MessageBoardTitleDetailActivity.class
			.getSimpleName();

	/**
	 * Keys into the SessionID preferences. LoginTask reads the stored email and password with them
	 * to log in again, and COOKIE is where the new session cookie is written.
	 */
	private static final String EMAIL_ID = "emailId";
	private static final String PASSWORD = "password";
	private static final String REMEMBER = "remember";
	private static final String COOKIE = "cookie";
	private LoginTask loginTask;
	/**
	 * Id of the comment chosen in the delete dialog. It is set before CommentDeleteLoadTask starts
	 * and becomes the last segment of the DELETE URL.
	 */
	String delete;
	PullToRefreshListView list_messageboardtitle;
	/**
	 * Outcome of the last comment load. It is 0 before a request and on failure paths, 200 after a
	 * 200 or 304 in getJSONData, and 403 or 500 as received. CommentLoadTask and GetDataTask1
	 * decide from it whether to log in again.
	 */
	int code;

	/**
	 * Sets up the card overlay, header views, stored ETag, action bar and listeners, then starts
	 * the first comment load if a connection is present. The extras are read before the cache path
	 * and ETag key are built, because both include mainid and id.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messageboardtitledetail);

		/**** card ***/
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 2 decodes at half width and half height, so a 1000x600 image becomes
		// 500x300 and uses a quarter of the memory. inPurgeable lets the system reclaim the pixel
		// data.
		options.inJustDecodeBounds = false;
		options.inSampleSize = 2;
		options.inPurgeable = true;
		// The card layout is inflated separately and added on top of the activity layout with
		// addContentView. Only its visibility changes with orientation.
		controlInflater = LayoutInflater.from(getBaseContext());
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
		((ImageView) card).setScaleType(ScaleType.FIT_XY);
		// FILL_PARENT in both directions makes the overlay cover the whole window when it is
		// visible.
		layoutParamsControl = new Gallery.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addContentView(viewControl, layoutParamsControl);

		// Portrait shows the action bar and hides the card, and landscape does the reverse.
		// onConfigurationChanged repeats the same choice after a rotation.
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

		mProgressDialog = new ProgressDialog(MessageBoardTitleDetailActivity.this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
		mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
		cookieSession = this.getSharedPreferences("SessionID", MODE_PRIVATE);
		Log.d("Username", cookieSession.getString(EMAIL_ID, null));

		// Extras must be present: getString is called on b without a null check, so starting this
		// screen without extras fails here.
		b = getIntent().getExtras();
		name = b.getString("name");
		id = b.getString("id");
		title = b.getString("title");
		description = b.getString("description");
		creator = b.getString("creator");
		date = b.getString("date");
		mainid = b.getString("mainid");
		text = (TextView) findViewById(R.id.text);

		progress = (ProgressBar) findViewById(R.id.progress);
		txt_titles = (TextView) findViewById(R.id.textView1);
		txt_titles.setText(title);

		txt_description = (TextView) findViewById(R.id.textView2);
		txt_description.setText(description);

		txt_creator = (TextView) findViewById(R.id.textView3);
		txt_creator.setText(creator);

		txt_date = (TextView) findViewById(R.id.textView4);
		txt_date.setText(date);

		img_profile = (ImageView) findViewById(R.id.imageView1);
		// decodeFile returns null when the file is missing or cannot be decoded. In that case the
		// bundled profile drawable is used instead, and either image is scaled to 75x75 pixels.
		Bitmap bitmap = BitmapFactory
				.decodeFile("/sdcard/.EO/Images/MyProfile/mypics.png");
		if (bitmap != null) {
			Bitmap out = Bitmap.createScaledBitmap(bitmap, 75, 75, false);
			img_profile.setImageBitmap(out);
		} else {
			Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.profile);
			Bitmap out = Bitmap.createScaledBitmap(bitmap1, 75, 75, false);
			img_profile.setImageBitmap(out);
		}

		// Per-topic cache path. For example, mainid 3 and id 12 give
		// sdcard/.EO/Modules/Topic_comments_3_12.txt, and the same "Topic_comments_3_12" string is
		// the ETag key read below.
		file = new File("sdcard/.EO/Modules/Topic_comments_" + mainid + "_"
				+ id + ".txt");
		Log.d("Path", file.toString());

		urladdress = getResources().getString(R.string.urladdress);
		Log.d("URL", urladdress);

		cookieSession = this.getSharedPreferences("SessionID", MODE_PRIVATE);
		cookie = cookieSession.getString(COOKIE, null);
		// ****** PreSharedPreferences For Message Titles Start ****** //
		mySharedPreferences = getSharedPreferences("ModuleData", mode);
		editor = mySharedPreferences.edit();
		String test = mySharedPreferences.getString("Topic_comments_" + mainid
				+ "_" + id, null);
		// With no stored tag, the literal "Test" goes out as If-None-Match. Once a 200 reply has
		// stored a real tag, that tag is sent instead, and a 304 reply lets the cached file be
		// reused.
		if (test == null) {
			Log.d("test", "Empty");
			mETag = "Test";
		} else {
			mETag = mySharedPreferences.getString("Topic_comments_" + mainid
					+ "_" + id, null);
			Log.d("TAg", mETag);
		}

		// get Internet status
		cd = new ConnectionDetector(this);
		isInternetPresent = cd.isConnectingToInternet();

		// Replaces the default action bar with a custom layout. Its add button is hidden, and its
		// home button only finishes this screen.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_messageboardtitle);
		add = (ImageButton) findViewById(R.id.add);
		add.setVisibility(View.GONE);
		home = (ImageButton) findViewById(R.id.home);
		home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("Ok", "Ok");
				finish();
			}
		});

		txt_title = (TextView) findViewById(R.id.title);
		txt_title.setText(title);

		// Call Asynctask to perform network operation on separate thread
		if (isInternetPresent) {

			Log.d("Internet", "Available");
			// The dialog is not cancelable and is dismissed in CommentLoadTask.onPostExecute.
			// Resetting code and timeout first keeps an earlier load's result from being reported
			// for this one.
			mProgressDialog.show();
			code = 0;
			timeout = false;
			_commentLoadTask = new CommentLoadTask();
			_commentLoadTask.execute(this);

		} else {

			// Without a connection no load starts, so the list stays empty even if a cache file
			// exists.
			Toast.makeText(getApplicationContext(), R.string.no_internet,
					Toast.LENGTH_SHORT).show();
			Log.d("Internet", "Not Available");
		}

		btn_post = (Button) findViewById(R.id.button1);
		btn_post.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// et_comment is assigned further down in onCreate, but this listener only runs
				// after onCreate has returned, so the field is set by then.
				String new_comment = et_comment.getText().toString();
				if (new_comment.isEmpty()) {

					Toast.makeText(getApplicationContext(),
							"Enter comment", Toast.LENGTH_SHORT)
							.show();

				} else {
					// Uses the connectivity value read in onCreate, not a fresh check.
					if (isInternetPresent) {

						Log.d("Internet", "Available");
						// The dialog stays up through a successful post and the reload it starts,
						// where CommentLoadTask dismisses it. The failure branches of
						// CommentPostLoadTask dismiss it themselves.
						mProgressDialog.show();
						_commentPostLoadTask = new CommentPostLoadTask();
						_commentPostLoadTask.execute(MessageBoardTitleDetailActivity.this);
					} else {
						Log.d("Internet", "Not Available");
						Toast.makeText(getApplicationContext(),
								R.string.no_internet, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		et_comment = (EditText) findViewById(R.id.editText1);
		list_messageboardtitle = (PullToRefreshListView) findViewById(R.id.list_messageboardtitle);

		list_messageboardtitle.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {

				// List positions are one ahead of commonItems indices: position 1 maps to
				// commonItems element 0.
				String commentor = commonItems.get(position - 1).getName();

				Log.d(MessageBoardTitleDetailActivity.class.getCanonicalName(),
						commonItems.get(position - 1).getName());
				Log.d(MessageBoardTitleDetailActivity.class.getCanonicalName(),
						name);

				// Only comments whose name equals the name extra open the delete dialog. Tapping
				// anyone else's comment does nothing.
				if (commentor.equals(name)) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							MessageBoardTitleDetailActivity.this);

					// set title
					alertDialogBuilder.setTitle("Delete ");

					// set dialog message
					alertDialogBuilder
							.setMessage("Delete comment?")
							.setCancelable(false)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											// The comment id is read when Yes is pressed and
											// stored in delete for the task's URL. No progress
											// dialog is shown for a delete.
											delete = commonItems
													.get(position - 1).getID();

											_commentDeleteLoadTask = new CommentDeleteLoadTask();
											_commentDeleteLoadTask
													.execute(MessageBoardTitleDetailActivity.this);

											dialog.cancel();
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

					AlertDialog alertDialog = alertDialogBuilder.create();

					// show it
					alertDialog.show();
				}
			}
		});

		/* pulltorefresh */
		list_messageboardtitle.setMode(Mode.PULL_FROM_END);
		// Nothing happens when the last item becomes visible. More comments load only when the
		// user pulls from the end.
		list_messageboardtitle
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});

		ListView listview = list_messageboardtitle.getRefreshableView();

		// In PULL_FROM_END mode only the pull-up callback is reached by the user. Each pull-up
		// starts a new GetDataTask1 for the next page.
		list_messageboardtitle
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.d("Down", "Down");

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.d("Up", "Up");
						new GetDataTask1().execute();

					}
				});

		// Listens for the push display broadcast. onDestroy unregisters this receiver.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"np.com.focusone.eonepal.DISPLAY_MESSAGE"));

		SharedPreferences prefs = getSharedPreferences("np.com.focusone.eo",
                Context.MODE_PRIVATE);
        // Records that the app is running, then reads any pending push type. For both "invitation"
        // and "mb", only the "invitation" entry is emptied here; navigation on a push happens in
        // mHandleMessageReceiver.
        prefs.edit().putBoolean("IS_APP_RUNNING", true).commit();
		String pushType = prefs.getString("pushType", "");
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
	 * On each display broadcast, reads the pending push type and ids from preferences and clears
	 * them, so the same push is not offered twice. It then offers a dialog that finishes this
	 * screen and opens either the invitation or the new-comment screen. The Intent's "type" extra
	 * is only logged; the branch is chosen from the stored pushType.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String newMessage = intent.getExtras().getString("type");
			Log.d(TAG, "push type :" + newMessage);

			WakeLocker.acquire(getApplicationContext());
			WakeLocker.acquire(getApplicationContext());
			// get application preference
			SharedPreferences prefs = getSharedPreferences(
					"np.com.focusone.eo", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = prefs.edit();
			String sType = prefs.getString("pushType", "");
			// Copied into final locals before the preferences are cleared below, because the
			// dialog buttons read them later.
			final String sEventId = prefs.getString("eventId", "");
			final String sBid = prefs.getString("bid", "");
			final String sTid = prefs.getString("tid", "");

			// save empty value into preference
			editor.putString("pushType", "");
			editor.putString("eventId", "");
			editor.putString("bid", "");
			editor.putString("tid", "");
			editor.commit();
			Log.d(TAG, sType);

			// Any other or empty type shows no dialog; the stored values have been cleared either
			// way.
			if (sType.equals("invitation")) {
				new AlertDialog.Builder(MessageBoardTitleDetailActivity.this)
						.setTitle("Invitation")
						.setMessage("You have an Invitation")
						.setPositiveButton("View",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										Intent mainIntent = new Intent(
												MessageBoardTitleDetailActivity.this,
												NewInvitationActivity.class);

										mainIntent.putExtra("id", sEventId);
										finish();
										startActivity(mainIntent);

									}
								}).setNegativeButton("Cancel", null).show();

			}

			if (sType.equals("mb")) {
				new AlertDialog.Builder(MessageBoardTitleDetailActivity.this)
						.setTitle("New Mesage")
						.setMessage("You have a New Message")
						.setPositiveButton("View",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										Intent mainIntent = new Intent(
												MessageBoardTitleDetailActivity.this,
												NewCommentActivity.class);
										// The board and topic ids go to NewCommentActivity under
										// the same "mainid" and "id" extra names this screen
										// reads.
										mainIntent.putExtra("mainid", sBid);
										mainIntent.putExtra("id", sTid);
										finish();
										startActivity(mainIntent);

									}
								}).setNegativeButton("Cancel", null).show();

			}

			WakeLocker.release();

		}
	};

	/**
	 * Exceptions from unregistering, for example when the receiver is not registered, are caught
	 * and logged so that super.onDestroy still runs.
	 */
	protected void onDestroy() {
		// unregister receiver before exit
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);

		} catch (Exception e) {
			Log.e(TAG, "UnRegister Receiver Error > " + e.getMessage());
		}

		super.onDestroy();
	}

	/**
	 * Conditional GET of the first page of comments. It sends cookie and mETag, updates cookie and
	 * etag from the reply headers, and sets code. On 200 it writes the body to the cache file,
	 * stores the new ETag under the topic key, and parses the file. On 304, 403, 500 and failures
	 * it parses the existing cache file instead, so the list is always built from disk. Returns
	 * the body on 200, otherwise null.
	 */
	public String getJSONData(String url) {
		HttpResponse response = null;
		String ret = null;

		Header[] headers;

		try {
			URI uri = new URI(url);
			try {
				HttpGet method = new HttpGet(uri);

				HttpParams httpParameters = new BasicHttpParams();
				// Both limits are 30000 ms: 30 seconds to connect and 30 seconds of silence while
				// waiting for data.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) // in milliseconds
				// which is the timeout for waiting for data.
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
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

			headers = response.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {

				// Keeps only the part before ';', so "sid=abc; Path=/" becomes "sid=abc". The name
				// and value split below is only printed. When several Set-Cookie headers arrive,
				// the last one wins.
				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
					cookie = headers[i].getValue();
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					String cookieName = cookie.substring(0, Math.max(0, cookie.indexOf("=")));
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
			// A 304 means the cached file is current. code counts it as success (200), the cookie
			// is persisted, and the list is parsed from the file.
			if (response.getStatusLine().getStatusCode() == 304) {
				Log.v("http", "not modifed");
				code = 200;

				SharedPreferences.Editor cookieEditor = getSharedPreferences(
						"SessionID", MODE_PRIVATE).edit();
				cookieEditor.putString("cookie", cookie);
				cookieEditor.commit();

				if (file.exists()) {
					readmessageboardfile();
				}
			} else if (response.getStatusLine().getStatusCode() == 200) {
				Log.v("http", "modifed");
				code = 200;
				ret = EntityUtils.toString(response.getEntity());
				Log.v("Util response", ret);

				SharedPreferences.Editor cookieEditor = getSharedPreferences(
						"SessionID", MODE_PRIVATE).edit();
				cookieEditor.putString("cookie", cookie);
				cookieEditor.commit();
				// The new ETag is stored only together with fresh content, so the saved tag always
				// describes what is in the cache file.
				editor.putString("Topic_comments_" + mainid + "_" + id, etag);
				editor.commit();
				// The file is written before it is read because readmessageboardfile parses from
				// disk, not from ret.
				writemessageboardfile(ret);
				readmessageboardfile();

			}
			if (response.getStatusLine().getStatusCode() == 200) {
				Log.v("http", "OK");

				code = 200;
			}
			// On 403 and 500 the cached comments are still shown. CommentLoadTask then starts a
			// login based on code.
			if (response.getStatusLine().getStatusCode() == 403) {
				Log.v("http", "Invalid Session");
				code = 403;
				if (file.exists()) {
					readmessageboardfile();
				}
			}
			if (response.getStatusLine().getStatusCode() == 500) {
				Log.v("http", "Internal server Error");
				Log.d(MessageBoardTitleDetailActivity.class.getSimpleName(),this.getResources().getString(R.string.server_error));
				code = 500;
				if (file.exists()) {
					readmessageboardfile();
				}
			}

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
	 * Overwrites the cache file with the body followed by a line break. A write failure, such as a
	 * missing directory, is only printed and leaves the old file in place.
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
	 * Reads the file line by line into one string and parses it as a JSON array. Each object needs
	 * id, comment, date, commentor, name and imagepath. commonItems is replaced only after the
	 * array parses, so unparsable content keeps the previous list. A missing key stops the loop,
	 * leaving the items parsed so far. lastid ends as the last element's id: ids 5, 7, 9 leave 9.
	 */
	public void readmessageboardfile() {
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
				JSONArray jsonArray = new JSONArray(aBuffer);
				Log.i("NewLetter", "Number of entries " + jsonArray.length());

				commonItems = new LinkedList<CommentsItem>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objJson = jsonArray.getJSONObject(i);

					String id = objJson.getString("id");
					Log.d("Id", id);
					String comment = objJson.getString("comment");
					Log.d("Title", comment);
					String date = objJson.getString("date");
					Log.d("Description", date);
					String commentor = objJson.getString("commentor");
					Log.d("Image", commentor);
					String name = objJson.getString("name");
					Log.d("Name", name);
					String imageurl = objJson.getString("imagepath");
					Log.d("ImagePth", imageurl);
					CommentsItem item = new CommentsItem(
							objJson.getString("id"), objJson.getString("name"),
							objJson.getString("imagepath"),
							objJson.getString("comment"),
							objJson.getString("date"),
							objJson.getString("commentor"));
					commonItems.add(item);
					// Integer.valueOf throws on a non-numeric id, which ends the loop the same way
					// a missing key does.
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
	 * Sends the current text of et_comment as the form field "comment" with the session cookie to
	 * the topic's comments URL. It updates cookie from Set-Cookie and sets status_code to 200, 403
	 * or 500. On 200 the cookie is persisted so the reload that follows can read it back.
	 */
	public void postData(String url) {

		// Create a new HttpClient and Post Header
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) // in milliseconds which
		// is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(url);
		status_code = 0;

		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("comment", et_comment
					.getText().toString()));

			// The field is URL-encoded as UTF-8, so "hi there" is sent as comment=hi+there.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			httppost.setHeader("Cookie", cookie);
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			System.out.println(response.getStatusLine().getStatusCode());

			Header[] headers = response.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {

				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
					cookie = headers[i].getValue();
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					String cookieName = cookie.substring(0, Math.max(0, cookie.indexOf("=")));
					System.out.println(cookieName);
					String cookieValue = cookie.substring(
							cookie.indexOf("=") + 1, cookie.length());
					System.out.println(cookieName);
				}
			}

			// The reply body is read and logged but does not affect status_code.
			String ret = EntityUtils.toString(response.getEntity());
			Log.v("Util response", ret);
			if (response.getStatusLine().getStatusCode() == 200) {

				SharedPreferences cookieSession = this.getSharedPreferences(
						"SessionID", MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString("cookie", cookie);
				cookieEditor.commit();
				status_code = 200;
			}

			if (response.getStatusLine().getStatusCode() == 403) {

				status_code = 403;
			}
			if (response.getStatusLine().getStatusCode() == 500) {
				status_code = 500;
				
				Log.d(MessageBoardTitleDetailActivity.class.getSimpleName(),this.getResources().getString(R.string.server_error) + "on Posting");

			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends DELETE to .../comments/<delete> with the cookie, handling cookies and status_code the
	 * same way as postData. Timeouts arrive here as IOException and only leave status_code at 0;
	 * this method never sets timeout.
	 */
	public void doDelete(String url) {
		status_code = 0;

		try {
			// Create a new HttpClient and Post Header
			HttpParams httpParameters = new BasicHttpParams();

			int timeoutConnection = 30000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpDelete delete = new HttpDelete(url);

			delete.addHeader("Cookie", cookie);

			HttpResponse response = httpclient.execute(delete);
			System.out.println(response.getStatusLine().getStatusCode());

			Header[] headers = response.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {

				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
					cookie = headers[i].getValue();
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					String cookieName = cookie.substring(0, Math.max(0, cookie.indexOf("=")));
					System.out.println(cookieName);
					String cookieValue = cookie.substring(
							cookie.indexOf("=") + 1, cookie.length());
					System.out.println(cookieName);
				}
			}

			String ret = EntityUtils.toString(response.getEntity());
			Log.v("Util response", ret);
			if (response.getStatusLine().getStatusCode() == 200) {

				SharedPreferences cookieSession = this.getSharedPreferences(
						"SessionID", MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString("cookie", cookie);
				cookieEditor.commit();
				status_code = 200;
			}

			if (response.getStatusLine().getStatusCode() == 403) {

				status_code = 403;
			}
			if (response.getStatusLine().getStatusCode() == 500) {
				status_code = 500;

			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unconditional GET, with no If-None-Match, of the given URL. On 200 it writes the body to the
	 * topic cache file and stores the ETag under the key "Newsletter". On 304 and failures it
	 * reparses the existing file. It sets neither code nor timeout.
	 */
	public String getDeleteComment(String url) {
		HttpResponse response = null;
		String ret = null;

		Header[] headers;

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is
		// established.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) // in milliseconds
		// which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			URI uri = new URI(url);

			HttpGet method = new HttpGet(uri);
			method.setHeader("Cookie", cookie);

			response = httpClient.execute(method);
			Log.v("http", "after etag " + mETag + "  :   "
					+ response.getStatusLine().getStatusCode());
			System.out.println(response.getStatusLine().getStatusCode());

			headers = response.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {

				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
					cookie = headers[i].getValue();
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					String cookieName = cookie.substring(0, Math.max(0, cookie.indexOf("=")));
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
			if (response.getStatusLine().getStatusCode() == 304) {
				Log.v("http", "not modifed");

				SharedPreferences.Editor cookieEditor = getSharedPreferences(
						"SessionID", MODE_PRIVATE).edit();
				cookieEditor.putString("cookie", cookie);
				cookieEditor.commit();

				if (file.exists()) {
					readmessageboardfile();
				}
			} else if (response.getStatusLine().getStatusCode() == 200) {
				Log.v("http", "modifed");
				ret = EntityUtils.toString(response.getEntity());
				Log.v("Util response", ret);

				SharedPreferences.Editor cookieEditor = getSharedPreferences(
						"SessionID", MODE_PRIVATE).edit();
				cookieEditor.putString("cookie", cookie);
				cookieEditor.commit();
				editor.putString("Newsletter", etag);
				editor.commit();
				writemessageboardfile(ret);
				readmessageboardfile();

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
			if (file.exists()) {
				readmessageboardfile();
			}
			e.printStackTrace();
			Log.d("Socket", "ERRor");
		} catch (ConnectTimeoutException e) {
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
	 * Conditional GET in the same form as getJSONData, but its cache is file1 and parsing goes
	 * through readinviteesfile. It does not store the ETag and does not set code or timeout.
	 */
	public String getJSONData1(String url) {
		HttpResponse response = null;
		String ret = null;

		Header[] headers;

		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is
		// established.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) // in milliseconds
		// which is the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		try {
			URI uri = new URI(url);

			HttpGet method = new HttpGet(uri);
			method.setHeader("Cookie", cookie);
			Log.v("http", "before etag " + mETag + ":" + mLastModified);
			method.setHeader("If-None-Match", mETag);

			response = httpClient.execute(method);
			Log.v("http", "after etag " + mETag + "  :   "
					+ response.getStatusLine().getStatusCode());
			System.out.println(response.getStatusLine().getStatusCode());

			headers = response.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {

				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
					cookie = headers[i].getValue();
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					String cookieName = cookie.substring(0, Math.max(0, cookie.indexOf("=")));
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
			if (response.getStatusLine().getStatusCode() == 304) {
				Log.v("http", "not modifed");

				SharedPreferences.Editor cookieEditor = getSharedPreferences(
						"SessionID", MODE_PRIVATE).edit();
				cookieEditor.putString("cookie", cookie);
				cookieEditor.commit();

				if (file1.exists()) {
					readinviteesfile();
				}
			} else if (response.getStatusLine().getStatusCode() == 200) {
				Log.v("http", "modifed");
				ret = EntityUtils.toString(response.getEntity());
				Log.v("Util response", ret);

				SharedPreferences.Editor cookieEditor = getSharedPreferences(
						"SessionID", MODE_PRIVATE).edit();
				cookieEditor.putString("cookie", cookie);
				cookieEditor.commit();
				writeinviteesfile(ret);
				readinviteesfile();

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
			if (file1.exists()) {
				readinviteesfile();
			}
			e.printStackTrace();
			Log.d("Socket", "ERRor");
		} catch (ConnectTimeoutException e) {
			if (file1.exists()) {
				readinviteesfile();
			}
			e.printStackTrace();
			Log.d("Time", "ERRor");
		} catch (MalformedURLException e) {
			Log.d("MAlform", "ERRor");
			if (file1.exists()) {
				readinviteesfile();
			}
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("Input", "ERRor");

			if (file1.exists()) {
				readinviteesfile();
			}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Wraps the body in brackets before saving, so a single JSON object is stored as a one-element
	 * array: {"id":"1"} becomes [{"id":"1"}].
	 */
	public void writeinviteesfile(String data) {
		try {
			PrintWriter out = new PrintWriter(new FileWriter(file1));
			out.println("[" + data + "]");
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses file1 as a JSON array of topics with id, title, description, createdBy and createdOn,
	 * and appends each one as a MessageBoardTopicItem to topic. topic must already hold a list
	 * when this runs; parse failures are only printed.
	 */
	public void readinviteesfile() {
		try {
			FileInputStream fIn = new FileInputStream(file1);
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
				JSONArray jsonArray = new JSONArray(aBuffer);
				Log.i("NewLetter", "Number of entries " + jsonArray.length());

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objJson = jsonArray.getJSONObject(i);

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
					String title1 = objJson.getString("title");
					String description1 = objJson.getString("description");

					MessageBoardTopicItem item = new MessageBoardTopicItem(
							objJson.getString("id"),
							objJson.getString("title"),
							objJson.getString("description"),
							objJson.getString("createdBy"),
							objJson.getString("createdOn"));
					topic.add(item);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			Log.d("Read Error", e.getMessage());
		}
	}

	/**
	 * Overwrites file2 with the latest page body. Earlier pages are not kept in this file.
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
	 * Builds new_commonItems from file2 the same way readmessageboardfile builds commonItems,
	 * requiring the same six keys. lastid moves to the last id on this page, so the following pull
	 * requests comments after it. A "[]" page gives an empty list and leaves lastid unchanged.
	 */
	public void readmessageboardfile2() {
		try {
			FileInputStream fIn = new FileInputStream(file2);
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
				JSONArray jsonArray = new JSONArray(aBuffer);
				Log.i("NewLetter", "Number of entries " + jsonArray.length());

				new_commonItems = new LinkedList<CommentsItem>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objJson = jsonArray.getJSONObject(i);

					String id = objJson.getString("id");
					Log.d("Id", id);
					String comment = objJson.getString("comment");
					Log.d("Title", comment);
					String date = objJson.getString("date");
					Log.d("Description", date);
					String commentor = objJson.getString("commentor");
					Log.d("Image", commentor);

					CommentsItem item = new CommentsItem(
							objJson.getString("id"), objJson.getString("name"),
							objJson.getString("imagepath"),
							objJson.getString("comment"),
							objJson.getString("date"),
							objJson.getString("commentor"));
					new_commonItems.add(item);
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
	 * Fetches one further page with the shared cookie and mETag, using a client with default
	 * timeouts. On 200 the body goes to file2 and to data; on 304 the old file2 is reparsed. 403
	 * and 500 set code, and other outcomes leave code as it was. The ETag header is recorded in
	 * etag but never saved.
	 */
	public String getJSONData2(String url) {
		HttpResponse response = null;
		String ret = null;

		Header[] headers;

		HttpClient httpClient = new DefaultHttpClient();
		try {
			URI uri = new URI(url);

			HttpGet method = new HttpGet(uri);
			method.setHeader("Cookie", cookie);
			Log.v("http", "before etag " + mETag + ":" + mLastModified);
			method.setHeader("If-None-Match", mETag);

			response = httpClient.execute(method);
			Log.v("http", "after etag " + mETag + "  :   "
					+ response.getStatusLine().getStatusCode());
			System.out.println(response.getStatusLine().getStatusCode());

			headers = response.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {

				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
					cookie = headers[i].getValue();
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					String cookieName = cookie.substring(0, Math.max(0, cookie.indexOf("=")));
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
			if (response.getStatusLine().getStatusCode() == 304) {
				Log.v("http", "not modifed");

				SharedPreferences.Editor cookieEditor = getSharedPreferences(
						"SessionID", MODE_PRIVATE).edit();
				cookieEditor.putString("cookie", cookie);
				cookieEditor.commit();

				if (file2.exists()) {
					readmessageboardfile2();
				}
			} else if (response.getStatusLine().getStatusCode() == 200) {
				Log.v("http", "modifed");
				ret = EntityUtils.toString(response.getEntity());

				// "[]" marks an empty page: data stays null, so GetDataTask1 ends the refresh
				// without appending. Only this exact string counts; "[ ]" sets data but parses to
				// an empty list, which appends nothing.
				if (ret.equals("[]")) {
					data = null;
				} else {
					data = ret;
				}

				Log.v("Util response", ret);

				SharedPreferences.Editor cookieEditor = getSharedPreferences(
						"SessionID", MODE_PRIVATE).edit();
				cookieEditor.putString("cookie", cookie);
				cookieEditor.commit();
				writemessageboardfile2(ret);
				readmessageboardfile2();

			}
			if (response.getStatusLine().getStatusCode() == 200) {
				Log.v("http", "OK");

			}
			if (response.getStatusLine().getStatusCode() == 403) {
				Log.v("http", "Invalid Session");
				code = 403;
			}
			if (response.getStatusLine().getStatusCode() == 500) {
				Log.v("http", "Internal server Error");
				code = 500;
			}

		} catch (SocketTimeoutException e) {
			if (file2.exists()) {
				readmessageboardfile2();
			}
			e.printStackTrace();
			Log.d("Socket", "ERRor");
		} catch (ConnectTimeoutException e) {
			if (file2.exists()) {
				readmessageboardfile2();
			}
			e.printStackTrace();
			Log.d("Time", "ERRor");
		} catch (MalformedURLException e) {
			Log.d("MAlform", "ERRor");
			if (file2.exists()) {
				readmessageboardfile2();
			}
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("Input", "ERRor");

			if (file2.exists()) {
				readmessageboardfile2();
			}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/* Pull to refresh */
	private class GetDataTask1 extends
			AsyncTask<Void, Void, LinkedList<CommentsItem>> {

		/**
		 * page is incremented before the request, so the first pull asks for page 2 after the
		 * initial page 1, and it is incremented even if the request fails. data and
		 * new_commonItems are cleared first, so a failed request leaves both null and nothing is
		 * appended.
		 */
		@Override
		protected LinkedList<CommentsItem> doInBackground(Void... params) {
			page++;
			data = null;
			new_commonItems = null;

			getJSONData2(urladdress + "boards/" + mainid + "/" + id
					+ "/comments?page=" + page + "&" + "lastId=" + lastid);

			return new_commonItems;
		}

		/**
		 * Starts a login when the page request ended in 403 or 500. Items are appended only when
		 * both the body and the parsed page exist; each new item goes to the end of commonItems,
		 * after the comments already shown. The refresh indicator is closed on every path.
		 */
		@Override
		protected void onPostExecute(LinkedList<CommentsItem> result) {

			if (code == 500) {
				loginTask = new LoginTask();
				loginTask.execute(getApplicationContext());

			} else if (code == 403) {

				loginTask = new LoginTask();
				loginTask.execute(getApplicationContext());

			}

			if (data == null || new_commonItems == null) {
				
				list_messageboardtitle.onRefreshComplete();
			} else {
				// the first load showed no list: the comments start with this page
				if (slAdapter == null) {
					commonItems = new LinkedList<CommentsItem>();
					slAdapter = new MessageBoardTitleDetailListViewAdapter(getApplicationContext(),
							R.layout.listview_messageboardtitledetail, commonItems);
					list_messageboardtitle.setAdapter(slAdapter);
				}
				if (new_commonItems.size() > 0) {

					for (int i = 0; i < new_commonItems.size(); i++) {

						commonItems.addLast(new_commonItems.get(i));
						slAdapter.notifyDataSetChanged();

					}
				}
				list_messageboardtitle.onRefreshComplete();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Called only when the activity handles orientation changes itself instead of being recreated.
	 * It applies the same action bar and card visibility rules as onCreate.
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

	protected class CommentLoadTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {
			// Always requests page 1 with lastId 0, whatever page and lastid currently hold, so a
			// reload after posting or deleting starts from the top.
			getJSONData(urladdress + "boards/" + mainid + "/" + id
					+ "/comments?page=" + 1 + "&" + "lastId=" + 0);

			Log.d("Url", urladdress + "boards/" + mainid + "/" + id + "/comments");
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
			// Dismisses the dialog shown by onCreate or by the post button. After a delete no
			// dialog was shown, and dismissing is harmless.
			mProgressDialog.dismiss();

			// code left at 0 means no handled status was recorded, and it is reported as a
			// time-out just like a real timeout. For example, code 200 gives no toast, 403 starts
			// a silent login, and 500 starts a login and shows the server error.
			if ((!timeout) && (code != 0)) {

				if (code == 500) {
					loginTask = new LoginTask();
					loginTask.execute(getApplicationContext());
					Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
				} else if (code == 403) {
					loginTask = new LoginTask();
					loginTask.execute(getApplicationContext());
				}
			} else {

				Toast.makeText(getApplicationContext(), R.string.time_out,
						Toast.LENGTH_SHORT).show();
			}

			// The adapter is rebuilt over the list parsed from the cache, which needs both the
			// file and a parsed list; otherwise "No comments available" is shown. An empty adapter
			// shows the same text but is still attached, so later pages can be appended to it.
			if (file.exists() && commonItems != null) {

				slAdapter = new MessageBoardTitleDetailListViewAdapter(
						getApplicationContext(),
						R.layout.listview_messageboardtitledetail, commonItems);

				if (slAdapter.isEmpty()) {
					text.setVisibility(View.VISIBLE);
					text.setText("No comments available");
				} else {
					text.setVisibility(View.GONE);

				}
				list_messageboardtitle.setAdapter(slAdapter);
			} else {
				text.setVisibility(View.VISIBLE);
				text.setText("No comments available");

			}

			Log.i("makemachine", "onPostExecute(): " + result);
		}
	}

	protected class CommentPostLoadTask extends
			AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {

			postData(urladdress + "boards/" + mainid + "/" + id + "/comments");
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
			int i = values[0] + 1;
			Log.i("makemachine", "onProgressUpdate(): " + values[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i("makemachine", "onCancelled()");

		}

		/**
		 * On 200 it clears the input and the adapter, restores the cookie from SessionID, and
		 * starts CommentLoadTask, which dismisses the dialog still showing from the click. A 500
		 * or any other outcome dismisses the dialog and shows a toast, without logging in again.
		 */
		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (status_code == 200) {
				et_comment.clearComposingText();
				et_comment.setText("");
				if (slAdapter != null) slAdapter.clear();
				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", MODE_PRIVATE);
				Toast.makeText(getApplicationContext(),
						"Comment posted successfully", Toast.LENGTH_SHORT)
						.show();
				InputMethodManager imm = (InputMethodManager) MessageBoardTitleDetailActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput toggles the soft keyboard: it closes it if open and opens it
				// otherwise.
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				// postData saved the cookie to SessionID on this same 200, so this reread returns
				// the cookie from the post reply.
				cookie = cookieSession.getString("cookie", null);
				_commentLoadTask = new CommentLoadTask();
				_commentLoadTask.execute(MessageBoardTitleDetailActivity.this);
				
			} else if(status_code == 500){
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(),R.string.server_error, Toast.LENGTH_SHORT).show();
				
			}
			else {
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						"Unable to post comment", Toast.LENGTH_SHORT).show();

			}
			Log.i("makemachine", "onPostExecute(): " + result);
		}
	}

	protected class CommentDeleteLoadTask extends
			AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {

			doDelete(urladdress + "boards/" + mainid + "/" + id + "/comments/"
					+ delete);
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
			int i = values[0] + 1;
			Log.i("makemachine", "onProgressUpdate(): " + values[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i("makemachine", "onCancelled()");

		}

		/**
		 * A 200 clears the adapter and reloads page one, as after a post. The timeout branch reads
		 * the flag left by the last getJSONData, since doDelete never sets it. A 500 and every
		 * other outcome start a login; the last case also shows "Unable to delete comment".
		 */
		@SuppressWarnings("unused")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (status_code == 200) {
				et_comment.clearComposingText();
				et_comment.setText("");
				if (slAdapter != null) slAdapter.clear();
				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", MODE_PRIVATE);
				Toast.makeText(getApplicationContext(),
						"Comment deleted successfully", Toast.LENGTH_SHORT)
						.show();
				cookie = cookieSession.getString("cookie", null);
				_commentLoadTask = new CommentLoadTask();
				_commentLoadTask.execute(MessageBoardTitleDetailActivity.this);

			} else if (timeout) {
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), R.string.time_out,
						Toast.LENGTH_SHORT).show();
			} else if (status_code == 500) {
				mProgressDialog.dismiss();
				loginTask = new LoginTask();
				loginTask.execute(getApplicationContext());
				Toast.makeText(getApplicationContext(),R.string.server_error, Toast.LENGTH_SHORT).show();
			}

			else {
				mProgressDialog.dismiss();
				loginTask = new LoginTask();
				loginTask.execute(getApplicationContext());
				
				Toast.makeText(getApplicationContext(),
						"Unable to delete comment", Toast.LENGTH_SHORT).show();

			}

			Log.i("makemachine", "onPostExecute(): " + result);
		}
	}

	/**
	 * Logs in again on a background thread by calling Login.getCookie with the email and password
	 * stored in SessionID. The failed request is not retried; only requests made after
	 * onPostExecute use the new cookie.
	 */
	protected class LoginTask extends AsyncTask<Context, Integer, String> {
		String cls = " task ";

		@Override
		protected String doInBackground(Context... params) {

			// Reloads the preferences object so the credentials come from the stored session
			// values.
			cookieSession = getSharedPreferences("SessionID", MODE_PRIVATE);
			String ret = login.getCookie(cookieSession.getString(EMAIL_ID, null),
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
			// only a new session cookie is kept ("true" or null: no cookie was obtained)
			if (result != null && !result.equals("true")) {
				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, result);
				cookieEditor.commit();
				// Also updates the in-memory field, because every request builds its Cookie header
				// from cookie.
				cookie = result;
			}

			Log.i("makemachine", "onPostExecute()");
		}
	}

}
