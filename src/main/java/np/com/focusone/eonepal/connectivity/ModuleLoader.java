package np.com.focusone.eonepal.connectivity;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.login.Login;

/**
 * The list load of the screens: a GET with the session cookie and the stored ETag (or "Test");
 * a 200 caches the body and then stores its ETag, a 200 or 304 keeps the cookie, and a 403 or 500
 * signs in again for a new cookie.
 */
public class ModuleLoader {
	private static final String TAG = ModuleLoader.class.getSimpleName();
	private static final int TIME_OUT = 30000;

	/**
	 * Returns the status code, or 0 when the request failed or timed out.
	 */
	public static int load(Context context, String path, String etagKey, File cache) {
		SharedPreferences session = context.getSharedPreferences("SessionID", Context.MODE_PRIVATE);
		SharedPreferences modules = context.getSharedPreferences("ModuleData", Context.MODE_PRIVATE);
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, TIME_OUT);
			HttpConnectionParams.setSoTimeout(httpParameters, TIME_OUT);
			HttpGet method = new HttpGet(context.getResources().getString(R.string.urladdress) + path);
			method.setHeader("Cookie", session.getString("cookie", null));
			method.setHeader("If-None-Match", modules.getString(etagKey, "Test"));
			HttpResponse response = new DefaultHttpClient(httpParameters).execute(method);
			int code = response.getStatusLine().getStatusCode();
			Header cookie = response.getLastHeader("Set-Cookie");
			if ((code == 200 || code == 304) && cookie != null) {
				session.edit().putString("cookie", cookie.getValue().split(";")[0]).commit();
			}
			if (code == 200) {
				PrintWriter writer = new PrintWriter(cache);
				writer.println(EntityUtils.toString(response.getEntity()));
				writer.close();
				Header etag = response.getLastHeader("ETag");
				modules.edit().putString(etagKey, etag == null ? null : etag.getValue()).commit();
			} else if (code == 403 || code == 500) {
				String newcookie = new Login().getCookie(session.getString("emailId", null),
						session.getString("password", null));
				if (!"true".equals(newcookie)) {
					session.edit().putString("cookie", newcookie).commit();
				}
			}
			return code;
		} catch (Exception e) {
			Log.d(TAG, "Load failed: " + e);
			return 0;
		}
	}

	/**
	 * The cached list, or an empty one when there is no cache.
	 */
	public static JSONArray read(File cache) {
		StringBuilder buffer = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(cache));
			String line;
			while ((line = reader.readLine()) != null) {
				buffer.append(line).append("\n");
			}
			reader.close();
			return new JSONArray(buffer.toString());
		} catch (Exception e) {
			return new JSONArray();
		}
	}
}
