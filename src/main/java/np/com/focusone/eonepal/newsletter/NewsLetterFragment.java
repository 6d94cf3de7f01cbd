/*
 * Shows a paged list of newsletters fetched as JSON from a server, caches the pages in text files
 * on external storage, and opens a chosen newsletter as a PDF, downloading it first if it is not
 * on disk. onCreateView checks connectivity and starts NewsletterLoadTask, which calls getJSONData
 * for page 1 with the stored session cookie and an If-None-Match ETag. The response is written to
 * a cache file, or the existing cache is reused on 304, a timeout and most errors, and
 * readnewsletterfile parses that file into the list behind the adapter. Pulling up at the end of
 * the list runs GetDataTask1, which fetches the next page through getJSONData1 into a second file
 * and list and appends it. Statuses 403 and 500 start LoginTask to get a new cookie. Fields such
 * as cookie, page, lastid, newsletter and data are shared between UI callbacks and background
 * threads.
 */
package np.com.focusone.eonepal.newsletter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.util.LinkedList;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.connectivity.ConnectionDetector;
import np.com.focusone.eonepal.login.Login;
import np.com.smscentral.pulltorefreshlibrary.PullToRefreshBase;
import np.com.smscentral.pulltorefreshlibrary.PullToRefreshListView;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsLetterFragment extends Fragment {

	/**
	 * Created anew on each click on a newsletter whose PDF is not yet on disk.
	 */
	private DownloadTask _downloadTask;
	ConnectionDetector cd;
	private NewsletterLoadTask _newsletterLoadTask;
	// URL Address
	String url, urladdress;
	ProgressDialog dialog;
	ProgressDialog progressDialog;

	// Local file of the selected newsletter
	File pdf;

	// Progress Dialog
	private ProgressDialog mProgressDialog;

	// Views
	View rootView, list_newsletter, text, progress;

	// model object with data
	LinkedList<NewsletterItem> newsletter, new_newsletter;

	/**
	 * Built over the newsletter list in NewsletterLoadTask.onPostExecute, and only when the cache
	 * file exists; it stays null otherwise, which GetDataTask1 checks before appending.
	 */
	NewLetterListViewAdapter slAdapter;

	/**
	 * Set by getJSONData on socket or connect timeouts; NewsletterLoadTask.onPostExecute reads it
	 * to hide the progress view and show a toast.
	 */
	boolean timeout = false;

	/**
	 * Checked once in onCreateView; the pull-up handler reuses this value rather than checking
	 * again.
	 */
	Boolean isInternetPresent = false;
	SharedPreferences.Editor editor;
	SharedPreferences mySharedPreferences, cookieSession;
	/**
	 * Page 1 is the initial load; NewsletterLoadTask sets it back to 1, and GetDataTask1 raises it
	 * by one before each further request.
	 */
	int page = 1;
	/**
	 * Id of the last item parsed, sent as the lastId query parameter. Example: if page 1 holds ids
	 * 12, 11, 10, then lastid is 10 and the next request asks for page=2&lastId=10.
	 */
	int lastid = 0;
	/**
	 * Sent as If-None-Match. onCreate loads it from the "Newsletter" key in the ModuleData
	 * preferences, or sets a fixed literal when nothing is stored so the header always has a
	 * value.
	 */
	String mETag = null;
	String mLastModified;
	/**
	 * etag holds the last Etag header seen; getJSONData persists it after a 200.
	 */
	String cookie, etag;
	int mode = Context.MODE_PRIVATE;
	/**
	 * Cache of the first page's JSON, rewritten on each 200 and parsed by readnewsletterfile.
	 */
	File file = new File("sdcard/.EO/Modules/Newletter.txt");
	private static final String EMAIL_ID = "emailId";
	private static final String PASSWORD = "password";
	private static final String COOKIE = "cookie";
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;
	/**
	 * Folder for downloaded PDFs; isInsideFolder tests every candidate file against it.
	 */
	File path = new File("sdcard/.EO/Newsletter/");
	File test = new File("sdcard/");
	/**
	 * Set to 403 or 500 by getJSONData; NewsletterLoadTask.onPostExecute starts LoginTask for
	 * either value.
	 */
	int code;
	String module;
	/**
	 * Cache of the most recently fetched extra page only; each pull-up overwrites it.
	 */
	File file1 = new File("sdcard/.EO/Modules/Newletter1.txt");

	File imagepath1 = new File("sdcard/.EO/Newsletter/");
	/**
	 * Body of the last 200 from getJSONData1, or null when that body was exactly "[]" or no 200
	 * arrived; GetDataTask1 appends items only when it is non-null.
	 */
	String data = null;
	/**
	 * Reset at the start of downloadpdf and set on any exception there; DownloadTask.onPostExecute
	 * reads it.
	 */
	boolean downloadFailed = false;
	Login login = new Login();

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them; the
	 * result of getActivity here is discarded.
	 */
	public NewsLetterFragment() {
		getActivity();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.custom_progress_background));
		mProgressDialog.setMessage(getResources()
				.getString(R.string.please_wait));

		urladdress = getResources().getString(R.string.urladdress);

		Log.d("URL", urladdress);

		// This local shadows the cookieSession field, which stays unset until LoginTask assigns
		// it.
		SharedPreferences cookieSession = getActivity().getSharedPreferences("SessionID",
				Context.MODE_PRIVATE);

		Log.d("Cookie", cookieSession.contains(COOKIE) ? "present" : "missing");

		// Null when no cookie has been stored yet, and sent as the Cookie header as is.
		cookie = cookieSession.getString("cookie", null);

		mySharedPreferences = getActivity().getSharedPreferences("ModuleData",
				mode);
		editor = mySharedPreferences.edit();

		String test = mySharedPreferences.getString("Newsletter", null);

		if (test == null) {
			Log.d("test", "Empty");
			mETag = "Test";
		} else {
			mETag = mySharedPreferences.getString("Newsletter", null);
			Log.d("TAg", mETag);
		}

	}

	/**
	 * Replaces the dialog built in onCreate, wires the item-click and pull-up listeners, then
	 * starts the first load when online.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_newsletter, container,
				false);
		progress = rootView.findViewById(R.id.progress);
		text = rootView.findViewById(R.id.text);

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setCancelable(false);
		mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.custom_progress_background));
		// The message is changed to "please wait" before the initial load and set back before each
		// download.
		mProgressDialog.setMessage("Downloading...");

		// initialize listview layout
		list_newsletter = rootView.findViewById(R.id.list_newsletter);
		((PullToRefreshListView) list_newsletter)
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// Maps the row to an item, derives the local PDF file from its title, and
					// either opens it or downloads it first.
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// the pull-to-refresh list has a header row, so positions are offset by one
						System.out.println(position - 1);
						// Example: the first data row is at position 1 and so maps to index 0.
						String name = newsletter.get(position - 1).getTitle();

						for (int i = 0; i < newsletter.size(); i++) {
							Log.d("Newsletter", newsletter.get(i).getTitle());
						}

						// Stored in the field because DownloadTask reads url and pdf on its
						// background thread.
						url = newsletter.get(position - 1).getFileName();
						Log.d("Newsletter Path", url);
						// The file name comes from the title, so two items with the same title
						// share one PDF. Example: title "Issue 5" gives "Issue 5.pdf" in the
						// newsletter folder.
						File candidate = new File(path + "/" + name + ".pdf");
						// A title such as "../x" would resolve to a file outside the PDF folder;
						// the canonical-path check turns that into a "Download failed" toast
						// instead of a write there.
						if (!isInsideFolder(candidate, path)) {
							Toast.makeText(getActivity(), "Download failed",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// pdf is assigned only after the check, so DownloadTask never writes to a
						// rejected path.
						pdf = candidate;
						System.out.println(pdf);
						// A file that exists is opened directly; failed downloads are deleted in
						// DownloadTask, so a later click retries instead of opening a broken file.
						if (pdf.exists()) {
							System.out.println("Pdf Exists");
							PackageManager packageManager = getActivity()
									.getPackageManager();
							Intent it = new Intent(Intent.ACTION_VIEW);
							it.setType("application/pdf");
							Intent intent = new Intent();
							intent.setAction(android.content.Intent.ACTION_VIEW);
							Uri uri = Uri.fromFile(pdf);
							// Hands a file Uri to any app that views PDFs; startActivity throws
							// ActivityNotFoundException if no app handles this type.
							intent.setDataAndType(uri, "application/pdf");
							startActivity(intent);

						} else {
							System.out.println("Pdf Downloading....");

							mProgressDialog.setMessage("Downloading...");
							// Dismissed in DownloadTask.onPostExecute in both the success and
							// failure branches.
							mProgressDialog.show();

							_downloadTask = new DownloadTask();
							_downloadTask.execute(getActivity());

						}

					}
				});

		((PullToRefreshListView) list_newsletter)
				.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		// Add an end-of-list listener
		((PullToRefreshListView) list_newsletter)
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

					}
				});

		ListView actualListView = ((PullToRefreshListView) list_newsletter)
				.getRefreshableView();

		((PullToRefreshListView) list_newsletter)
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						Log.d("Down", "Down");

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.d("Up", "Up");

						// Relies on the connectivity found when the view was created, not the
						// current state.
						if (isInternetPresent) {
							Log.d("Internet", "Available");
							// A new task each time, since an AsyncTask instance can be executed
							// only once.
							new GetDataTask1().execute();
						} else {

							Toast.makeText(getActivity(), R.string.no_internet,
									Toast.LENGTH_SHORT).show();
							Log.d("Internet", "Not Available");

						}
					}
				});

		cd = new ConnectionDetector(getActivity());
		// Offline, only a toast is shown; the cache file is not read on this path, so the list
		// stays empty even if a cache exists.
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			Log.d("Internet", "Available");
			mProgressDialog.setMessage(getActivity().getResources().getString(
					R.string.please_wait));
			// Dismissed by NewsletterLoadTask.onPostExecute.
			mProgressDialog.show();
			_newsletterLoadTask = new NewsletterLoadTask();
			_newsletterLoadTask.execute(getActivity());
		} else {

			Toast.makeText(getActivity(), R.string.no_internet,
					Toast.LENGTH_SHORT).show();
			Log.d("Internet", "Not Available");

		}
		return rootView;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before comparing. The separator suffix stops
	 * a sibling folder from matching: with a base of /a/Newsletter, /a/Newsletter2/x.pdf is
	 * rejected. The folder itself counts as outside, and any IOException gives false.
	 */
	private static boolean isInsideFolder(File candidate, File folder) {
		try {
			String base = folder.getCanonicalPath();
			String target = candidate.getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Runs on a background thread. It makes a conditional GET for the first page; on 200 it saves
	 * the body, ETag and cookie, rewrites the cache and parses it, and on 304, 403, 500, timeouts
	 * and I/O errors it parses the existing cache instead. It returns the body only on 200 and
	 * null otherwise; callers use the newsletter field, not the return value.
	 */
	public String getJSONData(String url) {
		String ret = null;
		HttpResponse response = null;
		try {
			URI uri = new URI(url);
			try {
				HttpGet method = new HttpGet(uri);

				HttpParams httpParameters = new BasicHttpParams();
				// Both the connect timeout and the read timeout are 30000 ms.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				// establishing the HttpClient from httpParameters that allows
				// the connection's timeout to be set.
				HttpClient httpClient = new DefaultHttpClient(httpParameters);

				method.setHeader("Cookie", cookie);

				// setting the cache headers to check for updates
				Log.v("http", "before etag " + mETag + ":" + mLastModified);
				// If the server's current ETag matches, it answers 304 with no body and the cache
				// file is reused.
				method.setHeader("If-None-Match", mETag);
				response = httpClient.execute(method);
			}

			catch (SocketTimeoutException e) {
				timeout = true;

				if (file.exists()) {
					readnewsletterfile();
				}

			} catch (ConnectTimeoutException e) {
				timeout = true;

				if (file.exists()) {
					readnewsletterfile();
				}

			}

			Log.v("http", "after etag " + mETag + "  :   "
					+ response.getStatusLine().getStatusCode());

			System.out.println(response.getStatusLine().getStatusCode());

			Header[] headers = response.getAllHeaders();

			for (int i = 0; i < headers.length; i++) {

				// Keeps only the name=value part before the first ';'. Example: "sid=abc; Path=/"
				// becomes "sid=abc", giving key "sid" and value "abc". With no '=', indexOf gives
				// -1, so Math.max makes key empty and value the whole string.
				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {

					Log.i("i", headers[i].getName());

					cookie = headers[i].getValue();

					int index1 = cookie.indexOf(";");

					if (index1 >= 0)
						cookie = cookie.substring(0, index1);
					String key = cookie.substring(0, Math.max(0, cookie.indexOf("=")));
					System.out.println(key);
					String value = cookie.substring(cookie.indexOf("=") + 1,
							cookie.length());
					System.out.println(key);

				}
				// Matched case-insensitively; if several Etag headers arrive, the last one wins.
				if (headers[i].getName().equalsIgnoreCase("Etag")) {
					Log.i("i",
							headers[i].getName() + "---"
									+ headers[i].getValue());
					etag = headers[i].getValue();
				}
			}

			// The cookie, possibly renewed by Set-Cookie, is saved even when nothing changed.
			if (response.getStatusLine().getStatusCode() == 304) {
				Log.v("http", "not modifed");
				SharedPreferences cookieSession = getActivity()
						.getSharedPreferences("SessionID",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();

				if (file.exists()) {
					readnewsletterfile();
				}

			} else if (response.getStatusLine().getStatusCode() == 200) {

				// The entity is read fully here, so the list is built from this response only
				// after it is written to the file below.
				ret = EntityUtils.toString(response.getEntity());
				Log.v("Util response", ret);
				SharedPreferences cookieSession = getActivity()
						.getSharedPreferences("SessionID",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();

				Log.v("http", "modifed");

				// Persisted only after a 200, so the next launch sends the tag that matches the
				// cached file. It is committed before the write, which is why a failed write
				// removes it again.
				editor.putString("Newsletter", etag);
				editor.commit();
				// Write comes before read because readnewsletterfile parses the file, not ret.
				writenewsletterfile(ret);
				readnewsletterfile();
			}

			// and the response code is 2xx(everything went alright)
			if (response.getStatusLine().getStatusCode() == 200) {
				Log.v("http", "OK");
			}

			if (response.getStatusLine().getStatusCode() == 403) {
				Log.v("http", "Invalid Session");

				// Recorded so that onPostExecute on the UI thread can start LoginTask.
				code = 403;

				if (file.exists()) {
					readnewsletterfile();
				}
			}

			if (response.getStatusLine().getStatusCode() == 500) {
				Log.v("http", "Internal server Error");

				code = 500;

				if (file.exists()) {
					readnewsletterfile();
				}

			}
		} catch (SocketTimeoutException e) {
			timeout = true;

			if (file.exists()) {
				readnewsletterfile();
			}

			e.printStackTrace();
			Log.d("Socket", "ERRor");
		} catch (ConnectTimeoutException e) {
			timeout = true;

			if (file.exists()) {
				readnewsletterfile();
			}
			e.printStackTrace();
			Log.d("Time", "ERRor");
		} catch (MalformedURLException e) {
			Log.d("MAlform", "ERRor");

			if (file.exists()) {
				readnewsletterfile();
			}
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("Input", "ERRor");
			if (file.exists()) {
				readnewsletterfile();
			}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	// Write a file
	public void writenewsletterfile(String data) {

		try {
			PrintWriter out = new PrintWriter(new FileWriter(file));
			out.println(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			editor.remove("Newsletter").commit(); // no cache for this ETag: the next load asks again
		}
	}

	// Read a file
	public void readnewsletterfile() {
		// standard java file reading in.
		try {
			// Reads the whole file, joining lines with '\n', then parses a JSON array of objects
			// with string fields id, title and fileName into a fresh list that replaces
			// newsletter. lastid ends as the id of the last element.
			FileInputStream fIn = new FileInputStream(file);
			BufferedReader myReader = new BufferedReader(
					new InputStreamReader(fIn));
			String aDataRow = "";
			String aBuffer = "";

			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow + "\n";
			}
			Log.d("Read String", aBuffer);
			myReader.close();
			Log.d("Read", "Success");
			try {

				JSONArray jsonArray = new JSONArray(aBuffer);

				Log.i("NewLetter", "Number of entries " + jsonArray.length());

				// Assigned before the loop: invalid JSON keeps the previous list, while a bad
				// entry midway leaves the entries parsed up to that point.
				newsletter = new LinkedList<NewsletterItem>();

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objJson = jsonArray.getJSONObject(i);

					String id = objJson.getString("id");
					Log.d("Id", id);

					String title = objJson.getString("title");
					Log.d("Title", title);

					String fileName = objJson.getString("fileName");
					Log.d("Image", fileName);

					NewsletterItem item = new NewsletterItem(
							objJson.getString("id"),
							objJson.getString("title"),
							objJson.getString("fileName"));
					newsletter.add(item);
					// A non-numeric id throws NumberFormatException after that item was added, and
					// the inner catch stops the loop there.
					lastid = Integer.valueOf(objJson.getString("id"));

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			Log.d("Read Error", e.getMessage());
		}

	}

	/**
	 * Streams the response into filepath in 1024-byte chunks. The output file is opened before
	 * connecting, so any failure leaves an empty or partial file and sets downloadFailed; read
	 * returns -1 at the end of the stream, which ends the loop.
	 */
	public void downloadpdf(String fileurl, File filepath) {

		downloadFailed = false;
		try {
			FileOutputStream f = new FileOutputStream(filepath);
			URL u = new URL(fileurl);
			HttpURLConnection c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.connect();
			InputStream in = c.getInputStream();
			byte[] buffer = new byte[1024];
			int len1 = 0;
			while ((len1 = in.read(buffer)) > 0) {
				f.write(buffer, 0, len1);
			}
			f.close();
		} catch (Exception e) {
			e.printStackTrace();
			downloadFailed = true;
		}

	}

	/**
	 * Runs downloadpdf on a background thread and only prints when done; unlike DownloadTask it
	 * neither opens the file nor dismisses the dialog.
	 */
	public class Downloadpdf extends AsyncTask<Void, Void, String> {
		protected String doInBackground(Void... v) {
			downloadpdf(url, pdf);
			return "COMPLETE";

		}

		@Override
		protected void onPostExecute(String responseString) {

			System.out.println("Download Complete!!!");

			super.onPostExecute(responseString);
		}
	}

	/**
	 * Fetches a further page with the same conditional GET, but uses file1, new_newsletter and the
	 * data field, and does not set timeout or code. It sends the page-1 ETag and never stores the
	 * ETag of the page it receives.
	 */
	public String getJSONData1(String url) {
		String ret = null;
		HttpResponse response = null;
		try {
			URI uri = new URI(url);

			HttpGet method = new HttpGet(uri);

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
			HttpConnectionParams.setSoTimeout(httpParameters, 30000);
			// establishing the HttpClient from httpParameters that allows the
			// connection's timeout to be set.
			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			method.setHeader("Cookie", cookie);

			// setting the cache headers to check for updates
			Log.v("http", "before etag " + mETag + ":" + mLastModified);
			method.setHeader("If-None-Match", mETag);
			response = httpClient.execute(method);

			Log.v("http", "after etag " + mETag + "  :   "
					+ response.getStatusLine().getStatusCode());

			System.out.println(response.getStatusLine().getStatusCode());

			Header[] headers = response.getAllHeaders();

			for (int i = 0; i < headers.length; i++) {

				if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {

					Log.i("i", headers[i].getName());

					cookie = headers[i].getValue();

					int index1 = cookie.indexOf(";");

					if (index1 >= 0)
						cookie = cookie.substring(0, index1);
					String key = cookie.substring(0, Math.max(0, cookie.indexOf("=")));
					System.out.println(key);
					String value = cookie.substring(cookie.indexOf("=") + 1,
							cookie.length());
					System.out.println(key);

				}
				if (headers[i].getName().equalsIgnoreCase("Etag")) {
					Log.i("i",
							headers[i].getName() + "---"
									+ headers[i].getValue());
					etag = headers[i].getValue();
				}
			}

			if (response.getStatusLine().getStatusCode() == 304) {
				Log.v("http", "not modifed");

				SharedPreferences cookieSession = getActivity()
						.getSharedPreferences("SessionID",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();

				if (file1.exists()) {
					readnewsletterfile1();
				}

			} else if (response.getStatusLine().getStatusCode() == 200) {
				Log.v("http", "modifed");
				ret = EntityUtils.toString(response.getEntity());
				Log.v("Util response", ret);
				// Exact text compare: a body of "[]" means no more items, so data stays null and
				// nothing is appended.
				if (ret.equals("[]")) {

					data = null;

				} else {
					data = ret;
				}
				SharedPreferences cookieSession = getActivity()
						.getSharedPreferences("SessionID",
								Context.MODE_PRIVATE);
				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				cookieEditor.putString(COOKIE, cookie);
				cookieEditor.commit();

				// As in getJSONData, the list comes from the file that was just written.
				writenewsletterfile1(ret);
				readnewsletterfile1();
			}

			// and the response code is 2xx(everything went alright)
			if (response.getStatusLine().getStatusCode() == 200) {
				Log.v("http", "OK");
			}

			if (response.getStatusLine().getStatusCode() == 403) {
				Log.v("http", "Invalid Session");

			}

			if (response.getStatusLine().getStatusCode() == 500) {
				Log.v("http", "Internal server Error");
			}

		}

		catch (SocketTimeoutException e) {

			// Parses the previous page again, but data stays null on this path, so GetDataTask1
			// does not append it a second time.
			if (file1.exists()) {
				readnewsletterfile1();
			}
			e.printStackTrace();
			Log.d("Socket", "ERRor");
		} catch (ConnectTimeoutException e) {

			if (file1.exists()) {
				readnewsletterfile1();
			}
			e.printStackTrace();
			Log.d("Time", "ERRor");
		} catch (MalformedURLException e) {
			Log.d("MAlform", "ERRor");

			if (file1.exists()) {
				readnewsletterfile1();
			}
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("Input", "ERRor");

			if (file1.exists()) {
				readnewsletterfile1();
			}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Overwrites file1, so it holds only the latest fetched page.
	 */
	public void writenewsletterfile1(String data) {

		try {
			PrintWriter out = new PrintWriter(new FileWriter(file1));
			out.println(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Read a file
	public void readnewsletterfile1() {
		// standard java file reading in.
		try {
			// Same parsing as readnewsletterfile, filling new_newsletter instead.
			FileInputStream fIn = new FileInputStream(file1);
			BufferedReader myReader = new BufferedReader(
					new InputStreamReader(fIn));
			String aDataRow = "";
			String aBuffer = "";

			while ((aDataRow = myReader.readLine()) != null) {
				aBuffer += aDataRow + "\n";
			}
			Log.d("Read String", aBuffer);
			myReader.close();
			Log.d("Read", "Success");
			try {

				JSONArray jsonArray = new JSONArray(aBuffer);

				Log.i("NewLetter", "Number of entries " + jsonArray.length());

				new_newsletter = new LinkedList<NewsletterItem>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject objJson = jsonArray.getJSONObject(i);
					String id = objJson.getString("id");

					Log.d("Id", id);
					String title = objJson.getString("title");
					Log.d("Title", title);
					String fileName = objJson.getString("fileName");
					Log.d("Image", fileName);

					NewsletterItem item = new NewsletterItem(
							objJson.getString("id"),
							objJson.getString("title"),
							objJson.getString("fileName"));
					new_newsletter.add(item);
					// Advances lastid so the next pull-up continues after the last item of this
					// page.
					lastid = Integer.valueOf(objJson.getString("id"));

				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			Log.d("Read Error", e.getMessage());
		}

	}

	/**
	 * Loads the next page on pull-up and appends its items to the list shown by the adapter.
	 */
	private class GetDataTask1 extends
			AsyncTask<Void, Void, LinkedList<NewsletterItem>> {

		@Override
		protected LinkedList<NewsletterItem> doInBackground(Void... params) {

			// This clears the field; the local declared next shadows it, so onPostExecute sees
			// only what getJSONData1 stored in the field.
			data = null;
			// Raised before the request. Example: after the first load page is 1, so the first
			// pull-up asks for page 2.
			page++;

			String data = getJSONData1(urladdress + "newsletter?" + "page="
					+ page + "&" + "lastId=" + lastid);
			// May be null if no page has been parsed yet; onPostExecute reads the fields instead.
			return new_newsletter;
		}

		@Override
		protected void onPostExecute(LinkedList<NewsletterItem> result) {

			// With no new data or no adapter, the refresh animation is simply ended.
			if (data == null || slAdapter == null) {

				((PullToRefreshListView) list_newsletter).onRefreshComplete();

			} else {

				for (int i = 0; i < new_newsletter.size(); i++) {

					// Each new item goes onto the same list slAdapter was built over; the refresh
					// is marked complete inside the loop, once per item.
					newsletter.addLast(new_newsletter.get(i));
					slAdapter.notifyDataSetChanged();

					((PullToRefreshListView) list_newsletter)
							.onRefreshComplete();

				}

			}

			super.onPostExecute(result);

		}
	}

	// Async Task Class
	protected class NewsletterLoadTask extends AsyncTask<Context, Integer, String> {
		// Called to initiate the background activity

		@Override
		protected String doInBackground(Context... params)
		{

			// Set back to 1 so later pull-ups continue from page 2.
			page = 1;
			// The returned body is not used; the list is built as a side effect in the newsletter
			// field.
			String data = getJSONData(urladdress + "newsletter?" + "page="
					+ 1 + "&" + "lastId=" + 0);

			Log.d("complete", "complete");

			return "COMPLETE!";
		}

		// Called before the background computation starts
		@Override
		protected void onPreExecute()
		{
			Log.i("makemachine", "onPreExecute()");
			super.onPreExecute();
		}

		// Call after onPreExecute method
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			int step = values[0].intValue();
			step = step + 1;
			Log.i("makemachine", "onProgressUpdate(): " + String.valueOf(values[0]));
		}

		// Call when we cancel the background task
		// (Optional unless we call cancel(boolean) )
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			Log.i("makemachine", "onCancelled()");
		}

		// Called after doInBackground finishes
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			// Closes the dialog shown in onCreateView before the list is set up.
			mProgressDialog.dismiss();

			// After a timeout the code still goes on to show whatever the cache holds.
			if (timeout)
			{

				progress.setVisibility(View.GONE);
				Toast.makeText(getActivity(), R.string.time_out, Toast.LENGTH_SHORT).show();
			}

			// Both 500 and 403 start a re-login, and only 500 also shows a toast; the new cookie
			// goes to preferences, and this list is not fetched again.
			if (code == 500)
			{

				new LoginTask().execute(getActivity());
				Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
			}

			else if (code == 403) {

				new LoginTask().execute(getActivity());

			}

			// The cache file's existence decides whether an adapter is built; newsletter then
			// holds whatever readnewsletterfile parsed.
			if (file.exists())
			{


				slAdapter = new NewLetterListViewAdapter(getActivity(), R.layout.listview_newsletter, newsletter);
				((PullToRefreshListView) list_newsletter).setAdapter(slAdapter);
				// An adapter with no rows shows the same message as having no cache.
				if (slAdapter.isEmpty())
				{

					text.setVisibility(View.VISIBLE);
					((TextView) text).setText("No newsletter available");
				}

			} else
			{

				text.setVisibility(View.VISIBLE);
				((TextView) text).setText("No newsletter available");
			}

			Log.i("makemachine", "onPostExecute(): " + result);
		}
	}

	/**
	 * Downloads the chosen PDF off the UI thread, then opens it or deletes the partial file.
	 */
	protected class DownloadTask extends AsyncTask<Context, Integer, String>
	{
		/**
		 * Inside this class, progress names this field, not the fragment's progress view.
		 */
		ProgressDialog progress;

		// Called to initiate the background activity
		@Override
		protected String doInBackground(Context... params)
		{

			// Uses the url and pdf fields that the click handler sets just before execute.
			downloadpdf(url, pdf);

			Log.d("complete", "complete");

			return "COMPLETE!";
		}

		// Called before the background computation starts
		@Override
		protected void onPreExecute()
		{
			Log.i("makemachine", "onPreExecute()");
			super.onPreExecute();
		}

		// Call after onPreExecute method
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			int step = values[0].intValue();
			step = step + 1;
			Log.i("makemachine", "onProgressUpdate(): " + String.valueOf(values[0]));
		}

		// Call when we cancel the background task
		// (Optional unless we call cancel(boolean) )
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			Log.i("makemachine", "onCancelled()");
		}

		// Called after doInBackground finishes
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (downloadFailed)
			{
				Log.d(NewsLetterFragment.class.getCanonicalName(), "Pdf download Failed");
				// Removes the empty or partial file that downloadpdf opened, so the next click
				// downloads again.
				pdf.delete();
				Toast.makeText(getActivity(), "Download failed", Toast.LENGTH_SHORT).show();
			} else
			{
				System.out.println("Pdf Exists");
				PackageManager packageManager = getActivity()
						.getPackageManager();
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setType("application/pdf");
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(pdf);
				intent.setDataAndType(uri, "application/pdf");
				startActivity(intent);
				Log.d(NewsLetterFragment.class.getCanonicalName(), "Pdf download Success");
			}


			mProgressDialog.dismiss();


			Log.i("makemachine", "onPostExecute(): " + result);
		}
	}

	/**
	 * Gets a new session cookie using the email and password stored in the SessionID preferences.
	 */
	protected class LoginTask extends AsyncTask<Context, Integer, String> {
		String cls = " task ";

		// Called to initiate the background activity
		@Override
		protected String doInBackground(Context... params) {

			Log.d("Getting ", "New Cookie");

			// Assigns the fragment's cookieSession field, unlike the locals of the same name
			// elsewhere.
			cookieSession = getActivity().getSharedPreferences("SessionID",
					Context.MODE_PRIVATE);

			// Either stored value is null when it was never saved.
			String ret = login.getCookie(cookieSession.getString(EMAIL_ID, null), cookieSession.getString(PASSWORD, null));

			Log.d("complete", "complete");

			return ret;
		}

		// Called before the background computation starts
		@Override
		protected void onPreExecute() {
			Log.i("makemachine", "onPreExecute()");
			super.onPreExecute();
		}

		// Call after onPreExecute method
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			int step = values[0].intValue();
			step = step + 1;
			Log.i("makemachine", "onProgressUpdate(): " + String.valueOf(values[0]));
		}

		// Call when we cancel the background task
		// (Optional unless we call cancel(boolean) )
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			Log.i("makemachine", "onCancelled()");
		}

		// Called after doInBackground finishes
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			Log.d("Login", "Response received");

			// A result of the literal "true" is shown as a time-out toast; any other string is
			// saved as the new cookie.
			if (result.equals("true"))
			{
				Toast.makeText(getActivity(), R.string.time_out, Toast.LENGTH_SHORT).show();
			}else {


				SharedPreferences cookieSession = getActivity().getSharedPreferences("SessionID", Context.MODE_PRIVATE);

				SharedPreferences.Editor cookieEditor = cookieSession.edit();
				// Only preferences change here, not the cookie field; onCreate reads the new value
				// the next time the fragment is created.
				cookieEditor.putString(COOKIE, result);
				cookieEditor.commit();

			}


			Log.i("makemachine", "onPostExecute()");
		}
	}

}
