/*
 * Posts an email id and password as a URL-encoded form to the static address urladdress and
 * returns the session cookie the server sets. getCookie builds a client with 30-second connect and
 * read timeouts and sends the form. It keeps the name=value part of the last Set-Cookie header in
 * the cookie field and returns it only when the status is 200; in most other cases it returns
 * "true". The code and timeout fields record how the call ended. urladdress must be assigned
 * before the first call.
 */
package np.com.focusone.eonepal.login;

import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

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

public class Login {
	String cookie;
	String newcookie;
	boolean timeout = false;
	int code;
	HttpParams httpParameters;
	// R.string.urladdress + "members/login", set by SplashActivity
	public static String urladdress;
	// the password of a login not remembered, set by LoginActivity and kept in memory alone
	public static String typedPassword;
	public String getCookie(String id, String password) {
		// A null password falls back to typedPassword, so a login whose password is not stored
		// still sends the one held in memory.
		if (password == null) {
			password = typedPassword;
		}
		// "true" is the value returned whenever no cookie is accepted; LoginTask in the message
		// board treats it as a failed login.
		String newcookie = "true";
		try {
			HttpResponse response;
			try {
				httpParameters = new BasicHttpParams();
				// Set the timeout in milliseconds until a connection is established.
				// The default value is zero, that means the timeout is not used.
				int timeoutConnection = 30000;
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				// Set the default socket timeout (SO_TIMEOUT)
				// in milliseconds which is the timeout for waiting for data.
				int timeoutSocket = 30000;
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);

				HttpPost httppost = new HttpPost(urladdress);
				httppost.setParams(httpParameters);

				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("emailId", id));
				nameValuePairs.add(new BasicNameValuePair("password", password));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				response = httpClient.execute(httppost);
			} catch (SocketTimeoutException e) {
				Log.d("Connection", " socket time out");
				timeout = true;
				return "in socket catch ";
			} catch (ConnectTimeoutException e) {
				Log.d("Connection", " Time time out");
				timeout = true;
				return " in connection catch ";
			}
			/** Set Cookie **/
			System.out.println(response.getStatusLine());
			Header[] headers = response.getAllHeaders();
			for (int i = 0; i < headers.length; i++) {
				// Every Set-Cookie header overwrites the cookie field, so when several are sent
				// the last one wins.
				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {
					Log.i("i", headers[i].getName());
					cookie = headers[i].getValue();
					// Drops the attributes, e.g. "sid=abc; Path=/" becomes "sid=abc".
					int end = cookie.indexOf(";");
					if (end >= 0) {
						cookie = cookie.substring(0, end);
					}
					// Math.max keeps the end index at 0 when there is no "=", giving an empty name
					// instead of an exception.
					String cookieName = cookie.substring(0,
							Math.max(0, cookie.indexOf("=")));
					System.out.println(cookieName);
					String cookieValue = cookie.substring(
							cookie.indexOf("=") + 1, cookie.length());
					System.out.println(cookieName);
				}
			}
			// Response
			String ret = EntityUtils.toString(response.getEntity());
			Log.v("Util response", ret);

			// Check status code
			if (response.getStatusLine().getStatusCode() == 200) {
				// Only a 200 makes the trimmed cookie the return value; without a Set-Cookie
				// header this is whatever cookie the instance held before.
				newcookie=cookie;
				code = 200;
			}
			// A 401 is recorded in code only; the method still returns "true".
			if (response.getStatusLine().getStatusCode() == 401) {
				code = 401;
			}

		} catch (SocketTimeoutException e)
		{
			// These catches set cookie to the literal "cookie" and let the method return "true".
			cookie="cookie";
			Log.d("Login", "Socket Error");
		}
		catch (ConnectTimeoutException e)
		{
			cookie="cookie";
			Log.d("Login", "Time Error");
		}
		catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return newcookie;
	}
}
