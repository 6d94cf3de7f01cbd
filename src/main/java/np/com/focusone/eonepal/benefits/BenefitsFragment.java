/*
 * Shows a paged list of benefits fetched as JSON from a server, caching each response on external
 * storage and always building the list by reading that cache back. onCreateView starts
 * BenefitLoadTask, whose getJSONData requests page 1 with the stored session cookie and the saved
 * ETag in If-None-Match. A 200 reply is written to the cache file, parsed into benefits and its
 * images downloaded, while a 304, an error status or a timeout falls back to whatever cache file
 * already exists. Pulling up from the list end runs GetDataTask1, which fetches the next page
 * through getJSONData1 into a second file and appends those items to benefits. Both fetch paths
 * copy any Set-Cookie value into the "SessionID" preferences, and a 403 or 500 on the first load
 * starts LoginTask to store a fresh cookie.
 */
package np.com.focusone.eonepal.benefits;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.LinkedList;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.connectivity.ConnectionDetector;
import np.com.focusone.eonepal.login.Login;
import np.com.smscentral.pulltorefreshlibrary.PullToRefreshBase;
import np.com.smscentral.pulltorefreshlibrary.PullToRefreshListView;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class BenefitsFragment extends Fragment {


    /**
     * Only DownloadFile's failure log uses this tag.
     */
    private static final String TAG = BenefitsFragment.class.getSimpleName();
    /**
     * Holds the page-1 load started in onCreateView; nothing else in this class reads it.
     */
    private BenefitLoadTask _benefitLoadTask;
    /**
     * Built by readbenefitfile and handed to the adapter; GetDataTask1 appends later pages to this
     * same list object, which is why notifyDataSetChanged is enough to show them.
     */
    LinkedList<BenefitItem> benefits;
    /**
     * Replaced by readbenefitfile1 on each pull-up, so it holds only the most recently fetched
     * page.
     */
    LinkedList<BenefitItem> new_benefits;
    ConnectionDetector cd;
    /**
     * Set by getJSONData when a connect or socket timeout occurs; BenefitLoadTask.onPostExecute
     * turns it into a toast.
     */
    boolean timeout = false;
    /**
     * Records a 403 or 500 from the page-1 request; the default 0 means neither, so no re-login
     * starts.
     */
    int code;
    /**
     * Measured once in onCreateView and reused by the pull-up handler without checking again.
     */
    Boolean isInternetPresent = false;
    /**
     * Ten-second connect and read timeout used only for image downloads; the JSON requests use 30
     * seconds.
     */
    private static final int TIME_OUT = 10000;
    View list_benefit;
    BenefitListViewAdapter slAdapter;

    View progress, text, rootView;
    ProgressDialog mProgressDialog;
    /**
     * Sent as the Cookie header on every JSON request; starts from the stored value and is
     * replaced by any Set-Cookie the server returns.
     */
    String cookie;
    /**
     * Last ETag header seen; persisted under "Benefits" only after a 200 for page 1.
     */
    String etag;
    String mLastModified;
    /**
     * page counts the pages requested and lastid is the id of the last item parsed. Example: if
     * the parsed ids run 12, 9, 5 then lastid is 5 and the next pull-up requests page=2&lastId=5.
     */
    int page = 1, lastid = 0;
    /**
     * Value sent as If-None-Match on both requests; filled in onCreate from the saved ETag.
     */
    String mETag = null;
    String urladdress;
    SharedPreferences mySharedPreferences;
    SharedPreferences.Editor editor;
    int mode = Context.MODE_PRIVATE;
    /**
     * Cache of the page-1 response; readbenefitfile and writebenefitfile use it, and onPostExecute
     * builds the adapter only when it exists.
     */
    File file = new File("sdcard/.EO/Modules/Benefits.txt");
    /**
     * Base directory that isInsideImageFolder checks every image target against.
     */
    File imagepath = new File("/sdcard/.EO/Images/benefits/");
    /**
     * Cache of the latest extra page, overwritten on each pull-up.
     */
    File file1 = new File("sdcard/.EO/Modules/Benefits1.txt");
    File imagepath1 = new File("/sdcard/.EO/Images/benefits/");
    File test = new File("sdcard/");
    /**
     * Assigned only inside LoginTask; onCreate and the fetch methods use locals of the same name
     * instead.
     */
    SharedPreferences cookieSession;
    /**
     * Keys inside the "SessionID" preferences: stored login email and password, and the session
     * cookie.
     */
    private static final String EMAIL_ID = "emailId";
    private static final String PASSWORD = "password";
    private static final String COOKIE = "cookie";
    /**
     * Set by getJSONData1 to the body of a non-empty 200 page; null tells GetDataTask1 there is
     * nothing to append.
     */
    String data = null;
    /**
     * Used by LoginTask to obtain a new cookie from the stored credentials.
     */
    Login login = new Login();
    public BenefitsFragment() {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here, shown in onCreateView just before the first load and dismissed in
        // BenefitLoadTask.onPostExecute; it is not cancelable, so the user waits for that load to
        // finish.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminateDrawable(getActivity().getResources().getDrawable(R.drawable.custom_progress_background));

        mProgressDialog.setMessage(getActivity().getResources().getString(R.string.please_wait));

        // Request URLs are formed by appending "benefits?page=..." straight onto this string, so
        // it has to end where that path can follow.
        urladdress = getResources().getString(R.string.urladdress);
        Log.d("URL", urladdress);

        // Reads the cookie saved by an earlier request or by LoginTask; null when none has been
        // stored yet.
        SharedPreferences cookieSession = getActivity().getSharedPreferences("SessionID", Context.MODE_PRIVATE);

        cookie = cookieSession.getString(COOKIE, null);

        mySharedPreferences = getActivity().getSharedPreferences("ModuleData",
                mode);
        editor = mySharedPreferences.edit();


        // "Benefits" in the ModuleData preferences holds the ETag of the last page-1 response
        // written to the cache file.
        String test = mySharedPreferences.getString("Benefits", null);

        // With no saved ETag, "Test" is what goes into If-None-Match instead.
        if (test == null) {
            Log.d("test", "Empty");
            mETag = "Test";
        } else {
            mETag = mySharedPreferences.getString("Benefits", null);
            Log.d("TAg", mETag);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_benefits, container, false);


        // The list view is a pull-to-refresh list and is cast to that type at each use.
        list_benefit = rootView.findViewById(
                R.id.list_benefit);
        progress = rootView.findViewById(R.id.progress);
        text = rootView.findViewById(R.id.text);

        // Only pulling up from the end of the list loads more items
        ((PullToRefreshListView) list_benefit).setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        ((PullToRefreshListView) list_benefit).setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });

        // The wrapped ListView is fetched here but not used further in this method.
        ListView actualListView = ((PullToRefreshListView) list_benefit).getRefreshableView();


        // Set a listener to be invoked when the list should be refreshed.
        ((PullToRefreshListView) list_benefit).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                Log.d("Down", "Down");


            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                Log.d("Up", "Up");
                if (isInternetPresent) {
                    Log.d("Internet", "Available");
                    new GetDataTask1().execute();
                } else {
                    Toast.makeText(getActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    Log.d("Internet", "Not Available");
                }
            }

        });


        // Connectivity is checked once here; both the first load and every later pull-up rely on
        // this result.
        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            Log.d("Internet", "Available");

            // The dialog is shown before the task starts, and the task's onPostExecute is where it
            // is dismissed.
            mProgressDialog.show();
            _benefitLoadTask = new BenefitLoadTask();
            _benefitLoadTask.execute(getActivity());
        } else {

            Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
            Log.d("Internet", "Not Available");
        }


        return rootView;
    }

    /**
     * Runs on the calling thread, as BenefitLoadTask's background work, and returns the response
     * body only for a 200, otherwise null. It also updates cookie, etag, code, timeout, the cache
     * file, benefits, lastid and the image files, and on a 304, a 403, a 500 or a caught I/O
     * failure it reloads benefits from the existing cache file.
     */
    public String getJSONData(String url) {


        String ret = null;

        try {

            URI uri = new URI(url);
            HttpResponse response = null;
            HttpGet method = null;
            // This inner try catches timeouts thrown by execute, marks timeout and loads the
            // cache, then lets processing continue with response still null.
            try {

                method = new HttpGet(uri);
                HttpParams httpParameters = new BasicHttpParams();
                // Both the connection and read timeouts are 30 seconds for the JSON request.
                int timeoutConnection = 30000;
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                DefaultHttpClient httpClient = new DefaultHttpClient(
                        httpParameters);
                method.setHeader("Cookie", cookie);

                Log.v("http", "before etag" + " " + mETag + ":"
                        + mLastModified);
                // The stored ETag lets the server answer 304 when page 1 is unchanged, so the
                // cache is reused without a body.
                method.setHeader("If-None-Match", mETag);

                response = httpClient.execute(method);
            } catch (SocketTimeoutException e) {
                timeout = true;

                if (file.exists()) {
                    readbenefitfile();
                }

            } catch (ConnectTimeoutException e) {
                timeout = true;
                if (file.exists()) {
                    readbenefitfile();
                }
            }
            Log.v("http",
                    "after etag" + " " + mETag + "  :   "
                            + response.getStatusLine().getStatusCode());
            System.out.println(response.getStatusLine().getStatusCode());

            Header[] headers = response.getAllHeaders();

            String cookieValue = null;
            String cookieName = null;

            // Every Set-Cookie and ETag header overwrites the previous value, so the last one of
            // each wins. Example: "JSESSIONID=abc; Path=/" is cut at ';' to "JSESSIONID=abc",
            // giving name "JSESSIONID" and value "abc". Without '=', Math.max makes the name empty
            // and the value the whole cookie. Name and value are only printed; the stored cookie
            // keeps the "name=value" form.
            for (int i = 0; i < headers.length; i++) {

                if (headers[i].getName()
                        .equalsIgnoreCase("Set-Cookie")) {
                    Log.i("i",
                            headers[i].getName());
                    // Header Set- Cookie value change to String
                    cookie = headers[i]
                            .getValue();
                    // Cookie value will be like follow JSESSIONID=892C5A6D7363E3streamsvr; Path=/
                    if (cookie.contains(";"))
                        cookie = cookie.substring(
                            0,
                            cookie.indexOf(";")); // retrieve only ID value
                    cookieName = cookie
                            .substring(
                                    0,
                                    Math.max(0, cookie.indexOf("=")));
                    System.out.println(cookieName);
                    cookieValue = cookie
                            .substring(
                                    cookie.indexOf("=") + 1,
                                    cookie.length());
                    System.out.println(cookieName);

                }
                if (headers[i].getName()
                        .equalsIgnoreCase("Etag")) {
                    Log.i("i",
                            headers[i].getName()
                                    + "---"
                                    + headers[i].getValue());
                    etag = headers[i].getValue();

                }

            }


            // Not modified: the new cookie is saved and the list comes from the cache file, while
            // ret stays null.
            if (response.getStatusLine().getStatusCode() == 304) {
                Log.v("http", "not modifed");

                SharedPreferences cookieSession = getActivity().getSharedPreferences("SessionID", Context.MODE_PRIVATE);


                SharedPreferences.Editor cookieEditor = cookieSession.edit();

                cookieEditor.putString(COOKIE, cookie);

                cookieEditor.commit();
                if (file.exists()) {
                    readbenefitfile();
                }

            } else {
                if (response.getStatusLine().getStatusCode() == 200) {
                    Log.v("http", "modifed");

                    // Reads the whole body as a string before anything is written.
                    ret = EntityUtils.toString(response.getEntity());
                    Log.v("Util response", ret);
                    SharedPreferences cookieSession = getActivity().getSharedPreferences("SessionID", Context.MODE_PRIVATE);


                    SharedPreferences.Editor cookieEditor = cookieSession.edit();

                    cookieEditor.putString(COOKIE, cookie);

                    cookieEditor.commit();

                    // The ETag is saved before the file write; writebenefitfile removes it again
                    // if the write fails, so the next request does not get a 304 with no cache
                    // behind it.
                    editor.putString("Benefits", etag);
                    editor.commit();
                    // The body is written and then read back, so benefits and lastid come from the
                    // same parsing path as a cached load.
                    writebenefitfile(ret);
                    readbenefitfile();
                    // Each item's image is downloaded synchronously to "<title>.png" in the
                    // benefits image folder; the split path parts are only printed.
                    for (int j = 0; j < benefits.size(); j++) {
                        String path[] = benefits.get(j).getImage().split("/");
                        for (int k = 0; k < path.length; k++) {

                            System.out.println(path[k]);

                        }
                        String target = "/sdcard/.EO/Images/benefits/" + benefits.get(j).getTitle() + ".png";
                        // The title is part of the file name, so the canonical-path check skips
                        // any item whose target would resolve outside the image folder.
                        if (isInsideImageFolder(target)) {
                            DownloadFile(benefits.get(j).getImage(), target);
                        }
                    }

                }
            }


            if (response.getStatusLine().getStatusCode() == 200) {
                Log.v("http", "OK");
            }
            // A 403 still shows the cached list; code makes onPostExecute start LoginTask.
            if (response.getStatusLine().getStatusCode() == 403) {
                Log.v("http", "Invalid Session");
                code = 403;

                if (file.exists()) {
                    readbenefitfile();
                }


            }
            // A 500 loads the cache and returns null early; code makes onPostExecute start
            // LoginTask and show a server-error toast.
            if (response.getStatusLine().getStatusCode() == 500) {
                Log.v("http", "Internal server Error");
                code = 500;

                if (file.exists()) {
                    readbenefitfile();
                    return ret;
                }


            }


        } catch (SocketTimeoutException e) {
            timeout = true;

            if (file.exists()) {
                readbenefitfile();
            }

            e.printStackTrace();
            Log.d("Socket", "ERRor");
        } catch (ConnectTimeoutException e) {
            timeout = true;

            if (file.exists()) {
                readbenefitfile();
            }
            e.printStackTrace();
            Log.d("Time", "ERRor");
        } catch (MalformedURLException e) {
            Log.d("MAlform", "ERRor");

            if (file.exists()) {
                readbenefitfile();
            }

            e.printStackTrace();
        } catch (IOException e) {
            Log.d("Input", "ERRor");

            if (file.exists()) {
                readbenefitfile();
            }

            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;

    }

    /**
     * Overwrites the page-1 cache with the body plus a line break; readbenefitfile reads it as a
     * JSON array.
     */
    public void writebenefitfile(String data) {

        try {
            PrintWriter out = new PrintWriter(new FileWriter(
                    file));

            out.println(data);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            editor.remove("Benefits").commit(); // no cache for this ETag: the next load asks again
        }

    }

    /**
     * Reads the whole cache file, joining lines with "\n", parses it as a JSON array and replaces
     * benefits with a new list. Each element needs string fields id, title, description and
     * fileName; a missing field ends the loop, leaving the items parsed so far. A parse failure
     * before the list is created leaves the previous benefits in place. lastid ends as the numeric
     * id of the last element, and a non-numeric id also stops the loop after that item is added.
     */
    public void readbenefitfile() {

        try {
            FileInputStream fIn = new FileInputStream(file);

            BufferedReader myReader = new BufferedReader(new InputStreamReader(
                    fIn));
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
                benefits = new LinkedList<BenefitItem>();

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject objJson = jsonArray.getJSONObject(i);
                    String id = objJson.getString("id");

                    Log.d("Id", id);
                    String title = objJson.getString("title");
                    Log.d("Title", title);
                    String description = objJson.getString("description");
                    Log.d("Description", description);
                    String image = objJson.getString("fileName");
                    Log.d("Image", image);

                    BenefitItem item = new BenefitItem(objJson.
                            getString("id"), objJson.
                            getString("title"), objJson.
                            getString("description"), objJson.
                            getString("fileName"));


                    benefits.add(item);
                    lastid = Integer.valueOf(objJson.
                            getString("id"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            Log.d("Read Error", e.getMessage());
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and the trailing separator stops a sibling
     * such as "benefitsX" from matching by prefix. Example: a title of "../x" gives
     * ".../Images/benefits/../x.png", which resolves to ".../Images/x.png" and fails the check.
     * Any IOException counts as outside.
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
     * Static and independent of fragment state: fetches the URL with ten-second timeouts, buffers
     * the whole body in memory and overwrites fileName with it. A non-200 status is raised as an
     * IOException, so every failure ends in the same log line and no file is written.
     */
    public static void DownloadFile(String imageURL, String fileName) {
        try {
            long startTime = System.currentTimeMillis();
            Log.d("DownloadFile", "Begin Download URL: " + imageURL + " Filename: " + fileName);

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(httpParams, TIME_OUT);
            HttpConnectionParams.setConnectionTimeout(httpParams, TIME_OUT);
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParams);
            HttpGet method = new HttpGet(imageURL);
            HttpResponse response = httpclient.execute(method);
            if (response.getStatusLine().getStatusCode() != 200)
                throw new IOException("HTTP " + response.getStatusLine().getStatusCode());
            final HttpEntity entity = response.getEntity();

            byte[] bytes = EntityUtils.toByteArray(entity);
            FileOutputStream fos = new FileOutputStream(fileName);
            fos.write(bytes);
            fos.flush();
            fos.close();

            // Elapsed time uses integer division, so 1500 ms is logged as 1s.
            Log.d("DownloadFile", "File was downloaded in: " + ((System.currentTimeMillis() - startTime) / 1000) + "s");
        } catch (Exception e) {
            Log.d(TAG, "File does not exist");
        }
    }

    /**
     * Same request and header handling as getJSONData, but for pages after the first: results go
     * to file1 and new_benefits, data is set, and the ETag is neither saved nor used to set code
     * or timeout. The same mETag is still sent with each page request.
     */
    public String getJSONData1(String url) {


        String ret = null;

        try {

            URI uri = new URI(url);
            HttpGet method = new HttpGet(uri);
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters,
                    timeoutConnection);
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            DefaultHttpClient httpClient = new DefaultHttpClient(
                    httpParameters);
            method.setHeader("Cookie", cookie);

            Log.v("http", "before etag" + " " + mETag + ":"
                    + mLastModified);
            method.setHeader("If-None-Match", mETag);

            HttpResponse response = httpClient.execute(method);
            Log.v("http",
                    "after etag" + " " + mETag + "  :   "
                            + response.getStatusLine().getStatusCode());
            System.out.println(response.getStatusLine().getStatusCode());

            Header[] headers = response.getAllHeaders();

            String cookieValue = null;
            String cookieName = null;

            for (int i = 0; i < headers.length; i++) {

                if (headers[i].getName()
                        .equalsIgnoreCase("Set-Cookie")) {
                    Log.i("i",
                            headers[i].getName());
                    // Header Set- Cookie value change to String
                    cookie = headers[i]
                            .getValue();
                    // Cookie value will be like follow JSESSIONID=892C5A6D7363E3streamsvr; Path=/
                    if (cookie.contains(";"))
                        cookie = cookie.substring(
                            0,
                            cookie.indexOf(";")); // retrieve only ID value
                    cookieName = cookie
                            .substring(
                                    0,
                                    Math.max(0, cookie.indexOf("=")));
                    System.out.println(cookieName);
                    cookieValue = cookie
                            .substring(
                                    cookie.indexOf("=") + 1,
                                    cookie.length());
                    System.out.println(cookieName);

                }
                if (headers[i].getName()
                        .equalsIgnoreCase("Etag")) {
                    Log.i("i",
                            headers[i].getName()
                                    + "---"
                                    + headers[i].getValue());
                    etag = headers[i].getValue();

                }

            }


            if (response.getStatusLine().getStatusCode() == 304) {
                Log.v("http", "not modifed");
                SharedPreferences cookieSession = getActivity().getSharedPreferences("SessionID", Context.MODE_PRIVATE);


                SharedPreferences.Editor cookieEditor = cookieSession.edit();

                cookieEditor.putString(COOKIE, cookie);

                cookieEditor.commit();
                if (file1.exists()) {
                    readbenefitfile1();
                }

            } else {
                if (response.getStatusLine().getStatusCode() == 200) {
                    Log.v("http", "modifed");

                    ret = EntityUtils.toString(response.getEntity());
                    Log.v("Util response", ret);
                    // An exact "[]" body means the page is empty, so data stays null and
                    // GetDataTask1 appends nothing; a body with extra whitespace would not match.
                    if (ret.equals("[]")) {
                        data = null;
                    } else {
                        data = ret;
                    }

                    SharedPreferences cookieSession = getActivity().getSharedPreferences("SessionID", Context.MODE_PRIVATE);


                    SharedPreferences.Editor cookieEditor = cookieSession.edit();

                    cookieEditor.putString(COOKIE, cookie);

                    cookieEditor.commit();

                    // Written and read back even when empty, so new_benefits then becomes an empty
                    // list.
                    writebenefitfile1(ret);
                    readbenefitfile1();
                    for (int j = 0; j < new_benefits.size(); j++) {
                        String path[] = new_benefits.get(j).getImage().split("/");
                        for (int k = 0; k < path.length; k++) {

                            System.out.println(path[k]);

                        }
                        String target = "/sdcard/.EO/Images/benefits/" + new_benefits.get(j).getTitle() + ".png";
                        if (isInsideImageFolder(target)) {
                            DownloadFile(new_benefits.get(j).getImage(), target);
                        }
                    }

                }
            }


            if (response.getStatusLine().getStatusCode() == 200) {
                Log.v("http", "OK");
            }
            // For later pages a 403 or 500 is only logged; no re-login starts.
            if (response.getStatusLine().getStatusCode() == 403) {
                Log.v("http", "Invalid Session");

            }
            if (response.getStatusLine().getStatusCode() == 500) {
                Log.v("http", "Internal server Error");

            }


        } catch (SocketTimeoutException e) {


            // On failure file1 still holds the previous page, but data was cleared by
            // GetDataTask1, so those items are not appended again.
            if (file1.exists()) {
                readbenefitfile1();
            }

            e.printStackTrace();
            Log.d("Socket", "ERRor");
        } catch (ConnectTimeoutException e) {

            if (file1.exists()) {
                readbenefitfile1();
            }
            e.printStackTrace();
            Log.d("Time", "ERRor");
        } catch (MalformedURLException e) {
            Log.d("MAlform", "ERRor");

            if (file1.exists()) {
                readbenefitfile1();
            }

            e.printStackTrace();
        } catch (IOException e) {
            Log.d("Input", "ERRor");

            if (file1.exists()) {
                readbenefitfile1();
            }

            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;

    }

    /**
     * Overwrites the extra-page cache; unlike writebenefitfile there is no saved ETag to clear on
     * failure.
     */
    public void writebenefitfile1(String data) {

        try {
            PrintWriter out = new PrintWriter(new FileWriter(
                    file1));

            out.println(data);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same parsing rules as readbenefitfile, but it fills new_benefits; it also moves lastid to
     * the last id of this page, so the following pull-up continues after it.
     */
    public void readbenefitfile1() {

        try {
            FileInputStream fIn = new FileInputStream(file1);

            BufferedReader myReader = new BufferedReader(new InputStreamReader(
                    fIn));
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
                new_benefits = new LinkedList<BenefitItem>();

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject objJson = jsonArray.getJSONObject(i);
                    String id = objJson.getString("id");

                    Log.d("Id", id);
                    String title = objJson.getString("title");
                    Log.d("Title", title);
                    String description = objJson.getString("description");
                    Log.d("Description", description);
                    String image = objJson.getString("fileName");
                    Log.d("Image", image);

                    BenefitItem item = new BenefitItem(objJson.
                            getString("id"), objJson.
                            getString("title"), objJson.
                            getString("description"), objJson.
                            getString("fileName"));


                    new_benefits.add(item);
                    lastid = Integer.valueOf(objJson.
                            getString("id"));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            Log.d("Read Error", e.getMessage());
        }
    }

    protected class BenefitLoadTask extends AsyncTask<Context, Integer, String> {
        @Override
        protected String doInBackground(Context... params) {
            // The first load always resets page to 1 and sends lastId=0, whatever earlier pages
            // advanced lastid to. The returned string is fixed, and the real results come back
            // through fields.
            page = 1;
            Log.d("Benefit Url", urladdress + "benefits?page=" + 1 + "&" + "lastId=" + 0);
            getJSONData(urladdress + "benefits?page=" + 1 + "&" + "lastId=" + 0);
            Log.d("complete", "complete");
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
            int number = values[0] + 1;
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


            // Dismissed first so the dialog goes away whichever branch follows.
            mProgressDialog.dismiss();

            if (timeout) {
                Toast.makeText(getActivity(), R.string.time_out, Toast.LENGTH_SHORT).show();
            }

            // A 500 starts LoginTask and shows a toast, while a 403 starts LoginTask silently; in
            // both cases the cached list below is still shown.
            if (code == 500) {
                new LoginTask().execute(getActivity());
                Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
            } else if (code == 403) {
                new LoginTask().execute(getActivity());
            }
            // The adapter is built only when the cache file exists, and then from benefits as
            // parsed from it. A new adapter replaces any earlier one on each load.
            if (file.exists()) {


                slAdapter = new BenefitListViewAdapter(
                        getActivity(),
                        R.layout.listview_benefit, benefits);
                ((PullToRefreshListView) list_benefit).setAdapter(slAdapter);

                if (slAdapter.isEmpty()) {

                    text.setVisibility(View.VISIBLE);
                    ((TextView) text).setText("No benefits available");
                }
            } else {

                text.setVisibility(View.VISIBLE);
                ((TextView) text).setText("No benefits available");

            }


            Log.i("makemachine", "onPostExecute(): " + result);
        }
    }

    /**
     * Loads one more page when the user pulls up from the list end and appends it to the list
     * already shown.
     */
    private class GetDataTask1 extends AsyncTask<Void, Void, LinkedList<BenefitItem>> {


        @Override
        protected LinkedList<BenefitItem> doInBackground(Void... none) {
            // data is cleared first so a failed or empty fetch leaves it null. page goes up before
            // the request and stays up even if the request fails; after the first load the first
            // pull-up asks for page 2.
            data = null;
            page++;
            getJSONData1(urladdress +"benefits?page="+page+"&lastId="+lastid);
            // Returns the new_benefits field; onPostExecute reads that field directly rather than
            // its argument.
            return new_benefits;
        }

        @Override
        protected void onPostExecute(LinkedList<BenefitItem> result) {
            // With no new data, or no adapter because the first load found no cache file, only the
            // refresh indicator is finished.
            if (data == null || slAdapter == null) {
                ((PullToRefreshListView) list_benefit).onRefreshComplete();
            } else {

                // Items are added to the adapter's own list. The notify and refresh-complete calls
                // repeat for each item, and the last call leaves the list updated.
                for (int i = 0; i < new_benefits.size(); i++) {
                    benefits.addLast(new_benefits.get(i));
                    slAdapter.notifyDataSetChanged();
                    ((PullToRefreshListView) list_benefit).onRefreshComplete();
                }

            }

            super.onPostExecute(result);
        }

    }


    /**
     * Gets a new session cookie from the stored credentials in the background and stores it when
     * the login call succeeds.
     */
    protected class LoginTask extends AsyncTask<Context, Integer, String> {
        String cls = " task ";

        @Override
        protected String doInBackground(Context... params) {

            Log.d("Getting ", "New Cookie");

            // The email and password come from the same "SessionID" preferences as the cookie, and
            // Login.getCookie receives them as stored, null if absent.
            cookieSession = getActivity().getSharedPreferences("SessionID", Context.MODE_PRIVATE);


            String ret = login.getCookie(cookieSession.getString(EMAIL_ID, null), cookieSession.getString(PASSWORD, null));
            Log.d("complete", "complete");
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
            int number = values[0] + 1;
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
            Log.d("Login", "Result received");

            // A result of "true" is treated as a failed login and shows the timeout toast. Any
            // other result is stored as the new cookie in preferences, while the in-memory cookie
            // field is left unchanged until onCreate reads preferences again.
            if (result.equals("true")) {
                Toast.makeText(getActivity(), R.string.time_out, Toast.LENGTH_SHORT).show();
            } else {


                SharedPreferences cookieSession = getActivity().getSharedPreferences("SessionID", Context.MODE_PRIVATE);

                SharedPreferences.Editor cookieEditor = cookieSession.edit();

                cookieEditor.putString(COOKIE, result);

                cookieEditor.commit();
            }


            Log.i("makemachine", "onPostExecute()");
        }
    }
}
