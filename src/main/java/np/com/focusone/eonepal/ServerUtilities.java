/*
 * Sends this device's push registration ID to the server, and clears the stored login data on
 * unregistration. register builds the URL from the urladdress resource plus "members/device" and
 * passes it to postDevice. postDevice posts the ID as a form with the stored session cookie, then
 * saves any returned Set-Cookie value and, on a 200, marks the device registered. unregister sends
 * no request: it marks the registrar unregistered, broadcasts a message and wipes the "SessionID"
 * preferences. Results are kept in the static fields code, newcookie and timeout.
 */
package np.com.focusone.eonepal;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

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

public class ServerUtilities {

	private static final int MAX_ATTEMPTS = 1;
	private static final int BACKOFF_MILLI_SECONDS = 2000;
	private static final String TAG = ServerUtilities.class.getSimpleName();
	/**
	 * Timeout settings, rebuilt on each postDevice call and kept in a static field.
	 */
	static HttpParams httpParameters;
	static String cookie;
	static String newcookie;
	/**
	 * Set to true by postDevice when the request times out; nothing in this class sets it back to
	 * false.
	 */
	static boolean timeout=false;

	private static final Random random = new Random();
	private static final String EMAIL_ID = "emailId";
	private static final String PASSWORD = "password";
	private static final String REMEMBER = "remember";



static AsyncTask<Void, Void, Void> mRegisterTask;
/**
 * Last status recorded by postDevice: 200, 401, 403 or 500. Any other status leaves the previous
 * value.
 */
static int code;


	public static void register(final Context context, final String name, final String regId) {
		Log.d(TAG,"registering device (regId = " + regId + ")");
		// A null or empty ID returns before any request is made.
		if (regId == null || regId.length() == 0) {
			/*Don't proceed with invalid data*/
			return;
		}

		String url=context.getResources().getString(R.string.urladdress);
		// The resource is joined directly to "members/device", so it must end with a path
		// separator.
		String serverUrl = url+"members/device";

		postDevice(context, serverUrl, regId);
	}

	public static void unregister(final Context context, final String regId) {
		Log.i(TAG, "unregistering device (regId = " + regId + ")");
		String url=context.getResources().getString(R.string.urladdress);
		// The ID is appended to the path, but this URL is only logged.
		String serverUrl = url+"members/device/"+regId+"";
		Log.d(TAG,serverUrl);

		/*mark as unregistered and clear the stored session*/
		GCMRegistrar.setRegisteredOnServer(context, false);
		String message = context.getString(R.string.server_unregistered);
		CommonUtilities.displayMessage(context, message);

		SharedPreferences cookiesession=context.getSharedPreferences("SessionID", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor1 = cookiesession.edit();
		// The cookie, email and password are set to null and remember is cleared, so the next
		// request carries no session.
		editor1.putString("cookie", null);
		editor1.putString(EMAIL_ID,null);
		editor1.putString(PASSWORD,null);
		editor1.putBoolean(REMEMBER, false);
		editor1.commit();



	}

	/** Issue a POST request to the server.*/

	private static void post(Context context, String endpoint, Map<String, String> params) throws IOException {
		URL url;
		try {
			url = new URL(endpoint);
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("invalid url: " + endpoint);
		}
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		/*constructs the POST body using the parameters*/
		while (iterator.hasNext()) {
			Map.Entry<String, String> param = iterator.next();
			// Each pair is joined as key=value with '&' between pairs and no URL encoding; the map
			// {a=1, b=2} gives "a=1&b=2", in the map's iteration order.
			bodyBuilder.append(param.getKey()).append('=')
			.append(param.getValue());
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		
		String body = bodyBuilder.toString();
		Log.v(TAG, "Posting '" + body + "' to " + url);
		// The byte count sets the exact Content-Length through setFixedLengthStreamingMode.
		byte[] bytes = body.getBytes();
		HttpURLConnection conn = null;

		SharedPreferences cookiesession=context.getSharedPreferences("SessionID", Context.MODE_PRIVATE);
		String cookie=cookiesession.getString("cookie", null);
		
		try {
			Log.d(TAG,"URL > " + url);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");
			// Sends back the saved session cookie, or null if none was stored.
			conn.setRequestProperty("Cookie", cookie);
			/*Post the request*/
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();
			
			
			/*handle the response*/
			int status = conn.getResponseCode();
			// Any status other than 200 throws IOException, so the flag and the cookie below are
			// saved only on a 200.
			if (status != 200) {
				throw new IOException("Post failed with error code " + status + conn.getResponseMessage());
			}
			if(status==200){

				SharedPreferences sprt = context.getSharedPreferences(
						"np.com.focusone.eo", Context.MODE_PRIVATE);
				SharedPreferences.Editor edt = sprt.edit();				
				edt.putBoolean("IS_REGISTRED", true);
				edt.commit();
			}
			String newcookie = conn.getHeaderField("Set-Cookie");
			if (newcookie != null) {
				// Keeps only the "name=value" part before the first ';', if there is one.
				if (newcookie.indexOf( ';' ) >= 0)
					newcookie = newcookie.substring(0, newcookie.indexOf( ';' ));
			}
			
			Log.d(TAG,"new cookie received");

			
			SharedPreferences.Editor editor = cookiesession.edit();
			// Writes the cookie even when the response had no Set-Cookie header; in that case the
			// stored cookie becomes null.
			editor.putString("cookie", newcookie);

			editor.commit();

		} finally {
			if (conn != null) {
				// Runs in finally, so the connection is closed whether the request succeeded or
				// threw.
				conn.disconnect();
			}
		}
	}
	public static void postDevice(Context context,String urladdress,String deviceid) {

		try { 

			HttpResponse httpResponse=null;

			SharedPreferences cookiesession=context.getSharedPreferences("SessionID", Context.MODE_PRIVATE);
			String cookie=cookiesession.getString("cookie", null); 

			try {
				// Both the connect timeout and the socket timeout are 30000 ms.
				httpParameters = new BasicHttpParams();
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

				HttpPost httppost = new HttpPost(urladdress);
				httppost.setParams(httpParameters);
				httppost.setHeader("Cookie",cookie);

				// Add your data      
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

				nameValuePairs.add(new BasicNameValuePair("deviceid", deviceid));
				nameValuePairs.add(new BasicNameValuePair("type", "android"));

				// UrlEncodedFormEntity encodes the pairs, giving a body of the form
				// deviceid=<id>&type=android.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// Execute HTTP Post Request
				httpResponse= httpClient.execute(httppost);
			} catch (SocketTimeoutException e) {
				Log.d("Connection"," socket time out");
				timeout=true;
			}
			catch (ConnectTimeoutException e) {
				Log.d("Connection"," Time time out");
				timeout=true;
			}

			// No response after a timeout
			if (httpResponse == null) {
				// httpResponse is null here only when one of the timeouts above was caught; other
				// IOExceptions go to the outer handlers.
				return;
			}



			System.out.println(httpResponse.getStatusLine()); 



			Header[] headers = httpResponse.getAllHeaders();
			// Walks every header; if several Set-Cookie headers arrive, the last one is kept.
			for (int i = 0; i < headers.length; i++) {

				if(headers[i].getName().equalsIgnoreCase("Set-Cookie"))
				{
					Log.i("i", headers[i].getName());
					cookie=headers[i].getValue();

					// Trims the cookie to "name=value"; like post, a header without ';' is kept whole.
					if (cookie.indexOf( ';' ) >= 0)
						cookie=cookie.substring(0, cookie.indexOf( ';' ));

					// Math.max keeps the end index at 0 when there is no '=', so the name part is
					// empty instead of throwing.
					String oneseparatecookie = cookie.substring(0,Math.max(0, cookie.indexOf("=")));
					System.out.println(oneseparatecookie);
					cookie.substring(cookie.indexOf("=")+1, cookie.length());
					System.out.println(oneseparatecookie);
				}
			}


			// Reads the whole response body as a string, which consumes the entity.
			String ret =	EntityUtils.toString(httpResponse.getEntity());
			Log.v("Util response", ret);
			// On a 200, cookie holds the trimmed Set-Cookie value, or the stored cookie if none
			// arrived; it is saved and IS_REGISTERED is set.
			if(httpResponse.getStatusLine().getStatusCode()==200){
			Log.d (TAG, "Device Register success"); 
			code=200;
			newcookie=cookie;
			SharedPreferences.Editor editor = cookiesession.edit();
			editor.putString("cookie", cookie);
			editor.commit();
			

			SharedPreferences sprt = context.getSharedPreferences(
					"np.com.focusone.eo", Context.MODE_PRIVATE);
			SharedPreferences.Editor edt = sprt.edit();
			edt.putBoolean("IS_REGISTERED", true);
			edt.commit();
			}else {
				Log.d (TAG, "Device Register failed"); 
			}


			if(httpResponse.getStatusLine().getStatusCode()==403){
				code=403;	
			}


			if(httpResponse.getStatusLine().getStatusCode()==401){
				code=401;	
			}

			// A 500 saves the cookie the same way as a 200 but does not set the registered flag.
			if(httpResponse.getStatusLine().getStatusCode()==500){
				code=500;
				newcookie=cookie;
				SharedPreferences.Editor editor = cookiesession.edit();
				editor.putString("cookie", cookie);
				editor.commit();

			}


		} catch (SocketTimeoutException e) {
			// This cookie is the static field, since the local one is scoped to the try block; the
			// method then returns without retrying.
			cookie="cookie";
			Log.d("Login","Socket Error");
		}   
		catch (ConnectTimeoutException e) {
			cookie="cookie";
			Log.d("Login","Time Error");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
