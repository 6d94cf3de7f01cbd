/*
 * Shows one learning event from the launching intent's extras and links to its invitees, questions
 * and rating screens, each opened with the event id as "id". In landscape a full-window card image
 * covers the layout and the action bar is hidden; in portrait the action bar shows and the card is
 * gone, and onConfigurationChanged repeats that switch. Rating opens only while the time is at
 * most 48 hours past 17:00 on the event date. A receiver registered in onCreate and unregistered
 * in onDestroy reads pending push data from shared preferences, clears it, and offers a dialog to
 * open an invitation or a message-board comment.
 */
package np.com.focusone.eonepal.events;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.sql.Time;
import java.util.Calendar;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.WakeLocker;
import np.com.focusone.eonepal.calendar.NewInvitationActivity;
import np.com.focusone.eonepal.messageboard.NewCommentActivity;

public class LearningEventActivity extends Activity{
	
	protected static final String TAG = LearningEventActivity.class.getSimpleName();
	Button questions,rate;
	TextView mainTitle;
	ImageButton home;
	TextView txt_title,txt_date,txt_location,txt_description,txt_speakername,txt_speakerdescription,txt_titles,txt_number;
	/**
	 * Launch extras, kept in a field so the rate listener can read the event dates after onCreate
	 * has returned.
	 */
	Bundle b;
	RelativeLayout btn_invite;
	String id;
	Gallery.LayoutParams layoutParamsControl;
	LayoutInflater controlInflater = null;
	View viewControl,card;
	/**
	 * Reset on every rate click before the window check, so the value taken in onCreate is never
	 * the one compared.
	 */
	long current_time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learningevent);
		current_time = System.currentTimeMillis();
		// inSampleSize 2 decodes at half width and half height, so a 1000x600 card loads as
		// 500x300, a quarter of the pixels.
		BitmapFactory.Options options= new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 2;
		options.inPurgeable = true;
		
		controlInflater = LayoutInflater.from(getBaseContext());
		// Inflated with no parent; it is attached over the main layout by addContentView below.
		viewControl = controlInflater.inflate(R.layout.activity_card, null);
		
		card = viewControl.findViewById(R.id.imageView1);
		
		File file_card = new File("/sdcard/.EO/Images/MyProfile/card.png");

		// Falls back to the bundled default card when no card file exists at that path.
		if(file_card.exists()){
			Bitmap bitmap1 = BitmapFactory.decodeFile("/sdcard/.EO/Images/MyProfile/card.png",options);
			((ImageView) card).setImageBitmap(bitmap1);
		}else{
			Bitmap defaultimag = BitmapFactory.decodeResource(this.getResources(), R.drawable.default_card,options);
			((ImageView) card).setImageBitmap(defaultimag);
		}
		
		((ImageView) card).setScaleType(ImageView.ScaleType.FIT_XY);
		
		// FILL_PARENT in both directions, so when visible the card covers the whole window.
		layoutParamsControl = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
		
		this.addContentView(viewControl, layoutParamsControl);
		
		// Two separate checks: an orientation that is neither portrait nor landscape leaves the
		// card at its inflated visibility and the action bar as it is.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			Log.d(TAG, "Potrait");
			if(!getActionBar().isShowing()){
				getActionBar().show();
			}
			viewControl.setVisibility(View.GONE);;
		}
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			Log.d(TAG, "Landscape");
			if(getActionBar().isShowing()){
				getActionBar().hide();
			}
			viewControl.setVisibility(View.VISIBLE);
		}
		
		// This reads the "finish" extra without a null check, so the activity must always be
		// started with extras. A relaunch from a push notification carries no event, so it ends here.
		if(getIntent().getExtras().getInt("finish")==1){
			finish();
			return;
		}
		
		questions = (Button) findViewById(R.id.button1);
		rate = (Button) findViewById(R.id.button3);
		
		// Each of the two buttons is set to half the display width, so together they span the
		// screen.
		Display d = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int screen_width = d.getWidth();
		int screen_height = d.getHeight();
		
		questions.setWidth(screen_width/2);
		rate.setWidth(screen_width/2);
		
		b = getIntent().getExtras();
		id = b.getString("id");
		
		// DISPLAY_SHOW_CUSTOM alone replaces the title and home icon with the custom layout; the
		// home button and title looked up below come from that layout.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    getActionBar().setCustomView(R.layout.actionbar_events);
	    
	    home = (ImageButton) findViewById(R.id.home);
	    home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				Log.d("Ok", "Ok");
			}
		});
	    
	    mainTitle = (TextView) findViewById(R.id.title);
	    mainTitle.setText(b.getString("title"));
	    
	    txt_titles = (TextView) findViewById(R.id.titles);
	    txt_date = (TextView) findViewById(R.id.date);
	    txt_location = (TextView) findViewById(R.id.location);
	    txt_description = (TextView) findViewById(R.id.description);
	    txt_speakername = (TextView) findViewById(R.id.speakername);
	    txt_speakerdescription = (TextView) findViewById(R.id.speakerdescription);
	    txt_number = (TextView) findViewById(R.id.number);
	    
	    txt_titles.setText(b.getString("title"));
		
		// isWholeDay is compared as a string; any value other than "true" shows the full start and
		// end range.
		if(b.getString("isWholeDay").equals("true")){
			txt_date.setText(b.getString("startDate")+", All day");
		}else{
			txt_date.setText(b.getString("startDate")+", "+b.getString("startTime")+" - "+b.getString("endDate")+", "+b.getString("endTime"));
		}
	    
	    txt_location.setText(b.getString("location"));
	    txt_description.setText(b.getString("description"));
	    txt_speakername.setText(b.getString("speakerName"));
	    txt_speakerdescription.setText(b.getString("details"));
	    txt_number.setText(b.getString("invitees"));
	    
	    btn_invite = (RelativeLayout) findViewById(R.id.rel3);
	    btn_invite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LearningEventActivity.this,InviteesActivity.class);
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
	    
	    questions.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Intent mainIntent = new Intent(LearningEventActivity.this, QuestionActivity.class);
			    	mainIntent.putExtra("id", id);
			    	LearningEventActivity.this.startActivity(mainIntent);
			}
		});
	    
	    // Rating is only allowed until 48 hours after 17:00 of the event's (end) day
	    rate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				current_time = System.currentTimeMillis();
				// Whole-day events are measured from startDate, timed events from endDate; both
				// must be "year-month-day" with three numeric parts.
				if(b.getString("isWholeDay").equals("true")){
					String[] eventDate = b.getString("startDate").split("-");
						for(int j=0;j<eventDate.length;j++){
							Log.d(TAG,eventDate[j]);
						}
				   		Calendar c = Calendar.getInstance();
				   		int year = Integer.valueOf(eventDate[0]);
				   		// The extra's month is 1-based and Calendar's is 0-based, so "3" becomes
				   		// index 2, March.
				   		int month = Integer.valueOf(eventDate[1])-1;
				   		int day = Integer.valueOf(eventDate[2]);
						// set(year, month, day) keeps the current time fields; hour, minute and
						// second are then overwritten, but milliseconds are not, so the limit can
						// sit up to a second past 17:00.
						c.set(year, month,day);
						c.set(Calendar.HOUR_OF_DAY, 17);
						c.set(Calendar.MINUTE, 0);
						c.set(Calendar.SECOND, 0);
						long limit_time = c.getTimeInMillis();
						
						System.out.println(limit_time);
						System.out.println(current_time);
						
						 // Exactly 48 hours after the limit the difference equals the window,
						 // which is not greater, so rating still opens; one millisecond later the
						 // toast is shown. Any negative difference, before 17:00 on that day, also
						 // opens rating.
						 long time_difference = current_time - limit_time;
						 
						 // 48 hours, in milliseconds.
						 long ratingWindow = 48 * 60 * 60 * 1000L;
						 
						 System.out.println(time_difference);
						 System.out.println(ratingWindow);
						
						 if(time_difference > ratingWindow){
							 Toast.makeText(LearningEventActivity.this, R.string.no_rating, Toast.LENGTH_SHORT).show();
						 }else{
						 
					    	Intent mainIntent = new Intent(LearningEventActivity.this, RateActivity.class);
					    	mainIntent.putExtra("id", id);
					    	LearningEventActivity.this.startActivity(mainIntent);
					    }
				}else{
					String[] eventDate = b.getString("endDate").split("-");
						for(int j=0;j<eventDate.length;j++){
							Log.d(TAG,eventDate[j]);
						}
				   		Calendar c = Calendar.getInstance();
				   		int year = Integer.valueOf(eventDate[0]);
				   		int month = Integer.valueOf(eventDate[1])-1;
				   		int day = Integer.valueOf(eventDate[2]);
						// Same computation as the whole-day branch, using the end date.
						c.set(year, month,day);
						c.set(Calendar.HOUR_OF_DAY, 17);
						c.set(Calendar.MINUTE, 0);
						c.set(Calendar.SECOND, 0);
						long limit_time = c.getTimeInMillis();
				
				System.out.println(limit_time);
				System.out.println(current_time);
				
				 long time_difference = current_time - limit_time;
				 
				 long ratingWindow = 48 * 60 * 60 * 1000L;
				 
				 System.out.println(time_difference);
				 System.out.println(ratingWindow);
				
				 if(time_difference > ratingWindow){
					 Toast.makeText(LearningEventActivity.this, R.string.no_rating, Toast.LENGTH_SHORT).show();
				 }else{
				
			    	Intent mainIntent = new Intent(LearningEventActivity.this, RateActivity.class);
			    	mainIntent.putExtra("id", id);
			    	LearningEventActivity.this.startActivity(mainIntent);
			    }
				}
			}
		});
	    
	    // Paired with unregisterReceiver in onDestroy.
	    registerReceiver(mHandleMessageReceiver,new IntentFilter("np.com.focusone.eonepal.DISPLAY_MESSAGE"));
	    
	    final SharedPreferences prefs = getSharedPreferences("np.com.focusone.eo", MODE_PRIVATE);
    	// commit writes synchronously, so the flag is stored before onCreate continues.
    	prefs.edit().putBoolean("IS_APP_RUNNING", true).commit();
        
        // Neither branch opens a screen here; the dialogs come only from the receiver below.
        String pushType = prefs.getString("pushType", "");
        if(pushType.equals("invitation")){
        	Log.d(TAG, "Push type is :"+pushType);
        	String eventid = prefs.getString("eventId","");
            prefs.edit().putString("invitation","").commit();
        }else if(pushType.equals("mb")){
        	String bid = prefs.getString("bid", "");
    		String tid = prefs.getString("tid", "");
    		prefs.edit().putString("invitation","").commit();
    		Log.d(TAG, "Push type is  empty:"+pushType);
        }
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG,"Change Configuration");
		// Unlike onCreate, every non-portrait orientation takes the landscape branch here.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			Log.d(TAG, "Potrait");
			if(!getActionBar().isShowing()){
				getActionBar().show();
			}
			viewControl.setVisibility(View.GONE);;
		}else{
			Log.d(TAG, "Landscape");
			if(getActionBar().isShowing()){
				getActionBar().hide();
			}
			viewControl.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The "type" extra is only logged; the choice of dialog is driven by pushType in preferences.
	 */
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
	 @Override
	 public void onReceive(Context context, Intent intent) {
	     String newMessage = intent.getExtras().getString("type");
	     Log.d(TAG, "push type :"+newMessage);
		
		WakeLocker.acquire(getApplicationContext());
		 
		WakeLocker.acquire(getApplicationContext());
		
		final SharedPreferences prefs = getSharedPreferences("np.com.focusone.eo", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        
        String sType = prefs.getString("pushType", "");
		final String sEventId = prefs.getString("eventId", "");
		final String sBid = prefs.getString("bid", "");
		final String sTid = prefs.getString("tid", "");
		
		// All four keys are cleared and committed before any dialog, so a later broadcast does not
		// reopen the same push.
		editor.putString("pushType","");
		editor.putString("eventId", "");
    	editor.putString("bid", "");
		editor.putString("tid", "");
    	editor.commit();
		
		Log.d(TAG,sType);
		
		// "View" finishes this screen and opens the invitation for the stored event id; "Cancel"
		// just dismisses.
		if(sType.equals("invitation")){
			new AlertDialog.Builder(LearningEventActivity.this)
			 .setTitle("Invitation")
			 .setMessage("You have an Invitation")
			 .setPositiveButton("View", new DialogInterface.OnClickListener() {

			 @Override
			 public void onClick(DialogInterface dialog, int which) {
			     Intent mainIntent = new Intent(LearningEventActivity.this, NewInvitationActivity.class);
			     mainIntent.putExtra("id", sEventId);
			     // finish only marks this activity to close, so startActivity on the next line
			     // still runs and this screen leaves the back stack.
			     finish();
			     startActivity(mainIntent);

			 }
			 }).setNegativeButton("Cancel", null).show();
		}
		
		if(sType.equals("mb")){
			new AlertDialog.Builder(LearningEventActivity.this)
			 .setTitle("New Mesage")
			 .setMessage("You have a New Message")
			 .setPositiveButton("View", new DialogInterface.OnClickListener() {

			 @Override
			 public void onClick(DialogInterface dialog, int which) {
			     Intent mainIntent = new Intent(LearningEventActivity.this, NewCommentActivity.class);
			     // The stored board id goes in as "mainid" and the stored tid as "id".
			     mainIntent.putExtra("mainid", sBid);
			     mainIntent.putExtra("id", sTid);
			     finish();
			     startActivity(mainIntent);

			 }
			 }).setNegativeButton("Cancel", null).show();
		}
		
		// show() does not wait for the user, so this release runs as soon as the dialogs are
		// displayed.
		WakeLocker.release();
		}
	 };
	 
	 @Override
	  protected void onDestroy() {
	  // If onCreate finished early on the "finish" extra, registerReceiver was never reached and
	  // unregisterReceiver throws IllegalArgumentException; the catch logs it, and
	  // GCMRegistrar.onDestroy is then skipped for that instance.
	  try {
	   unregisterReceiver(mHandleMessageReceiver);
	   GCMRegistrar.onDestroy(this);
	  
	  } catch (Exception e) {
	   Log.e(TAG, "UnRegister Receiver Error > " + e.getMessage());
	  }
	  // Placed after the try so the superclass teardown runs even when unregistering fails.
	  super.onDestroy();
	  }
	 
}
