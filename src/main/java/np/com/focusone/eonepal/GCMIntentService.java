/*
 * Receives push messages through the GCM base service and turns them into status-bar
 * notifications. On registration the new ID goes to ServerUtilities.register, which posts it to
 * the server. onMessage branches on the "type" extra. Invitation and message-board pushes go
 * through showNotification, which first saves the type and IDs to the "np.com.focusone.eo"
 * preferences and then picks a tap target by whether another app is in front. Notice pushes and
 * deleted-message counts go through generateNotification, which opens SplashActivity in both of
 * its branches. The static sType set in onMessage is read by showNotification, so onMessage must
 * set it first.
 */
package np.com.focusone.eonepal;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

import np.com.focusone.eonepal.calendar.NewInvitationActivity;
import np.com.focusone.eonepal.messageboard.NewCommentActivity;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	private static final String pushTitle = "EO Nepal";
	/**
	 * Holds the text of the latest notice push; onMessage writes it, and it stays null until a
	 * notice arrives.
	 */
	private static String PUSH_MESSAGE_NOTICE = null;
	private static final String PUSH_MESSAGE_EVENT = "You have a new invitation";
	private static final String PUSH_MESSAGE_MB = "You have a new message";
	/**
	 * Type of the latest push, shared with showNotification, which reads this field rather than
	 * its pushType parameter to choose the subtext.
	 */
	static String sType;

	public GCMIntentService() {
		// Passes the sender ID so that the base service registers under that sender.
		super(CommonUtilities.SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d(TAG,"Device registered: regId = " + registrationId);
		// The name is passed as an empty string; register checks only the ID, and postDevice sends
		// the ID with the fixed type "android".
		ServerUtilities.register(context, "", registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "Received message");
		Bundle extras = intent.getExtras();

		System.out.println(extras);
		// EXTRA_MESSAGE is also "type", so message below holds the same value as sType. A push
		// without a type extra leaves sType null, and the equalsIgnoreCase calls below then throw
		// NullPointerException.
		sType = intent.getExtras().getString("type");
		String message = intent.getExtras().getString(CommonUtilities.EXTRA_MESSAGE);
		Log.d(TAG, "Server Message: " + message);
		Log.d(TAG, "type :" + sType);
		String pushMessage = "";
		String sEventId = "";
		String sBid = ""; 
		String sTid = ""; 
		// The match ignores case, so "Invitation" also takes this branch; a type other than the
		// three handled here produces no notification.
		if (sType.equalsIgnoreCase("invitation")) { 
			sEventId = intent.getExtras().getString("id");
			pushMessage = PUSH_MESSAGE_EVENT;
			showNotification(pushMessage, sType, sEventId, sBid, sTid);
			// Broadcasts "push" under DISPLAY_MESSAGE_ACTION so that any registered receiver can
			// react to the new item.
			CommonUtilities.displayMessage(context,"push");

		}else if(sType.equalsIgnoreCase("mb")){
			// Message-board pushes carry the board ID as "bid" and the topic ID as "tid"; sEventId
			// stays empty.
			sBid = intent.getStringExtra("bid");
			Log.d(TAG,"board id :"+sBid);
			pushMessage = PUSH_MESSAGE_MB;
			sTid = intent.getStringExtra("tid");
			Log.d(TAG,"Topic id :"+sTid);
			showNotification(pushMessage, sType, sEventId, sBid, sTid);
			CommonUtilities.displayMessage(context,"push");

		} else if (sType.equalsIgnoreCase("notice")){ 
			// Notice text comes from the "messages" extra and goes to generateNotification rather
			// than showNotification, so nothing is saved to preferences for notices.
			PUSH_MESSAGE_NOTICE = intent.getExtras().getString("messages");
			Log.d(TAG, "Message: " + intent.getExtras().getString("messages"));
			generateNotification(context, intent.getExtras().getString("messages"));
		}

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		// total is the deleted-message count passed in by the base service, formatted into the
		// gcm_deleted string.
		String message = getString(R.string.gcm_deleted, total);
		generateNotification(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(TAG, "Received recoverable error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error,
				errorId));
		// Returning the base result leaves the retry decision to the base class.
		return super.onRecoverableError(context, errorId);
	}


	/**
	 * Builds the notification with the Notification constructor and setLatestEventInfo, using the
	 * app name as the title and message as the text.
	 */
	private void generateNotification(Context context, String message) {
		int icon = R.drawable.launcher_icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		String title = context.getString(R.string.app_name);

		Intent notificationIntent;

		// A tap opens the app at SplashActivity, whether another app or this one is on top.
		boolean backgroundrunning=isApplicationSentToBackground(GCMIntentService.this);

		if(backgroundrunning){
			// Another app is in the foreground
			notificationIntent =	new Intent(context, SplashActivity.class);
		}else {
			notificationIntent =	new Intent(context, SplashActivity.class);
		}
		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with no flags lets an existing matching PendingIntent be reused as it is;
		// this intent carries no extras that would need updating.
		PendingIntent intent =
				PendingIntent.getActivity(context, 0, notificationIntent, 0);
		notification.setLatestEventInfo(context, title, message, intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Play default notification sound
		notification.defaults |= Notification.DEFAULT_SOUND;

		// Vibrate if vibrate is enabled
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// ID 0 is also used by showNotification, so each new notification replaces the one shown
		// before instead of stacking.
		notificationManager.notify(0, notification);
	}

	/**
	 * The four values are committed before the notification is built, so the saved keys always
	 * hold the latest invitation or message-board push. For an invitation with eventId "42", the
	 * stored values are pushType "invitation", eventId "42", bid "" and tid "".
	 */
	public void showNotification(String pushMessage,String pushType,String eventId,String bid, String tid){
		Log.d(TAG,"Showing notification");
		NotificationCompat.Builder builder = null;
		NotificationManager manager;
		Notification myNotication;

		String subtext = null;

		SharedPreferences sharedPreferences = getSharedPreferences(
				"np.com.focusone.eo", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("pushType", pushType);
		editor.putString("eventId", eventId);
		editor.putString("bid", bid);
		editor.putString("tid", tid);
		editor.commit();
		Intent toLaunchActivity = null;
		// subtext stays null for any other type; onMessage calls this method only for "invitation"
		// and "mb".
		if(sType.equalsIgnoreCase("invitation")){
			subtext = "You have a new invitation";
		}else if(sType.equalsIgnoreCase("mb")){
			subtext = "You have a new message";
		}
		builder = new NotificationCompat.Builder(this);
		builder.setSmallIcon(R.drawable.launcher_icon);
		builder.setTicker(subtext);
		builder.setContentTitle(pushTitle);
		builder.setContentText(subtext);
		builder.setAutoCancel(true);

		boolean backgroundrunning = isApplicationSentToBackground(this);
		// When another app is in front, a tap opens the invitation or comment screen directly,
		// with the IDs as extras. FLAG_ACTIVITY_NEW_TASK is needed because the intent starts from
		// a service, not an activity.
		if (backgroundrunning) {
			Log.d(TAG,"Background running");
			if (pushType.equals("invitation")) {
				toLaunchActivity = new Intent(this, NewInvitationActivity.class);
				toLaunchActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				toLaunchActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				toLaunchActivity.putExtra("id", eventId);
				PendingIntent intentBack = PendingIntent.getActivity(this, 0,
						toLaunchActivity,PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(intentBack);
			}else if (pushType.equals("mb")) {
				toLaunchActivity = new Intent(this, NewCommentActivity.class);

				toLaunchActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				toLaunchActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The board ID goes in as "mainid" and the topic ID as "id".
				toLaunchActivity.putExtra("mainid", bid);
				toLaunchActivity.putExtra("id", tid);

				PendingIntent intentBack = PendingIntent.getActivity(this, 0,
						toLaunchActivity,PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(intentBack);    	    	
			}
		} else {

			// With this app in front, a tap relaunches whichever activity is on top. That activity
			// is found by the class name of the first entry in the running-task list.
			ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(1);
			Log.d("topActivity", "CURRENT Activity ::"
					+ taskInfo.get(0).topActivity.getClassName());
			taskInfo.get(0).topActivity.getPackageName();


			Log.d(TAG,"No Background running");
			//app running in the foreground
			try {
				toLaunchActivity = new Intent(this,Class.forName(taskInfo.get(0).topActivity.getClassName()));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			toLaunchActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The extras "finish", "pushType" and "pushMessage" go to the relaunched activity;
			// pushMessage is the text chosen in onMessage.
			toLaunchActivity.putExtra("finish", 1);
			toLaunchActivity.putExtra("pushType", pushType);
			toLaunchActivity.putExtra("pushMessage", pushMessage);
			// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with request
			// code 0, so the latest push's values are the ones delivered.
			PendingIntent intentBack = PendingIntent.getActivity(this, 0,
					toLaunchActivity,PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(intentBack);

		}
		/*Default sound, vibration and lights*/
		builder.setDefaults(Notification.DEFAULT_ALL);
		myNotication = builder.build();
		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The same ID 0 as in generateNotification, so the two kinds of notification replace each
		// other.
		manager.notify(0,myNotication);

	}

	// Check if another app is in the foreground

	public static boolean isApplicationSentToBackground(final Context context) {
		// Returns true only when the top activity of the frontmost task belongs to another
		// package. An empty task list, or this app on top, gives false.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	} 

	/**
	 * Reads the stored "IS_APP_RUNNING" flag, which defaults to false when it was never written.
	 */
	private boolean isAppRunning() {
		boolean isRunning=false;
		SharedPreferences prefs = getSharedPreferences("np.com.focusone.eo", Context.MODE_PRIVATE);    			
		final Boolean isAppRunning = prefs.getBoolean("IS_APP_RUNNING", false);
		if(isAppRunning){
			isRunning = true; 
		}
		return isRunning;
	}
}
