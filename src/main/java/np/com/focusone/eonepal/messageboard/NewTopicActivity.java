/*
 * Lets the user write a topic title and description for one message board, posts them to the
 * server and then returns to that board's topic list. onCreate takes the board id and texts from
 * the intent extras and the session cookie from preferences, and wires the save button to a
 * NewTopicPostTask. In the background that task calls postData, which records the outcome in the
 * shared code and timeout fields. onPostExecute reads those fields on the UI thread to show a
 * message or navigate. In landscape a card image overlay replaces the action bar. A receiver
 * registered in onCreate and unregistered in onDestroy turns pending push notifications stored in
 * preferences into dialogs.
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
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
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

public class NewTopicActivity extends Activity {
	/**
	 * A new task is created for each save, since an AsyncTask instance can run only once.
	 */
	private NewTopicPostTask _newTopicPostTask;
	ImageButton home,save;
	Bundle b;
	/**
	 * id names the board and is appended to the server base URL. cookie starts as the stored
	 * session value and may be replaced by postData.
	 */
	String id,title,description,urladdress,cookie;
	EditText et_title,et_description;
	private static final String COOKIE="cookie";
	ConnectionDetector cd;
	Boolean isInternetPresent=false;
	ProgressDialog mProgressDialog;
	ProgressBar progress;
	/**
	 * code and timeout are written by postData on the background thread and read by onPostExecute.
	 * code stays 0 unless the server answers 200, 403 or 500.
	 */
	int code;
	boolean timeout = false;

	View viewControl,card;
	Gallery.LayoutParams layoutParamsControl;
	LayoutInflater controlInflater = null;
	
	protected static final String TAG = NewTopicActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newtopic);
		
		// card
		Bitmap bitmap1;
		// The card is decoded at half its width and height (inSampleSize 2) to keep the bitmap
		// small.
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			bmpFactoryOptions.inJustDecodeBounds = false;
			bmpFactoryOptions.inSampleSize = 2;
			bmpFactoryOptions.inPurgeable = true;
			controlInflater = LayoutInflater.from(getBaseContext());
			viewControl = controlInflater.inflate(R.layout.activity_card, null); 
			
			card = viewControl.findViewById(R.id.imageView1); 	

			File file_card= new File("/sdcard/.EO/Images/MyProfile/card.png");
			if(file_card.exists()){
	        bitmap1=BitmapFactory.decodeFile("/sdcard/.EO/Images/MyProfile/card.png", bmpFactoryOptions);
	        ((ImageView) card).setImageBitmap(bitmap1);
			
		} else {
			Bitmap defaultimag=BitmapFactory.decodeResource(getResources(),R.drawable.default_card,bmpFactoryOptions );
	        ((ImageView) card).setImageBitmap(defaultimag);
		}
			
        ((ImageView) card).setScaleType(ImageView.ScaleType.FIT_XY);  
		layoutParamsControl = 
        new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, 
            Gallery.LayoutParams.FILL_PARENT); 
        // The card view is laid over the whole screen on top of the form; orientation decides
        // whether it or the action bar is visible.
        addContentView(viewControl, layoutParamsControl); 
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
    		Log.d(TAG, "Potrait");
			//checking if action bar is present or not if not then make it visible
        	if(!getActionBar().isShowing()){
              	getActionBar().show();
              }
        	viewControl.setVisibility(View.GONE);
    	}
    	// At most one of the two checks matches. Portrait ends with the action bar shown and the
    	// card gone, and landscape does the reverse.
    	if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
    		Log.d(TAG, "Landscape");
    		//checking is Action bar is visible or not.. if it is visible then hide
    		if(getActionBar().isShowing()){
              	getActionBar().hide();
              }
    		viewControl.setVisibility(View.VISIBLE);
      		
    	}
    
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
		mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
		cd = new ConnectionDetector(this);
		// Connectivity is checked once here. The save button uses this stored result and does not
		// check again before posting.
		isInternetPresent=cd.isConnectingToInternet();
		progress=(ProgressBar)findViewById(R.id.progress);
		
		//get board id, title and description from the intent extras
		b = getIntent().getExtras();
		// The launching intent must carry extras. id, title and description are read now, and name
		// is read later when going back.
		id = b.getString("id");
		title =  b.getString("title");
		description =  b.getString("description");
		
		urladdress = getResources().getString(R.string.urladdress);
		Log.d("URL", urladdress);
		SharedPreferences sp = getSharedPreferences("SessionID", Context.MODE_PRIVATE);
		Log.d("Cookie", sp.contains(COOKIE) ? "present" : "missing");
		// The session cookie stored in the SessionID preferences is read once here and sent with
		// the post.
		cookie=sp.getString(COOKIE, null);
		
		//Actionbar controls
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_newtopic);
		
		//action title bar
		home=(ImageButton)findViewById(R.id.home);
		save=(ImageButton)findViewById(R.id.save);
		
		//home button click 
		home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Going home passes the board id, title, description and the user's name back, so
				// the topic list can reload the same board.
				Intent mainIntent = new Intent(NewTopicActivity.this, MessageBoardTitleActivity.class);
				mainIntent.putExtra("id", id);
				mainIntent.putExtra("name", b.getString("name"));
				mainIntent.putExtra("title", b.getString("title"));
				mainIntent.putExtra("description", b.getString("description"));
				NewTopicActivity.this.finish();
				NewTopicActivity.this.startActivity(mainIntent); 
			}
		});
		
		//save button click
		et_title=(EditText) findViewById(R.id.editText1);
		et_description=(EditText) findViewById(R.id.editText2);
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String topic_title=et_title.getText().toString();
				String topic_description=et_description.getText().toString();
				
				// An empty field stops the post, but whitespace-only text still counts as filled.
				if(topic_title.isEmpty() || topic_description.isEmpty()){
					Toast.makeText(getApplicationContext(), "Title and description are required", Toast.LENGTH_SHORT).show();
				}
				else{
					
					if(isInternetPresent){
						// code and timeout are reset before each post so a previous attempt's
						// outcome can't carry into this one's result.
						code=0;
						timeout=false;
						Log.d("Internet", "Available");
						mProgressDialog.show();
						_newTopicPostTask=new NewTopicPostTask();
						// The dialog is not cancelable, so the form stays blocked until
						// onPostExecute dismisses it.
						_newTopicPostTask.execute(NewTopicActivity.this);
					}
					else{
						Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
						Log.d("Internet", "Not Available");
					}
				}
			}
		});
		//push
		registerReceiver(mHandleMessageReceiver,
				new IntentFilter("np.com.focusone.eonepal.DISPLAY_MESSAGE"));
		
		// Marks the app as running. For a pending "invitation" or "mb" push type, the "invitation"
		// key is emptied, while pushType itself is left untouched.
		SharedPreferences prefs = getSharedPreferences("np.com.focusone.eo", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("IS_APP_RUNNING", true).commit();
		String pushType = prefs.getString("pushType", "");
		if(pushType.equals("invitation")){
			Log.d(TAG, "Push type is :" + pushType);
			String eventId = prefs.getString("eventId", "");
			prefs.edit().putString("invitation", "").commit();
		}else if(pushType.equals("mb")){
			String bid = prefs.getString("bid", "");
			String tid = prefs.getString("tid", "");
			prefs.edit().putString("invitation", "").commit();
			Log.d(TAG, "Push type is  empty:" + pushType);
		}
	}

	/**
	 * Runs postData off the UI thread. The result string is fixed, so the outcome travels only
	 * through the code and timeout fields.
	 */
	protected class NewTopicPostTask extends AsyncTask<Context, Integer, String> { 
		@Override
		protected String doInBackground(Context... params) {
			postData(urladdress + "boards/" + id);
			Log.d("complete","complete");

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
			mProgressDialog.dismiss();
			// code 0 covers more than timeouts. Another IOException, or any status other than 200,
			// 403 or 500, also lands here and shows the time-out message.
			if (timeout || code == 0) {
				Toast.makeText(getApplicationContext(), R.string.time_out,
						Toast.LENGTH_SHORT).show();
			} else if (code == 200) {
				{
					Toast.makeText(getApplicationContext(), "Topic successfully posted", Toast.LENGTH_SHORT).show();
					//Intent back to messageboard title acivity
					Intent mainIntent = new Intent(NewTopicActivity.this, MessageBoardTitleActivity.class);
					mainIntent.putExtra("id", id);
					mainIntent.putExtra("name", b.getString("name"));
					mainIntent.putExtra("title", b.getString("title"));
					mainIntent.putExtra("description", b.getString("description"));
					NewTopicActivity.this.finish();
					NewTopicActivity.this.startActivity(mainIntent); 
				}
			} else if (code == 403) {
				// forbidden: nothing is shown
			} else if (code == 500) {
				Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
			}
			Log.i("makemachine", "onPostExecute(): " + result);
		}
	}

	//post new topic
	public void postData(String url) {
		// Both connecting and waiting for socket data give up after 30 seconds (30 * 1000 ms).
		int TIME_OUT = 30 * 1000;
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT);
		DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(url);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// The fields are read again here rather than taken from the click handler, so the text
			// sent is whatever the boxes hold when the request is built.
			nameValuePairs.add(new BasicNameValuePair("title", et_title.getText().toString()));
			nameValuePairs.add(new BasicNameValuePair("description", et_description.getText().toString()));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			// The stored session cookie goes with the form, which carries the title and
			// description URL-encoded in UTF-8.
			httppost.setHeader("Cookie", cookie);
			HttpResponse response = httpclient.execute(httppost);
			System.out.println(response.getStatusLine().getStatusCode());

			Header[] headers = response.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {
				// Each Set-Cookie header is reduced to its name=value part, cut at the first
				// semicolon if there is one; the last such header wins.
				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
					Log.i("i", headers[i].getName());
					cookie = headers[i].getValue();
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					// Math.max guards a cookie with no '=': indexOf gives -1, so the name becomes
					// empty instead of substring throwing. For "sid=abc; Path=/", the trimmed
					// cookie is "sid=abc" and the name is "sid".
					String cookieName = cookie.substring(0, Math.max(0, cookie.indexOf("=")));
					System.out.println(cookieName);
					String cookieValue = cookie.substring(
							cookie.indexOf("=") + "=".length(), cookie
									.length());
					System.out.println(cookieName);
				}
			}
			// The response body is read in full before the status is checked, and is only logged.
			String ret = EntityUtils.toString(response.getEntity());
			Log.v("Util response", ret);
			// Only a 200 response saves the possibly updated cookie back to SessionID for later
			// requests.
			if (response.getStatusLine().getStatusCode() == 200) {
				SharedPreferences cookieSession = getSharedPreferences("SessionID", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = cookieSession.edit();// get editor
				editor.putString(COOKIE, cookie); 
				editor.commit();// commit changes

				code = 200;
			}
			if (response.getStatusLine().getStatusCode() == 403) {
				code = 403;
			}
			if (response.getStatusLine().getStatusCode() == 500) {
				code = 500;
			}
		} catch (SocketTimeoutException e) {
			// Only the two timeout exceptions set timeout. Other I/O failures leave it false, and
			// onPostExecute still reports them as a time-out because code is 0.
			this.timeout = true;
			e.printStackTrace();
			Log.d("Socket", "ERRor");
		} catch (ConnectTimeoutException e) {
			this.timeout = true;
			e.printStackTrace();
			Log.d("Time", "ERRor");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles the DISPLAY_MESSAGE broadcast. The push details come from shared preferences rather
	 * than the intent. They are read and cleared before any dialog shows, so each pending push is
	 * offered once.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String newMessage = intent.getExtras().getString("type");	
			Log.d(TAG, "push type :" + newMessage);
			WakeLocker.acquire(getApplicationContext());
			WakeLocker.acquire(getApplicationContext());
			SharedPreferences prefs = getSharedPreferences("np.com.focusone.eo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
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
			// Choosing View on either dialog closes this screen and opens the matching target: the
			// invitation by event id, or the topic's comments by board id and topic id.
			if(sType.equals("invitation")) {
				new AlertDialog.Builder(NewTopicActivity.this)
				.setTitle("Invitation")
				.setMessage("You have an Invitation")
				.setPositiveButton("View", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1) 
					{
						Intent mainIntent = new Intent(NewTopicActivity.this, NewInvitationActivity.class);
						mainIntent.putExtra("id", sEventId);
						NewTopicActivity.this.finish();
						NewTopicActivity.this.startActivity(mainIntent); 
					}
				}).setNegativeButton("Cancel", null).show();
			}
			if(sType.equals("mb")){
				new AlertDialog.Builder(NewTopicActivity.this)
				.setTitle("New Mesage")
				.setMessage("You have a New Message")
				.setPositiveButton("View", new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface arg0, int arg1) 
					{
						Intent mainIntent = new Intent(NewTopicActivity.this, NewCommentActivity.class);
						mainIntent.putExtra("mainid", sBid);
						mainIntent.putExtra("id", sTid);
						NewTopicActivity.this.finish();
						NewTopicActivity.this.startActivity(mainIntent); 
					}
				}).setNegativeButton("Cancel", null).show();
			}
			WakeLocker.release();
		}
	};
	
	@Override
	protected void onDestroy() {
		// Unregistering and the GCM cleanup share one try, so a failure in the first skips the
		// second. The error is logged and destruction continues.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e(TAG, "UnRegister Receiver Error > " + e.getMessage());
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		Log.d(TAG, "Change Configuration");
		// Any orientation other than portrait is treated as landscape here, whereas onCreate
		// checks each one explicitly.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
    		Log.d(TAG, "Potrait");
              if(!getActionBar().isShowing()){
              	getActionBar().show();
              }
              viewControl.setVisibility(View.GONE);
    	
    	}
    	else{
    		Log.d(TAG, "Landscape");
    		if(getActionBar().isShowing()){
              	getActionBar().hide();
    		}
    		viewControl.setVisibility(View.VISIBLE);	
    	} 
	}
	

}
