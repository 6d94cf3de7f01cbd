/*
 * Shows one message-board topic with its comments, and lets the user post comments, delete their
 * own comments and page through older ones against an HTTP server. onCreate reads the topic ids
 * from the launching intent and, when a connection is present, starts TopicLoadTask. If that
 * succeeds, it fills the header views and chains CommentLoadTask, which fetches page 1 through
 * getJSONData; that method caches the body in a per-topic file, parses it into commonItems, and
 * onPostExecute binds the list to a new adapter. CommentPostTask and CommentDeleteTask record the
 * HTTP result in status_code and reload the comments on success, while pulling up the list runs
 * GetDataTask1 to append the next page. Each request sends the cookie field as its session and
 * takes any Set-Cookie value back into it, and failed requests start LoginTask to obtain a new
 * cookie.
 */
package np.com.focusone.eonepal.messageboard;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import np.com.focusone.eonepal.connectivity.ConnectionDetector;
import np.com.focusone.eonepal.dashboard.DashBoardActivity;
import np.com.focusone.eonepal.login.Login;
import np.com.smscentral.pulltorefreshlibrary.PullToRefreshBase;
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

@SuppressWarnings("deprecation")
public class NewCommentActivity extends Activity {

	/**
	 * Keys in the "SessionID" preferences: COOKIE holds the session cookie, and LoginTask reads
	 * the stored EMAIL_ID and PASSWORD to log in again.
	 */
	private static final String EMAIL_ID = "emailId";
	private static final String COOKIE = "cookie";
	private static final String PASSWORD = "password";
	private static final String TAG = NewCommentActivity.class.getSimpleName();
	ProgressDialog mProgressDialog;
	Gallery.LayoutParams layoutParamsControl;
	View viewControl, card;
	LayoutInflater controlInflater = null;
	PullToRefreshListView list_messageboardtitle;
	MessageBoardListViewAdapter adapter;
	ArrayList<MessageBoardTopicItem> topic;
	Bundle b;
	/**
	 * Page number sent by GetDataTask1. It starts at 1 because CommentLoadTask loads page 1, and
	 * each pull-up adds one before the request. CommentLoadTask does not reset it, so after two
	 * pulls (page 3) and a repost, the next pull asks for page 4.
	 */
	int page = 1;
	/**
	 * Integer id of the last comment parsed by readmessageboardfile or readmessageboardfile2, sent
	 * as lastId with the next page request; it stays 0 until a list has been parsed.
	 */
	int lastid = 0;
	String urladdress, description;
	/**
	 * etag takes the ETag header of the latest response, while mETag is what gets sent as
	 * If-None-Match; mETag is set only in onCreate, so a tag saved during this visit is used the
	 * next time the activity starts. data is the body of the last non-empty page fetched by
	 * getJSONData2, or null.
	 */
	String etag, mETag = null, title, id, mainid, data;
	String module;
	/**
	 * commonItems is the list handed to slAdapter; readmessageboardfile replaces it with a new
	 * instance and GetDataTask1 appends to it. new_commonItems holds only the page most recently
	 * parsed by readmessageboardfile2.
	 */
	LinkedList<CommentsItem> commonItems = new LinkedList<CommentsItem>(), new_commonItems;
	MessageBoardTitleDetailListViewAdapter slAdapter;
	SharedPreferences mySharedPreferences, cookieSession;
	SharedPreferences.Editor editor;
	String mLastModified, cookie;
	/**
	 * code is assigned only inside TopicLoadTask but also read by CommentLoadTask. status_code is
	 * reset to 0 at the start of postData and doDelete, so 0 means no response was obtained.
	 */
	int code, status_code;
	int mode = Context.MODE_PRIVATE;
	ImageButton home, add;
	public static TextView txt_title;
	private CommentPostTask _commentPostTask;
	private CommentLoadTask _commentLoadTask;
	private TopicLoadTask _topicLoadTask;
	String myname;
	private CommentDeleteTask _commentDeleteTask;
	Button btn_post;
	/**
	 * file1 caches topic JSON for getTopicJson, and file2 holds only the latest extra page of
	 * comments, overwritten on each pull.
	 */
	File file1 = new File("sdcard/.EO/Modules/InviteesComment.txt");
	File path = new File("sdcard/.EO/Members/");
	File test = new File("sdcard/");
	File file2 = new File("sdcard/.EO/Modules/InviteesComment1.txt");
	ProgressBar progress;
	TextView text;
	EditText et_comment;
	/**
	 * Set to true only by TopicLoadTask when its request times out; nothing shown sets it back, so
	 * once set, the post, load and delete tasks also show the time-out toast.
	 */
	boolean timeout = false;
	Login login = new Login();
	TextView txt_titles, txt_description, txt_creator, txt_date;
	File file;
	ConnectionDetector cd;
	/**
	 * Checked once in onCreate; the post button uses this stored value and does not test the
	 * connection again.
	 */
	Boolean isInternetPresent = false;
	/**
	 * Id of the comment picked in the delete dialog; CommentDeleteTask appends it to the DELETE
	 * URL.
	 */
	String delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messageboardtitledetail);

		// Decodes the card at half width and height (inSampleSize 2), so a 1000x600 image is held
		// as 500x300, which cuts the bitmap's memory for the overlay.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 2;
		options.inPurgeable = true;

		controlInflater = LayoutInflater.from(getBaseContext());
		// The overlay is inflated without a parent and laid over the content by addContentView
		// below; the orientation checks that follow decide whether it is seen.
		viewControl = controlInflater.inflate(R.layout.activity_card, null);
		card = viewControl.findViewById(R.id.imageView1);
		File file = new File("/sdcard/.EO/Images/MyProfile/card.png");
		if (file.exists()) {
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
				Gallery.LayoutParams.MATCH_PARENT,
				Gallery.LayoutParams.MATCH_PARENT);
		this.addContentView(viewControl, layoutParamsControl);

		// Portrait shows the action bar and hides the card; landscape hides the action bar and
		// shows the card. onConfigurationChanged applies the same rule later.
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

		// Not cancelable, so the user cannot dismiss it while a task runs. It is dismissed by
		// CommentLoadTask, by CommentPostTask on failure, or by TopicLoadTask on failure.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.custom_progress_background));
		mProgressDialog.setMessage(getResources().getString(R.string.please_wait));

		text = (TextView) findViewById(R.id.text);
		progress = (ProgressBar) findViewById(R.id.progress);

		// The extras bundle must be present with "id" and "mainid": both go into every request
		// URL, the cache file name and the ETag preference key.
		b = getIntent().getExtras();

		id = b.getString("id");
		title = b.getString("title");
		description = b.getString("description");
		mainid = b.getString("mainid");
		txt_titles = (TextView) findViewById(R.id.textView1);
		txt_description = (TextView) findViewById(R.id.textView2);
		txt_creator = (TextView) findViewById(R.id.textView3);
		txt_date = (TextView) findViewById(R.id.textView4);

		// Cache file per topic: for example, mainid "3" and id "12" give Topic_comments_3_12.txt,
		// and the same "Topic_comments_3_12" string is the preference key for its ETag.
		this.file = new File("sdcard/.EO/Modules/Topic_comments_" + mainid + "_"
				+ id + ".txt");
		Log.d("Path", file.toString());

		urladdress = getResources().getString(R.string.urladdress);
		 Log.d("URL", urladdress);

		// This local variable shadows the cookieSession field; only LoginTask assigns that field.
		SharedPreferences cookieSession = getSharedPreferences("SessionID",
				MODE_PRIVATE);
		Log.d("Cookie", cookieSession.contains("cookie") ? "present" : "absent");
		cookie = cookieSession.getString("cookie", null);
		myname = cookieSession.getString("name", null);

		mySharedPreferences = getSharedPreferences("ModuleData", mode);
		editor = mySharedPreferences.edit();
		String test = mySharedPreferences.getString("Topic_comments_" + mainid
				+ "_" + id, null);
		// With no saved ETag for this topic, the literal "Test" is sent as If-None-Match instead
		// of a stored tag.
		if (test == null) {
			Log.d("test", "Empty");
			mETag = "Test";
		} else {
			mETag = mySharedPreferences.getString("Topic_comments_" + mainid
					+ "_" + id, null);
			Log.d("TAg", mETag);
		}

		cd = new ConnectionDetector(this);
		isInternetPresent = cd.isConnectingToInternet();

		// The custom action bar layout supplies the title, add and home views. The add button is
		// hidden because comments are posted with the button in the page.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_messageboardtitle);
		txt_title = (TextView) findViewById(R.id.title);
		add = (ImageButton) findViewById(R.id.add);
		add.setVisibility(View.GONE);
		home = (ImageButton) findViewById(R.id.home);

		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("Ok", "Ok");
				Intent mainIntent = new Intent(NewCommentActivity.this,
						DashBoardActivity.class);
				
				// Finishes this screen before opening the dashboard, so the comment screen is
				// removed rather than kept underneath it.
				finish();
				startActivity(mainIntent);
			}
		});
		
		// Without a connection, no task starts and the dialog is not shown, so the header and the
		// list stay empty.
		if (isInternetPresent) {
			// Internet Connection is Present
			Log.d("Internet", "Available");
			mProgressDialog.show();
			_topicLoadTask = new TopicLoadTask();
			_topicLoadTask.execute(this);
		} else {
			Log.d("Internet", "Not Available");
		}

		btn_post = (Button) findViewById(R.id.button1);
		// et_comment is assigned further down, after this listener is registered. That is still in
		// time, because clicks are delivered only after onCreate returns.
		btn_post.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String new_comment = et_comment.getText().toString();
				if (new_comment.isEmpty()) {
					Toast.makeText(getApplicationContext(), "Enter Comment",
							Toast.LENGTH_SHORT).show();
				} else {

					// This is the connection state read in onCreate, not a fresh check.
					if (isInternetPresent) {
						// Internet Connection is Present
						Log.d("Internet", "Available");
						mProgressDialog.show();
						_commentPostTask = new CommentPostTask();
						_commentPostTask.execute(NewCommentActivity.this);
					} else {
						// Internet connection is not present
						Log.d("Internet", "Not Available");
						Toast.makeText(getApplicationContext(),
								"Check Internet Connection",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		et_comment = (EditText) findViewById(R.id.editText1);

		list_messageboardtitle = (PullToRefreshListView) findViewById(R.id.list_messageboardtitle);
		list_messageboardtitle
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							final int position, long rowId) {
						// The click position is one higher than the index in commonItems, so the
						// row at position 1 is commonItems element 0.
						String commentor = commonItems.get(position - 1)
								.getName();
						Log.d(NewCommentActivity.class.getCanonicalName(), commonItems.get(position - 1).getName());
						Log.d(NewCommentActivity.class.getCanonicalName(), myname );
						// Only comments whose name equals the stored "name" offer deletion. If no
						// name was stored, myname is null, equals returns false and the click does
						// nothing.
						if(commentor.equals(myname)) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								NewCommentActivity.this);
						alertDialogBuilder.setTitle("Delete");
						alertDialogBuilder
								.setMessage("Delete comment?")
								.setCancelable(false)
								.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The comment id is looked up when Yes is pressed,
												// from the list as it is then. This path does not
												// show mProgressDialog.
												delete = commonItems.get(position - 1).getID();
												_commentDeleteTask = new CommentDeleteTask();
												_commentDeleteTask.execute(NewCommentActivity.this);
												dialog.cancel();
											}
										})
								.setNegativeButton("No",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										});

						// create alert dialog
						AlertDialog alertDialog = alertDialogBuilder.create();

						// show it
						alertDialog.show();
						}
					}
				});
		// Only pulling from the end is enabled, so onPullUpToRefresh is the callback that loads
		// more comments.
		list_messageboardtitle.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		list_messageboardtitle
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});

		ListView refreshableView = list_messageboardtitle.getRefreshableView();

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
						// A new task is created for each pull, because an AsyncTask instance can
						// run only once; GetDataTask1 calls onRefreshComplete in every outcome.
						new GetDataTask1().execute();

					}

				});
	}

	/**
	 * Fetches one page of comments with a conditional GET and leaves the result in commonItems,
	 * not in the return value. It returns the body only on 200. On 304, on other codes and on any
	 * exception it returns null, and where the cache file exists it reads that file, so
	 * commonItems shows the last saved list.
	 */
	public String getJSONData(String url) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String ret = null;
		try {

			URI uri = new URI(url);
			HttpGet method = new HttpGet(uri);
			method.setHeader("Cookie", cookie);
			Log.v("http", "before etag " + mETag + ":" + mLastModified);

			// The stored tag lets the server answer 304 when the comments have not changed since
			// they were last cached.
			method.setHeader("If-None-Match", mETag);

			HttpResponse response = httpClient.execute(method);
			Log.v("http", "after etag " + mETag + "  :   "
					+ response.getStatusLine().getStatusCode());

			/* Checking response */
			System.out.println(response.getStatusLine().getStatusCode());
			// For each Set-Cookie header, only the part before the first ';' is kept: "SID=abc;
			// Path=/" becomes "SID=abc". The substring after '=' is not assigned, so cookie stays
			// the whole name=value pair. With several Set-Cookie headers, the last one wins.
			Header h[] = response.getAllHeaders();
			for (int i = 0; i < h.length; i++) {
				if (h[i].getName().equalsIgnoreCase("Set-Cookie")) {
					Log.i("i", h[i].getName());
					cookie = h[i].getValue();
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					String cookiename = cookie.substring(0,
							Math.max(0, cookie.indexOf("=")));
					System.out.println(cookiename);
					cookie.substring(cookie.indexOf("=") + 1,
							cookie.length());
					System.out.println(cookiename);
				}
				if (h[i].getName().equalsIgnoreCase("Etag")) {
					Log.i("i",
							h[i].getName() + "---"
									+ h[i].getValue().toString());
					etag = h[i].getValue();
				}

			}

			// 304: nothing new arrived. The cookie is saved and the cached file is parsed; if the
			// file is missing, commonItems keeps its current contents.
			if (response.getStatusLine().getStatusCode() == 304) {
				Log.v("http", "not modifed");
				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();

				if (file.exists()) {
					readmessageboardfile();
				}
			} else if (response.getStatusLine().getStatusCode() == 200) {
				Log.v("http", "modifed");

				ret = EntityUtils.toString(response.getEntity());
				Log.v("Util response", ret);

				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();

				// Saves the new tag under this topic's key for the next visit. If the response had
				// no ETag header, etag still holds whatever an earlier response left in it.
				editor.putString("Topic_comments_" + mainid + "_" + id, etag);
				editor.commit();
				// Writing first and then reading back sends fresh data through the same parser as
				// the offline cache, so both paths build commonItems the same way.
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
	 * Overwrites the topic cache with the whole body. println adds a trailing newline, which the
	 * JSON parser ignores. A failed write is only printed, and the next read then finds the old
	 * file or none.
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
	 * Reads the cache line by line, joins the lines with "\n" and parses the text as a JSON array.
	 * Each object needs the keys id, name, imagepath, comment, date and commentor, because
	 * getString throws on a missing key. If parsing stops partway, commonItems keeps the items
	 * built before the failure; if the file cannot be opened, commonItems is left as it was.
	 */
	public void readmessageboardfile() {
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
				// A new list instance is made instead of clearing the old one, so an adapter built
				// earlier keeps the old list until CommentLoadTask builds a new adapter.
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
					Log.d("Name", objJson.getString("name"));
					Log.d("ImagePth", objJson.getString("imagepath"));

					CommentsItem item = new CommentsItem(objJson.getString("id"),
							objJson.getString("name"),
							objJson.getString("imagepath"),
							objJson.getString("comment"),
							objJson.getString("date"),
							objJson.getString("commentor"));
					commonItems.add(item);
					// lastid ends up as the id of the last element, for example 57 for [...,
					// {"id":"57",...}]. A non-numeric id throws NumberFormatException, which the
					// inner catch swallows, ending the loop.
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
	 * Posts the text from et_comment as a new comment. status_code is set to 200, 403 or 500 only;
	 * any other status, or an exception, leaves it at 0, which CommentPostTask treats as a
	 * failure.
	 */
	public void postData(String url) {

		DefaultHttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(url);
		status_code = 0;

		try {
			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// Form-encoded in UTF-8, so the text "hi there" is sent as comment=hi+there.
			nameValuePairs.add(new BasicNameValuePair("comment", et_comment
					.getText().toString()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			/* Setting the session */

			httppost.setHeader("Cookie", cookie);
			/* Getting the response */

			HttpResponse response = httpclient.execute(httppost);

			System.out.println(response.getStatusLine().getStatusCode());

			Header h[] = response.getAllHeaders();
			for (int i = 0; i < h.length; i++) {
				// Same Set-Cookie trimming as in getJSONData: the value before the first ';' is
				// kept and the last header wins.
				if (h[i].getName().equalsIgnoreCase("Set-Cookie")) {
					Log.i("i", h[i].getName());
					cookie = h[i].getValue();
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					String cookiename = cookie.substring(0,
							Math.max(0, cookie.indexOf("=")));
					System.out.println(cookiename);
					cookie.substring(cookie.indexOf("=") + 1,
							cookie.length());
					System.out.println(cookiename);
				}
			}
			// The response body is read only so that it can be logged.
			String ret = EntityUtils.toString(response.getEntity());
			Log.v("Util response", ret);

			if (response.getStatusLine().getStatusCode() == 200) {
				// The refreshed cookie is saved only when the post succeeds.
				status_code = 200;
				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();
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
	 * Sends a DELETE for one comment. Unlike postData, status_code is set to whatever status the
	 * server returns, and stays 0 only when an exception is thrown.
	 */
	public void doDelete(String url) {
		status_code = 0;
		// Creating HTTP client
		try {
			HttpClient httpclient = new DefaultHttpClient();
			// Creating HTTP Delete
			HttpDelete delete = new HttpDelete(url);
			// The session goes in the Cookie header, as in the other requests of this class.
			delete.addHeader("Cookie", cookie);
			// Making HTTP Request
			HttpResponse response = httpclient.execute(delete);
			/* Checking response */
			System.out.println(response.getStatusLine().getStatusCode());
			Header h[] = response.getAllHeaders();
			for (int i = 0; i < h.length; i++) {
				if (h[i].getName().equalsIgnoreCase("Set-Cookie")) {
					Log.i("i", h[i].getName());
					cookie = h[i].getValue();
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					String cookiename = cookie.substring(0,
							Math.max(0, cookie.indexOf("=")));
					System.out.println(cookiename);
					cookie.substring(cookie.indexOf("=") + 1,
							cookie.length());
					System.out.println(cookiename);
				}
			}
			String ret = EntityUtils.toString(response.getEntity());
			Log.v("Util response", ret);

			// The cookie is saved to preferences only on a 200 answer.
			if (response.getStatusLine().getStatusCode() == 200) {
				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();
			}
			status_code = response.getStatusLine().getStatusCode();
		} catch (ClientProtocolException e) {
			// writing exception to log
			e.printStackTrace();

		} catch (IOException e) {
			// writing exception to log
			e.printStackTrace();
		}

	}

	/**
	 * Plain GET without If-None-Match. Every status other than 304, including 403 or 500, is
	 * treated as new content: the body is written to the topic cache, parsed into commonItems, and
	 * its tag is stored under the "Newsletter" key. It returns the body, or null on 304 or on an
	 * exception.
	 */
	public String getDeleteComment(String url) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String ret = null;
		try {

			URI uri = new URI(url);
			HttpGet method = new HttpGet(uri);
			method.setHeader("Cookie", cookie);

			HttpResponse response = httpClient.execute(method);
			Log.v("http", "after etag " + mETag + "  :   "
					+ response.getStatusLine().getStatusCode());

			/* Checking response */
			System.out.println(response.getStatusLine().getStatusCode());
			Header h[] = response.getAllHeaders();
			for (int i = 0; i < h.length; i++) {
				if (h[i].getName().equalsIgnoreCase("Set-Cookie")) {
					Log.i("i", h[i].getName());
					cookie = h[i].getValue();
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					String cookiename = cookie.substring(0,
							Math.max(0, cookie.indexOf("=")));
					System.out.println(cookiename);
					cookie.substring(cookie.indexOf("=") + 1,
							cookie.length());
					System.out.println(cookiename);
				}
				if (h[i].getName().equalsIgnoreCase("Etag")) {
					Log.i("i",
							h[i].getName() + "---"
									+ h[i].getValue().toString());
					etag = h[i].getValue();
				}

			}

			if (response.getStatusLine().getStatusCode() == 304) {
				Log.v("http", "not modifed");
				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();

				// A 304 reuses the topic's cached file, as getJSONData does.
				if (file.exists()) {
					readmessageboardfile();
				}
			} else {
				Log.v("http", "modifed");

				ret = EntityUtils.toString(response.getEntity());
				Log.v("Util response", ret);

				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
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
	 * Conditional GET for the topic itself, sent with the comments tag mETag. On 200, the body is
	 * wrapped in brackets, cached in file1 and parsed into topic. On 304 or a timeout, file1 is
	 * read when it exists. It returns the raw body only on 200.
	 */
	public String getTopicJson(String url) {

		DefaultHttpClient httpClient = new DefaultHttpClient();
		String ret = null;
		try {

			URI uri = new URI(url);
			HttpGet method = new HttpGet(uri);
			method.setHeader("Cookie", cookie);
			Log.v("http", "before etag " + mETag + ":" + mLastModified);

			method.setHeader("If-None-Match", mETag);

			HttpResponse response = httpClient.execute(method);
			Log.v("http", "after etag " + mETag + "  :   "
					+ response.getStatusLine().getStatusCode());

			/* Checking response */
			System.out.println(response.getStatusLine().getStatusCode());
			Header h[] = response.getAllHeaders();
			for (int i = 0; i < h.length; i++) {
				if (h[i].getName().equalsIgnoreCase("Set-Cookie")) {
					Log.i("i", h[i].getName());
					cookie = h[i].getValue();
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					String cookiename = cookie.substring(0,
							Math.max(0, cookie.indexOf("=")));
					System.out.println(cookiename);
					cookie.substring(cookie.indexOf("=") + 1,
							cookie.length());
					System.out.println(cookiename);
				}
				if (h[i].getName().equalsIgnoreCase("Etag")) {
					Log.i("i",
							h[i].getName() + "---"
									+ h[i].getValue().toString());
					etag = h[i].getValue();
				}

			}

			if (response.getStatusLine().getStatusCode() == 304) {
				Log.v("http", "not modifed");
				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();

				// A 304 with no cached file leaves topic as it was.
				if (file1.exists()) {
					readinviteesfile();
				}
			} else if (response.getStatusLine().getStatusCode() == 200) {
				Log.v("http", "modifed");

				ret = EntityUtils.toString(response.getEntity());
				Log.v("Util response", ret);

				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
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
	 * Wraps the body in brackets so that a single JSON object is stored as a one-element array:
	 * {"id":"5",...} becomes [{"id":"5",...}].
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
	 * Parses file1 and appends a MessageBoardTopicItem for each object, so topic must already hold
	 * a list. The list is not cleared first, so each read adds its items again. Each object needs
	 * id, title, description, createdBy and createdOn.
	 */
	public void readinviteesfile() {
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
					objJson.getString("title");
					objJson.getString("description");

					MessageBoardTopicItem item = new MessageBoardTopicItem(objJson
							.getString("id"), objJson.getString("title"),
							objJson.getString("description"), objJson
									.getString("createdBy"), objJson
									.getString("createdOn"));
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
	 * Loads the next page of comments when the list is pulled up, and appends that page to the
	 * displayed list on the UI thread.
	 */
	private class GetDataTask1 extends
			AsyncTask<Void, Void, LinkedList<CommentsItem>> {

		@Override
		protected LinkedList<CommentsItem> doInBackground(Void... params) {
			// The page number goes up before the request, so it advances even when nothing comes
			// back. For example, after page 1 ended with id 57, this requests
			// ...comments?page=2&lastId=57.
			page++;
			// Both fields are cleared first, so a page left over from an earlier pull cannot be
			// appended twice.
			data = null;
			new_commonItems = null;
			getJSONData2(urladdress + "boards/" + mainid + "/" + id
					+ "/comments" + "?" + "page=" + page + "&" + "lastId="
					+ lastid);

			return new_commonItems;
		}

		@Override
		protected void onPostExecute(LinkedList<CommentsItem> result) {

			// data is null for an empty "[]" page, for a 304 (data was cleared above and only a
			// 200 sets it) and for errors. In those cases nothing is appended, even if the 304
			// path parsed file2 into new_commonItems.
			if (data == null || new_commonItems == null) {
				list_messageboardtitle.onRefreshComplete();
			} else {

				// The added items reach the screen only because slAdapter was built over this same
				// commonItems instance by CommentLoadTask, so slAdapter must already exist here.
				for (int i = 0; i < new_commonItems.size(); i++) {
					commonItems.addLast(new_commonItems.get(i));
					slAdapter.notifyDataSetChanged();
				}
				list_messageboardtitle.onRefreshComplete();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Overwrites file2 with only the latest page; earlier pages are not kept on disk.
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
	 * Builds new_commonItems from file2 and advances lastid to the last id in the page, so the
	 * next pull continues after it. On a parse failure, the list holds the items read before it.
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

					CommentsItem item = new CommentsItem(objJson.getString("id"),
							objJson.getString("name"),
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
	 * Like getJSONData, but for later pages: it caches into file2, fills new_commonItems and sets
	 * data. It sends the comments tag as If-None-Match but does not store any new tag in
	 * preferences.
	 */
	public String getJSONData2(String url) {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		String ret = null;
		try {

			URI uri = new URI(url);
			HttpGet method = new HttpGet(uri);
			method.setHeader("Cookie", cookie);
			Log.v("http", "before etag " + mETag + ":" + mLastModified);

			method.setHeader("If-None-Match", mETag);

			HttpResponse response = httpClient.execute(method);
			Log.v("http", "after etag " + mETag + "  :   "
					+ response.getStatusLine().getStatusCode());

			/* Checking response */
			System.out.println(response.getStatusLine().getStatusCode());
			Header h[] = response.getAllHeaders();
			for (int i = 0; i < h.length; i++) {
				if (h[i].getName().equalsIgnoreCase("Set-Cookie")) {
					Log.i("i", h[i].getName());
					cookie = h[i].getValue();
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					String cookiename = cookie.substring(0,
							Math.max(0, cookie.indexOf("=")));
					System.out.println(cookiename);
					cookie.substring(cookie.indexOf("=") + 1,
							cookie.length());
					System.out.println(cookiename);
				}
				if (h[i].getName().equalsIgnoreCase("Etag")) {
					Log.i("i",
							h[i].getName() + "---"
									+ h[i].getValue().toString());
					etag = h[i].getValue();
				}

			}

			if (response.getStatusLine().getStatusCode() == 304) {
				Log.v("http", "not modifed");
				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();

				if (file2.exists()) {
					readmessageboardfile2();
				}
			} else if (response.getStatusLine().getStatusCode() == 200) {
				Log.v("http", "modifed");

				ret = EntityUtils.toString(response.getEntity());
				// Only the exact body "[]" counts as an empty page. A body such as "[ ]" sets
				// data, then parses to an empty new_commonItems, and so appends nothing.
				if (ret.equals("[]")) {
					data = null;
				} else {
					data = ret;
				}
				Log.v("Util response", ret);

				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();

				// As with page 1, the page is written to disk and read back, so new_commonItems is
				// built by the same parser in the cached and online cases.
				writemessageboardfile2(ret);
				readmessageboardfile2();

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

	/**
	 * Runs when the activity handles a configuration change itself instead of being recreated. Any
	 * orientation that is not portrait takes the landscape layout, with the card shown.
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

	/**
	 * Opens the dashboard in place of the default back navigation; super.onBackPressed then
	 * finishes an activity that has already been finished.
	 */
	@Override
	public void onBackPressed() {
		Log.d("Ok", "Ok");
		Intent mainIntent = new Intent(NewCommentActivity.this,
				DashBoardActivity.class);
		
		finish();
		startActivity(mainIntent);
		super.onBackPressed();
	}

	/**
	 * Reloads the comments from page 1 with lastId 0, then binds them to a new adapter. It runs
	 * after the topic loads and after each successful post or delete.
	 */
	protected class CommentLoadTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {

			SharedPreferences cookieSession = getSharedPreferences("SessionID",
					MODE_PRIVATE);
			// Re-reads the cookie from preferences to pick up a value saved by another request or
			// by LoginTask.
			cookie = cookieSession.getString("cookie", null);
			getJSONData(urladdress + "boards/" + mainid + "/" + id
					+ "/comments?page=" + 1 + "&" + "lastId=" + 0);

			Log.d("Url", urladdress + "boards/" + mainid + "/" + id
					+ "/comments");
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
			int val = values[0].intValue() + 1;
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
			// code is not set by getJSONData, so these checks see the value TopicLoadTask left.
			// After a successful topic load that value is 200, and neither branch runs.
			if (timeout) {
				Toast.makeText(getApplicationContext(),
						R.string.time_out, Toast.LENGTH_SHORT).show();
			}
			if (code == 500) {
				new LoginTask().execute(getApplicationContext());
				Toast.makeText(getApplicationContext(),
						R.string.server_error, Toast.LENGTH_SHORT).show();
			} else if (code == 403) {
				new LoginTask().execute(getApplicationContext());
			}
			// A new adapter is built over the current commonItems instance, because
			// readmessageboardfile may have replaced the list the previous adapter held.
			slAdapter = new MessageBoardTitleDetailListViewAdapter(
					getApplicationContext(),
					R.layout.listview_messageboardtitledetail, commonItems);
			list_messageboardtitle.setAdapter(slAdapter);
			Log.i("makemachine", "onPostExecute(): " + result);
		}
	}

	/**
	 * Sends the typed comment through postData. On success it clears the input and reloads the
	 * list; on failure it starts LoginTask and shows a toast.
	 */
	protected class CommentPostTask extends AsyncTask<Context, Integer, String> {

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
			int val = values[0].intValue() + 1;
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
			// On success the dialog stays up until the CommentLoadTask started below dismisses it.
			if (status_code == 200) {
				et_comment.clearComposingText();
				et_comment.setText("");
				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", MODE_PRIVATE);
				Toast.makeText(getApplicationContext(),
						"Comment posted successfully", Toast.LENGTH_SHORT)
						.show();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard's visibility, so a keyboard that is open for
				// typing closes after the post.
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

				cookie = cookieSession.getString("cookie", null);
				// slAdapter must already have been built by a finished CommentLoadTask, and it is
				// cleared so that old rows disappear before the reload.
				slAdapter.clear();
				_commentLoadTask = new CommentLoadTask();
				_commentLoadTask.execute(NewCommentActivity.this);

			}
			if (timeout) {
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), R.string.time_out,
						Toast.LENGTH_SHORT).show();
			}
			// A 500 shows the server-error toast, and any other non-200 result, including 403 or 0
			// from a failed request, shows the generic toast. Both paths start LoginTask to renew
			// the session.
			if (status_code == 500) {
				mProgressDialog.dismiss();
				new LoginTask().execute(getApplicationContext());
				Toast.makeText(getApplicationContext(),
						R.string.server_error, Toast.LENGTH_SHORT).show();
			} else if (status_code != 200) {
				mProgressDialog.dismiss();
				new LoginTask().execute(getApplicationContext());
				Toast.makeText(getApplicationContext(),
						"Unable to post comment", Toast.LENGTH_SHORT).show();
			}
			Log.i("makemachine", "onPostExecute(): " + result);
		}
	}

	/**
	 * Fetches the topic record, fills the header views and then starts CommentLoadTask. It also
	 * sets code and timeout, which decide whether the screen stays open.
	 */
	protected class TopicLoadTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {

			String url = urladdress + "boards/" + mainid + "/" + id;
			String ret = null;
			HttpResponse response = null;
			try {

				URI uri = new URI(url);
				try {
					HttpGet method = new HttpGet(uri);
					// 30000 ms gives 30 seconds for both connecting and waiting for data.
					int timeoutConnection = 30000;
					HttpParams myParams = new BasicHttpParams();

					HttpConnectionParams.setConnectionTimeout(myParams,
							timeoutConnection);
					HttpConnectionParams.setSoTimeout(myParams,
							timeoutConnection);
					DefaultHttpClient httpClient = new DefaultHttpClient(
							myParams);
					// This request sends only the cookie, with no If-None-Match header, unlike the
					// comment requests.
					method.setHeader("Cookie", cookie);
					Log.v("http", "before etag " + mETag + ":" + mLastModified);

					response = httpClient.execute(method);
				} catch (SocketTimeoutException e) {
					timeout = true;
					e.printStackTrace();
					Log.d("Socket", "ERRor");
				} catch (ConnectTimeoutException e) {

					timeout = true;
					e.printStackTrace();
					Log.d("Time", "ERRor");
				}

				Log.v("http", "after etag " + mETag + "  :   "
						+ response.getStatusLine().getStatusCode());

				/* Checking response */
				System.out.println(response.getStatusLine().getStatusCode());
				Header h[] = response.getAllHeaders();
				for (int i = 0; i < h.length; i++) {
					if (h[i].getName().equalsIgnoreCase("Set-Cookie")) {
						Log.i("i", h[i].getName());
						cookie = h[i].getValue();
						if (cookie.contains(";"))
							cookie = cookie.substring(0, cookie.indexOf(";"));
						String cookiename = cookie.substring(0,
								Math.max(0, cookie.indexOf("=")));
						System.out.println(cookiename);
						cookie.substring(cookie.indexOf("=") + 1,
								cookie.length());
						System.out.println(cookiename);
					}
					if (h[i].getName().equalsIgnoreCase("Etag")) {
						Log.i("i",
								h[i].getName() + "---"
										+ h[i].getValue().toString());
						etag = h[i].getValue();
					}

				}

				if (response.getStatusLine().getStatusCode() == 304) {
					Log.v("http", "not modifed");
					SharedPreferences cookieSession = getSharedPreferences(
							"SessionID", MODE_PRIVATE);
					SharedPreferences.Editor cookieEditor = cookieSession
							.edit();
					cookieEditor.putString(COOKIE, cookie);
					cookieEditor.commit();

					// On 304, ret is still null at this point, so it becomes the text "[null]",
					// and code is not changed in this branch.
					ret = "[" + ret + "]";
				} else if (response.getStatusLine().getStatusCode() == 200) {
					code = 200;
					Log.v("http", "modifed");

					ret = EntityUtils.toString(response.getEntity());
					Log.v("Util response", ret);

					SharedPreferences cookieSession = getSharedPreferences(
							"SessionID", MODE_PRIVATE);
					SharedPreferences.Editor cookieEditor = cookieSession
							.edit();
					cookieEditor.putString(COOKIE, cookie);
					cookieEditor.commit();

					// Wraps the single topic object so that onPostExecute can parse it as a
					// JSONArray.
					ret = "[" + ret + "]";
				}

				// code is set only for 200, 403 and 500. On a first run with any other status, or
				// after an exception, it stays 0.
				if (response.getStatusLine().getStatusCode() == 200) {
					Log.v("http", "OK");
					code = 200;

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

				e.printStackTrace();
				Log.d("Socket", "ERRor");
			} catch (ConnectTimeoutException e) {

				e.printStackTrace();
				Log.d("Time", "ERRor");
			} catch (MalformedURLException e) {
				Log.d("MAlform", "ERRor");

				e.printStackTrace();
			} catch (IOException e) {
				Log.d("Input", "ERRor");

				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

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
			int val = values[0].intValue() + 1;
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
			// code 0 covers exceptions and unlisted statuses on the first run. The activity shows
			// the time-out toast and closes.
			if (timeout || code == 0) {
				mProgressDialog.dismiss();
				Toast.makeText(getApplicationContext(), R.string.time_out,
						Toast.LENGTH_SHORT).show();
				finish();
			} else if (code == 500) {
				mProgressDialog.dismiss();
				new LoginTask().execute(getApplicationContext());
				Toast.makeText(getApplicationContext(),
						R.string.server_error, Toast.LENGTH_SHORT).show();
				finish();
			} else if (code == 403) {
				mProgressDialog.dismiss();
				new LoginTask().execute(getApplicationContext());
				Toast.makeText(getApplicationContext(),
						R.string.session_error, Toast.LENGTH_SHORT).show();
				finish();
			} else if (code == 200) {
				// Each object sets the header and action bar title, so with several objects the
				// last one wins. After the wrapping in doInBackground there is normally one
				// object.
				try {
					JSONArray jsonArray = new JSONArray(result);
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
						objJson.getString("title");
						objJson.getString("description");
						txt_titles.setText(objJson.getString("title"));
						txt_description.setText(objJson.getString("description"));
						txt_creator.setText(objJson.getString("createdBy"));
						txt_date.setText(objJson.getString("createdOn"));
						txt_title.setText(objJson.getString("title"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

				// Comments load only after the topic itself loads successfully; that task
				// dismisses the dialog shown in onCreate.
				_commentLoadTask = new CommentLoadTask();
				_commentLoadTask.execute(NewCommentActivity.this);
			}
			Log.i("makemachine", "onPostExecute(): " + result);
		}
	}

	/**
	 * Logs in again with the email and password stored in the SessionID preferences by passing
	 * them to login.getCookie, and keeps any new cookie it returns.
	 */
	protected class LoginTask extends AsyncTask<Context, Integer, String> {

		String cls = " task ";

		@Override
		protected String doInBackground(Context... params) {

			String ret = null;

			// Assigns the cookieSession field rather than a local variable.
			cookieSession = getSharedPreferences("SessionID", MODE_PRIVATE);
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
			int val = values[0].intValue() + 1;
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
			Log.d("Login", result == null ? "no cookie" : "cookie received");
			// only a new session cookie is kept ("true" or null: no cookie was obtained)
			if (result != null && !result.equals("true")) {
				// The new cookie is saved and also put in the field, so later requests from this
				// activity use it; a request that is already running keeps the header it was built
				// with.
				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, result);
				cookieEditor.commit();
				cookie = result;
			}
			Log.i("makemachine", "onPostExecute()");
		}
	}

	/**
	 * Sends a DELETE to .../comments/<delete> through doDelete. On success it reloads the list; on
	 * failure it starts LoginTask and shows a toast.
	 */
	protected class CommentDeleteTask extends
			AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {

			doDelete(urladdress + "boards/" + mainid + "/"
					+ id + "/comments/" + delete);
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
			int val = values[0].intValue() + 1;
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
			if (status_code == 200) {
				et_comment.clearComposingText();
				et_comment.setText("");

				// slAdapter must exist, because delete is reachable only by clicking a row of a
				// list that CommentLoadTask has already bound.
				slAdapter.clear();
				Toast.makeText(getApplicationContext(),
						"Comment deleted successfully", Toast.LENGTH_SHORT)
						.show();
					
					// The cookie is re-read from preferences because doDelete saves a refreshed
					// cookie there on a 200 answer.
					SharedPreferences cookieSession = getSharedPreferences(
							"SessionID", MODE_PRIVATE);
					cookie = cookieSession.getString("cookie", null);

					slAdapter.clear();
					_commentLoadTask = new CommentLoadTask();
					_commentLoadTask.execute(NewCommentActivity.this);
			
			}
			if (timeout) {
				progress.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), R.string.time_out,
						Toast.LENGTH_SHORT).show();
			}
			// Failures are handled as in CommentPostTask: a 500 gets the server-error toast, and
			// any other non-200, including 0 from an exception, gets the generic toast; both renew
			// the session.
			if (status_code == 500) {
				new LoginTask().execute(getApplicationContext());
				Toast.makeText(getApplicationContext(),
						R.string.server_error, Toast.LENGTH_SHORT).show();
			} else if (status_code != 200) {
				new LoginTask().execute(getApplicationContext());
				Toast.makeText(getApplicationContext(),
						"Unable to delete comment", Toast.LENGTH_SHORT).show();
			}
			// The progress bar is hidden whatever the outcome.
			progress.setVisibility(View.GONE);
			Log.i("makemachine", "onPostExecute(): " + result);
		}
	}

}
