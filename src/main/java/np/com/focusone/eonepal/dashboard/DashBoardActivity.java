/*
 * Runs the signed-in member's main screen: a side drawer whose rows swap fragments into the
 * content frame, a header with the member's name, email and scaled photo, and a full-screen card
 * image shown only in landscape. onCreate reads the stored user data, session cookie and module
 * prefs, registers the device with GCM and a receiver for display-message broadcasts, then opens
 * either the home row or the row given in the launch extras. selectItem is the one switch behind
 * both startup and the drawer clicks. Its last row starts UnregisterGcmTask, which deletes the
 * device on the server and, through the shared code and timeout fields, decides in onPostExecute
 * whether to go back to LoginActivity. The IS_APP_RUNNING preference is raised on create and
 * lowered on back, or when another package's activity is on top.
 */
package np.com.focusone.eonepal.dashboard;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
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
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import np.com.focusone.eonepal.CommonUtilities;
import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.WakeLocker;
import np.com.focusone.eonepal.benefits.BenefitsFragment;
import np.com.focusone.eonepal.calendar.CalendarEventsListViewAdapter;
import np.com.focusone.eonepal.calendar.CalendarFragment;
import np.com.focusone.eonepal.calendar.NewInvitationActivity;
import np.com.focusone.eonepal.connectivity.ConnectionDetector;
import np.com.focusone.eonepal.events.EventsFragment;
import np.com.focusone.eonepal.login.LoginActivity;
import np.com.focusone.eonepal.members.MemberItem;
import np.com.focusone.eonepal.members.MemberProfileActivity;
import np.com.focusone.eonepal.members.MembersFragment;
import np.com.focusone.eonepal.messageboard.MessageBoardFragment;
import np.com.focusone.eonepal.messageboard.NewCommentActivity;
import np.com.focusone.eonepal.newsletter.NewsLetterFragment;
import np.com.focusone.eonepal.notes.NewNoteActivity;
import np.com.focusone.eonepal.notes.NotesFragment;
import np.com.focusone.eonepal.spouse.SpouseFragment;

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

public class DashBoardActivity extends FragmentActivity {

	/**
	 * regId is the GCM registration id, read at create and again just before logout; cookie is the
	 * session cookie from the SessionID prefs, sent as the Cookie header of each DELETE.
	 */
	String regId,cookie;
	AsyncTask<Void, Void, Void> mRegisterTask;

	private static final String TAG = DashBoardActivity.class.getSimpleName();

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	HttpURLConnection conn;
	private ActionBarDrawerToggle mDrawerToggle;
	private String[] mTitles;
	private CharSequence mDrawerTitle, mTitle;
	DashBoardListViewAdapter mDashBoardListViewAdapter;
	LinearLayout linear;
	 View card;
	/**
	 * Static, so it holds the title view of the most recently created instance; the drawer
	 * callbacks and selectItem write to it.
	 */
	public static TextView title;
	ImageView pics;
	SharedPreferences UserDataSharedPreferences;
	/**
	 * Result of the last logout request. It is 0 until a 200, 403 or 500 reply sets it, so any
	 * other status or a failed request leaves it at 0.
	 */
	int code;
	private UnregisterGcmTask _unregisterGcmTask;
	Boolean isInternetPresent = false;
	// Connection detector class
	ConnectionDetector cd;

	private static final String NAME = "name";
	private static final String EMAIL_ID = "emailId";
	private static final String PASSWORD = "password";
	private static final String REMEMBER = "remember";
	private static final String COOKIE = "cookie";

	private static final String ID = "email";
	private static final String MEMBER_POSITION = "member_position";
	private static final String CONTACT = "contact";
	private static final String ADDRESS = "address";
	private static final String DATE_OF_BIRTH = "date_of_birth";
	private static final String PROFESSIONAL_PROFILE = "professional_profile";
	private static final String OTHER_INFO = "other_info";
	private static final String CHILDREN_INFO = "children_info";
	private static final String IMAGE = "image";
	private static final String QR_CODE = "qr_code";
	private static final String SPOUSE = "spouse";
	private static final String OTHER_POSITIONS ="other_positions";
	
	String contact, email, name, address, dob, memberId, professionalProfile,
			otherInfo, childrenInfo, otherPosition, imgpath,spouse;

	RelativeLayout rel_profile;
	RelativeLayout notes;
	View list_events;

	ArrayList<DashBoardEventItem> dashboard_events;
	ArrayList<MemberItem> members; 

	DashBoardEventsListViewAdapter adapter;
	
	DashBoardFragment dash = new DashBoardFragment();
	
	/**
	 * Index i matches case i in selectItem: 0 home, 1 calendar, 2 events, 3 members, 4 spouse, 5
	 * message board, 6 newsletter, 7 benefits, 8 notes, 9 logout.
	 */
	int[] icons = { R.drawable.home, R.drawable.calendar, R.drawable.myevents, R.drawable.members, R.drawable.spouse,
			R.drawable.messageboard, R.drawable.newsletter, R.drawable.benefits, R.drawable.notes, R.drawable.logout };
	
	/**
	 * Each fragment is built once per activity instance and reused by every replace in selectItem,
	 * so a screen keeps its fragment object across drawer switches.
	 */
	Fragment fragment_dashboard = new DashBoardFragment();
	Fragment fragment_calendar = new CalendarFragment();
	Fragment fragment_events = new EventsFragment();
	Fragment fragment_members = new MembersFragment();
	Fragment fragment_spouse = new SpouseFragment();
	Fragment fragment_messageboard = new MessageBoardFragment();
	Fragment fragment_newsletter = new NewsLetterFragment();
	Fragment fragment_benefits = new BenefitsFragment();
	Fragment fragment_notes = new NotesFragment();
	Bundle b;
	static TextView txt_name;
	TextView txt_email;
	public static ImageButton calendar,allevents;
	ImageButton home, add;
	String urladdress;

	String mLastModified, fragment_name;
	String etag = null;
	String module;
	String mETag = null;
	SharedPreferences mySharedPreferences;
	SharedPreferences.Editor userdataeditor, editor;
	int mode = Context.MODE_PRIVATE;
	CalendarEventsListViewAdapter adapter1;

	File file = new File("sdcard/.EO/Modules/MyProfile.txt");
	File imagepath = new File("sdcard/.EO/Images/MyProfile/");
	File test = new File("sdcard/");

	boolean logout = false;

	
	public boolean found = false;
	/**
	 * Set by UnregisterGcmTask when the connect or read timeout fires; selectItem resets it
	 * together with code before each logout run.
	 */
	boolean timeout = false;
	int fragment_position = 0 ;

	LayoutInflater controlInflater = null;
	View viewControl;
	Gallery.LayoutParams layoutParamsControl;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Setting DISPLAY_SHOW_CUSTOM as the only option turns off the standard title text, so the
		// TextView title inside actionbar_main is the title the user sees.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_main);
		setContentView(R.layout.activity_dashboard);
		
		

		UserDataSharedPreferences = getSharedPreferences("USERDATA", Context.MODE_PRIVATE);
		Log.d(TAG + "NAME", UserDataSharedPreferences.getString("name", null));

		// inSampleSize 2 decodes at half width and half height. The same options are reused for
		// the card image below, so that image is halved too.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 2;
		options.inPurgeable = true;

		Bitmap bitmap = BitmapFactory.decodeFile(
				UserDataSharedPreferences.getString("image", null), options);
		// outHeight and outWidth give the size of the already halved bitmap, and they are halved
		// again here, so a 800x600 photo is decoded at 400x300 and starts here as 200x150.
		int height = options.outHeight / 2;
		int width = options.outWidth / 2;
		int logoheight = 75;
		int logowidth = 75;

		if (height > 0 && width > 0) {
			if (height != logoheight && width != logowidth) {

				// scale the longer side to 75 and keep the aspect ratio
				if (height > width) {
					// Integer division: for height 200 and width 150, width becomes 150*75/200 =
					// 56 and height becomes 75, so the longer side is 75.
					width = width * logowidth / height;
					height = logoheight;
				} else {
					height = height * logoheight / width;

					width = logowidth;
				}
			}

		} else {
			// When the decode fails, the reported sizes are not positive and bitmap is null, so
			// the scaled copy in the header is skipped further down.
			height = options.outHeight / 2;
			width = options.outWidth / 2;

		}

		controlInflater = LayoutInflater.from(getApplicationContext());
        // The card layout is inflated without a parent and added over the whole content by
        // addContentView; only its visibility changes with orientation.
        viewControl = controlInflater.inflate(R.layout.activity_card, null);
      card = viewControl.findViewById(R.id.imageView1);
       
	File file_card = new File("/sdcard/.EO/Images/MyProfile/card.png");
		// A saved card at that path is preferred; otherwise the bundled default_card drawable is
		// shown, decoded with the same halving options.
		if(file_card.exists()){
			Log.d(TAG, "File exists");	
			Bitmap bitmap1 = BitmapFactory.decodeFile(
					"/sdcard/.EO/Images/MyProfile/card.png", options);
	            ((ImageView) card).setImageBitmap(bitmap1);
	}
		else{
			Log.d(TAG, "File does not exists");	
			Bitmap defaultimag = BitmapFactory.decodeResource(this.getResources(), R.drawable.default_card, options);
			((ImageView) card).setImageBitmap(defaultimag);
	           
		}
	
		((ImageView) card).setScaleType(ImageView.ScaleType.FIT_XY);
		
        layoutParamsControl = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,Gallery.LayoutParams.MATCH_PARENT);
        addContentView(viewControl, layoutParamsControl);
        
        // In portrait the action bar is shown and the card hidden; in landscape the card covers
        // the screen and the action bar is hidden.
        if (getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT) 
		  {
			Log.d(TAG, "Potrait");
			if(!getActionBar().isShowing())
			 getActionBar().show();
			viewControl.setVisibility(View.GONE);
			
		  }
		  // Any orientation other than these two leaves both the action bar and the card as they
		  // are.
		  if (getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE) 
		  {
			Log.d(TAG, "Landscape");
			if(getActionBar().isShowing())
			 getActionBar().hide();
			viewControl.setVisibility(View.VISIBLE);
			
		  }
	

		SharedPreferences cookieSession = getSharedPreferences("SessionID", Context.MODE_PRIVATE);
		Log.d("Cookie", "Session cookie loaded");
		cookie = cookieSession.getString(COOKIE, null);

		// Connectivity is checked once here; logout checks again, because the network may change
		// while the screen is open.
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();

		rel_profile = (RelativeLayout) findViewById(R.id.rel1);

		title = (TextView) findViewById(R.id.title);

		home = (ImageButton) findViewById(R.id.home);
		add = (ImageButton) findViewById(R.id.add);
		allevents = (ImageButton) findViewById(R.id.allevents);
		calendar = (ImageButton) findViewById(R.id.calendar);

		// mDrawerTitle keeps the activity's own title and is shown while the drawer is open;
		// mTitle is replaced by each selectItem call.
		mTitle = mDrawerTitle = getTitle();
		mTitles = getResources().getStringArray(R.array.dashboard_array);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		linear = (LinearLayout) findViewById(R.id.menu);

		getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.header));

		// The toggle ties the action bar home icon to the drawer: the close callback restores the
		// last selected title and the open callback shows the activity title.
		mDrawerToggle = new ActionBarDrawerToggle(this,
				mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			public void onDrawerClosed(View view) {

				title.setText(mTitle);

				if (mTitle.equals("Home")) {

					title.setText("Home");
				}
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {

				title.setText(mDrawerTitle);
				invalidateOptionsMenu();
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// This store is shared with the push side: IS_APP_RUNNING marks the screen as live, and
		// pushType, eventId, bid and tid hold a pending push.
		SharedPreferences prefs = getSharedPreferences("np.com.focusone.eo",Context.MODE_PRIVATE);
		prefs.edit().putBoolean("IS_APP_RUNNING", true).commit();
		String pushType = prefs.getString("pushType", "");
		
		// Both branches blank only the "invitation" key; pushType, eventId, bid and tid stay in
		// place for the broadcast receiver, which clears them.
		if (pushType.equals("invitation")) {
			Log.d(TAG, "Push type is :"+ pushType);
			String eventId = prefs.getString("eventId", "");
			
			prefs.edit().putString("invitation","").commit();	
		} else if (pushType.equals("mb")) {
			String boardId = prefs.getString("bid", "");
			String topicId = prefs.getString("tid", "");
			
			prefs.edit().putString("invitation","").commit();	
			 Log.d(TAG, "Push type is  empty:"+ pushType);
		}
		

		txt_name = (TextView) findViewById(R.id.name);
		txt_email = (TextView) findViewById(R.id.email);
		pics = (ImageView) findViewById(R.id.pics);
		
		// Setting the name and email
		txt_name.setText(UserDataSharedPreferences.getString(NAME, null));
		txt_email.setText(UserDataSharedPreferences.getString(ID, null));
		
		// The header photo is scaled only when the decode gave a bitmap, using the width and
		// height worked out above.
		if (bitmap != null){
		Bitmap out = Bitmap.createScaledBitmap(bitmap, width, height, false);
		pics.setImageBitmap(out);
		}
		

		// Onclick to open myprofile
		rel_profile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each stored profile field is passed as an extra; a field that was never stored
				// is passed as null.
				Intent intent = new Intent(DashBoardActivity.this,
						MemberProfileActivity.class);
				intent.putExtra("myprofile", true);
				intent.putExtra("mainpage", true);
				intent.putExtra("mypics",
						UserDataSharedPreferences.getString(IMAGE, null));
				intent.putExtra("Id",
						UserDataSharedPreferences.getString(ID, null));
				intent.putExtra("Name",
						UserDataSharedPreferences.getString(NAME, null));
				intent.putExtra("Contact",
						UserDataSharedPreferences.getString(CONTACT, null));
				intent.putExtra("DOB", UserDataSharedPreferences.getString(
						DATE_OF_BIRTH, null));
				intent.putExtra("MemberNo",
						UserDataSharedPreferences.getString(MEMBER_POSITION,
								null));
				intent.putExtra("Address",
						UserDataSharedPreferences.getString(ADDRESS, null));
				intent.putExtra(
						"ProfessionalProfile",
						UserDataSharedPreferences.getString(
								PROFESSIONAL_PROFILE, null));
				intent.putExtra("otherInfo", UserDataSharedPreferences
						.getString(OTHER_INFO, null));
				intent.putExtra("ChildrenInfo", UserDataSharedPreferences
						.getString(CHILDREN_INFO, null));
				intent.putExtra("Image",
						UserDataSharedPreferences.getString(IMAGE, null));
				intent.putExtra("Spouse",
						UserDataSharedPreferences.getString(SPOUSE, null));
				intent.putExtra("otherPositions",
						UserDataSharedPreferences.getString(OTHER_POSITIONS, null));
				startActivity(intent);
			}
		});

		// Base URL for server calls; logout appends "members/device/" and the registration id.
		urladdress = getResources().getString(R.string.urladdress);
		Log.d(TAG,urladdress);

		mySharedPreferences = getSharedPreferences("ModuleData",
				mode);

		editor = mySharedPreferences.edit();

		String test = mySharedPreferences.getString("MyProfile", null);

		// mETag is "Test" when ModuleData has no MyProfile entry; otherwise it takes that stored
		// value.
		if (test == null) {
			Log.d(TAG,"Empty"); ;
			mETag = "Test";
		} else {
			mETag = mySharedPreferences.getString("MyProfile", null);
			Log.d(TAG,mETag);
		}

		// checkDevice and checkManifest throw when the device or the manifest cannot use GCM,
		// which stops onCreate at this point.
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest( this);
		regId = GCMRegistrar.getRegistrationId(DashBoardActivity.this);
		Log.d(TAG,"Registration Id : "+regId);
		// An empty id means the app is not registered yet, so registration is requested here.
		if (regId.equals("")) {
			GCMRegistrar.register(this, CommonUtilities.SENDER_ID);
		}
		
		
		// The receiver stays registered for the whole life of the activity and is unregistered in
		// onDestroy.
		registerReceiver(mHandleMessageReceiver, new IntentFilter(
				"np.com.focusone.eonepal.DISPLAY_MESSAGE"));


		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent i = new Intent(DashBoardActivity.this,
							NewNoteActivity.class);
					startActivity(i);
			}
		});

		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// linear is the drawer panel that holds mDrawerList; the home button and
				// selectItem both open and close this same view.
				if (mDrawerLayout.isDrawerOpen(linear)) {

					mDrawerLayout.closeDrawer(linear);

				} else {
					mDrawerLayout.openDrawer(linear);
				}
				Log.d(TAG,"Ok");
				
			}
		});

		

		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		mDashBoardListViewAdapter = new DashBoardListViewAdapter(this, mTitles,
				icons);
		mDrawerList.setAdapter(mDashBoardListViewAdapter);

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		
		
		// When extras are present, the row and title come from the launcher of this activity.
		b = getIntent().getExtras();

		if (b != null) {

			// getInt returns 0 when the key is missing, which opens the home row.
			fragment_position = b.getInt("fragment_position");
			selectItem(fragment_position);
			
			title.setText(b.getString("fragment_name"));
			getActionBar().setTitle(b.getString("fragment_name"));
		    
			
			 
		}
		else {
			// selectItem(0) commits its own replace first; this second transaction then detaches
			// and reattaches the dashboard fragment, which rebuilds its view.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			title.setText("Home");
			selectItem(fragment_position);
			getActionBar().setTitle("Notes");
				if (fragment_dashboard == null) {
			  ft.replace(R.id.content_frame, fragment_dashboard);
		   		} else {
			       ft.detach(fragment_dashboard);
				    ft.attach(fragment_dashboard);
		   			}
				ft.commit();
		}

	}
	
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(linear);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The toggle consumes taps on the home icon to open or close the drawer before any other
		// menu handling.
		if (mDrawerToggle.onOptionsItemSelected(item))
			return true;

		return super.onOptionsItemSelected(item);

	}

	private class DrawerItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			
			selectItem(position);

			// Row 0 sets the action bar title to "Home" after selectItem has already set it from
			// mTitles.
			if (position == 0) {
				getActionBar().setTitle("Home");
			}

		}
	}
	
	/**
	 * Rows 0 to 8 each replace the content frame with their fragment and set which of the add,
	 * calendar and allevents buttons show. Row 9 starts logout and replaces nothing, so the
	 * current screen stays. position must be a valid index into mTitles, which the last lines
	 * read.
	 */
	private void selectItem(int position) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		switch (position) {
		case 0:
			title.setText("Home");
			add.setVisibility(View.GONE);
			calendar.setVisibility(View.GONE);
			allevents.setVisibility(View.GONE);
			
			ft.replace(R.id.content_frame, fragment_dashboard);
			break;

		case 1:
			add.setVisibility(View.GONE);
			calendar.setVisibility(View.GONE);
			allevents.setVisibility(View.VISIBLE);
			ft.replace(R.id.content_frame, fragment_calendar);
			break;

		case 2:
			add.setVisibility(View.GONE);
			calendar.setVisibility(View.GONE);
			allevents.setVisibility(View.GONE);
			
			ft.replace(R.id.content_frame, fragment_events);
			break;

		case 3:
			add.setVisibility(View.GONE);
			calendar.setVisibility(View.GONE);
			allevents.setVisibility(View.GONE);
			ft.replace(R.id.content_frame, fragment_members);
			break;

		case 4:
			add.setVisibility(View.GONE);
			calendar.setVisibility(View.GONE);
			allevents.setVisibility(View.GONE);
			ft.replace(R.id.content_frame, fragment_spouse);
			break;

		case 5:
			add.setVisibility(View.GONE);
			calendar.setVisibility(View.GONE);
			allevents.setVisibility(View.GONE);
			ft.replace(R.id.content_frame, fragment_messageboard);
			break;

		case 6:
			add.setVisibility(View.GONE);
			calendar.setVisibility(View.GONE);
			allevents.setVisibility(View.GONE);
			ft.replace(R.id.content_frame, fragment_newsletter);
			break;

		case 7:
			add.setVisibility(View.GONE);
			calendar.setVisibility(View.GONE);
			allevents.setVisibility(View.GONE);
			ft.replace(R.id.content_frame, fragment_benefits);
			break;

		case 8:
			add.setVisibility(View.VISIBLE);
			calendar.setVisibility(View.GONE);
			allevents.setVisibility(View.GONE);
			ft.replace(R.id.content_frame, fragment_notes);
			break;

		case 9:
			// The network is checked again here so logout runs only while a connection is present;
			// without one a toast is shown and the screen is left as it is.
			isInternetPresent = cd.isConnectingToInternet();
			if (isInternetPresent) {
				// code and timeout are cleared before the task starts, so onPostExecute reads only
				// this run's result.
				code = 0;
				timeout = false;
				// the registration finishes after onCreate, so its id is read here
				regId = GCMRegistrar.getRegistrationId(this);
				_unregisterGcmTask = new UnregisterGcmTask();
				_unregisterGcmTask.execute(DashBoardActivity.this);
			
			} else {
				Toast.makeText(getApplicationContext(), R.string.no_internet,
						Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			add.setVisibility(View.GONE);
			calendar.setVisibility(View.GONE);
			allevents.setVisibility(View.GONE);
			ft.replace(R.id.content_frame, fragment_dashboard);
			break;
		}

		// For row 9 the transaction is empty, and committing it changes nothing.
		ft.commit();

		mDrawerList.setItemChecked(position, true);
		// setTitle stores mTitle so that onDrawerClosed can put the selected row's title back.
		setTitle(mTitles[position]);
		mDrawerLayout.closeDrawer(linear);
	}
	
	@Override
	public void setTitle(CharSequence title) {

		mTitle = title;
		getActionBar().setTitle(mTitle);
		
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// syncState matches the drawer indicator to the drawer's open state once the activity's
		// state has been restored.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		mDrawerToggle.onConfigurationChanged(newConfig);
	
		  Log.d(TAG,"Change Configuration");
		 // Unlike onCreate, every orientation other than portrait is handled here as landscape.
		 if (getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT) 
			  {
				Log.d(TAG, "Potrait");
				
				  if(!getActionBar().isShowing())
				 getActionBar().show();
				viewControl.setVisibility(View.GONE);
				
			  }
			  else{
				  Log.d(TAG, "Landscape");
					if(getActionBar().isShowing())
					getActionBar().hide();
					viewControl.setVisibility(View.VISIBLE);
					
			  }
		 
		
	} 
	
	/**
	 * Sends the same DELETE as UnregisterGcmTask, but on the caller's thread and with no timeouts
	 * of its own. It does not touch code or timeout, and exceptions are only printed.
	 */
	public void doDelete(String url) {

		try {
			HttpClient httpclient = new DefaultHttpClient();

			HttpDelete hd = new HttpDelete(url);
			hd.addHeader("Cookie", cookie);
			HttpResponse response;

			response = httpclient.execute(hd);

			System.out.println(response.getStatusLine().getStatusCode());
			// EntityUtils reads the whole response body so it can be logged.
			String ret = EntityUtils.toString(response.getEntity());
			Log.v("Util response", ret);

			// Only a 200 clears the saved login: cookie, email, password and the remember flag.
			// 403 and 500 are only logged.
			if (response.getStatusLine().getStatusCode() == 200) {

				Log.d(TAG,"GCM Unregisterd");

				SharedPreferences cookieSession = getSharedPreferences(
						"SessionID", Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, null);
				cookieEditor.putString(EMAIL_ID, null);
				cookieEditor.putString(PASSWORD, null);
				cookieEditor.putBoolean(REMEMBER, false);
				cookieEditor.commit(); // Logged out Successfully.

			}
			if (response.getStatusLine().getStatusCode() == 403) {
				Log.d(TAG,"Session Failed");
			
			}

			if (response.getStatusLine().getStatusCode() == 500) {
				Log.d(TAG,"Internal Server Error");
				
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	@Override
	protected void onDestroy() {
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		// unregisterReceiver throws if the receiver is not registered; catching that here keeps
		// super.onDestroy reachable.
		try {
			unregisterReceiver(mHandleMessageReceiver);
			GCMRegistrar.onDestroy(this);
		} catch (Exception e) {
			Log.e(TAG,"UnRegister Receiver Error > " + e.getMessage());
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// The default back action finishes the activity, and the flag is lowered after it.
		super.onBackPressed();
		SharedPreferences prefs = getSharedPreferences("np.com.focusone.eo",
				Context.MODE_PRIVATE);
		prefs.edit()
				.putBoolean("IS_APP_RUNNING", false)
				.commit();
	}
	/**
	 * getRunningTasks(1) returns at most the top task. The method returns true, and lowers
	 * IS_APP_RUNNING, only when that task's top activity belongs to another package; an empty list
	 * gives false.
	 */
	public boolean isApplicationSentToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {

				SharedPreferences prefs = getSharedPreferences("np.com.focusone.eo",
						Context.MODE_PRIVATE);
				prefs.edit()
						.putBoolean("IS_APP_RUNNING", false)
						.commit();

				return true;
			}
		}

		return false;
	}


	private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Only a "push" type, in any letter case, does more than take and release the wake
			// lock.
			String newMessage = intent.getExtras().getString(
					"type");
			Log.d(TAG, "push type :" + newMessage);
			// The lock is taken once here and again for "push" messages, and released once, at the
			// end, whatever the type.
			WakeLocker.acquire(getApplicationContext());
			
			
			if (newMessage.equalsIgnoreCase("push")) {

				WakeLocker.acquire(getApplicationContext());
				// The pending push is read and then blanked before any dialog is shown, so one
				// push produces one dialog even if another broadcast arrives.
				SharedPreferences prefs = getSharedPreferences("np.com.focusone.eo",Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = prefs.edit();
				final String sType = prefs.getString("pushType", "");
				final String sEventId = prefs.getString("eventId", "");
				final String sBid = prefs.getString("bid",
						"");
				final String sTid = prefs.getString("tid",
						"");
				editor.putString("pushType", "");
				editor.putString("eventId", "");
				editor.putString("bid", "");
				editor.putString("tid", "");
				editor.commit();
				
				
				// View finishes this activity and then opens NewInvitationActivity with the stored
				// event id; Cancel only closes the dialog.
				if (sType.equals("invitation")) {
					new AlertDialog.Builder(DashBoardActivity.this)
							.setTitle("Invitation")
							.setMessage("You have an Invitation")
							.setPositiveButton("View",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent mainIntent = new Intent(
													DashBoardActivity.this,
													NewInvitationActivity.class);
											mainIntent.putExtra("id", sEventId);
											finish();
											startActivity(mainIntent);
										}
									}).setNegativeButton("Cancel", null)
							.show();

				}
				
				
				// View finishes this activity and then opens NewCommentActivity with the board id
				// as "mainid" and the topic id as "id".
				if (sType.equals("mb")) {
					new AlertDialog.Builder(DashBoardActivity.this)
							.setTitle("New Mesage")
							.setMessage("You have a New Message")
							.setPositiveButton("View",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent mainIntent = new Intent(
													DashBoardActivity.this,
													NewCommentActivity.class);
											mainIntent.putExtra("mainid", sBid);
											mainIntent.putExtra("id", sTid);
											finish();
											startActivity(mainIntent);
										}
									}).setNegativeButton("Cancel", null)
							.show();

				}
			}
			WakeLocker.release();
		}
	};
	
	/**
	 * Shows the same two dialogs but keeps this activity open, and adds an "invitation" extra of
	 * "true" or "false"; any other type shows nothing.
	 */
	private void showPushMessage(final String type, final String eventId,
			final String boardId, final String topicId) {
		if (type.equals("invitation")) {
			new AlertDialog.Builder(DashBoardActivity.this)
					.setTitle("Invitation")
					.setMessage("You have an Invitation")
					.setIcon(R.drawable.launcher_icon)
					.setPositiveButton("View",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									Intent mainIntent = new Intent(
											DashBoardActivity.this,
											NewInvitationActivity.class);
									mainIntent.putExtra("id", eventId);
									mainIntent.putExtra("invitation", "true");
									startActivity(mainIntent);
								}
							}).setNegativeButton("Cancel", null).show();

		}
		if (type.equals("mb")) {
			new AlertDialog.Builder(DashBoardActivity.this)
					.setTitle("New Mesage")
					.setMessage("You have a New Message")
					.setIcon(R.drawable.launcher_icon)
					.setPositiveButton("View",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int which) {
									Intent mainIntent = new Intent(
											DashBoardActivity.this,
											NewCommentActivity.class);
									mainIntent.putExtra("mainid", boardId);
									mainIntent.putExtra("id", topicId);
									mainIntent.putExtra("invitation", "false");
									startActivity(mainIntent);
								}
							}).setNegativeButton("Cancel", null).show();
		}
	}
/**
 * Deletes this device's registration on the server off the main thread, then acts on the result on
 * the main thread through the shared code and timeout fields.
 */
protected class UnregisterGcmTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {

			

			// The cookie is read again here so the request carries the value stored now, not the
			// one loaded in onCreate.
			SharedPreferences cookieSession = getSharedPreferences(
					"SessionID", Context.MODE_PRIVATE);
			Log.d("Cookie", "Session cookie loaded");
			cookie = cookieSession.getString(COOKIE, null);
			
			Log.d(TAG,"Session cookie refreshed");
			Log.d(TAG,urladdress+"members/device/"+regId);
			

			try {
				
				Log.d(TAG,"Unregistering GCM");
				
				HttpParams httpParameters = new BasicHttpParams();
				// Connect and read each wait up to 30 seconds; when either runs out, one of the
				// timeout catches below sets timeout.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		        
				HttpClient httpclient = new DefaultHttpClient(httpParameters);

				
				HttpDelete hd = new HttpDelete(urladdress+"members/device/"+regId);
				hd.addHeader("Cookie", cookie);
				
				HttpResponse response;

				response = httpclient.execute(hd);

				System.out.println(response.getStatusLine().getStatusCode()
						+ " Unregister");
				String ret = EntityUtils.toString(response.getEntity());
				Log.v("Util response", ret);

				// A 200 sets code and clears the saved login in SessionID, so the next start finds
				// no cookie or credentials.
				if (response.getStatusLine().getStatusCode() == 200) {

					Log.d(TAG,"GCM Unregisterd");
					code = 200;
					SharedPreferences cookieSession1 = getSharedPreferences(
							"SessionID", Context.MODE_PRIVATE);
					SharedPreferences.Editor cookieEditor = cookieSession1
							.edit();
					cookieEditor.putString(COOKIE, null);
					cookieEditor.putString(EMAIL_ID, null);
					cookieEditor.putString(PASSWORD, null);
					cookieEditor.putBoolean(REMEMBER, false);
					cookieEditor.commit(); // Logged out Successfully.

				}
				if (response.getStatusLine().getStatusCode() == 403) {
					Log.d(TAG,"Session Failed");
					code = 403;
				}

				if (response.getStatusLine().getStatusCode() == 500) {
					Log.d(TAG,"Internal Server Error");
					code = 500;
				}
			}catch (SocketTimeoutException e1) {
				timeout = true;
				e1.printStackTrace();
				Log.d("Socket", "ERRor");
			}
			catch (ConnectTimeoutException e1) {
				timeout = true;
				e1.printStackTrace();
				Log.d("Time", "ERRor");
			}
			
			
			catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.d("complete","complete");
			// The returned string is only logged in onPostExecute; the outcome travels through
			// code and timeout.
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

			int value = values[0] + 1;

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

			
			// A timeout, a failed request or an unhandled status such as 404 all leave either
			// timeout true or code at 0, and each of these shows the time-out toast.
			if(timeout || code==0){
				Toast.makeText(getApplicationContext(), R.string.time_out,
						Toast.LENGTH_SHORT).show();
			}else{
				if (code == 200) {

				Intent mainIntent = new Intent().setClass(
						DashBoardActivity.this, LoginActivity.class);
				// finish removes the dashboard from the back stack, so Back from LoginActivity
				// does not return to it; 403 takes the same path.
				finish();
				startActivity(mainIntent);

			}
			if (code == 403) {
				Intent mainIntent = new Intent().setClass(
						DashBoardActivity.this, LoginActivity.class);
				finish();
				startActivity(mainIntent);
			}

			// A 500 keeps the user on the dashboard with a server-error toast, and the saved login
			// is left in place.
			if (code == 500) {

				Toast.makeText(getApplicationContext(), R.string.server_error,
						Toast.LENGTH_SHORT).show();
			}

		}
			
			Log.i("makemachine", "onPostExecute(): " + result);

		}
	}
	
}
