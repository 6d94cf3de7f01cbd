/*
 * Lets the user write a new note or edit an existing one, then sends the title and text to the
 * server: a form POST to the notes path for a new note, or a PUT to notes/<id> when the launch
 * extras ask for an edit. The network work runs in an AsyncTask. Its outcome reaches the UI-thread
 * onPostExecute only through the shared fields code, timeout and cookie, so those are reset before
 * each save. On status 200 the returned session cookie is stored and the dashboard is reopened on
 * a fresh task. On 403, 409 or 500 a LoginTask fetches a new cookie from the stored email and
 * password. The screen also overlays a card image in landscape and turns push broadcasts into
 * dialogs.
 */
package np.com.focusone.eonepal.notes;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.WakeLocker;
import np.com.focusone.eonepal.calendar.NewInvitationActivity;
import np.com.focusone.eonepal.connectivity.ConnectionDetector;
import np.com.focusone.eonepal.dashboard.DashBoardActivity;
import np.com.focusone.eonepal.database.DatabaseHandler;
import np.com.focusone.eonepal.login.Login;
import np.com.focusone.eonepal.messageboard.NewCommentActivity;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NewNoteActivity extends Activity {

	protected static final String TAG = NewNoteActivity.class.getSimpleName();
	
	EditText title;
	EditText description;
	ConnectionDetector cd;
	ImageButton cancel;
	ImageButton save;
	TextView mainTitle;	
	ProgressDialog mProgressDialog;
	/**
	 * Base server address from resources; endpoint paths are appended straight onto it with no
	 * separator added, as in urladdress + "notes".
	 */
	String urladdress;
	/**
	 * Session cookie sent as the Cookie header. It is reloaded from the SessionID preferences
	 * before each request, and any Set-Cookie reply replaces it.
	 */
	String cookie;
	Bundle extras;
	/**
	 * Read only from launch extras. On a successful edit, true opens the dashboard without the
	 * Notes fragment extras.
	 */
	boolean mainpage = false;
	/**
	 * Set by network exceptions and cleared on every save press; when true, onPostExecute shows
	 * only the time-out toast.
	 */
	boolean timeout = false;
	private static final String EMAIL_ID = "emailId";
	private static final String PASSWORD = "password";
	private static final String COOKIE = "cookie";
	SharedPreferences cookieSession;
	/**
	 * id is the note id from the extras; it forms the PUT path and is handed back to the detail
	 * screen on cancel.
	 */
	String id,date,value,curDateTime;
	boolean connect = false;
	Boolean isInternetPresent = false;
	/**
	 * Status copied out of the background request. Only 200, 403, 409 and 500 are recorded; 0
	 * means none of these arrived, e.g. a 404 leaves 0 and shows the time-out toast.
	 */
	int code;
	List<NotesItem> note;
	DatabaseHandler db;
	/**
	 * Chooses the request: true runs NoteEditTask (PUT), false runs NoteSaveTask (POST).
	 */
	boolean note_edit = false;
	/**
	 * Used by LoginTask to trade the stored credentials for a new cookie.
	 */
	Login login = new Login();
	// Layout Control
	LayoutInflater controlInflater = null;
	/**
	 * Card overlay added on top of the main layout; visible only in landscape.
	 */
	View viewControl;
	android.widget.Gallery.LayoutParams layoutParamsControl;	
	View card;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newnote);
		// inSampleSize 2 decodes at half width and height, a quarter of the pixels; for example a
		// 1000x600 image becomes 500x300.
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 2;
        options.inPurgeable = true;
		// add control layout to activity
        controlInflater = LayoutInflater.from(getBaseContext());
        viewControl = controlInflater.inflate(R.layout.activity_card, null);  
        card= viewControl.findViewById(R.id.imageView1); 
        

        // Uses the saved profile card if that file exists, otherwise the bundled default card
        // drawable, both decoded with the reduced-size options.
        File file_card= new File("/sdcard/.EO/Images/MyProfile/card.png");
        if(file_card.exists()){
        	Bitmap bitmap=BitmapFactory.decodeFile("/sdcard/.EO/Images/MyProfile/card.png", options);
    		((ImageView) card).setImageBitmap(bitmap);	 
        }else{
            Bitmap defaultimag= BitmapFactory.decodeResource(getResources(), R.drawable.default_card, options);
            ((ImageView) card).setImageBitmap(defaultimag);
        }
        ((ImageView) card).setScaleType(ImageView.ScaleType.FIT_XY);
        layoutParamsControl = new Gallery.LayoutParams(
                                  Gallery.LayoutParams.MATCH_PARENT,
                                  Gallery.LayoutParams.MATCH_PARENT);       
        // addContentView layers the card view over the activity layout at full size instead of
        // replacing it.
        addContentView(viewControl, layoutParamsControl);  
        // Portrait shows the action bar and hides the card; landscape hides the bar and shows the
        // card. Any other orientation value leaves both as they are.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {       	
        	Log.d(TAG, "Potrait");
        	if(!getActionBar().isShowing()){
        		getActionBar().show();
        	}
             viewControl.setVisibility(View.GONE);
        }
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        	
        	Log.d(TAG, "Landscape");
        	if(getActionBar().isShowing()){
        		getActionBar().hide();
        	}	
        	 viewControl.setVisibility(View.VISIBLE);
        } 		
		// Not cancelable, so the user cannot dismiss it while a request runs; the task's
		// onPostExecute dismisses it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminateDrawable(getResources()
				.getDrawable(R.drawable.custom_progress_background));
		mProgressDialog.setMessage(getResources().getString(
				R.string.please_wait));
		// Server Address
		urladdress = getResources().getString(R.string.urladdress);
		Log.d(TAG, urladdress);
		
		// Session
				cookieSession = getSharedPreferences("SessionID",
						Context.MODE_PRIVATE);
				cookie = cookieSession.getString(
						COOKIE, null);
				
				// Connectivity is checked once here; the save button uses this snapshot and does
				// not re-check.
				cd = new ConnectionDetector(getApplicationContext());
				isInternetPresent = cd.isConnectingToInternet();
				
				getActionBar().setDisplayOptions(
						ActionBar.DISPLAY_SHOW_CUSTOM);
				getActionBar().setCustomView(
						R.layout.actionbar_newtopic);
				
				mainTitle = (TextView) findViewById(R.id.title);
				title  = (EditText) findViewById(R.id.editText1);
				description = (EditText) findViewById(R.id.editText2);
				// Asks for the soft keyboard on the title field.
				InputMethodManager im = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);
				im.showSoftInput(title, 0);
				
				extras = getIntent().getExtras();	

				// Any extras bundle switches the heading to Edit Note and prefills both fields.
				// The request type still depends only on the edit flag.
				if (extras != null){	
					note_edit = extras.getBoolean("edit");
					id = extras.getString("id");
					value = extras.getString("date");
					mainpage = extras.getBoolean("mainpage");
					System.out.println(id);
					System.out.println(extras.getString("title"));
					System.out.println(extras.getString("description"));
					System.out.println(extras.getString("date"));
					
					mainTitle.setText("Edit Note");           
				    title.setText(extras.getString("title"));				    
				    description.setText(extras.getString("description"));	
				}
				

				
				
				cancel = (ImageButton) findViewById(R.id.home);
				cancel.setOnClickListener(new View.OnClickListener()
				{
				    @Override
		            public void onClick(View v) {
				    	// With no extras the screen just closes. When editing, it reopens the
				    	// detail screen with the original extras values, so unsaved changes are
				    	// dropped.
				    	if(extras==null){				    	
				        finish();
				    	}else{
				    		Intent intent=new Intent(NewNoteActivity.this,NoteDetailActivity.class);
				    		intent.putExtra("id", id);
				    		intent.putExtra("title", extras.getString("title"));
			        		intent.putExtra("description", extras.getString("description"));
			        		intent.putExtra("date",extras.getString("date"));	    		
				    		finish();
				    		 startActivity(intent);
				    	}
				     }
				});			
				
				save = (ImageButton) findViewById(R.id.save);
				save.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
											

						// Get current date and Time
						curDateTime = DateFormat.getDateInstance().format(Calendar.getInstance().getTime());
						Log.d("Time", curDateTime);
						
						Calendar c = Calendar.getInstance(); 
					    int hour = c.get(Calendar.HOUR_OF_DAY); 
					    int minutes = c.get(Calendar.MINUTE); 
					    int seconds = c.get(Calendar.SECOND); 
					    int day = c.get(Calendar.DATE); 
					    int month = c.get(Calendar.MONTH); 
					    int year = c.get(Calendar.YEAR);
					    int meridian = c.get(Calendar.AM_PM);
					    System.out.println(seconds);
					    System.out.println(day);
					    System.out.println(month);
					    System.out.println(year);
					    System.out.println(meridian);
						
						// code and timeout are reset here so a previous attempt's result cannot
						// leak into this task's onPostExecute. The dialog is shown before the task
						// starts.
						if (isInternetPresent) {
							code = 0;
							timeout = false;
							mProgressDialog.show();
							if(note_edit){
								Log.d(TAG, "Note Edit");
								_noteEditTask = new NoteEditTask();
								_noteEditTask
										.execute((getApplicationContext()));
							}else{
								Log.d(TAG, "New Note");
								_noteSaveTask = new NoteSaveTask();
								_noteSaveTask
										.execute((getApplicationContext()));
							}
							
								

						} else {
							// Without connectivity at creation time, nothing is sent and only a
							// toast appears.
							Toast.makeText(
									getApplicationContext(),
									R.string.no_internet,
									Toast.LENGTH_SHORT).show();
						}

					}
				});
				
				// Registered for the app's display-message broadcast; unregistered in onDestroy.
				registerReceiver(mHandleMessageReceiver,
						new IntentFilter("np.com.focusone.eonepal.DISPLAY_MESSAGE"));
				
				// Marks the app as running in the shared app preferences and reads any pending
				// push type. For invitation and mb pushes it clears the invitation key; pushType
				// itself is cleared by the receiver.
				SharedPreferences prefs = getSharedPreferences(
						"np.com.focusone.eo", MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("IS_APP_RUNNING", true);
				edit.commit();
				String pushType=prefs.getString("pushType", "");
				if (pushType.equals("invitation")) {
					Log.d(TAG, "Push type is :" + pushType);
					String eventId=prefs.getString("eventId", "");
					edit.putString("invitation", "");
					edit.commit();
				} else if (pushType.equals("mb")) {
					String bid = prefs.getString("bid", "");
					String tid = prefs.getString("tid", "");
					edit.putString("invitation", "");
					edit.commit();
					Log.d(TAG, "Push type is  empty:" + pushType);
				}
			

	}

	/**
	 * Blocking call made from NoteSaveTask on a background thread. It reports back only through
	 * the fields code, timeout and cookie, and returns nothing. Both connect and read time out
	 * after 30000 ms.
	 */
	public void postNoteData(String url, String title, String note) {
		
		DefaultHttpClient httpclient = null;
		HttpPost httppost = null;
		HttpResponse response = null;
		
		try {
			cookie = cookieSession
					.getString(COOKIE, null);
			HttpParams httpParameters = new BasicHttpParams();
			// 30 second timeouts for waiting for data and for connecting.
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(httpParameters,
					timeoutSocket);
			int timeoutConnection = 30000;

			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			httpclient = new DefaultHttpClient(
					httpParameters);
			httppost = new HttpPost(url);

			// The form body carries exactly two fields, title and note, URL-encoded.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("title", title));
			nameValuePairs.add(new BasicNameValuePair("note", note));

		
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httppost.setHeader("Cookie", cookie);
			httppost.setParams(httpParameters);
			 response = httpclient.execute(httppost);
			Log.d(TAG, "response code" + response.getStatusLine().getStatusCode());
			Header[] headers = response.getAllHeaders();

			// Every Set-Cookie header overwrites cookie, so the last one wins. Attributes after
			// the first semicolon are cut, e.g. "sid=abc; Path=/" becomes "sid=abc".
			for (int i = 0; i < headers.length; i++) {
				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
					cookie = headers[i].getValue();			
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					// Math.max keeps the name substring valid when there is no "=": indexOf gives
					// -1, so the name is empty. The value then starts at index 0, i.e. the whole
					// string. Both are only logged.
					String cookieName = cookie.substring(0,
							Math.max(0, cookie.indexOf("=")));
					Log.d(TAG, cookieName);
					String cookieValue = cookie.substring(
							cookie.indexOf("=") + 1, cookie.length());
					Log.d(TAG, cookieName);

				}
			}
			
			// Reads the whole response body, which consumes the entity; the text is only logged.
			String ret = EntityUtils.toString(response.getEntity());
			Log.d(TAG, "Util response" + ret);

			

		
		// Only a 200 persists the cookie. With no Set-Cookie header, this writes back the same
		// value loaded above.
		if (response.getStatusLine().getStatusCode() == 200) {
			code = 200;
			SharedPreferences cookieSession = getSharedPreferences(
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
		
		}catch (SocketTimeoutException e) {
			timeout = true;
			Log.d(TAG, "Socket Error");
		}catch (ConnectTimeoutException e) {
		timeout = true;
		Log.d(TAG, "Timeout Error");
		}catch (ClientProtocolException e) {
			// writing exception to log
			timeout=true;
			Log.e(TAG, "ClientProtocolException :" + e.getMessage());
		} catch (IOException e) {
			// writing exception to log
			timeout=true;
			Log.e(TAG, "IOException :" + e.getMessage());
		}
		
		

	}

	/**
	 * Posts the two text fields to the notes endpoint. The returned string is a fixed marker; the
	 * real outcome is read from code and timeout.
	 */
	protected class NoteSaveTask extends AsyncTask<Context, Integer, String> {

		protected String doInBackground(Context... params) {
			Log.d(TAG, "complete : " + urladdress + "notes");
			postNoteData(urladdress + "notes", title.getText().toString(),
					description.getText().toString());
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
			int nextValue = values[0] + 1;
			Log.i("makemachine", "onProgressUpdate(): " + String.valueOf(values[0]));
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i("makemachine", "onCancelled()");
		}

		/**
		 * Runs on the UI thread after postNoteData has returned, so code and timeout are final
		 * here.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			mProgressDialog.dismiss();

			if (timeout == false && code != 0) {

				if (code == 200) {
					connect = true;
					Toast.makeText(getApplicationContext(),R.string.note_saved,
							Toast.LENGTH_SHORT).show();
					
					// On success the dashboard starts with NEW_TASK and CLEAR_TASK, so the old
					// task, this screen included, is cleared. The extras ask for the Notes
					// fragment at position 8.
					Intent mainIntent =new Intent(NewNoteActivity.this, DashBoardActivity.class);
					finish();
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					mainIntent.putExtra("fragment_position", 8);
					mainIntent.putExtra("fragment_name", "Notes");
					startActivity(mainIntent);
					
					
				
				}
				// The note is not resent. LoginTask only refreshes the stored cookie, and the user
				// must press save again.
				if (code == 403) {
					connect = false;
					new LoginTask().execute((getApplicationContext()));
					Toast.makeText(getApplicationContext(),R.string.note_failed_to_save,
							Toast.LENGTH_SHORT).show();
				}
				// Handled like 403, apart from the message: the cookie is refreshed and a
				// server-error toast is shown.
				if (code == 500) {
					connect = false;
					new LoginTask().execute((getApplicationContext()));
					Toast.makeText(getApplicationContext(),R.string.server_error,
							Toast.LENGTH_SHORT).show();
				}
			} else
				Toast.makeText(getApplicationContext(),R.string.time_out,
						Toast.LENGTH_SHORT).show();
			
			Log.d(TAG, "onPostExecute(): " + result);

		}
	}
	// Asynctask Login Processer
	private NoteSaveTask _noteSaveTask;
	private NoteEditTask _noteEditTask;

	/**
	 * Reads the stored email and password, asks Login for a cookie, and stores it. A result of
	 * exactly "true" leaves the stored cookie unchanged; any other string replaces it.
	 */
	protected class LoginTask extends AsyncTask<Context, Integer, String> {
		String cls = " task ";

		protected String doInBackground(Context... params) {
			Log.d("Getting ", "New Cookie");
			cookieSession = getSharedPreferences("SessionID",
					Context.MODE_PRIVATE);
			String ret = login.getCookie(
					cookieSession.getString(EMAIL_ID,
							null), cookieSession.getString(
							PASSWORD, null));

			Log.d("complete", "complete");
			return ret;
		}

		protected void onPreExecute() {
			Log.i("makemachine", "onPreExecute()");
			super.onPreExecute();
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int nextValue = values[0] + 1;
			Log.i("makemachine", "onProgressUpdate(): " + String.valueOf(values[0]));
		}

		protected void onCancelled() {
			super.onCancelled();
			Log.i("makemachine", "onCancelled()");
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result.equals("true")) {

			} else {
				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, result);
				cookieEditor.commit();
			}
			Log.i("makemachine", "onPostExecute()");

		}
	}

	
	/**
	 * Sends a PUT to notes/<id> with the title and the trimmed note text; the POST path does not
	 * trim. Unlike postNoteData, it also records status 409.
	 */
	protected class NoteEditTask extends AsyncTask<Context, Integer, String> {

		protected String doInBackground(Context... params) {
	
			// Reloads the cookie so a value saved by an earlier LoginTask is used.
			cookie = cookieSession.getString(COOKIE, null);
			
					try {
						HttpParams httpParameters = new BasicHttpParams();
						// 30 second timeouts for waiting for data and for connecting.
						int timeoutSocket = 30000;
						HttpConnectionParams.setSoTimeout(httpParameters,
								timeoutSocket);
						int timeoutConnection = 30000;

						HttpConnectionParams.setConnectionTimeout(httpParameters,
								timeoutConnection);
						DefaultHttpClient httpClient = new DefaultHttpClient(
								httpParameters);
						
						HttpPut httpput = new HttpPut(urladdress+"notes/" + id);
						
						httpput.setParams(httpParameters);
						 httpput.setHeader("Cookie", cookie);

						List<NameValuePair> nameValuePairs;
						nameValuePairs = new ArrayList<NameValuePair>(2);
						nameValuePairs.add(new BasicNameValuePair("title",title.getText()
								.toString()));
						nameValuePairs.add(new BasicNameValuePair("note", description.getText()
								.toString().trim()));

						httpput.setEntity(new UrlEncodedFormEntity(
								nameValuePairs));
								
						HttpResponse response = httpClient.execute(httpput);
						System.out.println(response.getStatusLine().getStatusCode());
						String ret = EntityUtils.toString(response.getEntity());
						Log.v("Util response", ret);
						Header[] headers = response.getAllHeaders();

						// Same Set-Cookie handling as postNoteData: the last header wins and
						// attributes are stripped.
						for (int i = 0; i < headers.length; i++) {
							if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
								cookie = headers[i].getValue();
								if (cookie.contains(";"))
									cookie = cookie.substring(0, cookie.indexOf(";"));
								String cookieName = cookie.substring(0,
										Math.max(0, cookie.indexOf("=")));
								Log.d(TAG, cookieName);
								String cookieValue = cookie.substring(
										cookie.indexOf("=") + 1, cookie.length());
								Log.d(TAG, cookieName);

							}
						}

						
									// Only 200 stores the cookie; other listed statuses just set
									// code.
									if (response.getStatusLine().getStatusCode() == 200) {
										code = 200;
										SharedPreferences cookieSession = getSharedPreferences(
												"SessionID", Context.MODE_PRIVATE);
										SharedPreferences.Editor cookieEditor = cookieSession.edit();
										cookieEditor.putString(COOKIE, cookie);
										cookieEditor.commit();
									}
									
									
									if (response.getStatusLine().getStatusCode() == 403) {
										code = 403;
									}

									if (response.getStatusLine().getStatusCode() ==409) {
										code = 409;
									}

									if (response.getStatusLine().getStatusCode() == 500) {
										code = 500;
									}

						
					} catch (SocketTimeoutException e) {
						Log.d(TAG + "Connection", " Socket time out");
						
						timeout = true;
					} catch (ConnectTimeoutException e) {
						Log.d(TAG + "Connection", " Time time out");
						
						timeout = true;
					} catch (ClientProtocolException e1) {
						e1.printStackTrace();
					} catch (IOException e1) {
						e1.printStackTrace();
					}

				
			
		
			return "COMPLETE!";
			
		}

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute()");
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int nextValue = values[0] + 1;
			Log.i(TAG, "onProgressUpdate(): " + String.valueOf(values[0]));
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i(TAG, "onCancelled()");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			mProgressDialog.dismiss();

			// Same branching as NoteSaveTask, except that 409 is treated like 403.
			if (timeout == false && code != 0) {

				if (code == 200) {
					Toast.makeText(getApplicationContext(),R.string.note_edited,
							Toast.LENGTH_LONG).show();
					
					Intent mainIntent =new Intent(NewNoteActivity.this, DashBoardActivity.class);
					finish();
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
					// When the editor was opened from the main page, the fragment extras are left
					// out.
					if(!mainpage){
						mainIntent.putExtra("fragment_position", 8);
						mainIntent.putExtra("fragment_name", "Notes");
						}				
				    startActivity(mainIntent);
					
				
					
				}
				// A 403 or 409 triggers a cookie refresh; the edit is not retried automatically.
				if (code == 403 || code == 409) {
					
					new LoginTask().execute((getApplicationContext()));
					Toast.makeText(getApplicationContext(),R.string.note_failed_to_save,
							Toast.LENGTH_SHORT).show();
				}
				if (code == 500) {
					
					
					new LoginTask().execute((getApplicationContext()));
					Toast.makeText(getApplicationContext(),R.string.server_error,
							Toast.LENGTH_SHORT).show();
				}
			} else
				Toast.makeText(getApplicationContext(),R.string.time_out,
						Toast.LENGTH_LONG).show();
			
			

		}
	}
	
	/**
	 * Repeats the creation-time orientation handling, except that any non-portrait orientation
	 * here counts as landscape.
	 */
	@Override
    public void onConfigurationChanged(final Configuration newConfig)
    {

        // Checks the orientation of the screen
        super.onConfigurationChanged(newConfig);
    	Log.d(TAG, "Change Configuration");
    	
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
        	Log.d(TAG, "Potrait");
        	if(!getActionBar().isShowing()){
        		getActionBar().show();
        	}
             viewControl.setVisibility(View.GONE);
        }
        else
        {       	
        	Log.d(TAG, "Landscape");
        	if(getActionBar().isShowing()){
        		getActionBar().hide();
        	}
        	viewControl.setVisibility(View.VISIBLE);
        }


    }
	
	/**
	 * The intent's type extra is only logged. The branch is chosen by pushType and the ids in the
	 * app preferences, which are cleared at once so each push is acted on once.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("type");
			Log.d(TAG, "push type :" + newMessage);

			// Waking up mobile if it is sleeping
			WakeLocker.acquire(getApplicationContext());

			WakeLocker.acquire(getApplicationContext());

			SharedPreferences prefs = getSharedPreferences(
					"np.com.focusone.eo", MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit();
			// Values are copied into final locals before the preferences are cleared, so the
			// dialog buttons can still use them later.
			final String sType = prefs.getString("pushType", "");
			final String sEventId = prefs.getString("eventId", "");
			final String sBid = prefs.getString("bid", "");
			final String sTid = prefs.getString("tid", "");
			edit.putString("pushType", "");
			edit.putString("eventId", "");
			edit.putString("bid", "");
			edit.putString("tid", "");
			edit.commit();
			Log.d(TAG, sType);
			// View closes this screen and opens the invitation with the stored event id; Cancel
			// only dismisses the dialog.
			if (sType.equals("invitation")) {

				new AlertDialog.Builder(NewNoteActivity.this)
						.setTitle("Invitation")
						.setMessage("You have an Invitation")
						.setPositiveButton("View",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										Intent mainIntent = new Intent(
												NewNoteActivity.this,
												NewInvitationActivity.class);
										mainIntent.putExtra("id", sEventId);
										finish();
										startActivity(mainIntent);
									}
								}).setNegativeButton("Cancel", null).show();
			}
			// View closes this screen and opens the comment screen, passing the stored bid as
			// mainid and tid as id.
			if (sType.equals("mb")) {

				new AlertDialog.Builder(NewNoteActivity.this)
						.setTitle("New Mesage")
						.setMessage("You have a New Message")
						.setPositiveButton("View",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

										Intent mainIntent = new Intent(
												NewNoteActivity.this,
												NewCommentActivity.class);
										mainIntent.putExtra("mainid", sBid);
										mainIntent.putExtra("id", sTid);
										finish();
										startActivity(mainIntent);
									}

								}).setNegativeButton("Cancel", null).show();
			}
			// Releasing wake lock
			WakeLocker.release();

		}
	};
	@Override
	protected void onDestroy() {
		// Unregistering and GCM cleanup share one try block. Any exception is logged, and
		// super.onDestroy still runs.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);

		} catch (Exception e) {
			Log.e(TAG, "UnRegister Receiver Error > " + e.getMessage());
		}
		super.onDestroy();
	}	
}
