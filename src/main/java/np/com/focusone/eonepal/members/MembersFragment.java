/*
 * Shows the signed-in user's own profile card and a list of members that is fetched as JSON from a
 * server and cached in a text file on external storage. onCreate loads the session cookie and the
 * stored ETag. onCreateView fills the card from the USERDATA preferences and, when a connection is
 * present, starts MembersLoadTask. Its getJSONData sends a conditional GET. A 200 body is written
 * to the cache file, while a 304 and several failures read the existing cache back through
 * readmemberfile, which rebuilds the sorted members list and adds birthday events to the calendar.
 * onPostExecute then binds the list and starts LoginTask on a 403 or 500. The members, code and
 * timeout fields are written on the background thread and read afterwards on the UI thread.
 */
package np.com.focusone.eonepal.members;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import np.com.focusone.eonepal.MyReceiver;
import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.connectivity.ConnectionDetector;
import np.com.focusone.eonepal.login.Login;
import np.com.focusone.eonepal.service.ScheduleClient;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MembersFragment extends Fragment {
/**
 * Log tag used by DownloadFile and the calendar methods; the other methods log under classname or
 * literal tags.
 */
private static final String TAG = MembersFragment.class.getSimpleName();
	
	/*
	 * Login Values 
	 */
	private static final String NAME = "name";
	private static final String EMAIL_ID = "emailId";
	private static final String COOKIE = "cookie";
	private static final String PASSWORD = "password";
	
	/*
	 * Members Data Values
	 */
	private static final String ID="email";
	private static final String CONTACT = "contact";
	private static final String DATE_OF_BIRTH = "date_of_birth";
	private static final String MEMBER_POSITION = "member_position";
	private static final String ADDRESS = "address";
	private static final String PROFESSIONAL_PROFILE = "professional_profile";
	private static final String OTHER_POSITIONS = "other_positions";
	private static final String CHILDREN_INFO = "children_info";
	private static final String IMAGE = "image";
	private static final String SPOUSE = "spouse";
	private static final String OTHER_INFO = "other_info";
	private static final String QR_CODE="qr_code";
	
	String memberId;
	/**
	 * etag holds the last ETag header seen in a response; it is persisted under "Members" only
	 * after a 200.
	 */
	String etag, mLastModified;
	private final static int TIME_OUT = 10000;
	String urladdress;
	String cookie;
	String email;
	String name;
	HttpURLConnection conn;
	ArrayList<MemberItem> members,myprofile;
	View list_members,pics;
	View profile,txt_name,txt_email,txt_memeberId;
	View text;
	View progress;
	/**
	 * code is set by getJSONData to 200, 403 or 500 and read by onPostExecute to decide on a new
	 * login; it stays 0 when no response was received.
	 */
	int code,mode;
	String module,imgpath;
	
	/**
	 * Set when a request times out, so onPostExecute shows the timeout toast; it is never reset to
	 * false.
	 */
	boolean timeout=false;
	Login login;
	SharedPreferences UserDataSharedPreferences;
	SharedPreferences.Editor editor,userdataeditor;
	String mypics;
	SharedPreferences cookieSession;
	private ScheduleClient scheduleClient;
	
	private PendingIntent pendingIntent;

	ProgressDialog mProgressDialog;
	/**
	 * mETag is sent as If-None-Match and is loaded in onCreate from the "Members" entry of
	 * ModuleData; mETag1 is loaded the same way from "MyProfile".
	 */
	String mETag = null;
	String mETag1 = null;
	
	/**
	 * file is the member-list cache, and imagepath is the folder where each member's picture is
	 * saved as "<name>.png".
	 */
	File imagepath,test,file1,file,imagepath1;
	private static String classname="MembersFragment";
	private MembersLoadTask _membersLoadTask;
	Boolean isInternetPresent = false;
	ConnectionDetector cd;
	SharedPreferences mySharedPreferences;
	/**
	 * The fragment is not attached to an activity yet, so the constructor only sets file locations
	 * and creates the Login helper.
	 */
	public MembersFragment() {
		this.getActivity();

			mode = Context.MODE_PRIVATE;
		file = new File("sdcard/.EO/Modules/Members.txt");
		imagepath = new File("sdcard/.EO/Images/members/");
		test=new File("sdcard/");
		file1=new File("sdcard/.EO/Modules/MyProfile.txt");
		imagepath1 = new File("sdcard/.EO/Images/MyProfile/");
		login = new Login();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 scheduleClient = new ScheduleClient(getActivity());
		 scheduleClient.doBindService();
		 mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setCancelable(false);
			mProgressDialog
			.setIndeterminateDrawable(getActivity().getResources().getDrawable(
					R.drawable.custom_progress_background));
			mProgressDialog.setMessage(getActivity().getResources().getString(
					R.string.please_wait));	
		 UserDataSharedPreferences = this.getActivity()
					.getSharedPreferences("USERDATA",
							Context.MODE_PRIVATE);
		urladdress = getResources().getString(R.string.urladdress);
		Log.d("URL", urladdress);

		// This local hides the cookieSession field; only the cookie string is kept, in the cookie
		// field.
		SharedPreferences cookieSession = this.getActivity().getSharedPreferences("SessionID",
				Context.MODE_PRIVATE);
		Log.d("Cookie", cookieSession.getString("cookie", null) != null ? "present" : "absent");
		cookie = cookieSession.getString("cookie", null);
		mySharedPreferences = this.getActivity().getSharedPreferences(
				"ModuleData", mode);
		editor = mySharedPreferences.edit();
		String test = mySharedPreferences.getString("Members", null);
		// With no ETag stored yet, a fixed string is used, so the request still carries an
		// If-None-Match header.
		if (test == null) {
			Log.d("test", "Empty");
			mETag = "Test";
		} else {
			mETag = mySharedPreferences.getString("Members", null);
			Log.d("TAg", mETag);
		}
		String test1 = mySharedPreferences.getString("MyProfile", null);
		if (test1 == null) {
			Log.d("test", "Empty");
			mETag1 = "Test";
		} else {
			mETag1 = mySharedPreferences.getString("MyProfile", null);
			Log.d("TAg", mETag1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_members, container,
				false);
		 progress=rootView.findViewById(R.id.progress);
		 text=rootView.findViewById(R.id.text);
		 list_members=rootView.findViewById(R.id.list_members);
		
		profile=rootView.findViewById(R.id.profile);
		txt_name=rootView.findViewById(R.id.textView1);
		txt_email=rootView.findViewById(R.id.textView2);
		txt_memeberId=rootView.findViewById(R.id.textView3);
		pics=rootView.findViewById(R.id.imageView1);
		((TextView) txt_name).setText(UserDataSharedPreferences.getString(NAME, null));
		((TextView) txt_email).setText(UserDataSharedPreferences.getString(ID, null));
		((TextView) txt_memeberId).setText(UserDataSharedPreferences.getString(MEMBER_POSITION, null));
		Log.d(classname, "Path:"+imgpath);
		// The file is decoded at full size; the halved bounds below are what get scaled.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		options.inPurgeable = true;
		Bitmap bitmap = BitmapFactory.decodeFile(UserDataSharedPreferences.getString(IMAGE, null), options);
		// Starts from half the decoded size. If either half-side is exactly 75, the fitting below
		// is skipped and the bitmap is shown at half size.
		int Height = options.outHeight / 2;
		int Width = options.outWidth / 2;
		// Fit the larger side of the profile picture to 75 pixels
		if (bitmap != null && Height != 75 && Width != 75) {
			// For a 300-wide, 400-high picture, Height=200 and Width=150; Height is larger, so
			// Width = 150*75/200 = 56 (integer division) and Height = 75.
			if (Height > Width) {
				Width = (Width * 75) / Height;
				Height = 75;
			} else {				
				Height = (Height * 75) / Width;
				Width = 75;
			}			
		}			
		if (bitmap != null) {
			Bitmap out = Bitmap.createScaledBitmap(bitmap, Width, Height, false);
			((ImageView) pics).setImageBitmap(out);
		} else {
			
			
			// With no readable saved picture, the bundled profile drawable is shown at 75x75.
			Bitmap out = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.profile),75,75, false);
			((ImageView) pics).setImageBitmap(out);
		}
		 cd = new ConnectionDetector(getActivity());
		 // Offline, neither the task nor the cache read runs, so the list gets no adapter and only
		 // a toast is shown.
		 isInternetPresent = cd.isConnectingToInternet();
		 if(isInternetPresent)
		 {
			 Log.d("Internet", "Available");
			 // Dismissed in MembersLoadTask.onPostExecute once loading ends.
			 mProgressDialog.show();
			 _membersLoadTask = new MembersLoadTask();
				_membersLoadTask.execute(getActivity());
			 
		 }
		 else
		 {
			 Toast.makeText(getActivity(), R.string.no_internet,Toast.LENGTH_SHORT).show();
			 Log.d("Internet", "Not Available");
		 }
		profile.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens the user's own profile with myprofile=true, taking every extra from
				// USERDATA rather than from the members list.
				Intent intent = new Intent(MembersFragment.this.getActivity(), MemberProfileActivity.class);
				intent.putExtra("member", true);
				intent.putExtra("myprofile",true);
				intent.putExtra("mainpage", false);
				intent.putExtra("mypics", UserDataSharedPreferences.getString(IMAGE, null));
				intent.putExtra("Id", UserDataSharedPreferences.getString(ID, null));
				intent.putExtra("Name", UserDataSharedPreferences.getString(NAME, null));
				intent.putExtra("Contact", UserDataSharedPreferences.getString(CONTACT, null));
				intent.putExtra("DOB", UserDataSharedPreferences.getString(DATE_OF_BIRTH, null));
				intent.putExtra("MemberNo", UserDataSharedPreferences.getString(MEMBER_POSITION, null));
				intent.putExtra("Address", UserDataSharedPreferences.getString(ADDRESS, null));
				intent.putExtra("ProfessionalProfile",UserDataSharedPreferences.getString(PROFESSIONAL_PROFILE, null));
				intent.putExtra("otherInfo", UserDataSharedPreferences.getString(OTHER_INFO, null));
				intent.putExtra("ChildrenInfo",UserDataSharedPreferences.getString(CHILDREN_INFO,null));
				intent.putExtra("Image", UserDataSharedPreferences.getString(IMAGE, null));
				intent.putExtra("Spouse", UserDataSharedPreferences.getString(SPOUSE, null));				
				intent.putExtra("otherPositions", UserDataSharedPreferences.getString(OTHER_POSITIONS, null));
				startActivity(intent);
			}
		});
		((ListView) list_members).setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// position indexes members directly; this holds because onPostExecute
						// builds the adapter from that same list.
						Intent intent = new Intent(MembersFragment.this.getActivity(), MemberProfileActivity.class);
						intent.putExtra("myprofile",false);
						// Built the same way as the download target in getJSONData, so the
						// member's name is what links a member to its picture file.
						intent.putExtra("mypics", imagepath + "/" + members.get(position).getName() + ".png");
						intent.putExtra("Id", members.get(position).getId());
						intent.putExtra("Name", members.get(position).getName());
						intent.putExtra("Contact", members.get(position).getContact());
						intent.putExtra("DOB", members.get(position).getDob());
						intent.putExtra("MemberNo", members.get(position).getMemberNo());
						intent.putExtra("Address", members.get(position).getAddress());
						intent.putExtra("ProfessionalProfile",members.get(position).getProfessionalProfile());
						intent.putExtra("otherPositions",members.get(position).getOtherPositions());
						intent.putExtra("ChildrenInfo",members.get(position).getChildren());
						intent.putExtra("Image", members.get(position).getImage());
						intent.putExtra("Spouse", members.get(position).getSpouse());
						intent.putExtra("otherInfo", members.get(position).getOtherInfo());
						startActivity(intent);
						
						
					}
				});
		return rootView;
	}

	/**
	 * Runs on the task's background thread. It sends a GET with a 10-second connect and read
	 * timeout, the session cookie and If-None-Match, then records any new cookie and ETag. It then
	 * handles 304, 200, 403 and 500 by updating code, the cache file and the members list. The
	 * body is returned only for a 200; otherwise null. MembersLoadTask ignores the return and
	 * works from members.
	 */
	public String getJSONData(String url) {
		String ret = null;

		try {
			URI uri = new URI(url);
			HttpGet method = new HttpGet(uri);
			HttpResponse response = null;

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					TIME_OUT);
			HttpConnectionParams
					.setSoTimeout(httpParameters, TIME_OUT);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			// The cookie comes from the SessionID preferences read in onCreate, or from an earlier
			// Set-Cookie header.
			method.setHeader("Cookie", cookie);
			/*
			 * http header 'if-none-match' is set to the most recently stored
			 * etag value. server returns 304 not-modified if etag has not
			 * changed.
			 */
			Log.v("http", "before etag " + mETag + ":" + mLastModified);
			method.setHeader("If-None-Match", mETag);

			// After a timeout here, response stays null, so the status read below throws and
			// control ends in the final catch(Exception); the cache read done in this handler is
			// what the list then shows.
			try {
				response = httpClient.execute(method);
			}
			catch(SocketTimeoutException s)
			{
				timeout=true;
				if(file.exists()){
					readmemberfile();
				}
			}
			catch(ConnectTimeoutException c)
			{
				timeout=true;
				if(file.exists()){
					readmemberfile();
				}
			}

			Log.v("http",
					"after etag " + mETag + "  :   "
							+ response.getStatusLine().getStatusCode());
			System.out.println(response.getStatusLine().getStatusCode());
			Header[] headers = response.getAllHeaders();
			// A Set-Cookie header replaces cookie with its part before the first ";", e.g.
			// "sid=abc; Path=/" becomes "sid=abc"; cookieName and cookieValue are only printed.
			for (int i = 0; i < headers.length; i++) {
				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
					Log.i("i", headers[i].getName());
					cookie = headers[i].getValue();
					// set cookie...
					if (cookie.contains(";"))
						cookie = cookie.substring(0, cookie.indexOf(";"));
					String cookieName = cookie.substring(0,
							Math.max(0, cookie.indexOf("=")));
					System.out.println(cookieName);
					String cookieValue = cookie.substring(
							cookie.indexOf("=") + 1, cookie.length());
					System.out.println(cookieName);
				}
				// If several Etag headers arrive, the last one wins.
				if (headers[i].getName().equalsIgnoreCase("Etag")) {

					Log.i("i", headers[i].getName() + "---"
							+ headers[i].getValue());
					etag = headers[i].getValue();
				}

			}

			// Not modified: the cookie is persisted and the list is rebuilt from the cache.
			// Pictures are downloaded only for members whose file is missing.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
					Log.v("http", "not modifed");
					code = 200;
					SharedPreferences cookieSession = this.getActivity().getSharedPreferences("SessionID",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor cookieEditor;
					cookieEditor = cookieSession.edit();
					cookieEditor.putString("cookie", cookie);
					cookieEditor.commit();
					
					if(file.exists())
					{
							readmemberfile();
							for(int i=0;i<members.size();i++){

										Log.d(classname, "DOwnloading: ");
										Log.d(classname, imagepath + "/"
												+ members.get(i).getName() + ".png");

										File file = new File(imagepath + "/"+ members.get(i).getName() + ".png");
										// Names come from server data, so the target path is
										// downloaded only when it resolves inside imagepath.
										if (!file.exists() && isInsideImageFolder(file.getPath())) {
											DownloadFile(members.get(i)
													.getImage(), imagepath + "/"
													+ members.get(i).getName() + ".png");
										}

									}
					
					}
					}
					else if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// New data: the body is cached and the ETag is stored before the file is
					// written; writememberfile removes that ETag again if the write fails. Every
					// picture is then downloaded again, overwriting older files.
					HttpEntity httpEntity = response.getEntity();
					ret = org.apache.http.util.EntityUtils.toString(httpEntity);
					Log.v("Util response", ret);
					code = 200;
					SharedPreferences cookieSession = this.getActivity().getSharedPreferences("SessionID",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor cookieEditor;
					cookieEditor = cookieSession.edit();
					cookieEditor.putString("cookie", cookie);
					cookieEditor.commit();
					Log.v("http", "modifed");
					editor.putString("Members", etag);
					editor.commit();
					writememberfile(ret);
					
							// The list is rebuilt from the file just written rather than from ret,
							// so both 200 and 304 go through the same parser.
							readmemberfile();
							for(int i=0;i<members.size();i++){

										Log.d(classname, "DOwnloading: ");
										if (isInsideImageFolder(imagepath + "/"
												+ members.get(i).getName() + ".png")) {
											DownloadFile(members.get(i)
													.getImage(), imagepath + "/"
													+ members.get(i).getName() + ".png");
										}
										

									}
							
					
					}
					
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
									Log.v("http", "OK");
									code = 200;
									
							
								
							}

					// An expired session: the cached list is shown, and onPostExecute sees code
					// 403 and starts LoginTask.
					if (response.getStatusLine().getStatusCode() == 403) {
						Log.v("http", "Invalid Session");
						
						code = 403;
						if(file.exists()){
							
							readmemberfile();
							}
					}
					// A server error is handled like 403, with a server-error toast added in
					// onPostExecute.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
								Log.v("http", "Internal server Error");	
								code=500;
								if(file.exists()){
									
									readmemberfile();
									}
				}
				}
	
		catch(SocketTimeoutException s)
		{
		
			timeout=true;
			if(file.exists()){
			
			readmemberfile();
			}
			s.printStackTrace();
			Log.d("Socket", "ERRor");
		}
		catch(ConnectTimeoutException c)
		{
		
			timeout=true;
			if(file.exists()){
		
			readmemberfile();
			}
			c.printStackTrace();
			Log.d("Time","ERRor");
		}
		catch(MalformedURLException e)
		{
		
			Log.d("MAlform","ERRor");
			if(file.exists()){
		
				readmemberfile();
				}
			e.printStackTrace();
		}
		catch(IOException i)
		{
		
			Log.d("Input","ERRor");
			if(file.exists()){
		
					readmemberfile();
					
					}
			i.printStackTrace();
		}
		catch(Exception ex)
		{
		
			ex.printStackTrace();
		}
return ret;



	}
	
	/**
	 * Replaces the whole cache file with the raw response text; the parameter hides the members
	 * field.
	 */
	public void writememberfile(String members)
    {
           try
           {
                 PrintWriter out = new PrintWriter(new FileWriter(file));
                 out.println(members);
                 out.close();
            
           }
           catch (IOException e)
           {
          
                 e.printStackTrace();
                 // no cache for the saved ETag: the next load asks for the whole list again
                 editor.remove("Members").commit();
           }

    }
	/**
	 * Reads the whole cache into one string and parses it as a JSON array into a fresh members
	 * list, sorted by name. It also adds a birthday event for each entry. Each object needs every
	 * key read below, or getString throws and the loop stops, leaving only the entries parsed so
	 * far. A missing or unreadable file leaves members as it was.
	 */
	public void readmemberfile()
    {
          
   		try 
        {
         FileInputStream fIn = new FileInputStream(file);
         BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
         String aDataRow = "";
         String aBuffer = "";
         while ((aDataRow = myReader.readLine()) != null)
         {
              aBuffer += aDataRow + "\n";
         }
         Log.d("Read String",aBuffer);
         myReader.close();
         Log.d("Read","Success");
     
         
	         try{
					JSONArray jsonArray = new JSONArray(aBuffer);
					Log.i("NewLetter", "Number of entries " + jsonArray.length());
					// A new list is created on every read, so any earlier list is dropped.
					members = new ArrayList<MemberItem>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject objJson = jsonArray.getJSONObject(i);
						Log.d("Id", objJson.getString("id"));
						Log.d("Name", objJson.getString("name"));
						Log.d("Contact", objJson.getString("contact"));
						Log.d("DOB", objJson.getString("dob"));
						Log.d("MemberNo", objJson.getString("memberNo"));
						Log.d("Address", objJson.getString("address"));
						Log.d("ProfessionalProfile",objJson.getString("profiessionalProfile"));
						Log.d("otherPositions",objJson.getString("otherPositions"));
						Log.d("ChildrenInfo",objJson.getString("childrenInfo"));
						Log.d("Image", objJson.getString("image"));
						Log.d("Spouse", objJson.getString("spouse"));
						Log.d("OtherInfo", objJson.getString("otherInfo"));
						
						// dob must split on "-" into at least three parts, year first. For
						// "1980-04-15", month = 4-1 = 3 (Calendar's zero-based April) and day =
						// 15.
						String[] dateofbirth = objJson.getString("dob").split("-");
						for (int j = 0; j < dateofbirth.length; j++) {
							Log.d(classname, dateofbirth[j]);
						}
						Calendar c = Calendar.getInstance();
					    // The event uses the current year, not the birth year, so it lands on this
					    // year's birthday.
					    int year = c.get(Calendar.YEAR);
						int month = Integer.valueOf(dateofbirth[1]) - 1;
						int day = Integer.valueOf(dateofbirth[2]);
	        	 MemberItem item = new MemberItem(objJson.getString("id"),
						 objJson.getString("name"),
						 objJson.getString("contact"),
						 objJson.getString("dob"),
						 objJson.getString("memberNo"), 
						 objJson.getString("address"),
						 objJson.getString("profiessionalProfile"),
						 objJson.getString("otherPositions"),
						 objJson.getString("childrenInfo"),
						 objJson.getString("image"),
						 objJson.getString("spouse"),
						 objJson.getString("otherInfo"));
					members.add(item);
					// Sorting runs after each add, so the list is ordered by name, ignoring case,
					// once the loop ends.
					Comparator<MemberItem> comperator = new Comparator<MemberItem>() {
						
						@Override
						public int compare(MemberItem object1, MemberItem object2) {
							 return object1.getName().compareToIgnoreCase(object2.getName());
						}
					};
					Collections.sort(members, comperator);
 				   
 				// Called for each parsed member from the background thread; addEventToCalendar
 				// skips members whose description text already exists.
 				addEventToCalendar("Birthday", objJson.getString("name") + "'s" + " " + "Birthday today",year,month, day);
			
	         }	 
					
		            } 
					catch (Exception e) {
						e.printStackTrace();
					}
			
        }
        catch (Exception e)
        {
          
               Log.d("Read Error",e.getMessage());
        }
    }
	/**
	 * Same case-insensitive name order as readmemberfile, applied to the current members list.
	 */
	public void Sort(){
		Comparator<MemberItem> comperator = new Comparator<MemberItem>() {
			
			@Override
			public int compare(MemberItem object1, MemberItem object2) {
				 return object1.getName().compareToIgnoreCase(object2.getName());
			}
		};
		Collections.sort(members, comperator);
	}
	/**
	 * Canonical paths resolve ".." and links before the prefix test. The separator is appended so
	 * that a sibling such as "members2/x.png" does not pass as inside "members". A path like
	 * "members/../x.png" resolves outside and returns false, as does any IOException.
	 */
	private boolean isInsideImageFolder(String fileName) {
		try {
			String base = imagepath.getCanonicalPath() + File.separator;
			return new File(fileName).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * Fetches the image URL and writes the body to fileName. A non-200 status is turned into an
	 * IOException. The output file is opened only after the whole body is in memory, so a failed
	 * fetch leaves any existing file untouched. Every failure is only logged.
	 */
	public static void DownloadFile(String imageURL, String fileName) {
		try {
			long startTime = System.currentTimeMillis();
			Log.d("DownloadFile", "Begin Download URL: " + imageURL
					+ " Filename: " + fileName);

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT);
			HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);

			HttpGet method = new HttpGet(imageURL);

			HttpResponse response = httpClient.execute(method);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				throw new IOException("HTTP " + response.getStatusLine().getStatusCode());

			HttpEntity entity = response.getEntity();

			byte[] bytes = null;

			bytes = EntityUtils.toByteArray(entity);

			FileOutputStream fos = new FileOutputStream(fileName);
			fos.write(bytes);
			fos.flush();
			fos.close();

			long stopTime = System.currentTimeMillis();
			long elapsedTime = (stopTime - startTime);
			// Whole seconds by integer division: 1500 ms logs as "1s".
			Log.d("DownloadFile", "File was downloaded in: "
					+ elapsedTime / 1000 + "s");

		} catch (Exception e) {
			Log.d(TAG, "File does not exist");
		}
	}
	/**
	 * Queries the calendar provider for events whose description equals the text exactly; any
	 * matching row counts as present.
	 */
	public boolean isEventInCal(String description) {
		Cursor cursor = getActivity().getContentResolver().query(
				Uri.parse("content://com.android.calendar/events"),
				new String[] { "description" },
				" description = ? ",
				new String[] { description }, null);

		if (cursor.moveToFirst()) {
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}
	@SuppressLint("NewApi")
	public void addEventToCalendar(String title, String description, int year, int month, int day) {
		if (isEventInCal(description)) {
			Log.d(TAG, "Events Exist");
		} else {
			Log.d(TAG, "Events does not Exist");
			Calendar cal = new GregorianCalendar(year, month, day);
			// The date is taken in a GMT+05:45 zone, matching the Asia/Kathmandu zone stored on
			// the event. HOUR is the 12-hour field and the constructor leaves AM_PM at AM, so the
			// event starts at 8 in the morning.
			cal.setTimeZone(TimeZone.getTimeZone("GMT+0545"));
			cal.set(Calendar.HOUR, 8);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			long start = cal.getTimeInMillis();
			ContentValues values = new ContentValues();
			// Start and end are the same instant, giving a zero-length event in calendar id 1.
			values.put(Events.DTSTART, Long.valueOf(start));
			values.put(Events.DTEND, Long.valueOf(start));
			values.put(Events.TITLE, title);
			values.put(Events.DESCRIPTION, description);
			values.put(Events.CALENDAR_ID, Integer.valueOf(1));
			values.put(Events.EVENT_TIMEZONE, "Asia/Kathmandu");
			Uri uri = getActivity().getContentResolver().insert(
					Events.CONTENT_URI, values);
			// The URI returned by the insert ends with the new event's id, which links the
			// reminder to it.
			long eventId = new Long(uri.getLastPathSegment());
			values.clear();
			// An alert reminder one minute before the event start.
			values.put(Reminders.EVENT_ID, Long.valueOf(eventId));
			values.put(Reminders.METHOD, Integer.valueOf(Reminders.METHOD_ALERT));
			values.put(Reminders.MINUTES, Integer.valueOf(1));
			getActivity().getContentResolver().insert(
					Reminders.CONTENT_URI, values);
		}

	}

	@Override
	public void onStop() {
	
		// When the fragment is stopped, also stop the connection to
		// the service
		if (scheduleClient != null)
			scheduleClient.doUnbindService();

		super.onStop();
	}
	/**
	 * Schedules a broadcast to MyReceiver at the given date and time with an RTC alarm. Because
	 * the request code and intent are the same on every call, a later call replaces the earlier
	 * alarm.
	 */
	public void notification(int year,int month,int day,int hour,int minute,int second){
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.AM_PM, Calendar.PM);
		 
	Intent myIntent = new Intent(this.getActivity(), MyReceiver.class);
	pendingIntent = PendingIntent.getBroadcast(this.getActivity(), 0, myIntent, 0);
	AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);
		}
	/**
	 * Loads the member list off the UI thread through getJSONData, then updates the list, messages
	 * and login on the UI thread.
	 */
	protected class MembersLoadTask extends  AsyncTask<Context, Integer, String >{
	      
	        @Override
	        protected String doInBackground(Context... params) {
	        	    	
	        	// The "members?type=m" path is appended to the server address read in onCreate.
	        	getJSONData(urladdress+"members?type=m"); 
	        	
	        	          	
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
	                int nextValue = values[0] + 1;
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
	                
	                if(timeout){
	        		progress.setVisibility(View.GONE);
	        		Toast.makeText(getActivity(), R.string.time_out, Toast.LENGTH_SHORT).show();
	        		}
	                // Both a 500 and a 403 request a new cookie; the list below is still shown
	                // from the cache.
	                if(code==500)
	        		{
	        			new LoginTask().execute(getActivity());
	        			Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
	        		}
	        		else if(code==403)
	        		{
	        			new LoginTask().execute(getActivity());
	        		}
	        		
	        	
	        	   if(file.exists()){
	        		
	        		MemberSectionAdapter adapter= new MemberSectionAdapter(getActivity(), members);
	        		// Scroll state is saved and restored around setAdapter, so a reload keeps the
	        		// list position.
	        		Parcelable state = ((ListView)list_members).onSaveInstanceState();
	        		((ListView)list_members).setAdapter(adapter);    
	        		((ListView)list_members).onRestoreInstanceState(state);
	                    Log.i("makemachine", "onPostExecute(): " + result);
	                   		        	   
		        		if(adapter.isEmpty())
		        		{
		        			text.setVisibility(View.VISIBLE);
		        			((TextView) text).setText("No members available");
		        		}
							        		
	        	}
	        	else
	        		{
	        		
	        		
	        			text.setVisibility(View.VISIBLE);
	               		((TextView) text).setText("No members available");
	        		}
	               
	     
	}
	}
	/**
	 * Requests a new session cookie using the email and password stored in the SessionID
	 * preferences, then saves the result there. The cookie field of this fragment is not updated,
	 * so the new cookie takes effect when onCreate next reads it.
	 */
	protected class LoginTask extends  AsyncTask<Context, Integer, String >{
		String cls=" task ";
		      
        @Override
        protected String doInBackground(Context... params) {
        	    	
        	Log.d("Getting ", "New Cookie");
        	cookieSession = getActivity().getSharedPreferences("SessionID",
    				Context.MODE_PRIVATE);
      
        	String ret=login.getCookie(cookieSession.getString("emailId", null), cookieSession.getString("password", null));  
    	          	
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
                int nextValue = values[0] + 1;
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
                Log.d("Login", "result received");
               
		 // A result of "true" is treated as a failed login and only shows the timeout message; any
		 // other value is stored as the cookie.
		 if(result.equals("true"))
		 	{
			 	
			 	Toast.makeText(getActivity(), R.string.time_out,Toast.LENGTH_SHORT).show();
			 	
		 	
		 	}
		 else {
			 	SharedPreferences cookieSession = getActivity().getSharedPreferences("SessionID",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor;
				
				cookieEditor = cookieSession.edit();
				cookieEditor.putString("cookie", result);
				cookieEditor.commit();		
				}
				
				
				
	                Log.i("makemachine", "onPostExecute()");
                   
           
        }
	}
}
