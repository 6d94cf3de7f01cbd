/*
 * Shows one note passed in through the launching intent's extras. From here the user can edit the
 * note in NewNoteActivity or delete it on the server, and the screen reacts to push broadcasts
 * that arrive while it is open. onCreate reads the extras, builds the layout with a card image
 * overlay that is shown only in landscape, and wires the three action-bar buttons. Deleting runs
 * NoteDeleteTask, which sends an HTTP DELETE carrying the stored session cookie and records the
 * outcome in the shared fields code and timeout; its onPostExecute reads them on the UI thread. A
 * 403 or 500 reply starts LoginTask, which fetches a fresh cookie from the stored credentials.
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
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class NoteDetailActivity extends Activity {
	
	protected static final String TAG =NoteDetailActivity.class.getSimpleName();
	/**
	 * Note fields copied from the extras; the edit button forwards them unchanged to
	 * NewNoteActivity.
	 */
	String title = null;
	 String  description = null;
	 String date=null;
	TextView txt_title,txt_description,txt_date;
	/**
	 * Decides where the home button and a successful delete go: true starts the dashboard in a
	 * cleared task, false just finishes or opens the dashboard on the notes page.
	 */
	boolean mainpage=false;
	/**
	 * Written by NoteDeleteTask on its background thread when the connection or socket times out,
	 * and reset before each delete.
	 */
	boolean timeout=false;
	boolean connect=false;
	private ProgressDialog mProgressDialog;
	private NoteDeleteTask _noteDeleteTask = null;

	/**
	 * HTTP status recorded by NoteDeleteTask: 200, 403 or 500. It stays 0 on an I/O error or any
	 * other status, and onPostExecute reports 0 the same way as a time-out.
	 */
	int code;
	/**
	 * cookie starts from the "SessionID" preferences and is overwritten by a Set-Cookie value from
	 * the delete response.
	 */
	String urladdress,id,cookie;
	ConnectionDetector cd;
	ImageButton home,edit,delete;
	Bundle extras;
	DatabaseHandler db;
	 /**
	  * Checked once in onCreate; the delete dialog uses this snapshot rather than checking
	  * connectivity again.
	  */
	 Boolean isInternetPresent = false;
	 SharedPreferences cookieSession;
	 Login login=new Login();
	 /**
	  * Keys inside the "SessionID" preferences: stored login credentials and the current session
	  * cookie.
	  */
	 private static final String EMAIL_ID = "emailId";
		private static final String PASSWORD = "password";
		private static final String COOKIE = "cookie";
		  LayoutInflater controlInflater = null;

		  /**
		   * Card overlay added on top of the note layout; only orientation changes toggle its
		   * visibility.
		   */
		  View viewControl;
		  View card;
		  Gallery.LayoutParams layoutParamsControl;
		
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
		         super.onCreate(savedInstanceState);
		         // The intent must carry extras and a non-null title, because getString results
		         // are used directly and title.isEmpty() is called below.
		         extras = getIntent().getExtras();
			     Log.d("NoteDetail", "Start");
		          System.out.println(extras.getString("id"));
   		    	 System.out.println(extras.getString("title"));
   		    	 System.out.println(extras.getString("date"));
   		    	 mainpage=extras.getBoolean("mainpage");
		    	 id= extras.getString("id");
		    	 title = extras.getString("title");
		    	 description = extras.getString("description");
		    	 date =extras.getString("date");
		    	 
		    	 setContentView(R.layout.activity_notedetail);
		    	
		    	 // inSampleSize 2 decodes at half width and height, so a 800x480 card becomes
		    	 // 400x240, a quarter of the pixels.
		    	 BitmapFactory.Options options = new BitmapFactory.Options();
			        options.inJustDecodeBounds = false;
			        options.inSampleSize = 2;
			        options.inPurgeable = true;

			        controlInflater = LayoutInflater.from(getBaseContext());
			    	viewControl = controlInflater.inflate(R.layout.activity_card, null);

			    	  card = viewControl.findViewById(R.id.imageView1);
			    	  // Uses the saved profile card image if that file exists, otherwise the
			    	  // bundled default_card drawable.
			    	  File cardFile = new File("/sdcard/.EO/Images/MyProfile/card.png");
				        if (cardFile.exists()) {
				        	Bitmap cardBitmap = BitmapFactory.decodeFile("/sdcard/.EO/Images/MyProfile/card.png", options);
				        	((ImageView) card).setImageBitmap(cardBitmap);
				        } else {
				        	Bitmap defaultimag = BitmapFactory.decodeResource(getResources(), R.drawable.default_card, options);
				        	((ImageView) card).setImageBitmap(defaultimag);
				        }
			        ((ImageView) card).setScaleType(ImageView.ScaleType.FIT_XY);

			    	// Fills the parent, so in landscape the card covers the whole note layout.
			    	layoutParamsControl
			    	 = new Gallery.LayoutParams(
			    	 Gallery.LayoutParams.FILL_PARENT,
			    	 Gallery.LayoutParams.FILL_PARENT);
			    	addContentView(viewControl,
			    	layoutParamsControl);
   
			        // Portrait shows the action bar and hides the card; landscape hides the action
			        // bar and shows the card. onConfigurationChanged applies the same rule, so
			        // keep the two in step.
			        if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){ 
		    			Log.d(TAG, "Potrait");
			    		 if (!getActionBar().isShowing())
			    			 getActionBar().show();
			    		 viewControl.setVisibility(View.GONE);
		    		  }
			    	  if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
			    		  Log.d(TAG, "Landscape"); 
			    			if (getActionBar().isShowing())
			    				getActionBar().hide();
			    			viewControl.setVisibility(View.VISIBLE);
			    	  }
			    	  
			    	  // Not cancelable, so the user cannot dismiss it while a delete runs; only
			    	  // NoteDeleteTask.onPostExecute dismisses it.
			    	  mProgressDialog = new ProgressDialog(this);
						mProgressDialog.setCancelable(false);
						mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
				    	mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
				    	// Opened here and closed in onDestroy.
				    	db = new DatabaseHandler(getApplicationContext());
						db.getWritableDatabase();
				        //resources
				    	urladdress = getResources().getString(R.string.urladdress);
				    	Log.d(TAG, urladdress);
				    	// Read here for completeness; NoteDeleteTask reads the cookie again just
				    	// before sending, so a cookie refreshed by LoginTask is picked up.
				    	cookieSession = getSharedPreferences("SessionID", Context.MODE_PRIVATE);
						  cookie = cookieSession.getString(COOKIE, null);
				    	 cd = new ConnectionDetector(getApplicationContext());
			             isInternetPresent = cd.isConnectingToInternet();
			             
			             
			             // The three buttons live in the custom action-bar layout, so they can
			             // only be found after setCustomView.
			             getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			    		  getActionBar().setCustomView(R.layout.actionbar_notesdetail);
						  home =(ImageButton) findViewById(R.id.imageButton1);
			             edit =(ImageButton) findViewById(R.id.imageButton3);
			             delete =(ImageButton) findViewById(R.id.imageButton2);
			             txt_title =(TextView) findViewById(R.id.title);
			             txt_date =(TextView) findViewById(R.id.date);
			             txt_description =(TextView) findViewById(R.id.description);
			             // An empty title is displayed as "No title"; the stored title itself
			             // stays empty and is forwarded as such when editing.
			             if(title.isEmpty()){
			            	 txt_title.setText("No title");
			             }
			             else{
			            	 txt_title.setText(title);
			             }			            	 
		    	 
			             txt_date.setText(date);
			             txt_description.setText(description);
			             home.setOnClickListener(new View.OnClickListener() {

			     			@Override
			     			public void onClick(View v) {
			     				// From the main page, home starts the dashboard with the task
			     				// cleared; otherwise finishing returns to whatever screen opened
			     				// this one.
			     				if(mainpage){

			     					Intent mainIntent = new Intent(NoteDetailActivity.this,DashBoardActivity.class);
				     				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				     				mainIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
				     				mainIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
				     				
				     					startActivity(mainIntent);
			     				}
			     				else{
			     					finish();
			     				}
			     				
			     			}
			             });  
			             edit.setOnClickListener(new View.OnClickListener() {

			     			@Override
			     			public void onClick(View v) {
			     				  // Reopens the note in NewNoteActivity with edit=true and the
			     				  // same id and fields; this screen is finished first so it is not
			     				  // left on the back stack.
			     				  Intent intent = new Intent(NoteDetailActivity.this, NewNoteActivity.class);
			     				 intent.putExtra("mainpage",mainpage);
			     				 intent.putExtra("id",id);
			     				intent.putExtra("edit",true);
			     				intent.putExtra("title",title);
			     				intent.putExtra("description",description);		     				
			     				intent.putExtra("date",date);	
			     				System.out.println(id);
			     				System.out.println(title);
			     				System.out.println(description);
			     				System.out.println(date);
			     				finish();
			     				startActivity(intent);
			     			}
			             });  
			             
			             delete.setOnClickListener(new View.OnClickListener() {
				     			@Override
				     			public void onClick(View v) 
				     			{
				     				// Showing Alert Message				     				
									  new AlertDialog.Builder(NoteDetailActivity.this)
					                    .setTitle("Delete note")
					                    .setMessage("Are you sure?")
					                    .setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					                      public void onClick(DialogInterface dialog, int which) {
					                    	  // Resets code and timeout so the result of an
					                    	  // earlier delete cannot leak into this one, then
					                    	  // shows the blocking dialog before the task starts.
					                    	  if(isInternetPresent){
					                    		  code=0;
					                    		  timeout=false;
					                          		mProgressDialog.show();
							    				_noteDeleteTask = new NoteDeleteTask();
				                        		_noteDeleteTask.execute(NoteDetailActivity.this);
					                    	  }
					                    	  else{
					                    		  // Offline: nothing is sent and only a toast is
					                    		  // shown.
					                    		  Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
					                    	  }
					                    	}
					                      })
					                    .setNegativeButton("Cancel", null)
					                    .show();
			             }});
			             
			     		// Registered for the whole life of the screen; onDestroy unregisters it.
			     		registerReceiver(mHandleMessageReceiver, new IntentFilter(
			    				"np.com.focusone.eonepal.DISPLAY_MESSAGE"));
			    		String pushType = ""; 
			    		SharedPreferences prefs = getSharedPreferences(
			    				"np.com.focusone.eo", Context.MODE_PRIVATE);
			    		// Marks the app as running in the push preferences, which the push
			    		// broadcasts also use.
			    		prefs.edit().putBoolean("IS_APP_RUNNING", true).commit();
			    		pushType = prefs.getString("pushType", "");
			    		// For a pending invitation or message-board push, the stored ids are read
			    		// and the "invitation" key is blanked; no dialog is opened from here.
			    		if(pushType.equals("invitation"))
			    		{
			    			Log.d(TAG, "Push type is :" + pushType);	
			    			 String sEventId = prefs.getString("eventId", "");
				    		prefs.edit().putString("invitation", "").commit();		    						    					   					    						    					    		
			    		}
			    		else if(pushType.equals("mb"))
			    		{
			    				   					    						    					    		
			    			 String sBid = prefs.getString("bid", "");
			    			 String sTid = prefs.getString("tid", "");
			    			prefs.edit().putString("invitation", "").commit();
			    			Log.d(TAG, "Push type is  empty:" + pushType);

			    		}
			    		
			    		
	   }
	   @Override
		  public void onConfigurationChanged(Configuration newConfig) {
		    super.onConfigurationChanged(newConfig); 
		    Log.d(TAG, "Change Configuration");
		    // Same orientation rule as onCreate, except that any orientation other than portrait
		    // is treated as landscape here.
		    if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){ 
				Log.d(TAG, "Potrait");
				 if (!getActionBar().isShowing())
					 getActionBar().show();
				 viewControl.setVisibility(View.GONE);
			  }
		    else
		    {
		    	Log.d(TAG, "Landscape"); 
					if (getActionBar().isShowing())
						getActionBar().hide();
					viewControl.setVisibility(View.VISIBLE);
			} 
		  
		  }
	   protected void onDestroy() {
			// Closes the database opened in onCreate. Unregistering can throw, for example if the
			// receiver is no longer registered, so errors are only logged and super.onDestroy
			// still runs.
			db.close();
	    	try {
				// Unregistering receiver on activity destroy
				unregisterReceiver(mHandleMessageReceiver);
	
				GCMRegistrar.onDestroy(this);
			} catch (Exception e) {
				Log.e(TAG, "UnRegister Receiver Error > " + e.getMessage());
			}
			super.onDestroy();
		}
	   /**
	    * Handles the DISPLAY_MESSAGE broadcast. The push type that drives the dialog comes from
	    * the preferences; the intent's "type" extra is only logged, and the intent must carry
	    * extras.
	    */
	   private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		    @Override
			public void onReceive(Context context, Intent intent) {
		    	
				String newMessage = intent.getExtras().getString("type");
				Log.d(TAG, "push type :"+newMessage);
				// Wake lock taken while the push is handled and released at the end of onReceive.
				WakeLocker.acquire(getApplicationContext());
				
				WakeLocker.acquire(getApplicationContext());
			    SharedPreferences prefs = getSharedPreferences("np.com.focusone.eo", Context.MODE_PRIVATE);
			    SharedPreferences.Editor editor = prefs.edit();
			    String sType = prefs.getString("pushType", "");
			    final String sEventId = prefs.getString("eventId", "");
			    final String sBid = prefs.getString("bid", "");
			    final String sTid = prefs.getString("tid", "");

			    // All four push keys are cleared before any dialog is shown, so the same push is
			    // not handled again by this receiver or by onCreate.
			    editor.putString("pushType", "");
			    editor.putString("eventId", "");
			    editor.putString("bid", "");
			    editor.putString("tid", "");
			    editor.commit();
			    
			    
			    Log.d(TAG, sType);

			    // Invitation push: "View" finishes this screen and opens NewInvitationActivity
			    // with the stored event id.
			    if(sType.equals("invitation")){
			 				
			 	               
			 	                new AlertDialog.Builder(NoteDetailActivity.this)
			 	                    .setTitle("Invitation")
			 	                    .setMessage("You have an Invitation")
			 	                    .setPositiveButton("View",new DialogInterface.OnClickListener() {
			 	                      public void onClick(DialogInterface dialog, int which) {
			 	                        	// Fire off an intent to go to the invitation
			 	                        	 Intent mainIntent = new Intent(NoteDetailActivity.this,NewInvitationActivity.class);
			 		     				 mainIntent.putExtra("id",sEventId);	
			 		     				finish();
			 		     					startActivity(mainIntent);
			 	                        }			 	                   
			 	                      })
			 	                    .setNegativeButton("Cancel", null)
			 	                    .show();                	    
			 	        	
			 	
			    }
			    // Message-board push: "View" finishes this screen and opens NewCommentActivity
			    // with bid as "mainid" and tid as "id".
			    if(sType.equals("mb")){
	 				
		 	               
		 	                new AlertDialog.Builder(NoteDetailActivity.this)
		 	                    .setTitle("New Mesage")
		 	                    .setMessage("You have a New Message")
		 	                    .setPositiveButton("View",new DialogInterface.OnClickListener() {
		 	                      public void onClick(DialogInterface dialog, int which) {
		 	       
		 	                        	// Fire off an intent to go to the message thread
		 	                        	 Intent mainIntent = new Intent(NoteDetailActivity.this,NewCommentActivity.class);
		 	                        	 mainIntent.putExtra("mainid",sBid);
		 	                        	 mainIntent.putExtra("id",sTid);			
		 		     				finish();
		 		     					startActivity(mainIntent);
		 	                        }			 	                   
		 	                      })
		 	                    .setNegativeButton("Cancel", null)
		 	                    .show();                	    
		 	        	
		 	
		    }
				
				WakeLocker.release();
			   
		    }
	    };
		/**
		 * Deletes the note off the UI thread. Results travel back only through the activity fields
		 * code, timeout and cookie, which onPostExecute reads once the background work ends.
		 */
		protected class NoteDeleteTask extends AsyncTask<Context, Integer, String> {


			protected String doInBackground(Context... contexts) {

				// Reads the cookie again so a value stored by LoginTask after a previous failure
				// is used.
				SharedPreferences cookieSession = getSharedPreferences("SessionID", Context.MODE_PRIVATE);
				cookie = cookieSession.getString(COOKIE, null);


				
						Log.d(TAG, urladdress+"notes/"+id);

						 try{
							 Log.d(TAG, "Deleting notes");
							 
								
				         	  try{
					     			//Setting Timeout
					     			HttpParams httpParameters = new BasicHttpParams();
					     			HttpClient httpclient = new DefaultHttpClient();
					     			// Set the timeout in milliseconds until a connection is established.
									int timeoutConnection = 30000;
									HttpConnectionParams.setSoTimeout(httpParameters, 30000);
									HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
					     			//Http Delete request
					     			HttpDelete httpdelete = new HttpDelete(urladdress+"notes/"+id);
									// The server identifies the session from this cookie; a stale
									// one produces the 403 branch.
									httpdelete.addHeader("Cookie", cookie);	
									httpdelete.setParams(httpParameters);
					                HttpResponse httpresponse = httpclient.execute(httpdelete);
					                // The whole body is read and kept only for logging.
					                String ret = EntityUtils.toString(httpresponse.getEntity());
					                
					                Header header[] = httpresponse.getAllHeaders();
					        		// For each Set-Cookie header, only the part before the first
					        		// ';' is kept, so "sid=abc; Path=/" becomes "sid=abc". With
					        		// several such headers the last one wins.
					        		for (int i = 0; i < header.length; i++)
					        		{
					        			if (header[i].getName().equalsIgnoreCase("Set-Cookie"))
					        			{
					        					cookie=header[i].getValue();
					        					if (cookie.contains(";"))
					        						cookie = cookie.substring(0, cookie.indexOf(";"));
					        					// Math.max covers a cookie without '=': indexOf
					        					// returns -1, the end becomes 0 and the name is
					        					// empty instead of substring throwing.
					        					String cookieName=cookie.substring(0,Math.max(0, cookie.indexOf("=")));
					        					System.out.println(cookieName); 
					        					String cookieValue= cookie.substring(cookie.indexOf("=") + 1,cookie.length()); 
					        					System.out.println(cookieName); 
					        			}
 
					        			
					        			
					        		}
					        		 Log.v("Util response", ret);
					        		 
					                // Only a 200 saves the response cookie to preferences; the
					                // other statuses leave the stored cookie as it was.
					                if(httpresponse.getStatusLine().getStatusCode() == 200){

						     				
						     			Log.d(TAG, "Note Deleted");	
						     				
						     				
							                SharedPreferences.Editor cookieEditor = getSharedPreferences("SessionID", Context.MODE_PRIVATE).edit();
											cookieEditor.putString("cookie", cookie);
											cookieEditor.commit();
						     				code=200;
					     				
					                }
					    			if(httpresponse.getStatusLine().getStatusCode() == 403){
					    				Log.d(TAG, "Session Failed");
					    				code=403;

					     								    			
					    			}
					    			if(httpresponse.getStatusLine().getStatusCode() == 500){
					    				Log.d(TAG, "Internal Server Error");
					    				
					    					code=500;
					    			
					    			}
					                
								}
			     				
			                   
				
			     					  catch (SocketTimeoutException e) { 
			     						Log.d(TAG, "Socket Error");
			     						timeout=true;
								   } catch (ConnectTimeoutException e) {
		                                Log.d(TAG, "Timeout Error");
										timeout=true;
								   }
								   
					    		
						 }	
							   catch (ClientProtocolException cpe) {
							     cpe.printStackTrace();
							   }
							   catch (IOException ioe) {
						    	 ioe.printStackTrace();
						       }
				


				Log.d("complete", "complete");
				// The returned string is only logged; the outcome lives in code and timeout.
				return "COMPLETE!";
			}

			protected void onPreExecute() {
				Log.i("makemachine", "onPreExecute()");
				super.onPreExecute();
			}

			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				int nextValue = values[0]+1;
				Log.i("makemachine", "onProgressUpdate(): " + values[0]);
			}

			protected void onCancelled() {
				super.onCancelled();
				Log.i("makemachine", "onCancelled()");
			}

			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Log.i("makemachine", "onPostExecute(): " + result);
				// Runs on the UI thread after the request ends, so dismissing the blocking dialog
				// here is the one point where the user regains control.
				mProgressDialog.dismiss();
               // Any status other than 200, 403 or 500 (for example 404) reaches the else branch
               // without matching a case, so the user gets no toast.
               if(timeout || code==0)
				  {
                	 Toast.makeText(getApplicationContext(), R.string.time_out, Toast.LENGTH_SHORT).show();
				  }
				  else{
					
					  // Success: finish this screen and start the dashboard in a cleared task.
					  // When not opened from the main page, the extras ask the dashboard to show
					  // "Notes" at position 8.
					  if(code==200)
				    	{
						  Toast.makeText(getApplicationContext(), R.string.note_deleted, Toast.LENGTH_SHORT).show();
			     				 Intent mainIntent = new Intent(NoteDetailActivity.this,DashBoardActivity.class);
			     				 finish();
			     				mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			     				mainIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
			     				mainIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK);
			     				mainIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
			     				if(!mainpage){
			     					mainIntent.putExtra("fragment_position", 8);
			     					mainIntent.putExtra("fragment_name", "Notes");
			     				}			     				
			     					startActivity(mainIntent);
			     				
				    	}
				  
				    	 // 403 means the session failed: a new cookie is fetched in the
				    	 // background, but the note is not deleted again, so the user must retry.
				    	 if(code==403)
				    	{					
				    		 new LoginTask()
				    			.execute(getApplicationContext());  
					    	 	Toast.makeText(getApplicationContext(), R.string.note_failed_to_delete, Toast.LENGTH_SHORT).show();
				    	}
				    	 // A 500 also triggers the cookie refresh, with the server-error toast
				    	 // instead.
				    	 if(code==500)
					    	{		
					    		 new LoginTask()
				    			.execute(getApplicationContext());
					    	 	Toast.makeText(getApplicationContext(), R.string.server_error, Toast.LENGTH_SHORT).show();
					    	}
				    	  
					  }
				 

			}
		}
		/**
		 * Logs in again with the email and password stored in the "SessionID" preferences and
		 * keeps the returned value as the new session cookie.
		 */
		protected class LoginTask extends AsyncTask<Context, Integer, String> {

			String cls=" task ";

			protected String doInBackground(Context... contexts) {

				Log.d("Getting ", "New Cookie");
				 cookieSession = getSharedPreferences("SessionID", Context.MODE_PRIVATE);
				 // Either credential may be null if it was never stored; what getCookie does then
				 // depends on Login.
				 String result = login.getCookie(cookieSession.getString(EMAIL_ID, null),cookieSession.getString(PASSWORD, null));
				 Log.d("complete", "complete");
				 return result;
			}

			protected void onPreExecute() {
				Log.i("makemachine", "onPreExecute()");
				super.onPreExecute();
			}

			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				int nextValue = values[0]+1;
				Log.i("makemachine", "onProgressUpdate(): " + values[0]);
			}

			protected void onCancelled() {
				super.onCancelled();
				Log.i("makemachine", "onCancelled()");
			}

			/**
			 * The result must be non-null. The exact string "true" is not stored, and any other
			 * value replaces the saved cookie that NoteDeleteTask reads on the next attempt.
			 */
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(!result.equals("true")){
					  SharedPreferences cookieSession = getSharedPreferences("SessionID", Context.MODE_PRIVATE);
				      SharedPreferences.Editor cookieEditor = cookieSession.edit();
				      cookieEditor.putString(COOKIE,result );
				      cookieEditor.commit();
				}
				Log.i("makemachine", "onPostExecute()");
			}
		}

	 
	}
