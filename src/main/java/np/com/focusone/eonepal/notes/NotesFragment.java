/*
 * Shows the user's notes in a list, fetched from the server as a JSON array on a background task
 * and cached in a text file on external storage. onCreate sets up the progress dialog, the session
 * cookie and the stored ETag, then starts MyNotesTask when a connection is found. getJSONData1
 * sends a conditional GET: on 200 it writes the body to the cache file and stores the new ETag,
 * while on 304 and on failures it rereads the cached file. readmynotesfile turns that file into
 * the shared notes list, which onPostExecute wraps in an adapter. Tapping a row opens the note for
 * editing, long-pressing deletes it through NoteDeleteTask, and 403 or 500 answers start LoginTask
 * to obtain a fresh cookie.
 */
package np.com.focusone.eonepal.notes;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import java.util.ArrayList;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.connectivity.ConnectionDetector;
import np.com.focusone.eonepal.database.DatabaseHandler;
import np.com.focusone.eonepal.login.Login;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotesFragment extends Fragment {

	String[] titles;
	String[] dates;
	String[] descriptions;
	ProgressDialog mProgressDialog;
	/**
	 * Set when a connect or socket timeout is caught in getJSONData1; onPostExecute reads it to
	 * show the time-out toast.
	 */
	boolean timeout = false;
	/**
	 * Set by readmynotesfile when the cache file cannot be read or its JSON cannot be parsed.
	 */
	boolean error = false;

	/**
	 * Status recorded by getJSONData1: 200 for both 200 and 304 answers, and 403 or 500 as
	 * received; onPostExecute starts LoginTask on 403 or 500.
	 */
	int code;
	HttpURLConnection conn;
	DatabaseHandler db;
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	private static final String TAG = "NotesFragment";
	SharedPreferences mySharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * ETag header of the latest response; it is saved under "MyNotes" only after a 200 answer.
	 */
	String etag;
	/**
	 * Sent as If-None-Match; taken from the "MyNotes" preference, or "Test" when nothing is stored
	 * there.
	 */
	String mETag = null;
	String mLastModified;

	private static final String EMAIL_ID = "emailId";
	private static final String PASSWORD = "password";
	private static final String COOKIE = "cookie";
	ArrayList<String> Title = new ArrayList<String>();
	ArrayList<String> Date = new ArrayList<String>();
	ArrayList<String> Description = new ArrayList<String>();
	ArrayList<Integer> Ids = new ArrayList<Integer>();

	Login login = new Login();
	String cookie;
	/**
	 * Cache of the last 200 body; whether it exists decides if the fallbacks reread it and if
	 * onPostExecute builds an adapter.
	 */
	File file1 = new File("sdcard/.EO/Modules/" + "Notes" + ".txt");

	SharedPreferences cookieSession;

	/**
	 * Replaced by a new list on each parse in readmynotesfile; the adapter and both click handlers
	 * index into it by row position.
	 */
	ArrayList<NotesItem> notes = new ArrayList<NotesItem>();
	ListView listView;
	NotesListAdapter slAdapter;
	ImageButton add;
	private MyNotesTask _myNotesTask;
	int mode = Context.MODE_PRIVATE;
	TextView text;
	String urladdress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		notes.clear();

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCancelable(false);
		mProgressDialog
				.setIndeterminateDrawable(getActivity().getResources()
						.getDrawable(R.drawable.custom_progress_background));
		mProgressDialog.setMessage(getActivity().getResources().getString(
				R.string.please_wait));

		urladdress = getResources().getString(R.string.urladdress);
		Log.d(TAG, urladdress);
		// The cookie is null when nothing has been stored under "cookie" in the SessionID
		// preferences.
		cookieSession = getActivity().getSharedPreferences("SessionID", Context.MODE_PRIVATE);
		cookie = cookieSession.getString(COOKIE, null);

		mySharedPreferences = getActivity().getSharedPreferences("ModuleData",
				mode);
		editor = mySharedPreferences.edit();
		String test = mySharedPreferences.getString("MyNotes", null);
		// With no stored ETag the request still carries an If-None-Match value, "Test".
		if (test == null) {
			Log.d("test", "Empty");
			mETag = "Test";
		} else {
			mETag = mySharedPreferences.getString("MyNotes", null);
			Log.d("TAg", mETag);
		}

		cd = new ConnectionDetector(getActivity());
		isInternetPresent = cd.isConnectingToInternet();
		// If Internet is present, fetch the notes in the background
		if (isInternetPresent) {
			// The dialog is not cancelable, so it stays up until MyNotesTask.onPostExecute
			// dismisses it.
			mProgressDialog.show();
			_myNotesTask = new MyNotesTask();
			_myNotesTask.execute(getActivity());

		} else {
			// Internet not present

			Toast.makeText(getActivity(), R.string.no_internet,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// listView is created in onCreateView, which the fragment lifecycle runs before onResume.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(getActivity(),
						NoteDetailActivity.class);
				// Along with the note's id, title, date and description, the flags "mainpage"
				// false and "edit" true go to NoteDetailActivity.
				intent.putExtra("mainpage", false);
				intent.putExtra("edit", true);
				intent.putExtra("id", notes.get(position).getID());
				intent.putExtra("title", notes.get(position).getTitle());
				intent.putExtra("date", notes.get(position).getDate());
				intent.putExtra("description", notes.get(position)
						.getDescription());
				startActivity(intent);
			}

		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new AlertDialog.Builder(getActivity())
						.setTitle("Delete note")
						.setMessage("Are you sure?")
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										// The item is looked up when OK is pressed, and the HTTP
										// delete runs off the main thread.
										new NoteDeleteTask().execute(notes.get(position));
									}
								}).setNegativeButton("Cancel", null).show();
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The text view and the list fill the same RelativeLayout, so the empty-state text sits
		// behind the list.
		RelativeLayout layout = new RelativeLayout(getActivity());
		layout.setBackgroundResource(R.drawable.background_repeat);
		listView = new ListView(getActivity());
		text = new TextView(getActivity());
		text.setTextAppearance(getActivity(),
				android.R.attr.textAppearanceMedium);
		text.setTextColor(getResources().getColor(R.color.main_text_color));
		text.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layout.addView(text, params);
		layout.addView(listView, params);

		return layout;
	}

	/**
	 * Sends the conditional GET and fills notes as a side effect; it returns the body only on a
	 * 200 answer and null otherwise. Example: a stored ETag of "abc" answered by 304 sets code to
	 * 200, saves the cookie, rereads the cached file and returns null.
	 */
	public String getJSONData1(String address) {

		String response = null;
		HttpResponse httpResponse = null;

		try {
			URI uri = new URI(address);
			try {
				HttpGet request = new HttpGet(uri);
				HttpParams httpParameters = new BasicHttpParams();
				// Both the connection timeout and the socket timeout are 30 seconds, given in
				// milliseconds.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT) // in
				// milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				// The stored session cookie goes on every fetch.
				request.setHeader("Cookie", cookie);

				Log.v("http", "before etag " + mETag + ":" + mLastModified);
				request.setHeader("If-None-Match", mETag);

				httpResponse = httpClient.execute(request);

			} catch (SocketTimeoutException e) {
				timeout = true;
				if (file1.exists())
					readmynotesfile();
				e.printStackTrace();
				Log.d("Socket", "ERRor");
			} catch (ConnectTimeoutException e) {
				timeout = true;
				if (file1.exists())
					readmynotesfile();
				e.printStackTrace();
				Log.d("Time", "ERRor");
			}

			Log.v("http",
					"after etag "
							+ mETag
							+ "  :   "
							+ httpResponse.getStatusLine().getStatusCode());
			System.out.println(httpResponse.getStatusLine().getStatusCode());
			Header[] header = httpResponse.getAllHeaders();

			// Read the session cookie and ETag from the response headers

			for (int i = 0; i < header.length; i++) {
				if (header[i].getName().equalsIgnoreCase("Set-Cookie")) {
					Log.i("i", header[i].getName());
					cookie = header[i].getValue();
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					String cookieName = cookie.substring(0,
							Math.max(0, cookie.indexOf("=")));
					System.out.println(cookieName);
					String cookieValue = cookie.substring(
							cookie.indexOf("=") + 1, cookie.length());
					System.out.println(cookieName);

				}

				if (header[i].getName().equalsIgnoreCase("Etag")) {
					Log.i("i",
							header[i].getName() + "---" + header[i].getValue());
					etag = header[i].getValue();
				}
			}

			// 304 means the cached body is still current, so the cookie is saved and the notes
			// come from the file.
			if (httpResponse.getStatusLine().getStatusCode() == 304) {
				Log.v("http", "not modifed");
				code = 200;
				SharedPreferences cookieSession = getActivity()
						.getSharedPreferences("SessionID", Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();

				if (file1.exists())
					readmynotesfile();

			}

			// Order matters here: the ETag is saved, the body is written to the cache file, and
			// then the file is read back so that notes is always built from the file. If the write
			// fails, writemynotesfile removes the saved ETag again.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				code = 200;
				response = EntityUtils.toString(httpResponse.getEntity());

				Log.v("Util response", response);

				SharedPreferences cookieSession = getActivity()
						.getSharedPreferences("SessionID", Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();

				Log.v("http", "modifed");

				editor.putString("MyNotes", etag);
				editor.commit();
				writemynotesfile(response);

				readmynotesfile();

			}

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				Log.v("http", "OK");
				code = 200;

			}
			// On 403 or 500 the cached notes are still shown, and onPostExecute starts LoginTask.
			if (httpResponse.getStatusLine().getStatusCode() == 403) {
				Log.v("http", "Invalid Session");
				code = 403;
				if (file1.exists())
					readmynotesfile();

			}
			if (httpResponse.getStatusLine().getStatusCode() == 500) {

				Log.v("http", "Internal server Error");
				code = 500;
				if (file1.exists())
					readmynotesfile();

			}

		} catch (SocketTimeoutException e) {
			timeout = true;
			if (file1.exists())
				readmynotesfile();
			e.printStackTrace();
			Log.d("Socket", "ERRor");
		} catch (ConnectTimeoutException e) {
			timeout = true;
			if (file1.exists())
				readmynotesfile();
			e.printStackTrace();
			Log.d("Time", "ERRor");
		} catch (MalformedURLException e) {
			Log.d("MAlform", "ERRor");
			if (file1.exists())
				readmynotesfile();
			e.printStackTrace();
		} catch (IOException e) {

			Log.d("Input", "ERRor");
			if (file1.exists())
				readmynotesfile();
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * FileWriter truncates the file, so each call replaces the cache with the given body plus a
	 * line separator.
	 */
	public void writemynotesfile(String message) {
		try {
			PrintWriter out = new PrintWriter(new FileWriter(file1));
			out.println(message);
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
			editor.remove("MyNotes").commit(); // no cache for this ETag: the next load asks again
		}

	}

	/**
	 * Reads the whole cache file, rejoining its lines with "\n", and parses it as a JSON array.
	 * Each element needs the string fields id, title, note and date. A failing element stops the
	 * loop and leaves only the items parsed before it.
	 */
	public void readmynotesfile() {
		try {
			BufferedReader myReader;
			FileInputStream fIn = new FileInputStream(file1);
			myReader = new BufferedReader(new InputStreamReader(fIn));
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
				// A new list is assigned rather than the old one cleared, so an adapter built
				// earlier keeps its previous list.
				notes = new ArrayList<NotesItem>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objJson = jsonArray.getJSONObject(i);
					Log.d("Id", objJson.getString("id"));
					Log.d("Title", objJson.getString("title"));
					Log.d("description", objJson.getString("note"));
					Log.d("Details", objJson.getString("date"));

					NotesItem item = new NotesItem(objJson.getString("id"),
							objJson.getString("title"),
							objJson.getString("note"),
							objJson.getString("date"));
					notes.add(item);

				}

			} catch (Exception e) {
				e.printStackTrace();
				error = true;
			}
		} catch (Exception e) {
			Log.d("Read Error", e.getMessage());
			error = true;
		}
	}

	/**
	 * Runs getJSONData1 on a background thread and updates the UI in onPostExecute from the fields
	 * it set.
	 */
	public class MyNotesTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {

			// The return value is discarded because getJSONData1 has already filled notes and set
			// code and timeout.
			getJSONData1(urladdress + "notes");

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
			int thisProgress = (values[0] + 1);

			Log.i("makemachine", "onProgressUpdate(): "
					+ String.valueOf(values[0]));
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
			// A timeout only shows a toast. Codes 500 and 403 both request a new cookie, and 500
			// also shows the server-error toast.
			if (timeout || code == 500 || code == 403) {
				if (timeout) {
					Toast.makeText(getActivity(), R.string.time_out,
							Toast.LENGTH_SHORT).show();

				}
				if (code == 500) {

					new LoginTask().execute(getActivity());
					Toast.makeText(getActivity(), R.string.server_error,
							Toast.LENGTH_SHORT).show();

				}
				if (code == 403) {

					new LoginTask().execute(getActivity());

				}

			}

			// The adapter is built only when the cache file exists, because notes is filled only
			// from that file.
			if (file1.exists()) {
				slAdapter = new NotesListAdapter(getActivity(),
						R.layout.fragment_notes, notes);

				if (slAdapter.isEmpty())

					text.setText("No notes available");
				else
					text.setText("");
				listView.setAdapter(slAdapter);
			}

			else
				text.setText("No notes available");
			Log.i("makemachine", "onPostExecute(): " + result);
		}

	}

	/**
	 * Deletes a long-pressed note on the server (DELETE notes/<id>), then drops it from the list.
	 */
	protected class NoteDeleteTask extends AsyncTask<NotesItem, Integer, NotesItem> {
		@Override
		protected NotesItem doInBackground(NotesItem... params) {
			// The request goes to urladdress + "notes/" + the note id with the session cookie. The
			// item is returned only on a 200 answer; any other status or an IOException gives
			// null.
			HttpDelete httpdelete = new HttpDelete(urladdress + "notes/" + params[0].getID());
			httpdelete.addHeader("Cookie", cookie);
			try {
				if (new DefaultHttpClient().execute(httpdelete).getStatusLine().getStatusCode() == 200)
					return params[0];
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(NotesItem result) {
			// The toast reports success or failure depending on whether an item came back.
			Toast.makeText(getActivity(), result == null ? R.string.note_failed_to_delete
					: R.string.note_deleted, Toast.LENGTH_SHORT).show();
			slAdapter.remove(result);
			slAdapter.notifyDataSetChanged();
			// Shows the empty-state text once the last note is gone.
			if (slAdapter.isEmpty())
				text.setText("No notes available.");
			else
				text.setText("");
		}
	}

	/**
	 * Gets a new cookie from Login.getCookie using the email and password stored in the SessionID
	 * preferences.
	 */
	protected class LoginTask extends AsyncTask<Context, Integer, String> {
		String cls = " task ";

		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			// Any result other than the string "true" is saved as the new cookie. The fragment's
			// cookie field is not updated here, so only a later onCreate picks the new value up.
			if (!result.equals("true")) {
				SharedPreferences cookieSession = getActivity()
						.getSharedPreferences("SessionID", Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString("cookie", result);
				cookieEditor.commit();
			}

			Log.i("makemachine", "onPostExecute()");
		}

		protected void onPreExecute() {
			Log.i("makemachine", "onPreExecute()");
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Context... params) {

			Log.d("Getting ", "New Cookie");

			// This reassigns the fragment's shared cookieSession field from the background thread.
			cookieSession = getActivity().getSharedPreferences("SessionID", Context.MODE_PRIVATE);

			String response = login.getCookie(cookieSession.getString(EMAIL_ID,
					null), cookieSession.getString(PASSWORD, null));

			Log.d("complete", "complete");

			return response;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			int thisProgress = (progress[0] + 1);
			Log.i("makemachine", "onProgressUpdate(): "
					+ String.valueOf(progress[0]));
		}

		protected void onCancelled() {
			super.onCancelled();
			Log.i("makemachine", "onCancelled()");
		}
	}
}
