/*
 * Shows a splash screen at launch, creates the folder tree under /sdcard/.EO, and decides whether
 * the user lands on the dashboard or the login screen. When the saved remember flag is set,
 * LoginTask re-posts the stored email and password and keeps the session cookie; on success it
 * starts ProfileTask, which calls getJSONData to fetch the member profile with an If-None-Match
 * ETag. getJSONData writes the JSON to MyProfile.txt, parses it back through readmemberfile into
 * the members list and the USERDATA preferences, and downloads the profile, QR and card images.
 * The tasks share state through fields such as cookie, code, timeout, mETag, editor and members,
 * and each onPostExecute reads code and timeout to pick the next screen. Without the flag,
 * splash() waits two seconds and opens the login screen.
 */
package np.com.focusone.eonepal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import np.com.focusone.eonepal.connectivity.ConnectionDetector;
import np.com.focusone.eonepal.dashboard.DashBoardActivity;
import np.com.focusone.eonepal.login.LoginActivity;
import np.com.focusone.eonepal.login.Login;
import np.com.focusone.eonepal.members.MemberItem;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	
	
	
	/** Duration of wait **/
	private static final long SPLASH_DISPLAY_LENGTH = 2000;
	private final static String TAG = SplashActivity.class.getSimpleName();
	/**
	 * Ten seconds, used by DownloadImageFile for both the connect and read limits; the login and
	 * profile requests set their own 30-second limits instead.
	 */
	private static final int TIME_OUT = 10 * 1000; // Time out
	private static final String NAME = "name";
	private static final String CONTACT = "contact";
	private static final String EMAIL_ID = "emailId";
	private static final String DATE_OF_BIRTH = "date_of_birth";
	private static final String ADDRESS = "address";
	private static final String PROFESSIONAL_PROFILE = "professional_profile";
	private static final String OTHER_POSITIONS = "other_positions";
	private static final String CHILDREN_INFO = "children_info";
	private static final String SPOUSE = "spouse";
	private static final String OTHER_INFO = "other_info";
	private static final String PASSWORD = "password";
	private static final String REMEMBER = "remember";
	private static final String COOKIE = "cookie";
	private static final String IMAGE = "image";
	private static final String QR_CODE = "qr_code";
	private static final String MEMBER_POSITION = "member_position";
	/**
	 * Key under which readmemberfile stores the profile's "id" value in USERDATA, separate from
	 * EMAIL_ID, which keys the saved login email in SessionID.
	 */
	private static final String ID = "email";
	/**
	 * id holds the saved login email read in onCreate; it is sent as the emailId form field and
	 * appended to the profile URL as "members/<id>".
	 */
	String id, password,cookie;
	String email;
	SharedPreferences mySharedPreferences;
	SharedPreferences.Editor editor;
	/**
	 * ETag sent as If-None-Match by getJSONData; ProfileTask fills it from ModuleData "MyProfile",
	 * or with the literal "Test" when nothing is stored there.
	 */
	String mETag = null;
	ArrayList<MemberItem> members;
	private LoginTask _loginTask;
	private ProfileTask _profileTask;
	String mLastModified;
	/**
	 * Remember flag from SessionID; onCreate uses it to choose auto-login or the timed splash, and
	 * LoginTask writes it back unchanged after a 200.
	 */
	boolean checked = false;
	/**
	 * Status shared between the tasks: 0 means no usable response, 200 covers success and Not
	 * Modified, 401 rejected credentials, 403 and 500 come from the profile fetch. ProfileTask
	 * resets it to 0 before fetching; LoginTask does not reset it.
	 */
	int code;
	HttpURLConnection conn;
	/**
	 * Replaced with a fresh object by LoginTask and by getJSONData before each request; setTimeout
	 * edits whichever instance is held here when it is called.
	 */
	HttpParams httpParameters;
	ProgressBar progressBarWait;
	SharedPreferences UserDataSharedPreferences;
	SharedPreferences.Editor userdataeditor;
	/**
	 * Cached profile JSON; whether it exists decides the offline fallbacks in getJSONData and
	 * ProfileTask.onPostExecute.
	 */
	File file = new File("sdcard/.EO/Modules/MyProfile.txt");
	File imagepath = new File("sdcard/.EO/Images/MyProfile/");
	int mode = Context.MODE_PRIVATE;
	/**
	 * Last Etag header seen on a profile response; it is stored under "MyProfile" in ModuleData
	 * only after a 200, and keeps its earlier value when a response has no Etag.
	 */
	String etag=null;
	Boolean isInternetPresent=false;
	ConnectionDetector cd;
	/**
	 * Set true only by the timeout catches around the HTTP execute calls, and never reset to
	 * false.
	 */
	boolean timeout=false;
	/**
	 * Base URL from resources; endpoints are appended directly, e.g. "members/login" and
	 * "members/<id>", so it needs to end with a slash.
	 */
	String urladdress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Loaded first because Login's endpoint and every request in both tasks are built from it.
		urladdress=getResources().getString(R.string.urladdress);
		// Publishes the full login endpoint on Login's static field.
		Login.urladdress = urladdress + "members/login";
		Log.d("URL",urladdress);
		// Reads credentials and the remember flag from the "SessionID" preferences that LoginTask
		// writes on success; id and password are null when nothing was saved.
		SharedPreferences CookieSharedPreferences = getSharedPreferences(
				"SessionID", Context.MODE_PRIVATE);
		id=CookieSharedPreferences.getString(EMAIL_ID, null);
		password = CookieSharedPreferences.getString(PASSWORD, null);
		checked = CookieSharedPreferences.getBoolean(REMEMBER, false);


		// Builds the folders that the profile file and downloads write into; FileOutputStream does
		// not create parent folders, so they must exist first. mkdirs also creates missing
		// parents, and existing folders are left alone.
		File sdCard = new File("/sdcard/.EO/");
		if (!sdCard.exists()) {
			sdCard.mkdirs();
		}

		File Modules = new File("/sdcard/.EO/Modules/");
		if (!Modules.exists()) {
			Modules.mkdirs();
		}
		File Newsletter = new File("/sdcard/.EO/Newsletter/");
		if (!Newsletter.exists()) {
			Newsletter.mkdirs();
		}
		File Images = new File("/sdcard/.EO/Images/");
		if (!Images.exists()) {
			Images.mkdirs();
		}
		File Benefits = new File("/sdcard/.EO/Images/benefits");
		if (!Benefits.exists()) {
			Benefits.mkdirs();
		}
		File Members = new File("/sdcard/.EO/Images/members");
		if (!Members.exists()) {
			Members.mkdirs();
		}
		File My_Profile = new File("/sdcard/.EO/Images/MyProfile");
		if (!My_Profile.exists()) {
			My_Profile.mkdirs();
		}
		File Spouse = new File("/sdcard/.EO/Images/spouse");
		if (!Spouse.exists()) {
			Spouse.mkdirs();
		}
		// A remembered login skips the timer: the splash stays until LoginTask, and possibly
		// ProfileTask, pick the next screen.
		if (checked) {
			_loginTask = new LoginTask();
			_loginTask.execute(this);
		} else {
			splash();
		}
	}

	public void splash() {
		// Posts to a main-thread Handler so the screen change runs on the UI thread after 2000 ms;
		// finishing this activity keeps Back from returning to the splash.
		new Handler().postDelayed(new Runnable() {

			/*
			 * Showing splash screen with a timer. This will be useful when you
			 * want to show case your app logo / company
			 */

			@Override
			public void run() {
				// This method will be executed once the timer is over

				Intent mainIntent = new Intent(SplashActivity.this,
						LoginActivity.class);
				SplashActivity.this.finish();
				SplashActivity.this.startActivity(mainIntent);
			}
		}, SPLASH_DISPLAY_LENGTH);
	}

	/**
	 * Logs in with the saved credentials on a background thread. doInBackground records the status
	 * in code and the cookie in its field, and onPostExecute runs on the UI thread to open the
	 * login screen or start ProfileTask.
	 */
	protected class LoginTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {

			try {
				// Create a new HttpClient and Post Header
				HttpResponse response=null;
				try {
			        // Limits both connecting and waiting for data to 30 seconds.
			        httpParameters = new BasicHttpParams();

			        // Set the timeout in milliseconds until a connection is established.
			        // The default value is zero, that means the timeout is not used.
			         // Set the default socket timeout (SO_TIMEOUT) 
			        // in milliseconds which is the timeout for waiting for data.
			       HttpConnectionParams.setSoTimeout(httpParameters, 30*1000);
			       HttpConnectionParams.setConnectionTimeout(httpParameters, 30*1000);
			        
					DefaultHttpClient httpClient = new DefaultHttpClient(
							httpParameters);
					
					HttpPost httppost = new HttpPost(urladdress + "members/login");
					httppost.setParams(httpParameters);
					
					// Form body holds emailId and password, URL-encoded, matching the keys the
					// server receives from the login screen.
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
							2);
					nameValuePairs.add(new BasicNameValuePair(EMAIL_ID, id));
					nameValuePairs.add(new BasicNameValuePair(PASSWORD,password));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					response=httpClient.execute(httppost);

				} catch (SocketTimeoutException e) {
					Log.d("Connection", " socket time out");
					timeout = true;
					return "in socket catch ";
				} catch (ConnectTimeoutException e) {
					Log.d("Connection", " Time time out");
					timeout = true;
					return " in connection catch ";
				}
				System.out.println(response.getStatusLine());
				// For each Set-Cookie header only the first name=value pair is kept, e.g.
				// "SID=abc; Path=/" becomes "SID=abc"; if several are sent, the last one wins.
				Header[] headers = response.getAllHeaders();
				for (int i = 0; i < headers.length; i++) {
					if(headers[i].getName().equalsIgnoreCase("Set-Cookie")){
						Log.i("i", headers[i].getName());
						cookie= headers[i].getValue();
						if (cookie.contains(";"))
							cookie=cookie.substring(0, cookie.indexOf(";"));
						
						// Only printed; when there is no '=', Math.max keeps the end index at 0,
						// so the name is "" instead of throwing, and indexOf's -1 plus 1 makes the
						// value the whole string.
						String cookiename=cookie.substring(0, Math.max(0, cookie.indexOf("=")));
						System.out.println(cookiename);
						String cookievalue=cookie.substring((cookie.indexOf("=")+1),(cookie.length()));
						System.out.println(cookiename);
					}
				}

				// Reads the whole body, here only for logging.
				String ret = EntityUtils.toString(response.getEntity());
				Log.v("Util response", ret);
				// On 200 the cookie and credentials are saved, because ProfileTask reads the
				// cookie back from these preferences rather than from the field.
				if (response.getStatusLine().getStatusCode() == 200) {
					code = 200;
					SharedPreferences CookieSharedPreferences = getSharedPreferences(
							"SessionID", Context.MODE_PRIVATE);
					CookieSharedPreferences.edit().putString(EMAIL_ID, id)
							.putString(COOKIE, cookie)
							.putString(PASSWORD, password)
							.putBoolean(REMEMBER, checked).commit();
				}
				// Any status other than 200 or 401 leaves code unchanged, which onPostExecute
				// treats like a timeout.
				if (response.getStatusLine().getStatusCode() == 401) {
					code = 401;
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				Log.d(TAG + "Connect", "Error");
			} catch (ConnectTimeoutException e) {
				Log.d(TAG + "Connect", "Error");
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.d("complete", "complete");
			return "COMPLETE!";
		}

		@Override
		protected void onPreExecute() {
			Log.i(TAG + "makemachine", "onPreExecute()");
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			values[0].intValue();
			Log.i(TAG + "makemachine", "onProgressUpdate(): " + values[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i(TAG + "makemachine", "onCancelled()");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// code 0 covers timeouts, I/O errors and unexpected statuses; in that case the 401 and
			// 200 checks below do not match, so only one screen is started.
			if (timeout || code == 0) {
				Toast.makeText(getApplicationContext(), R.string.time_out,
						Toast.LENGTH_SHORT).show();
				Intent mainIntent = new Intent(SplashActivity.this,
						LoginActivity.class);
				SplashActivity.this.finish();
				SplashActivity.this.startActivity(mainIntent);
			}
			if (code == 401) {
				Toast.makeText(SplashActivity.this,
						R.string.invalid_username_password, Toast.LENGTH_SHORT)
						.show();
				Intent mainIntent = new Intent(SplashActivity.this,
						LoginActivity.class);
				SplashActivity.this.finish();
				SplashActivity.this.startActivity(mainIntent);
			} else if (code == 200) {
				_profileTask = new ProfileTask();
				_profileTask.execute(SplashActivity.this);
			}
			Log.i(TAG + "makemachine", "onPostExecute(): " + result);
		}
	}
	
	/**
	 * Fetches the profile JSON at url, sending the stored cookie and mETag, sets code from the
	 * status and refreshes the local copy and images. It runs on ProfileTask's background thread
	 * and relies on that task having set cookie, mETag and editor first. It returns the body on
	 * 200, a short marker string on an inner timeout, and otherwise null.
	 */
	public String getJSONData(String url) {
		String ret = null;

		try {
			URI uri = new URI(url);
			HttpResponse response = null;
			try {
				
		        httpParameters = new BasicHttpParams();

		        // Set the timeout in milliseconds until a connection is established.
		        // The default value is zero, that means the timeout is not used.
		         // Set the default socket timeout (SO_TIMEOUT) 
		        // in milliseconds which is the timeout for waiting for data.
		       HttpConnectionParams.setSoTimeout(httpParameters, 30*1000);
		       HttpConnectionParams.setConnectionTimeout(httpParameters, 30*1000);
		        
				
				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpGet method = new HttpGet(uri);
					method.setHeader("Cookie", cookie);
				Log.v("http", "before etag " + mETag + ":" + mLastModified);
				method.setHeader("If-None-Match", mETag);
				response = httpClient.execute(method);
			} catch (SocketTimeoutException e) {
				Log.d("Connection", " socket time out");
				timeout = true;
				if(file.exists()){				
				readmemberfile();}
				return "in socket catch ";
			} catch (ConnectTimeoutException e) {
				Log.d("Connection", " Time time out");
				timeout = true;
				if(file.exists()){				
				readmemberfile();}
				return " in connection catch ";
			}

			Log.v("http",
					"after etag " + mETag + "  :   "
							+ response.getStatusLine().getStatusCode());
			System.out.println(response.getStatusLine().getStatusCode());
			Header[] headers = response.getAllHeaders();
			// Cookie is trimmed the same way as in LoginTask; the Etag is only held here and is
			// stored further down after a 200.
			for (int i = 0; i < headers.length; i++) {
				if(headers[i].getName().equalsIgnoreCase("Set-Cookie")){
					Log.i("i", headers[i].getName());
					cookie= headers[i].getValue();
					if (cookie.contains(";"))
						cookie=cookie.substring(0, cookie.indexOf(";"));
					
					String cookiename=cookie.substring(0, Math.max(0, cookie.indexOf("=")));
					System.out.println(cookiename);
					String cookievalue=cookie.substring((cookie.indexOf("=")+1),(cookie.length()));
					System.out.println(cookiename);
				}
				if(headers[i].getName().equalsIgnoreCase("Etag")){
				Log.i("i", headers[i].getName() + "---"
						+ headers[i].getValue());
				etag= headers[i].getValue();
				}

			}
			// 304 means the server's copy matches the sent ETag, so the cached file is parsed
			// again and only images missing on disk are fetched, while the members-folder image is
			// downloaded every time. members.get(0) needs readmemberfile to have parsed at least
			// one entry.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
				code = 200;
				Log.v("http", "not modifed");
				SharedPreferences CookieSharedPreferences = getSharedPreferences(
						"SessionID", Context.MODE_PRIVATE);
				CookieSharedPreferences.edit().putString(COOKIE, cookie).commit();
				if(file.exists()){
				readmemberfile();
				// memberImagePath gives null for a name that resolves outside the folder, and the
				// download is then skipped.
				String profileImage = memberImagePath("/sdcard/.EO/Images/MyProfile/", members.get(0).getName());
				if(profileImage != null && !new File(profileImage).exists()){
				DownloadImageFile(members.get(0).getImage(),
						profileImage);}
				if(!new File("/sdcard/.EO/Images/MyProfile/mypics.png").exists()){
				DownloadImageFile(members.get(0).getImage(),
						"/sdcard/.EO/Images/MyProfile/mypics.png");}
				if(!new File("/sdcard/.EO/Images/MyProfile/qr.png").exists()){
				DownloadImageFile(members.get(0).getQrCode(),
						"/sdcard/.EO/Images/MyProfile/qr.png");}
				if(!new File("/sdcard/.EO/Images/MyProfile/card.png").exists()){
					DownloadFile(members.get(0).getCard(),
							"/sdcard/.EO/Images/MyProfile/card.png");}
				String memberImage = memberImagePath("/sdcard/.EO/Images/members/", members.get(0).getName());
				if(memberImage != null){
				DownloadImageFile(members.get(0).getImage(),
						memberImage);}
				
				}
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				code = 200;
				ret = EntityUtils.toString(response.getEntity());
				Log.v("Util response", ret);
				SharedPreferences CookieSharedPreferences = getSharedPreferences(
						"SessionID", Context.MODE_PRIVATE);
				CookieSharedPreferences.edit().putString(COOKIE, cookie).commit();
				Log.v("http", "modifed");
				editor.putString("MyProfile",
						etag);
				editor.commit();
				// An empty body leaves the cached file untouched and only parses it again.
				if(ret.isEmpty())
					readmemberfile();
				else{
				// Writing then reading back builds members and USERDATA from the same text that is
				// on disk.
				writememberfile(ret);
				readmemberfile();
				String profileImage = memberImagePath("/sdcard/.EO/Images/MyProfile/", members.get(0).getName());
				if(profileImage != null){
				DownloadImageFile(members.get(0).getImage(),
						profileImage);}
				String memberImage = memberImagePath("/sdcard/.EO/Images/members/", members.get(0).getName());
				if(memberImage != null){
				DownloadImageFile(members.get(0).getImage(),
						memberImage);}
				// On a new profile these images are always downloaded, overwriting older copies.
				DownloadImageFile(members.get(0).getImage(),
						"/sdcard/.EO/Images/MyProfile/mypics.png");
				DownloadFile(members.get(0).getCard(),
						"/sdcard/.EO/Images/MyProfile/card.png");
				DownloadImageFile(members.get(0).getQrCode(),
						"/sdcard/.EO/Images/MyProfile/qr.png");
				}
			}

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.v("http", "OK");
			}
			// 403 and 500 set codes that ProfileTask treats as failure, falling back to the cached
			// file when it exists.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN) {
				Log.v("http", "Invalid Session");
				code = 403;
			}
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
				Log.v("http", "Internal server Error");

				code = 500;
			}
		} catch (SocketTimeoutException e) {
			if(file.exists()){
				readmemberfile();}
			e.printStackTrace();
			Log.d("Socket", "ERRor");
		   ret += " old conn socket ";
		} catch (ConnectTimeoutException e) {
			if(file.exists()){
				readmemberfile();}
			e.printStackTrace();
			Log.d("Time", "ERRor");
			ret += " old conn excep ";
		} catch (MalformedURLException e) {
			Log.d("MAlform", "ERRor");
			if(file.exists()){
				readmemberfile();}
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("Input", "ERRor");
			if(file.exists()){
				readmemberfile();}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Fetches the member profile after a successful login. doInBackground prepares the cookie and
	 * ETag and calls getJSONData; onPostExecute opens the dashboard when fresh or cached data
	 * exists, and otherwise returns to the login screen.
	 */
	protected class ProfileTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {
			SharedPreferences CookieSharedPreferences = getSharedPreferences(
					"SessionID", Context.MODE_PRIVATE);
			// The cookie comes from SessionID, where LoginTask saved it on a 200 response.
			cookie = CookieSharedPreferences.getString(COOKIE, null);
			// ModuleData holds the stored ETag under "MyProfile"; the editor is kept in a field so
			// getJSONData can save the new ETag.
			mySharedPreferences = getSharedPreferences("ModuleData", mode);
			editor = mySharedPreferences.edit();
			String test = mySharedPreferences.getString(
					"MyProfile",
					null);
			if (test == null) {
				Log.d("test", "Empty");
				mETag = "Test";

			} else {
				mETag = mySharedPreferences.getString(
						"MyProfile",
						null);
				Log.d("TAg",mETag);
			}
			// Reset so that only getJSONData's outcome decides where onPostExecute goes.
			code = 0;
			getJSONData(urladdress + "members/"
					+ id);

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
			values[0].intValue();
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
			// The dashboard opens on success, and also after a failure when a cached profile
			// exists, e.g. a timeout with MyProfile.txt on disk. Without the file, a toast is
			// shown and the login screen opens.
			if (!timeout && code == 200) {
				Intent mainIntent = new Intent(SplashActivity.this,
						DashBoardActivity.class);
				SplashActivity.this.finish();
				SplashActivity.this.startActivity(mainIntent);
			} else {
				if (file.exists()) {
					Intent mainIntent = new Intent(SplashActivity.this,
							DashBoardActivity.class);
					SplashActivity.this.finish();
					SplashActivity.this.startActivity(mainIntent);
				} else {
					Toast.makeText(getApplicationContext(), R.string.time_out,
							Toast.LENGTH_SHORT).show();
					Intent mainIntent = new Intent(SplashActivity.this,
							LoginActivity.class);
					SplashActivity.this.finish();
					SplashActivity.this.startActivity(mainIntent);
				}
			}
			Log.i("makemachine", "onPostExecute(): " + result);
		}
	}

	/**
	 * Overwrites the profile file with data wrapped in square brackets, so a single object {…} is
	 * stored as [{…}], which readmemberfile parses as a JSONArray; write errors are only printed.
	 */
	public void writememberfile(String data) {
		try {

			PrintWriter out = new PrintWriter(new FileWriter(file));
			out.println("[" + data + "]");

			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the whole profile file line by line, parses it as a JSONArray and rebuilds members
	 * from it. Each entry is also written to USERDATA, so with several entries those keys end up
	 * holding the last one. A missing key makes getString throw, caught below, leaving members
	 * with only the entries added before the failure. If the file cannot be read, members keeps
	 * its earlier value.
	 */
	public void readmemberfile() {

		String aBuffer = "";
		try {
			FileInputStream fIn = new FileInputStream(file);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(
					fIn));
			String aDataRow = "";

			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow + "\n";
			}
			Log.d("Read String", aBuffer);
			myReader.close();
			Log.d("Read", "Success");
			try {
				JSONArray jsonArray = new JSONArray(aBuffer);

				Log.i("NewLetter", "Number of entries " + jsonArray.length());

				members = new ArrayList<MemberItem>();

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject objJson = jsonArray.getJSONObject(i);

					Log.d("Id", objJson.getString("id"));
					Log.d(TAG + "Name", objJson.getString(NAME));
					Log.d(TAG + "Contact", objJson.getString("contact"));
					Log.d(TAG + "DOB", objJson.getString("dob"));
					Log.d(TAG + "MemberNo", objJson.getString("memberNo"));
					Log.d("Address", objJson.getString(ADDRESS));
					Log.d("ProfessionalProfile",
							objJson.getString("profiessionalProfile"));
					Log.d("otherPositions", objJson.getString("otherPositions"));
					Log.d("ChildrenInfo", objJson.getString("childrenInfo"));
					Log.d("Image", objJson.getString("image"));
					Log.d("Spouse", objJson.getString("spouse"));

					Log.d("OtherInfo", objJson.getString("otherInfo"));

					Log.d("QR", objJson.getString("qr"));
					UserDataSharedPreferences = getSharedPreferences(
							"USERDATA", Context.MODE_PRIVATE);
					userdataeditor = UserDataSharedPreferences.edit();

					userdataeditor.putString(ID, objJson.getString("id"));
					userdataeditor.putString(NAME, objJson.getString(NAME));
					userdataeditor.putString(CONTACT,
							objJson.getString("contact"));
					userdataeditor.putString(DATE_OF_BIRTH,
							objJson.getString("dob"));
					userdataeditor.putString(MEMBER_POSITION,
							objJson.getString("memberNo"));
					userdataeditor.putString(ADDRESS,
							objJson.getString(ADDRESS));
					userdataeditor.putString(PROFESSIONAL_PROFILE,
							objJson.getString("profiessionalProfile"));
					userdataeditor.putString(OTHER_POSITIONS,
							objJson.getString("otherPositions"));
					userdataeditor.putString(CHILDREN_INFO,
							objJson.getString("childrenInfo"));
					userdataeditor.putString(SPOUSE,
							objJson.getString("spouse"));
					userdataeditor.putString(OTHER_INFO,
							objJson.getString("otherInfo"));
					// The image and QR keys point to the fixed local files that getJSONData
					// downloads, not to the server URLs.
					userdataeditor.putString(IMAGE,
							"/sdcard/.EO/Images/MyProfile/mypics.png");
					userdataeditor.putString(QR_CODE,
							"/sdcard/.EO/Images/MyProfile/qr.png");
					userdataeditor.commit();
					// Built from the raw JSON keys, with "idcard" as the last argument.
					MemberItem item = new MemberItem(objJson.getString("id"),
							objJson.getString(NAME),
							objJson.getString(CONTACT),
							objJson.getString("dob"),
							objJson.getString("memberNo"),
							objJson.getString(ADDRESS),
							objJson.getString("profiessionalProfile"),
							objJson.getString("otherPositions"),
							objJson.getString("childrenInfo"),
							objJson.getString(IMAGE),
							objJson.getString(SPOUSE),
							objJson.getString("otherInfo"),
							objJson.getString("qr"), objJson.getString("idcard"));
					members.add(item);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			Log.d("Read Error", e.getMessage());
		}

	}

	/**
	 * Returns folder + name + ".png" only when the file's canonical path stays inside the folder's
	 * canonical path; otherwise, or when resolving fails, it returns null. E.g. "Ram" in
	 * "/sdcard/.EO/Images/members/" gives ".../members/Ram.png", while "../x" resolves to
	 * Images/x.png and gives null. The result joins the folder string as given, so callers pass it
	 * with a trailing slash.
	 */
	private String memberImagePath(String folder, String name) {
		try {
			File base = new File(folder);
			File target = new File(base, name + ".png");
			String basePath = base.getCanonicalPath() + File.separator;
			if (!target.getCanonicalPath().startsWith(basePath)) {
				return null;
			}
			return folder + name + ".png";
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * GETs fileURL with 10-second limits, reads the whole body into memory and writes it to
	 * fileName, replacing any existing file. Any exception is only logged, so callers carry on
	 * with their next download.
	 */
	public void DownloadImageFile(String fileURL, String fileName) {

		try {

			long startTime = System.currentTimeMillis();
			Log.d("DownloadFile", "Begin Download URL: " + fileURL
					+ " Filename: " + fileName);
			HttpParams httpParams = new BasicHttpParams();

			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used.
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT);
			HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);

			DefaultHttpClient httpClient = new DefaultHttpClient(
					httpParams);

			HttpGet method = new HttpGet(fileURL);
			HttpResponse response = httpClient.execute(method);
			HttpEntity entity = response.getEntity();
			byte[] bytes = EntityUtils.toByteArray(entity);

			FileOutputStream fos = new FileOutputStream(fileName);
			fos.write(bytes);
			fos.flush();
			fos.close();

			// Elapsed time is logged in whole seconds, rounded down, so a 1500 ms download logs
			// "1s".
			Log.d("DownloadFile", "File was downloaded in: "
					+ ((System.currentTimeMillis() - startTime) / 1000) + "s");
		} catch (Exception e) {
			Log.d(TAG, "File does not exist");
		}

	}
	/**
	 * Downloads through a plain URLConnection with no timeouts set here, reading one byte at a
	 * time into a buffer that grows from 50 bytes. The file is opened only after the whole stream
	 * has been read, and failures are only logged.
	 */
	public void DownloadFile(String fileURL, String filename) {
		// make the connection

		try {
			URL url = new URL(fileURL);
			File file = new File(filename);
			
			long startTime = System.currentTimeMillis();
			Log.d("DownloadFile", "Begin Download URL: " + url + " Filename: "
					+ filename);
			URLConnection ucon = url.openConnection();

			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);

			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			FileOutputStream fos = new FileOutputStream(file);

			fos.write(baf.toByteArray());
			fos.close();

			Log.d("DownloadFile",
					"File was downloaded in: "
							+ ((System.currentTimeMillis() - startTime) / 1000)
							+ "s");
		} catch (Exception e) {
			Log.d(TAG, "Download Fail");
		}
	}
	/**
	 * Applies the given millisecond limits to whatever parameter object httpParameters holds at
	 * the time of the call.
	 */
	public void setTimeout(int socket_timeout, int connection_timeout)
    {
        HttpConnectionParams.setSoTimeout(httpParameters, socket_timeout);
        HttpConnectionParams.setConnectionTimeout(httpParameters, connection_timeout);
    }

}
