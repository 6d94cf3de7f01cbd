/*
 * Shows one calendar event invitation fetched from the server and lets the user answer it with
 * yes, no or maybe. onCreate builds the layout, adds a card overlay that is visible only in
 * landscape, reads the stored session cookie and starts EventLoadTask, which calls getJSONData on
 * "<urladdress>calendar/<id>" in the background and fills the text views on the UI thread. The
 * reply buttons set the shared reply field and run InitTask1, which posts it through postData to
 * the same URL. Both network paths record the HTTP outcome in the shared code field and refresh
 * the cookie field, and a 403 or 500 starts LoginTask, which stores a fresh cookie and may reload
 * the event.
 */
package np.com.focusone.eonepal.calendar;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import java.util.Calendar;
import java.util.List;

import np.com.focusone.eonepal.MyReceiver;
import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.connectivity.ConnectionDetector;
import np.com.focusone.eonepal.dashboard.DashBoardActivity;
import np.com.focusone.eonepal.dashboard.DashBoardEventItem;
import np.com.focusone.eonepal.events.InviteesActivity;
import np.com.focusone.eonepal.login.Login;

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
import org.json.JSONException;
import org.json.JSONObject;

public class NewInvitationActivity extends Activity {
	/**
	 * Session cookie in "name=value" form, sent as the Cookie header; replaced from any Set-Cookie
	 * response header and written to the "SessionID" preferences only on success.
	 */
	String cookie;
	InitTask1 _initTask1;
	ProgressDialog mProgressDialog;
	TextView txt_title,txt_titles,txt_date,txt_location,txt_description;
	TextView txt_speakername,txt_speakerdescription,txt_number;
	Button accept, decline,maybe;
	/**
	 * Set by a reply button just before InitTask1 starts; postData reads it in the background as
	 * the form field "reply".
	 */
	String reply;
	ImageButton home;
	/**
	 * Event id from the intent extra "id"; appended to the calendar URL and handed on to
	 * InviteesActivity.
	 */
	String id;
	ProgressBar progress;
	ArrayList<DashBoardEventItem> myevents;
	private static final String TAG = InvitationActivity.class.getName();
	private static final String COOKIE = "cookie";
	private static final String EMAIL_ID = "emailId";
	private static final String PASSWORD = "password";
	private PendingIntent pendingIntent;
	private EventLoadTask _eventLoadTask;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	SharedPreferences cookieSession;
	/**
	 * Outcome shared between background and UI callbacks: 200, 403 or 500 as set by postData or
	 * getJSONData, with 304 mapped to 200; any other status leaves the previous value in place.
	 */
	int code;
	String module;
	Bundle bundle;
	File file =new File("sdcard/.EO/Modules/PushInvitation.txt");
	/**
	 * Set only to true, when the GET times out, and never reset in this class, so once set
	 * EventLoadTask shows the time-out toast for any later failed load.
	 */
	boolean timeout=false;
	/**
	 * Becomes true when the event loads or a reply succeeds; LoginTask reloads the event only
	 * while it is false.
	 */
	boolean connect=false;
	TextView mainTitle;
	Login login =new Login();
	String urladdress;
	LayoutInflater controlInflater = null;
	/**
	 * Card overlay inflated from activity_card; shown only in landscape.
	 */
	View viewControl;View card;
	Gallery.LayoutParams layoutParamsControl;
	RelativeLayout btn_invite;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation);
		// inSampleSize 2 halves each side, so a 1000x600 card decodes as a 500x300 bitmap, a
		// quarter of the pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();  
		options.inJustDecodeBounds = false;  
		options.inSampleSize = 2; 
		options.inPurgeable= true;
		controlInflater = LayoutInflater.from(getBaseContext());
		viewControl = controlInflater.inflate(R.layout.activity_card, null);
		card=viewControl.findViewById(R.id.imageView1);
		// Uses the profile card from external storage when it exists, otherwise the bundled
		// default card drawable.
		File file_card =new File("/sdcard/.EO/Images/MyProfile/card.png");
		   if(file_card.exists()){
		    Bitmap bitmap1=BitmapFactory.decodeFile("/sdcard/.EO/Images/MyProfile/card.png",options);
		    ((ImageView) card).setImageBitmap(bitmap1);}
		    else{
		     Bitmap defaultimag=BitmapFactory.decodeResource(getResources(), R.drawable.default_card,options);
		     ((ImageView) card).setImageBitmap(defaultimag);  
		    }
		  
		((ImageView) card).setScaleType(ImageView.ScaleType.FIT_XY);
		// The overlay fills the parent and is added above the main layout, so when visible it
		// covers the invitation screen.
		layoutParamsControl = new Gallery.LayoutParams(
				Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
		addContentView(viewControl, layoutParamsControl);

		// Portrait shows the action bar and hides the card; landscape hides the action bar and
		// shows the card.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG, "Potrait");
			if (getActionBar().isShowing() == true) {

			} else {
				getActionBar().show();
			}
			viewControl.setVisibility(View.GONE);
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Log.d(TAG, "Landscape");
			if (getActionBar().isShowing() == true) {
				getActionBar().hide();
			}
			viewControl.setVisibility(View.VISIBLE);
		}
		
		mProgressDialog = new ProgressDialog(NewInvitationActivity.this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
		mProgressDialog.setMessage(getResources().getString(R.string.please_wait));

		progress = (ProgressBar)findViewById(R.id.progress);
		
		urladdress=getResources().getString(R.string.urladdress);
		Log.d(TAG, urladdress);

		cookieSession = this.getSharedPreferences("SessionID", Context.MODE_PRIVATE);
		cookie = cookieSession.getString(COOKIE, null);
		cd = new ConnectionDetector(getApplicationContext());
		// Connectivity is checked once here; the reply buttons use this snapshot, not the state at
		// the moment of the click.
		isInternetPresent = cd.isConnectingToInternet(); 
		
		accept = (Button) findViewById(R.id.button1);
		decline = (Button) findViewById(R.id.button3);
		maybe = (Button) findViewById(R.id.button2);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

	    Display display = wm.getDefaultDisplay();
	    int screen_width= display.getWidth();
	    int screen_height = display.getHeight();
		
		// Each button gets a third of the screen width; integer division drops any remainder, so
		// 1080 px gives 360 each and 1000 px gives 333.
		accept.setWidth(screen_width/3);
		decline.setWidth(screen_width/3);
		maybe.setWidth(screen_width/3);
		// The id extra is read without a default, so id is null when the starting intent did not
		// supply it.
		bundle = getIntent().getExtras();
		id = bundle.getString("id");
		Log.d(TAG, "event id to view :" + id);

		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);  
		getActionBar().setCustomView(R.layout.actionbar_events);

		home=(ImageButton)findViewById(R.id.home);	
		home.setOnClickListener( 
				new ImageButton.OnClickListener(){
					public void onClick(View v) {
						Intent mainIntent = new Intent(NewInvitationActivity.this,
								DashBoardActivity.class);
						NewInvitationActivity.this.finish();
						startActivity(mainIntent);
						Log.d(TAG, "Ok");
					}
				});	
		
		mainTitle = (TextView) findViewById(R.id.title);
		txt_titles = (TextView) findViewById(R.id.titles);
		txt_date= (TextView) findViewById(R.id.date);
		txt_location= (TextView) findViewById(R.id.location);
		txt_description= (TextView) findViewById(R.id.description);
		txt_speakername= (TextView) findViewById(R.id.speakername);
		txt_speakerdescription= (TextView) findViewById(R.id.speakerdescription);
		txt_number= (TextView) findViewById(R.id.number);

		// Shown before the load starts and dismissed at the end of EventLoadTask.onPostExecute on
		// every path.
		mProgressDialog.show();
		new EventLoadTask().execute(this);
		
		btn_invite = (RelativeLayout) findViewById(R.id.rel3);
		btn_invite.setOnClickListener(new RelativeLayout.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(NewInvitationActivity.this,InviteesActivity.class);			
				intent.putExtra("id", id);
				startActivity(intent);				
			}
		});
		// All three reply listeners start the same task and differ only in the reply value, which
		// must be set before execute because postData reads the field on the background thread.
		accept.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				
			if(isInternetPresent){
			Log.d("Internet","Available");
			reply="yes";
			mProgressDialog.show();
			_initTask1 = (InitTask1)new InitTask1().execute(NewInvitationActivity.this);
			}else{
			Toast.makeText(getApplicationContext(),"Check Internet Connection", Toast.LENGTH_SHORT).show();
			Log.d("Internet","Not Available");	}
			
		}
	});
		decline.setOnClickListener(new Button.OnClickListener() {
		public void onClick(View v) {

			reply="no";
			if(isInternetPresent){
			Log.d("Internet","Available");
			mProgressDialog.show();
			_initTask1 = (InitTask1)new InitTask1().execute(NewInvitationActivity.this);
			}else{
			Toast.makeText(getApplicationContext(),"Check Internet Connection", Toast.LENGTH_SHORT).show();
			Log.d("Internet","Not Available");   }
							
		}		
		});
		maybe.setOnClickListener(new Button.OnClickListener() {
		public void onClick(View v) {

			reply="maybe";
			if(isInternetPresent){
			Log.d("Internet","Available");
			mProgressDialog.show();
			_initTask1 = (InitTask1)new InitTask1().execute(NewInvitationActivity.this);
			}else{
			Toast.makeText(getApplicationContext(),"Check Internet Connection", Toast.LENGTH_SHORT).show();
			Log.d("Internet","Not Available");    }
				
		}		
		});
		

	}

	

	/**
	 * Posts the reply as a form-encoded body with the session cookie and sets code from the
	 * status; unlike getJSONData this client gets no explicit timeouts. Exceptions are only
	 * logged, leaving code at the 0 that InitTask1 set.
	 */
	public void postData(String url) {

		DefaultHttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(url);

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

			// Add your data
			nameValuePairs.add(new BasicNameValuePair("reply", reply));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			httppost.setHeader("Cookie", cookie);
			
			HttpResponse response = httpclient.execute(httppost);
			
			Log.d(TAG, "response code" + response.getStatusLine().getStatusCode());
			Header[] headers = response.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {
				// Keeps only the text before the first ';', so "sid=abc; Path=/" becomes
				// "sid=abc"; when several Set-Cookie headers arrive, the last one wins.
				if(headers[i].getName().equalsIgnoreCase("Set-Cookie"))
				{Log.d(TAG, headers[i].getName());
				 cookie=headers[i].getValue();
				if (cookie.contains(";"))
					cookie=cookie.substring(0, cookie.indexOf(";"));
					// Math.max keeps the end index at 0 when there is no '=', since indexOf
					// returns -1, so the name comes out empty instead of throwing.
					String cookieName=cookie.substring(0, Math.max(0, cookie.indexOf("=")));
					Log.d(TAG, cookieName);
					String cookieValue=cookie.substring(cookie.indexOf("=")+1,cookie.length());
					Log.d(TAG, cookieName);
				}}
			
			// The response body is read only for logging; the outcome is decided by the status
			// code alone.
			String ret = EntityUtils.toString(response.getEntity());

			// Response
			// status=======================================================================================================

			Log.d(TAG, "Util response" + ret);
			// The cookie is persisted only on 200; after 403 or 500 the stored cookie stays until
			// LoginTask replaces it.
			if (response.getStatusLine().getStatusCode() == 200) {
				code = 200;
				SharedPreferences cookieSession = this.getSharedPreferences(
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
			}
			
		} catch (ClientProtocolException e) {

			Log.e(TAG, "ClientProtocolException :" + e.getMessage());

		} catch (IOException e) {

			Log.e(TAG, "IOException :" + e.getMessage());

		}

	}
	/**
	 * Fetches the event JSON by GET and returns the body only on 200. A 304 also sets code to 200
	 * but returns null, and any caught exception is logged and yields null.
	 */
	public String getJSONData(String url) {
		String ret = null;
		HttpResponse response = null;
		try {
			URI uri = new URI(url);
			try {
				HttpGet method = new HttpGet(uri);
				HttpParams httpParameters = new BasicHttpParams();
				// Both the connection and the socket read wait 30000 ms, that is 30 seconds,
				// before throwing.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				method.setHeader("Cookie", cookie);
				
				response = httpClient.execute(method);
			}
			catch (SocketTimeoutException e) 
			{
				timeout=true;
				e.printStackTrace();
				Log.d("Socket", "ERRor");
			}	
			catch (ConnectTimeoutException e) 
			{
				timeout=true;
				e.printStackTrace();
				Log.d("Time", "ERRor");
			}
			
			Log.d(TAG, "response code :" + response.getStatusLine().getStatusCode());
			Header[] headers = response.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {
				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
					Log.i("i", headers[i].getName());
					cookie = headers[i].getValue();
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					String cookieName = cookie.substring(0, Math.max(0, cookie.indexOf("=")));
					Log.d(TAG, cookieName);
					String cookieValue = cookie.substring(cookie.indexOf("=") + 1,cookie.length());
					Log.d(TAG, cookieName);
				}
			}
			// A 304 carries no body, so ret stays null here even though code reports success.
			if (response.getStatusLine().getStatusCode() == 304) {
				Log.d(TAG, "not modifed");
				code = 200;
				SharedPreferences.Editor cookieEditor = this.getSharedPreferences(
						"SessionID", Context.MODE_PRIVATE).edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();
			} else if (response.getStatusLine().getStatusCode() == 200)

			{
				code = 200;
				ret = EntityUtils.toString(response.getEntity());
				Log.d(TAG, "Util response " + ret);
				SharedPreferences.Editor cookieEditor = this.getSharedPreferences(
						"SessionID", Context.MODE_PRIVATE).edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();
				Log.d(TAG, "http modifed");
			}
			if (response.getStatusLine().getStatusCode() == 200) {Log.d(TAG, "OK");}
			// These checks are separate ifs after the 304/200 branch, so each status sets code at
			// most once.
			if (response.getStatusLine().getStatusCode() == 403) {
				Log.d(TAG, "Invalid Session");
				code = 403;
			}
			if (response.getStatusLine().getStatusCode() == 500) {
				Log.d(TAG, "http Internal server Error");
				code = 500;
			}
		} catch (MalformedURLException e) {
			Log.d(TAG, " MalformedURLException ERRor");
		} catch (IOException e) {
			Log.e(TAG, "IOException" + e.getMessage());
		} catch (Exception e) {
			Log.e(TAG, "IOException" + e.getMessage());
		}

		Log.d(TAG, "json is :\n" + ret);
		return ret;
	}



	/**
	 * Loads the event in the background and fills the views on the UI thread; LoginTask also runs
	 * it to retry after a fresh cookie is stored.
	 */
	protected class EventLoadTask extends
	AsyncTask<Context, Integer, String> {

		protected String doInBackground(Context... params) {
			
			// Rereads the cookie from preferences so that a retry started by LoginTask sends the
			// cookie it just saved.
			cookieSession = getSharedPreferences("SessionID", Context.MODE_PRIVATE);
			cookie = cookieSession.getString(COOKIE, null);


			Log.d(TAG, "URL : " + urladdress + "calendar/" + id);
			String json = getJSONData(urladdress + "calendar/" + id);
			Log.d(TAG,"complete");
			return json;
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
			progress = progress + 1;

			Log.d(TAG, "onProgressUpdate(): " + String.valueOf(values[0]));
		}

		@Override
		protected void onCancelled() {

			super.onCancelled();
			Log.d(TAG, "onCancelled()");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Log.d(TAG, "onPostExecute(): " + result);

			// result is the value returned from doInBackground
			
			if (code == 200) {
				try {
					connect=true;
					JSONObject event = new JSONObject(result);
					

					mainTitle.setText(event.getString("title"));	
					txt_titles.setText((event.getString("title") == null) ? ""
							: event.getString("title"));	
					String date;
					if (event.getString("isWholeDay").equals("false")) {
						date =event.getString("startDate") + "," + event.getString("startTime") + "-" + event.getString("endDate") + "," + event.getString("endTime");
					} else if (event.getString("isWholeDay").equals("true")) {
						date =event.getString("startDate") + "," + "All day";
					}	
					// The date view shows only the start date, whatever the event's time span.
					txt_date.setText(event.getString("startDate"));
					txt_location.setText(event.getString("location"));
					txt_description.setText(event.getString("description"));
					txt_speakername.setText(event.getString("speakerName"));
					txt_speakerdescription.setText(event.getString("details"));
					txt_number.setText(event.getString("invitees"));


				} catch (JSONException e) {
					e.printStackTrace();
					
				}
			} else {
				// A time-out takes precedence over the status; otherwise both 500 and 403 start
				// LoginTask to renew the session, and only 500 also shows a toast.
				if(timeout)
					Toast.makeText(getApplicationContext(), R.string.time_out, Toast.LENGTH_SHORT).show();
				else
					if (code== 500) 
					{new LoginTask().execute(getApplicationContext());
					Toast.makeText(getApplicationContext(), R.string.server_error,Toast.LENGTH_SHORT).show();}
					else if(code== 403) 
						new LoginTask().execute(getApplicationContext());
			}
			// A null result, as after a time-out, an error status or a 304, returns to the
			// dashboard and finishes this screen; LoginTask checks isFinishing before starting its
			// reload.
			if(result==null){
				Intent mainIntent = new Intent(NewInvitationActivity.this,
						DashBoardActivity.class);
				NewInvitationActivity.this.finish();
				startActivity(mainIntent);				
			}
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Sends the chosen reply in the background and reports the result with a toast.
	 */
	protected class InitTask1 extends AsyncTask<Context, Integer, String> {

		protected String doInBackground(Context... params) {
			
			Log.d(TAG, "complete : " + urladdress + "calendar/" + id);
			// Resetting code keeps a 200 left over from the event load from counting as a
			// successful reply when the post fails with an exception or another status.
			code = 0;
			postData(urladdress + "calendar/" + id);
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
			int progress = values[0].intValue();
			progress = progress + 1;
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
			// The dialog is dismissed first on every outcome; statuses other than 200, 403 and 500
			// show no toast.
			mProgressDialog.dismiss();
			if (code == 200) {
				connect=true;
				Toast.makeText(getApplicationContext(), "RSVP sent",Toast.LENGTH_SHORT).show();

			} else if (code == 403) {
				// A failed reply clears connect, so after LoginTask renews the cookie it reloads
				// the event rather than resending the reply.
				connect=false;

				new LoginTask().execute(getApplicationContext());
				Toast.makeText(getApplicationContext(), "Unable to send rsvp",Toast.LENGTH_SHORT).show();
			} else if (code == 500) {
				connect=false;

				new LoginTask().execute(getApplicationContext());
				Toast.makeText(getApplicationContext(), R.string.server_error,Toast.LENGTH_SHORT).show();

			}
			Log.d(TAG, "onPostExecute(): " + result);

			// result is the value returned from doInBackground

		} // onPostExecute
	}
	/**
	 * Obtains a new session cookie through login.getCookie, using the email and password stored in
	 * the "SessionID" preferences.
	 */
	protected class LoginTask extends AsyncTask<Context, Integer, String> {
		String cls = " task ";

		protected String doInBackground(Context... params) {

			Log.d("Getting ", "New Cookie");
			cookieSession = getSharedPreferences("SessionID", Context.MODE_PRIVATE);
			// Either stored value may be null when it was never saved; they are passed to
			// getCookie as they are.
			String ret = login.getCookie(cookieSession.getString(EMAIL_ID, null),cookieSession.getString(PASSWORD, null));
			Log.d("complete","complete");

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
			progress = progress + 1;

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

			// result is the new session cookie unless the login reports "true"
			if (!result.equals("true")) {

				SharedPreferences cookieSession = getSharedPreferences("SessionID", Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				// Saving the new cookie here lets EventLoadTask, which rereads the preferences,
				// use it on the retry.
				cookieEditor.putString(COOKIE, result);
				cookieEditor.commit();
				// reload the event once more, unless its failed load has closed the screen
				if(!connect && !isFinishing()){
				_eventLoadTask = (EventLoadTask)new EventLoadTask().execute(NewInvitationActivity.this);}
			}
			Log.i("makemachine", "onPostExecute()");

			// result is the value returned from doInBackground

		} // onPostExecute
	}
	/**
	 * Overwrites the file with the data wrapped in brackets, so "{..},{..}" is written as
	 * "[{..},{..}]" and readmyeventsfile can parse it as a JSON array.
	 */
	public void writemyeventsfile(String data){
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
	 * Reads the whole file line by line, joins the lines with "\n" and parses them into a new
	 * myevents list of DashBoardEventItem.
	 */
	public void readmyeventsfile() {
		try {
			FileInputStream fIn = new FileInputStream(file);
			BufferedReader myReader = new BufferedReader(new InputStreamReader(	fIn));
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

				// The list is replaced before the loop, so a missing key in one object throws,
				// ends parsing and leaves only the items already added.
				myevents =new ArrayList<DashBoardEventItem>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objJson = jsonArray.getJSONObject(i);

					Log.d("Id", objJson.getString("id"));
					Log.d("Title", objJson.getString("title"));
					Log.d("description",objJson.getString("description"));
					Log.d("startDate",objJson.getString("startDate"));
					Log.d("endDate", objJson.getString("endDate"));
					Log.d("isWholeDay",objJson.getString("isWholeDay"));
					Log.d("startTime",objJson.getString("startTime"));
					Log.d("endTime",objJson.getString("endTime"));
					Log.d("SpeakerName",objJson.getString("speakerName"));
					Log.d("Details",objJson.getString("details"));

					// Every object must carry all thirteen keys, passed in this order;
					// isLearningEvent, location and invitees are read here but not logged above.
					DashBoardEventItem item=new DashBoardEventItem(objJson.getString("id"),
							objJson.getString("title"),objJson.getString("description"),
							objJson.getString("startDate"),objJson.getString("endDate"),
							objJson.getString("isWholeDay"),objJson.getString("startTime"),
							objJson.getString("endTime"),objJson.getString("isLearningEvent"),
							objJson.getString("speakerName"),objJson.getString("details"),
							objJson.getString("location"),objJson.getString("invitees"));
					myevents.add(item);
				}					

			} catch (Exception e) {
				Log.e("Exception : ", e.getMessage());
			}
		} catch (Exception e) {
			Log.e("Read Error", e.getMessage());
		}
	}
	/**
	 * Schedules a one-shot RTC alarm that broadcasts to MyReceiver at the given time. Fields not
	 * set here, such as milliseconds, keep their values from the current time, and month follows
	 * Calendar numbering, where 0 is January.
	 */
	public void notification(int year,int month,int day,int hour,int minute,int second){
		Calendar calendar= Calendar.getInstance();
		calendar.set(Calendar.MONTH,month);
		calendar.set(Calendar.YEAR,year);
		calendar.set(Calendar.DAY_OF_MONTH,day);
		calendar.set(Calendar.HOUR_OF_DAY,hour);
		calendar.set(Calendar.MINUTE,minute);
		calendar.set(Calendar.SECOND,second);
		calendar.set(Calendar.AM_PM, Calendar.PM);
		Intent myIntent =new Intent(NewInvitationActivity.this,MyReceiver.class);
		// Request code 0 with no flags returns the same PendingIntent on every call, so a new
		// alarm replaces any earlier one set this way.
		pendingIntent= PendingIntent.getBroadcast(NewInvitationActivity.this,0,myIntent,0);
		AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC,calendar.getTimeInMillis(),pendingIntent);
	}
	/**
	 * Applies the same portrait and landscape rules as onCreate when the activity receives
	 * configuration changes itself; any orientation other than portrait is treated as landscape
	 * here.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "Change Configuration");
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG, "Potrait");
			if (getActionBar().isShowing() == true) {

			} else {
				getActionBar().show();
			}
			viewControl.setVisibility(View.GONE);
		}

		else {
			Log.d(TAG, "Landscape");
			if (getActionBar().isShowing() == true) {
				getActionBar().hide();
			}
			viewControl.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// Back returns to the dashboard instead of to whatever screen opened this one.
		Intent mainIntent = new Intent(NewInvitationActivity.this, DashBoardActivity.class);
		finish();
		startActivity(mainIntent);
		super.onBackPressed();
	}
}
