package np.com.focusone.eonepal.messageboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.connectivity.ConnectionDetector;
import np.com.focusone.eonepal.login.Login;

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

public class MessageBoardFragment extends Fragment {
	private static final String IMAGE = "image";
	private static final String ID = "email";
	private static final String PROFESSIONAL_PROFILE = "professional_profile";
	private static final String NAME = "name";
	private static final String CONTACT = "contact";
	private static final String ADDRESS = "address";
	private static final String SPOUSE = "spouse";
	private static final String DATE_OF_BIRTH = "date_of_birth";
	private static final String CHILDREN_INFO = "children_info";
	private static final String OTHER_POSITIONS = "other_positions";
	private static final String MEMBER_POSITION = "member_position";
	private static final String OTHER_INFO = "other_info";
	private static final String QR_CODE = "qr_code";
	/**
	 * PASSWORD, COOKIE and EMAIL_ID are keys in the "SessionID" preferences; LoginTask reads the
	 * email and password there and saves the new cookie under COOKIE.
	 */
	private static final String PASSWORD = "password";
	private static final String COOKIE = "cookie";
	private static final String EMAIL_ID = "emailId";
	/**
	 * Set when a request times out; onPostExecute checks it before code.
	 */
	boolean timeout = false;
	private MessageBoardLoadTask _messageBoardLoadTask;
	String name;
	/**
	 * Holds 403 or 500 when the server returned one of them and stays 0 otherwise; onPostExecute
	 * uses it to decide whether to log in again.
	 */
	int code;
	String cookie;
	String urladdress;
	/**
	 * Stays null until readmessageboardfile parses the cache, and is replaced with a new list on
	 * each parse.
	 */
	ArrayList<MessageBoardItem> messageBoard;
	View list_messageboard, progress, text;
	SharedPreferences cookieSession, UserDataSharedPreferences;
	SharedPreferences.Editor editor, userdataeditor;
	MessageBoardListViewAdapter adapter;
	String module;
	/**
	 * ETag header value from the latest response, saved under "MainMessageBoard" only after a 200.
	 */
	String etag;
	int mode;
	public MessageBoardFragment() {
		getActivity();
		// Private mode is kept here so the later getSharedPreferences calls in getJSONData use it.
		mode = Context.MODE_PRIVATE;
	}
	ProgressDialog mProgressDialog;
	int page = 0;

	/**
	 * Sent as If-None-Match on each load.
	 */
	String mETag = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Spinner
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminateDrawable(getActivity().getResources()
				.getDrawable(R.drawable.custom_progress_background));
		mProgressDialog.setMessage(getActivity().getResources().getString(
				R.string.please_wait));

		UserDataSharedPreferences = getActivity().getSharedPreferences(
				"USERDATA", Context.MODE_PRIVATE);
		name = UserDataSharedPreferences.getString(NAME, null);
		/*
		 * Get URL
		 */
		urladdress = getResources().getString(R.string.urladdress);
		Log.d("URL", urladdress);
		SharedPreferences cookieSession = getActivity().getSharedPreferences("SessionID",
				Context.MODE_PRIVATE);
		Log.d("Cookie", cookieSession.contains(COOKIE) ? "present" : "missing");
		cookie = cookieSession.getString(COOKIE, null);
		// "ModuleData" holds the board's ETag under "MainMessageBoard"; the editor is kept in a
		// field so getJSONData can save a new tag.
		mySharedPreferences = getActivity().getSharedPreferences("ModuleData",
				mode);
		editor = mySharedPreferences.edit();
		String test = mySharedPreferences.getString("MainMessageBoard", null);
		// get etag from shared pref or set a placeholder
		if (test == null) {
			Log.d("test", "Empty");
			mETag = "Test";
		} else {
			mETag = mySharedPreferences.getString("MainMessageBoard", null);
			Log.d("TAg", mETag);
		}
	}

	/**
	 * The relative path is the single cache file: written after a 200 and read in every fallback
	 * branch.
	 */
	File file = new File("sdcard/.EO/Modules/MainMessageBoard.txt");
	File path = new File("sdcard/.EO/Members/");
	File test = new File("sdcard/");
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	/**
	 * One Login per fragment, shared by every LoginTask it starts.
	 */
	Login login = new Login();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_messageboard,
				container, false);
		list_messageboard = rootView.findViewById(R.id.list_messageboard);
		progress = rootView.findViewById(R.id.progress);
		text = rootView.findViewById(R.id.text);

		/*
		 * Check Internet Connection
		 */
		cd = new ConnectionDetector(getActivity());

		// The load runs only when a connection is reported; otherwise the dialog is never shown
		// and the list stays empty.
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			Log.d("Internet", "Available");
			mProgressDialog.show();
            _messageBoardLoadTask = new MessageBoardLoadTask();
			_messageBoardLoadTask.execute(getActivity());
		} else {
			Toast.makeText(getActivity(), R.string.no_internet,
                    Toast.LENGTH_SHORT).show();
            Log.d("Internet", "Not Available");
		}
		((ListView) list_messageboard)
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Position i indexes messageBoard, the same list the adapter was built from, so each
			// row maps to its item.
			public void onItemClick(AdapterView<?> a, View v, int i,
					long id) {
				Intent intent = new Intent(getActivity(), MessageBoardTitleActivity.class);
                Log.d(MessageBoardFragment.class.getSimpleName(), messageBoard.get(i).getID());
				intent.putExtra("name", name);
                intent.putExtra("id", messageBoard.get(i).getID());
                intent.putExtra("title", messageBoard.get(i).getTitle());
                intent.putExtra("description", messageBoard.get(i).getDescription());
                intent.putExtra("isPublic", messageBoard.get(i).getIsPublic());
				startActivity(intent);
			}
		});

		return rootView;
	}

	/**
	 * Returns the response body only on a 200 and null otherwise; its real results are the side
	 * effects on the cookie, etag, code and timeout fields, the cache file and messageBoard.
	 */
	public String getJSONData(String data) {
		HttpParams httpParameters;
		URI website;
		HttpResponse response = null;
		String ret = null;
		try {
			website = new URI(data);
			try {
				
				// Create the GET method
				HttpGet method = new HttpGet(website);
				/*
				 * SET TIMEOUT
				 */
				// Set the timeout in milliseconds until a connection is
				// established.
				// The default value is zero, that means the timeout is not
				// used.
				httpParameters = new BasicHttpParams();
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutSocket);
				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				// Add cookie in header
				method.setHeader("Cookie", cookie);

				// add etag
				Log.v("http", "before etag " + mETag + ":" + mLastModified);
				// The stored tag lets the server answer 304 Not Modified instead of resending an
				// unchanged list.
				method.setHeader("If-None-Match", mETag);
				// Execute method
				response = httpClient.execute(method);
			} catch (SocketTimeoutException e) {
				// Control will come here, if Server is not available.
				timeout = true;
				/*
				 * If sdcard file exists read file
				 */
				if (file.exists()) {
					readmessageboardfile();
				}
				e.printStackTrace();
				Log.d("Socket", "ERRor");
			} catch (ConnectTimeoutException e) {
				// Control will come here, if Server is not available.
				timeout = true;
				/*
				 * If sdcard file exists read file
				 */
				if (file.exists()) {
					readmessageboardfile();
				}
				e.printStackTrace();
				Log.d("Time", "ERRor");
			}
			// Status code

			Log.v("http", "after etag " + mETag + "  :   "
					+ response.getStatusLine().getStatusCode());
			System.out.println(response.getStatusLine().getStatusCode());

			// Set cookie

			Header[] headers = response.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {
				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
					Log.i("i", headers[i].getName());
					cookie = headers[i].getValue();
					int end = cookie.indexOf(";");
					if (end >= 0) {
						cookie = cookie.substring(0, end);
					}
					String cookieName = cookie.substring(0,
							Math.max(0, cookie.indexOf("=")));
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

			// 304 means the cached file is current: the cookie is persisted and the list is parsed
			// from the file.
			if (response.getStatusLine().getStatusCode() == 304) // NOT
																	// MODIFIED
			{
				Log.v("http", "not modifed");
				SharedPreferences mySharedPreferences = getActivity()
						.getSharedPreferences("SessionID", mode);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString("cookie", cookie);
				editor.commit();

				// If returns not modified read from sdcard
				if (file.exists()) {
					readmessageboardfile();
				}
			} else if (response.getStatusLine().getStatusCode() == 200) // OK
			{

				Log.v("http", "modifed");
				// The body is read once, written to the cache, then parsed back from the file so
				// fresh and cached data go through the same parser.
				ret = EntityUtils.toString(response.getEntity());
				Log.v("Util response", ret);
				SharedPreferences mySharedPreferences = getActivity()
						.getSharedPreferences("SessionID", mode);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString("cookie", cookie);
				editor.commit();
				// this.editor is the "ModuleData" editor from onCreate, distinct from the local
				// "SessionID" editor just above.
				this.editor.putString("MainMessageBoard", etag);
				this.editor.commit();

				/*
				 * write this to file after first time loading
				 */
				writemessageboardfile(ret);
				readmessageboardfile();

			}
			// Response
			if (response.getStatusLine().getStatusCode() == 200) // OK
			{
				Log.v("http", "OK");
			}
			// 403 is recorded so onPostExecute runs LoginTask, while the cached list is still
			// shown.
			if (response.getStatusLine().getStatusCode() == 403) // Invalid
																	// Session
			{
				Log.v("http", "Invalid Session");
				code = response.getStatusLine().getStatusCode();
				// If returns invalid session read from sdcard
				if (file.exists()) {
					readmessageboardfile();
				}
			}
			// 500 is handled the same way: code is recorded and the cached list is parsed.
			if (response.getStatusLine().getStatusCode() == 500) // Internal
																	// server
																	// Error
			{
				Log.v("http", "Internal server Error");
				code = response.getStatusLine().getStatusCode();
				if (file.exists()) {
					readmessageboardfile();
				}
			}
			// End of Response

		} catch (SocketTimeoutException e) {
			// Control will come here, if Server is not available.
			timeout = true;
			/*
			 * If sdcard file exists read file
			 */
			if (file.exists()) {
				readmessageboardfile();
			}
			e.printStackTrace();
			Log.d("Socket", "ERRor");
		} catch (ConnectTimeoutException e) {
			// Control will come here, if Server is not available.
			timeout = true;
			/*
			 * If sdcard file exists read file
			 */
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

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	String mLastModified;

	SharedPreferences mySharedPreferences;

	/**
	 * Replaces the cache file with the body plus a line separator; a failure such as a missing
	 * directory only prints a stack trace.
	 */
	public void writemessageboardfile(String output) {

		try {

			PrintWriter out = new PrintWriter(new FileWriter(file));
			out.println(output);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the file's lines with "\n" and parses the result as a JSON array whose objects each
	 * need string fields id, title, description and isPublic.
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

				// now a huge json string to parse.

				JSONArray jsonArray = new JSONArray(aBuffer);

				Log.i("NewLetter", "Number of entries " + jsonArray.length());

                // The list is created before the loop, so if an entry lacks a field the exception
                // leaves the entries already parsed in messageBoard.
                messageBoard = new ArrayList<MessageBoardItem>();
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject objJson = jsonArray.getJSONObject(i);

					String id= objJson.getString("id");
					Log.d("Id", id);
					String title= objJson.getString("title");
					Log.d("Title", title);
					String description = objJson.getString("description");
					Log.d("Description", description);
					String isPublic = objJson.getString("isPublic");
					Log.d("Image", isPublic);

					MessageBoardItem item = new MessageBoardItem(
							objJson.getString("id"),
							objJson.getString("title"),
							objJson.getString("description"),
							objJson.getString("isPublic"));
					messageBoard.add(item);

				}

			}

			catch (Exception x) {

				x.printStackTrace();

			}

		} catch (Exception e) {

			Log.d("Read Error", e.getMessage());

		}
	}

	/**
	 * Gets a new session cookie with the stored email and password and saves it to the "SessionID"
	 * preferences and the cookie field; it does not reload the board.
	 */
	protected class LoginTask extends AsyncTask<Context, Integer, String> {
		String cls = " task ";

		@Override
		// can use UI thread here
		protected void onPreExecute() {
			Log.i("makemachine", "onPreExecute()");
			super.onPreExecute();
		}

		@Override
		// automatically done on worker thread (separate from UI thread)
		protected String doInBackground(final Context... params) {
			Log.d("Getting ", "New Cookie");
			// Assigns the cookieSession field, which onPostExecute later uses to save the result.
			cookieSession = params[0].getSharedPreferences("SessionID",
					Context.MODE_PRIVATE);
			// A null stored password makes Login fall back to its typedPassword.
			String result = login.getCookie(
					cookieSession.getString(EMAIL_ID, null),
					cookieSession.getString(PASSWORD, null));
			Log.d("complete", "complete");
			return result;
		}

		@Override
		// can use UI thread here
		protected void onProgressUpdate(final Integer... values) {
			super.onProgressUpdate(values);
			int i = values[0] + 1;

			Log.i("makemachine", "onProgressUpdate(): " + values[0]);

		}

		@Override
		// can use UI thread here
		protected void onCancelled() {
			super.onCancelled();

			Log.i("makemachine", "onCancelled()");
		}

		@Override
		// can use UI thread here
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);

			Log.d("Login", "result received");

			/*
			 * "true" means no new cookie was obtained
			 */
			if (result == null || result.equals("true")) {
				if (getActivity() != null) {
					Toast.makeText(getActivity(), R.string.time_out,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				SharedPreferences.Editor editor = cookieSession.edit();
				editor.putString(COOKIE, result);
				editor.commit();
				cookie = result;

			}
			Log.i("makemachine", "onPostExecute()");
		}
	}

	/**
	 * Runs getJSONData off the UI thread and then fills the list from messageBoard, showing toasts
	 * and starting LoginTask according to timeout and code.
	 */
	protected class MessageBoardLoadTask extends AsyncTask<Context, Integer, String> {
        @Override
        // can use UI thread here
        protected void onPreExecute() {
            Log.i("makemachine", "onPreExecute()");
            super.onPreExecute();
        }

        @Override
        // automatically done on worker thread (separate from UI thread)
        protected String doInBackground(final Context... params) {
            // The returned body is ignored; the results come back through the messageBoard,
            // timeout and code fields.
            getJSONData(urladdress + "boards");
            Log.d("complete", "complete");
            return "COMPLETE!";
        }

        @Override
        // can use UI thread here
        protected void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);
            int i = values[0] + 1;

            Log.i("makemachine", "onProgressUpdate(): " + values[0]);

        }

        @Override
        // can use UI thread here
        protected void onCancelled() {
            super.onCancelled();

            Log.i("makemachine", "onCancelled()");
        }

        @Override
        // can use UI thread here
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            // Dismissed before the attachment check, so the dialog closes even when the fragment
            // is no longer attached.
            mProgressDialog.dismiss();
            if (getActivity() == null) {
                return;
            }
            // A timeout takes precedence, so no new login is started even if code was set.
            if (timeout == true) {
                Toast.makeText(getActivity(), R.string.time_out,
                        Toast.LENGTH_SHORT).show();
            }
            /*
             * 500 Server Error
             */
            else if (code == 500) {
                // The new login only refreshes the cookie for a later load; the current list is
                // not fetched again.
                new LoginTask().execute(getActivity());
                Toast.makeText(getActivity(), R.string.server_error,
                        Toast.LENGTH_SHORT).show();
            }
            /*
             * 403 Invalid Session
             */
            else if (code == 403) {
                new LoginTask().execute(getActivity());
            }

            // Both the cache file and a parsed list are required; e.g. a first launch with no
            // reachable server and no file shows the placeholder text.
            if (file.exists() && messageBoard != null) {

                MessageBoardListViewAdapter slAdapter = new MessageBoardListViewAdapter(
                        getActivity(), R.layout.listview_messageboard,
                        messageBoard);

                ((ListView) list_messageboard).setAdapter(slAdapter);
                if (slAdapter.isEmpty() == true) {
                    text.setVisibility(View.VISIBLE);
                    ((TextView) text).setText("No message board available");
                }

            } else {
                text.setVisibility(View.VISIBLE);
                ((TextView) text).setText("No message board available");
            }
            Log.i("makemachine", "onPostExecute(): " + result);
        }
	}

}
