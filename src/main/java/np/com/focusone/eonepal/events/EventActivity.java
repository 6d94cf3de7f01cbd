/*
 * Shows one event's details, taken from the launching intent's extras, under an overlay card image
 * that is visible only in landscape. onCreate builds the layout, fills the text views from the
 * extras, registers a receiver for the display-message broadcast and marks the app as running in
 * the "np.com.focusone.eo" shared preferences. The receiver reads the pending push fields from
 * that same preferences file, blanks them, and offers a dialog that opens an invitation or comment
 * screen. onConfigurationChanged repeats the orientation toggling, and onDestroy unregisters the
 * receiver.
 */
package np.com.focusone.eonepal.events;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.WakeLocker;
import np.com.focusone.eonepal.calendar.NewInvitationActivity;
import np.com.focusone.eonepal.messageboard.NewCommentActivity;

public class EventActivity extends Activity  {
	protected static final String TAG = EventActivity.class.getSimpleName();
	Bundle extras;
	ImageButton home;
	LayoutInflater controlInflater = null;
	Gallery.LayoutParams layoutParamsControl;
	View viewControl;
	View card;
	String id;
	TextView title,title1, date, location, description;
	String wholeday ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		extras = getIntent().getExtras();
		
		setContentView(R.layout.activity_event);
		
		//OVERLAY IMAGE
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize 2 decodes at half width and half height, so a 1000x600 card becomes
		// 500x300, a quarter of the pixels.
		options.inJustDecodeBounds = false;
		options.inSampleSize = 2;
		options.inPurgeable=true;
		controlInflater = LayoutInflater.from(getBaseContext());
		// The card layout is inflated on its own and later added with addContentView, so it sits
		// on top of activity_event instead of replacing it.
		viewControl = controlInflater.inflate(R.layout.activity_card, null);
		card = viewControl.findViewById(R.id.imageView1);
		

		File file_card = new File("/sdcard/.EO/Images/MyProfile/card.png");
		// Without a card.png in the profile images folder, the bundled default_card drawable is
		// shown instead.
		if (file_card.exists()) {
			Bitmap bitmap1 = BitmapFactory.decodeFile(
					"/sdcard/.EO/Images/MyProfile/card.png", options);
			((ImageView) card).setImageBitmap(bitmap1);
		} else {
			Bitmap defaultimag = BitmapFactory.decodeResource(
					getResources(), R.drawable.default_card, options);

			((ImageView) card).setImageBitmap(defaultimag);

		}

		((ImageView) card).setScaleType(ImageView.ScaleType.FIT_XY);
		

		// MATCH_PARENT in both directions makes the overlay cover the whole window, and FIT_XY
		// above stretches the image to fill it.
		layoutParamsControl = new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT);
		addContentView(viewControl, layoutParamsControl);
		
		// Portrait shows the action bar and hides the card, and landscape hides the bar and shows
		// the card; any other orientation value leaves both as they are, whereas
		// onConfigurationChanged treats every non-portrait value as landscape.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG, "Potrait");
			if (getActionBar().isShowing() == false) {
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
		
		
		
		
		extras = getIntent().getExtras();
		// The launching intent must carry extras, or this line throws a NullPointerException.
		id = extras.getString("id");
		getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_main);
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
		home = (ImageButton) findViewById(R.id.home);
		home.setImageResource(R.drawable.cancel);
		home.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		title = (TextView)findViewById(R.id.title);
		title1 = (TextView)findViewById(R.id.titles);
		date = (TextView)findViewById(R.id.date);
		location = (TextView)findViewById(R.id.location);
		description = (TextView)findViewById(R.id.description);
		// isWholeDay must be present or equals throws; any value other than "true" or "false"
		// leaves wholeday null. For "false" with startDate S, startTime T1, endDate E and endTime
		// T2 the text is "S,T1-E,T2", and for "true" it is "S,All day".
		if(extras.getString("isWholeDay").equals("false"))
		{
			wholeday = extras.getString("startDate")+","+extras.getString("startTime")+"-"+extras.getString("endDate")+","+extras.getString("endTime");
		}
		else if (extras.getString("isWholeDay").equals("true"))
		{
			wholeday = extras.getString("startDate")+","+"All day";
			
		}
		title.setText(extras.getString("title"));
		title1.setText(extras.getString("title"));
		date.setText(wholeday);
		location.setText(extras.getString("location"));
		description.setText(extras.getString("description"));
		// This registration is paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mHandleMessageReceiver,
				new IntentFilter("np.com.focusone.eonepal.DISPLAY_MESSAGE"));
		SharedPreferences prefs = getSharedPreferences("np.com.focusone.eo",
				Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before onCreate returns.
        prefs.edit().putBoolean("IS_APP_RUNNING", true).commit();

		String pushType = prefs.getString("pushType", "");

		if (pushType.equals("invitation")) {
			Log.d(TAG, "Push type is :" + pushType);
			prefs.getString("eventId", "");
			prefs.edit().putString("invitation", "").commit();
		} else if (pushType.equals("mb")) {
			prefs.getString("bid", "");
			prefs.getString("tid", "");
			prefs.edit().putString("invitation", "").commit();
			Log.d(TAG, "Push type is  empty:" + pushType);
		}
	
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "Change Configuration");
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d(TAG, "Potrait");
			if (getActionBar().isShowing() == false) {
				getActionBar().show();

			}
			viewControl.setVisibility(View.GONE);
		} else {
			Log.d(TAG, "Landscape");
			if (getActionBar().isShowing() == true) {
				getActionBar().hide();

			}
			viewControl.setVisibility(View.VISIBLE);

		}
		

	}
	
	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's "type" extra is only logged; the dialog choice comes from the pushType
			// stored in preferences, and an intent with no extras throws here.
			final String newMessage = intent.getExtras().getString("type");
			Log.d(TAG, "push type :" + newMessage);
			final String sType, sEventId, sBid, sTid;
			WakeLocker.acquire(getApplicationContext());

			WakeLocker.acquire(getApplicationContext());

			// Read the pending push data and clear it
			SharedPreferences prefs = getSharedPreferences(
					"np.com.focusone.eo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

			sType = prefs.getString("pushType", "");
			sEventId = prefs.getString("eventId", "");
			sBid = prefs.getString("bid", "");
			sTid = prefs.getString("tid", "");

			// The fields are blanked right after being read, so a later broadcast with no new push
			// data finds empty strings and shows no dialog.
			editor.putString("pushType", "");
			editor.putString("eventId", "");
			editor.putString("bid", "");
			editor.putString("tid", "");

			editor.commit();

			Log.d(TAG, sType);

			// Each push type gets its own dialog; an empty or unknown type shows nothing.
			if (sType.equals("invitation")) {
				new AlertDialog.Builder(EventActivity.this).setTitle("Invitation")
						.setMessage("You have an Invitation")
						.setPositiveButton("View", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent mainIntent = new Intent(EventActivity.this,
										NewInvitationActivity.class);
								mainIntent.putExtra("id", sEventId);
								// This screen is finished before the target opens, so back
								// navigation from the invitation does not return here.
								finish();
								startActivity(mainIntent);
							}
						}).setNegativeButton("Cancel", null).show();
			}
			if (sType.equals("mb")) {
				new AlertDialog.Builder(EventActivity.this).setTitle("New Mesage")
						.setMessage("You have a New Message")
						.setPositiveButton("View", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent mainIntent = new Intent(EventActivity.this,
										NewCommentActivity.class);
								// The board id goes out as "mainid" and the topic id as "id", the
								// extras NewCommentActivity is started with.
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
		// unregisterReceiver throws if the receiver is not registered; the catch logs any such
		// error so super.onDestroy still runs.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e(TAG, "UnRegister Receiver Error > " + e.getMessage());
		}
		super.onDestroy();
	}

    

}
