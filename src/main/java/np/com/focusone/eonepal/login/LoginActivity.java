/*
 * Signs a member in against a server, caches their profile on external storage and then opens the
 * dashboard. A click on the login button checks connectivity and input, then LoginTask posts the
 * credentials to "members/login" and saves the cookie, email and remember choice in the
 * "SessionID" preferences. On a 200, LoginTask starts ProfileTask, which calls getJSONData for
 * "members/<email>" with the stored cookie and ETag. getJSONData writes the body to a file, parses
 * it through readmemberfile into members and the "USERDATA" preferences, and downloads profile, QR
 * and card images. The tasks pass results through the shared fields code and timeout, which each
 * onPostExecute reads to choose a toast or the next step.
 */
package np.com.focusone.eonepal.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;

import java.io.BufferedInputStream;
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
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.connectivity.ConnectionDetector;
import np.com.focusone.eonepal.dashboard.DashBoardActivity;
import np.com.focusone.eonepal.members.MemberItem;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * Login Class for User Login
 *
 */
public class LoginActivity extends Activity {

    private static final String TAG = LoginActivity.class.getName();
    /**
     * Keys under which readmemberfile stores profile fields in the "USERDATA" preferences; ID maps
     * to the key "email" but is filled from the JSON "id" value.
     */
    private static final String ID = "email";
    private static final String NAME = "name";
    private static final String CONTACT = "contact";
    private static final String DATE_OF_BIRTH = "date_of_birth";
    private static final String MEMBER_POSITION = "member_position";
    private static final String ADDRESS = "address";
    private static final String PROFESSIONAL_PROFILE = "professional_profile";
    private static final String OTHER_POSITIONS = "other_positions";
    private static final String CHILDREN_INFO = "children_info";
    private static final String QR_CODE = "qr_code";
    private static final String SPOUSE = "spouse";
    private static final String OTHER_INFO = "other_info";
    private static final String IMAGE = "image";
    /**
     * COOKIE, REMEMBER, EMAIL_ID and PASSWORD are keys in the "SessionID" preferences; EMAIL_ID
     * and PASSWORD are also the form field names of the login POST.
     */
    private static final String COOKIE = "cookie";
    private static final String REMEMBER = "remember";
    private static final String EMAIL_ID = "emailId";
    private static final String PASSWORD = "password";
    private static final int TIME_OUT = 10000;
    /**
     * Receives getJSONData's return value in ProfileTask; it is only logged, and the outcome is
     * carried by code and timeout instead.
     */
    String resMsg = "test";
    EditText et_id, et_password;
    Button bt_login;
    /**
     * email is captured on the click and later used by ProfileTask to build the profile URL;
     * cookie is shared by both tasks and getJSONData and holds only the "name=value" part of the
     * last Set-Cookie header seen.
     */
    String email, password, cookie, urladdress;
    CheckBox cb_remember;
    ProgressBar progressBarWait;
    SharedPreferences.Editor userdataeditor;
    /**
     * Editor on the "ModuleData" preferences, assigned in ProfileTask.doInBackground;
     * getJSONData's 200 branch writes the ETag through it, so it must be set before that call.
     */
    SharedPreferences.Editor editor;
    SharedPreferences UserDataSharedPreferences;
    /**
     * Cache of the profile as a JSON array, written by writememberfile and read by readmemberfile;
     * the timeout and error paths check exists() before falling back to it.
     */
    File file = new File("sdcard/.EO/Modules/MyProfile.txt");
    File imagepath = new File("sdcard/.EO/Images/MyProfile/");
    ArrayList<MemberItem> members;
    /**
     * Outcome of the last request: 0 means no usable answer, 200 is success, 401 bad credentials,
     * 403 and 500 server refusals; reset to 0 before each attempt.
     */
    int code;
    /**
     * Sent as If-None-Match on the profile request; holds the ETag saved under "MyProfile" or the
     * fixed text "Test" when none is stored.
     */
    String mETag = null;
    SharedPreferences mySharedPreferences;
    int mode = Context.MODE_PRIVATE;
    /**
     * ETag from the latest profile response; saved under "MyProfile" only when the server answers
     * 200.
     */
    String etag = null;
    Boolean isInternetPresent = false;
    HttpURLConnection conn;
    /**
     * Rebuilt at the start of every request with 30-second timeouts, so setTimeout affects only
     * the instance created by the most recent request.
     */
    HttpParams httpParameters;
    private LoginTask _loginTask;
    private ProfileTask _profileTask;
    String mLastModified;
    ConnectionDetector cd;
    String tag = "Login";
    /**
     * Remember-me state copied from the checkbox on the UI thread so LoginTask can decide whether
     * to persist the password.
     */
    boolean checked = false;
    /**
     * Shown on the click and kept up across both tasks on success; dismissed by LoginTask on
     * failure or by ProfileTask when it finishes.
     */
    ProgressDialog mProgressDialog;
    String regId;
    AsyncTask<Void, Void, Void> mRegisterTask;

    /**
     * OnCreate Function
     *
     * @param savedInstanceState
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Not cancelable, so the user cannot dismiss it while the network tasks are still running.
        mProgressDialog = new ProgressDialog(LoginActivity.this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.custom_progress_background));
        mProgressDialog.setMessage(getResources().getString(R.string.please_wait));

        progressBarWait = (ProgressBar) findViewById(R.id.progressBar1);
        cd = new ConnectionDetector(getApplicationContext());
        // Initial connectivity reading; the click handler checks again, so this value does not
        // decide whether a login starts.
        isInternetPresent = cd.isConnectingToInternet();

        // Url address for global
        urladdress = getResources().getString(R.string.urladdress);
        // Base for "members/login" and "members/<email>"; the concatenation adds no separator, so
        // the resource value supplies any trailing slash.
        Log.d("URL", urladdress);

        et_id = (EditText) findViewById(R.id.username);
        et_password = (EditText) findViewById(R.id.password);
        cb_remember = (CheckBox) findViewById(R.id.remember);
        bt_login = (Button) findViewById(R.id.login);

        bt_login.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard rather than forcing it hidden, so the result depends
                // on whether it was showing.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                email = et_id.getText().toString();
                password = et_password.getText().toString();
                // Connectivity is tested at click time; with no connection only a toast appears
                // and no task starts.
                isInternetPresent = cd.isConnectingToInternet();
                if (!isInternetPresent){
                    // Internet Connection is not present
                    Toast.makeText(getApplicationContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                }else{
                    // isEmpty rejects only zero-length text, so a field holding spaces passes and
                    // is sent as typed.
                    if (email.isEmpty() || password.isEmpty()) {
                        Toast.makeText(getApplicationContext(), R.string.username_password_required, Toast.LENGTH_SHORT).show();
                    } else {
                        if (cb_remember.isChecked()) {
                            System.out.println("Checked");
                            checked = true;
                        } else {
                            System.out.println("UnChecked");
                            checked = false;
                        }
                        // Both flags are reset before each attempt so a timeout or status left
                        // over from an earlier try cannot decide this attempt's onPostExecute.
                        timeout = false;
                        code = 0;
                        mProgressDialog.show();
                        email = et_id.getText().toString();
                        _loginTask = new LoginTask();
                        // The dialog is shown before execute, and LoginTask's onPostExecute or
                        // ProfileTask's onPostExecute is responsible for dismissing it.
                        _loginTask.execute(LoginActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Method for Reading data from url
     *
     * @param url
     * @return
     */
    public String getJSONData(String url) {

        // Runs on ProfileTask's worker thread. It sends a conditional GET with the cookie and
        // ETag, then sets code and refreshes the file, members and images according to the status.
        // It returns the body on 200, null on 304, 403 or 500, a short marker on an early timeout,
        // and a marker or whatever ret already holds when a later step fails; callers only log the
        // result.
        String methodd = " get json data ";
        Log.i(tag, methodd);
        String ret = null;
        URI uri;
        HttpResponse response;
        try {
            uri = new URI(url);
            try {
                httpParameters = new BasicHttpParams();
                // 30-second read and connect limits; when exceeded, execute throws the timeout
                // exceptions caught just below.
                HttpConnectionParams.setSoTimeout(httpParameters, 30000);
                HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
                // adding cookie for authentication
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                HttpGet method = new HttpGet(uri);
                // The cookie here is the one ProfileTask loaded from "SessionID"; a Set-Cookie in
                // this response replaces it below.
                method.setHeader("Cookie", cookie);

                Log.v("http", "before etag " + mETag + ":" + mLastModified);
                // When no tag was stored, mETag is "Test", so the header is still sent on the
                // first profile request.
                method.setHeader("If-None-Match", mETag);
                response = httpClient.execute(method);
            } catch (SocketTimeoutException e) {
                Log.i(tag, methodd + " socket time out");
                Log.d("Connection", " socket time out");
                timeout = true;
                if (file.exists()) {
                    readmemberfile();
                }
                return "in socket catch ";
            } catch (ConnectTimeoutException e) {
                Log.i(tag, methodd + " connection time out");
                Log.d("Connection", " Json Time time out");
                timeout = true;
                if (file.exists()) {
                    readmemberfile();
                }
                return " in connection catch ";
            }
            Log.i(tag, methodd + " after catch ");
            Log.v("http", "after etag " + mETag + "  :   " + response.getStatusLine().getStatusCode());
            System.out.println(response.getStatusLine().getStatusCode());

            // gets list of all headers sent by server
            Header[] headers = response.getAllHeaders();

            // Each Set-Cookie header overwrites cookie, so the last one wins. Example: "SID=abc;
            // Path=/" is cut to "SID=abc", giving the name "SID" and the value "abc". Without "=",
            // indexOf gives -1, Math.max makes the name empty, and the value becomes the whole
            // text.
            for (int i = 0; i < headers.length; i++) {
                if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {

                    Log.i("i", headers[i].getName() + "---" + headers[i].getValue());
                    System.out.println(headers[i].getValue());
                    cookie = headers[i].getValue();
                    System.out.println(cookie);

                    // retrieves text before ";"
                    if (cookie.contains(";"))
                        cookie = cookie.substring(0, cookie.indexOf(";"));

                    System.out.println(cookie);
                    // retrieves the text before "="
                    String cookieName = cookie.substring(0, Math.max(0, cookie.indexOf("=")));

                    System.out.println(cookieName);
                    // retrieves text after "="
                    String cookieValue = cookie.substring(cookie.indexOf("=") + 1, cookie.length());

                    System.out.println(cookieName);
                }
                // Header names are compared case-insensitively, so "ETag" also matches.
                if (headers[i].getName().equalsIgnoreCase("Etag")) {
                    Log.i("i", headers[i].getName() + "---" + headers[i].getValue());
                    etag = headers[i].getValue();
                }
            }

            Log.i(tag, methodd + " response code " + response.getStatusLine().getStatusCode());
            Log.i(tag, methodd + " http connection not modified response code " + HttpURLConnection.HTTP_NOT_MODIFIED);
            // A 304 is treated as success: code becomes 200 and the cached file stands in for the
            // body, so ret stays null.
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {  // 304 not modified status check
                code = 200;
                Log.i(tag, methodd + " modified if case ");
                Log.v("http", "not modifed");

                // storing cookie
                SharedPreferences sessionCookie = getSharedPreferences("SessionID", MODE_PRIVATE);
                // The cookie is saved even on a 304, either from this response's Set-Cookie or the
                // value loaded earlier.
                SharedPreferences.Editor editor = sessionCookie.edit();
                editor.putString(COOKIE, cookie);
                editor.commit();

                if (file.exists()) {
                    readmemberfile();

                    // storing first name
                    SharedPreferences sessionid = getSharedPreferences("SessionID", MODE_PRIVATE);
                    SharedPreferences.Editor editorid = sessionid.edit();
                    // Relies on readmemberfile having filled members; an empty or null list throws
                    // here and the final catch returns with code still 200.
                    editorid.putString(NAME, members.get(0).getName());
                    editorid.commit();

                    // The file name comes from the member name, so isInsideFolder skips names such
                    // as "../x" that would resolve outside MyProfile; on a 304, images are fetched
                    // only when missing.
                    File mypic = new File("/sdcard/.EO/Images/MyProfile/" + members.get(0).getName() + ".png");
                    if (isInsideFolder("/sdcard/.EO/Images/MyProfile/", mypic) && !mypic.exists()) {
                        DownloadFile(members.get(0).getImage(), "/sdcard/.EO/Images/MyProfile/" + members.get(0).getName() + ".png");
                    }
                    File mypics = new File("/sdcard/.EO/Images/MyProfile/mypics.png");
                    if (!mypics.exists()) {
                        DownloadFile(members.get(0).getImage(), "/sdcard/.EO/Images/MyProfile/mypics.png");
                    }
                    File qr = new File("/sdcard/.EO/Images/MyProfile/qr.png");
                    if (!qr.exists()) {
                        DownloadFile(members.get(0).getQrCode(), "/sdcard/.EO/Images/MyProfile/qr.png");
                    }
                    File card = new File("/sdcard/.EO/Images/MyProfile/card.png");
                    if (!card.exists()) {
                        // The card image goes through DownloadImageFile, which uses URLConnection
                        // instead of the HttpClient used for the other images.
                        DownloadImageFile(members.get(0).getCard(), "/sdcard/.EO/Images/MyProfile/card.png");
                    }
                }
            } else if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) { // 200
                /*
                 * Ok Found
                 */
                code = 200;
                Log.i(tag, methodd + " modified else case ");
                // The whole body is read into memory as a string, decoded by EntityUtils from the
                // entity's charset or its default.
                ret = EntityUtils.toString(response.getEntity());
                Log.v("Util response", ret);

                // storing cookie
                SharedPreferences sessionCookie = getSharedPreferences("SessionID", MODE_PRIVATE);
                SharedPreferences.Editor editor = sessionCookie.edit();
                editor.putString(COOKIE, cookie);
                editor.commit();

                Log.v("http", "modifed");
                // The new ETag is stored for the next request; if the response had no Etag header,
                // etag may be null, and putString with null removes the key, so the next request
                // sends "Test".
                this.editor.putString("MyProfile", etag);
                this.editor.commit();

                // An empty 200 body keeps the old file and only parses it again; otherwise the
                // body is written first so that the read that follows sees the new data.
                if (ret.isEmpty()) {
                    readmemberfile();
                } else {
                    writememberfile(ret);
                    readmemberfile();

                    // storing first name
                    SharedPreferences sessionid = getSharedPreferences("SessionID", MODE_PRIVATE);
                    SharedPreferences.Editor editorid = sessionid.edit();
                    editorid.putString(NAME, members.get(0).getName());
                    editorid.commit();

                    // On a fresh 200 every image is downloaded again and overwrites the existing
                    // copies; the name-based paths still pass through isInsideFolder.
                    String profileImagePath = "/sdcard/.EO/Images/MyProfile/" + members.get(0).getName() + ".png";
                    if (isInsideFolder("/sdcard/.EO/Images/MyProfile/", new File(profileImagePath))) {
                        DownloadFile(members.get(0).getImage(), profileImagePath);
                    }
                    DownloadFile(members.get(0).getImage(), "/sdcard/.EO/Images/MyProfile/mypics.png");
                    // A second copy under the members folder is written so member lists can find
                    // this user's picture by name.
                    String memberImagePath = "/sdcard/.EO/Images/members/" + members.get(0).getName() + ".png";
                    if (isInsideFolder("/sdcard/.EO/Images/members/", new File(memberImagePath))) {
                        DownloadFile(members.get(0).getImage(), memberImagePath);
                    }
                    DownloadFile(members.get(0).getQrCode(), "/sdcard/.EO/Images/MyProfile/qr.png");
                    DownloadImageFile(members.get(0).getCard(), "/sdcard/.EO/Images/MyProfile/card.png");
                }
            }
            // These checks follow the if/else-if, so 403 and 500 set code to values that
            // ProfileTask treats as failure.
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_FORBIDDEN) {  // 403 forbidden status check
                Log.v("http", "Invalid Session");
                code = 403;
            }
            if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {  // 500 internal server error status check
                Log.v("http", "Internal server Error");
                code = 500;
            }
        } catch (java.net.SocketTimeoutException e1) {
            Log.i(tag, "rsg msg " + resMsg);
            if (file.exists()) {
                readmemberfile();
            }
            e1.printStackTrace();
            Log.d("Socket", "ERRor");
            ret = "null old conn socket ";
        } catch (ConnectTimeoutException e3) {
            Log.i("res msg  connection ", "rsg msg " + resMsg);
            if (file.exists()) {
                readmemberfile();
            }
            e3.printStackTrace();
            Log.d("Time", "ERRor");
            ret = "null old conn excep ";
        } catch (MalformedURLException e2) {
            Log.d("MAlform", "ERRor");
            if (file.exists()) {
                readmemberfile();
            }
            e2.printStackTrace();
        } catch (IOException e2) {
            Log.d("Input", "ERRor");
            if (file.exists()) {
                readmemberfile();
            }
            e2.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Checks that the given file lies within the given folder
     *
     * @param folder
     * @param target
     * @return
     */
    private static boolean isInsideFolder(String folder, File target) {
        // Canonical paths resolve ".", ".." and symlinks before comparing. Example: folder
        // "/sdcard/.EO/Images/MyProfile/" with a name of "../../x" resolves above the folder and
        // returns false.
        try {
            String base = new File(folder).getCanonicalPath();
            String path = target.getCanonicalPath();
            // Appending the separator stops a sibling such as "MyProfileX/a.png" from passing, and
            // the folder itself is not counted as inside.
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            // If a path cannot be resolved, the answer is false, so the caller skips that
            // download.
            return false;
        }
    }

    /**
     * Method to write file
     *
     * @param data
     */
    public void writememberfile(String data) {

        try {
            // FileWriter without append replaces the previous cache; if the parent folder is
            // absent, it throws and the error is only printed.
            PrintWriter out = new PrintWriter(new FileWriter(file));
            // The body is wrapped in square brackets so readmemberfile can parse it as a
            // JSONArray; a single object {..} becomes [{..}].
            out.println("[" + data + "]");

            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to read file listed and add to array list
     */
    public void readmemberfile() {

        // Reads the whole cache file line by line into one string, rejoining the lines with "\n"
        // before JSON parsing.
        String aDataRow = "";
        String aBuffer = "";
        FileInputStream fIn;
        try {
            fIn = new FileInputStream(file);
            BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
            while ((aDataRow = myReader.readLine()) != null) {
                aBuffer += aDataRow + "\n";
            }
            Log.d("Read String", aBuffer);
            myReader.close();
            Log.d("Read", "Success");
            try {
                JSONArray jsonArray = new JSONArray(aBuffer);
                Log.i("NewLetter", "Number of entries " + jsonArray.length());
                // members is replaced only after the text parses as an array, so on a parse error
                // it keeps its previous contents.
                members = new ArrayList<MemberItem>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each key must be present: getString throws on a missing one, the inner catch
                    // ends the loop, and members keeps only the entries added so far.
                    JSONObject objJson = jsonArray.getJSONObject(i);

                    Log.d("Id", objJson.getString("id"));
                    Log.d("Name", objJson.getString("name"));
                    Log.d("Contact", objJson.getString("contact"));
                    Log.d("DOB", objJson.getString("dob"));
                    Log.d("MemberNo", objJson.getString("memberNo"));
                    Log.d("Address", objJson.getString("address"));
                    Log.d("ProfessionalProfile", objJson.getString("profiessionalProfile"));

                    Log.d("otherPositions", objJson.getString("otherPositions"));
                    Log.d("ChildrenInfo", objJson.getString("childrenInfo"));
                    Log.d("Image", objJson.getString("image"));

                    Log.d("Spouse", objJson.getString("spouse"));
                    Log.d("OtherInfo", objJson.getString("otherInfo"));
                    Log.d("QR", objJson.getString("qr"));
                    Log.d("ID Card", objJson.getString("idcard"));

                    // "USERDATA" is overwritten for every entry, so with several entries the last
                    // one's fields remain, while members keeps them all.
                    UserDataSharedPreferences = getSharedPreferences("USERDATA", MODE_PRIVATE);
                    userdataeditor = UserDataSharedPreferences.edit();
                    userdataeditor.putString(ID, objJson.getString("id"));
                    userdataeditor.putString(NAME, objJson.getString("name"));
                    userdataeditor.putString(CONTACT, objJson.getString("contact"));
                    userdataeditor.putString(DATE_OF_BIRTH, objJson.getString("dob"));
                    userdataeditor.putString(MEMBER_POSITION, objJson.getString("memberNo"));
                    userdataeditor.putString(ADDRESS, objJson.getString("address"));
                    userdataeditor.putString(PROFESSIONAL_PROFILE, objJson.getString("profiessionalProfile"));
                    userdataeditor.putString(OTHER_POSITIONS, objJson.getString("otherPositions"));
                    userdataeditor.putString(CHILDREN_INFO, objJson.getString("childrenInfo"));
                    userdataeditor.putString(SPOUSE, objJson.getString("spouse"));
                    userdataeditor.putString(OTHER_INFO, objJson.getString("otherInfo"));
                    // Image and QR are stored as fixed local file paths where the downloads are
                    // saved, not as the URLs from the JSON.
                    userdataeditor.putString(IMAGE, "/sdcard/.EO/Images/MyProfile/mypics.png");
                    userdataeditor.putString(QR_CODE, "/sdcard/.EO/Images/MyProfile/qr.png");
                    userdataeditor.commit();

                    MemberItem item = new MemberItem(objJson.getString("id"),
                            objJson.getString("name"), objJson.getString("contact"),
                            objJson.getString("dob"), objJson.getString("memberNo"), objJson.getString("address"),
                            objJson.getString("profiessionalProfile"), objJson.getString("otherPositions"),
                            objJson.getString("childrenInfo"), objJson.getString("image"), objJson.getString("spouse"),
                            objJson.getString("otherInfo"), objJson.getString("qr"), objJson.getString("idcard"));
                    members.add(item);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // A missing or unreadable file ends up here, and members is left unchanged.
            Log.d("Read Error", e.getMessage());
        }
    }

    /**
     * Method to download user profile Image
     *
     * @param imageURL
     * @param fileName
     */
    public void DownloadFile(String imageURL, String fileName) {
        // Fetches with HttpClient using 10-second limits. The body is written whatever the status
        // code, and the file is opened only after the full body is read, so a failed download
        // leaves any existing file untouched.
        try {
            long startTime = System.currentTimeMillis();
            Log.d("DownloadFile", "Begin Download URL: " + imageURL + " Filename: " + fileName);

            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setSoTimeout(httpParams, 10000);
            HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
            HttpGet method = new HttpGet(imageURL);
            HttpResponse execute = httpClient.execute(method);

            HttpEntity entity = execute.getEntity();
            byte[] bytes = EntityUtils.toByteArray(entity);
            FileOutputStream fos = new FileOutputStream(fileName);
            fos.write(bytes);
            fos.flush();
            fos.close();
            // Elapsed time uses integer division, so 1800 ms is logged as 1s.
            Log.d("DownloadFile", "File was downloaded in: " + ((System.currentTimeMillis() - startTime) / 1000) + "s");
        } catch (Exception e) {
            Log.d(TAG, "File does not exist");
        }
    }

    /**
     * Method to download membercard Image
     *
     * @param imageURL
     * @param fileName
     */
    public void DownloadImageFile(String imageURL, String fileName) {
        // Uses URLConnection with no timeouts set here, so a stalled server can hold ProfileTask's
        // thread.
        try {
            URL url = new URL(imageURL);
            File file = new File(fileName);

            long startTime = System.currentTimeMillis();
            Log.d("DownloadFile", "Begin Download URL: " + url + " Filename: " + fileName);

            URLConnection ucon = url.openConnection();

            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            // Reads one byte at a time; ByteArrayBuffer starts with room for 50 bytes and grows as
            // needed, and the file is written only after the stream ends.
            while ((current = bis.read()) != -1) {
                baf.append((byte) current);
            }

            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baf.toByteArray());
            fos.close();

            Log.d("DownloadFile", "File was downloaded in: " + ((System.currentTimeMillis() - startTime) / 1000) + "s");
        } catch (Exception e) {
            Log.d(TAG, "Download Fail");

        }
    }

    /**
     * Changes the timeouts of the most recent httpParameters; LoginTask and getJSONData build a
     * new instance with 30-second values each time.
     */
    public void setTimeout(int socket_timeout, int connection_timeout) {
        HttpConnectionParams.setSoTimeout(httpParameters, socket_timeout);
        HttpConnectionParams.setConnectionTimeout(httpParameters, connection_timeout);
    }

    /**
     * Set by a timeout in either task and cleared only by the click handler, so a timeout in
     * LoginTask keeps ProfileTask from being reached.
     */
    boolean timeout = false;

    /**
     * Posts the credentials, records the cookie and login data on success, and sets code for
     * onPostExecute to act on.
     */
    protected class LoginTask extends AsyncTask<Context, Integer, String> {
        String cls = " task ";

        protected void onPreExecute() {
            Log.i("makemachine", "onPreExecute()");
            super.onPreExecute();
        }

        /**
         * Network Connection for logging user
         *
         * @param params
         */
        protected String doInBackground(Context... params) {
            String method = " do in back ";
            Log.i(tag, cls + method);
            HttpResponse response;

            try {
                try {
                    // The same 30-second parameters are given to both the client and the request.
                    httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setSoTimeout(httpParameters, 30000);
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
                    DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                    HttpPost httppost = new HttpPost(urladdress + "members/login");
                    httppost.setParams(httpParameters);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                    // Credentials are read again from the fields instead of from the email and
                    // password fields, and sent form-encoded under "emailId" and "password".
                    nameValuePairs.add(new BasicNameValuePair(EMAIL_ID, et_id.getText().toString()));
                    nameValuePairs.add(new BasicNameValuePair(PASSWORD, et_password.getText().toString()));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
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
                System.out.println(response.getStatusLine());
                // gets list of all headers sent by server
                Header[] headers = response.getAllHeaders();
                // Same cookie trimming as in getJSONData: the last Set-Cookie wins and only
                // "name=value" is kept.
                for (int i = 0; i < headers.length; i++) {
                    if (headers[i].getName().equalsIgnoreCase("Set-Cookie")) {

                        Log.i("i", headers[i].getName() + "---" + headers[i].getValue());
                        System.out.println(headers[i].getValue());

                        cookie = headers[i].getValue();
                        System.out.println(cookie);
                        // retrieves text before ";"
                        if (cookie.contains(";"))
                            cookie = cookie.substring(0, cookie.indexOf(";"));
                        System.out.println(cookie);
                        // retrieves the text before "="
                        String cookieName = cookie.substring(0, Math.max(0, cookie.indexOf("=")));
                        System.out.println(cookieName);
                        // retrieves text after "="
                        String cookieValue = cookie.substring(cookie.indexOf("=") + 1, cookie.length());
                        System.out.println(cookieName);
                    }
                }

                // The body is read and logged for every status, so a read failure here falls to
                // the outer catches even on a 401.
                String ret = EntityUtils.toString(response.getEntity());
                Log.v("Util response", ret);

                Log.i(tag, cls + method + " response code " + response.getStatusLine().getStatusCode());
                if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                    /*
                     * Ok Found
                     */
                    code = 200;
                    // Storing Login Id and Session Id; the password only when remembered, else
                    // Login keeps it in memory for the re-logins of this run
                    SharedPreferences sessionCookie = getSharedPreferences("SessionID", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sessionCookie.edit();
                    editor.putString(EMAIL_ID, et_id.getText().toString());
                    editor.putString(COOKIE, cookie);
                    // With remember off, null is stored, which removes any password saved by an
                    // earlier remembered login.
                    editor.putString(PASSWORD, checked ? et_password.getText().toString() : null);
                    Login.typedPassword = et_password.getText().toString();
                    // REMEMBER records the checkbox so another screen can tell whether the saved
                    // password is usable.
                    editor.putBoolean(REMEMBER, checked);
                    editor.commit();

                }
                // Statuses other than 200 and 401 leave code at 0, which onPostExecute reports as
                // a timeout.
                if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    /*
                     * Bad user name and password
                     */
                    code = 401;
                }
            } catch (SocketTimeoutException e) {
                timeout = true;
                Log.d("Login", "Socket Error");
            } catch (ConnectTimeoutException e) {
                timeout = true;
                Log.d("Login", "Time Error");
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            Log.d("complete", "complete");
            return "COMPLETE!";
        }

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int i = values[0];
            i = i + 1;
            Log.i("makemachine", "onProgressUpdate(): " + values[0]);
        }

        protected void onCancelled() {
            super.onCancelled();
            Log.i("makemachine", "onCancelled()");
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String method = " on post ";
            // Runs on the UI thread; code can only be 0, 200 or 401 here, since the click reset it
            // and doInBackground sets only 200 or 401.
            Log.i(tag, cls + method + " response code " + code);
            Log.d(LoginActivity.class.getName(), "Login");

            /**
             * Condition for providing error message according to response code
             */
            if (timeout || code == 0) {
                mProgressDialog.dismiss();
                Log.d(LoginActivity.class.getName(), "Login Failure");
                Toast.makeText(getApplicationContext(), R.string.time_out, Toast.LENGTH_SHORT).show();
            } else {
                if (code == 401) {
                    mProgressDialog.dismiss();
                    Toast.makeText(LoginActivity.this, R.string.invalid_username_password, Toast.LENGTH_SHORT).show();
                } else if (code == 200) {
                    Log.d(LoginActivity.class.getName(), "Login Success");
                    // The dialog is left showing on success; ProfileTask's onPostExecute dismisses
                    // it.
                    _profileTask = new ProfileTask();
                    _profileTask.execute(LoginActivity.this);
                }
            }
            Log.i("makemachine", "onPostExecute(): " + result);
        }
    }

    /**
     * Loads the signed-in member's profile with the stored cookie and ETag, then opens the
     * dashboard if getJSONData reported 200.
     */
    protected class ProfileTask extends AsyncTask<Context, Integer, String> {
        String cls = " task1 ";

        protected void onPreExecute() {
            Log.i("makemachine", "onPreExecute()");
            super.onPreExecute();
        }

        /**
         * Get Member Details of Logged in User
         *
         * @param params
         */
        protected String doInBackground(Context... params) {
            String method = " do in back ";
            Log.i(tag, cls + method);
            SharedPreferences sessionCookie = getSharedPreferences("SessionID", MODE_PRIVATE);
            // The literal "cookie" matches the COOKIE key that LoginTask wrote.
            cookie = sessionCookie.getString("cookie", null);

            // checking for etag stored locally in prefs
            mySharedPreferences = getSharedPreferences("ModuleData", mode);
            // The editor must be assigned here, before getJSONData, because its 200 branch saves
            // the new ETag through it.
            editor = mySharedPreferences.edit();
            String test = mySharedPreferences.getString("MyProfile", null);
            if (test == null) {
                Log.d("test", "Empty");
                mETag = "Test";
            } else {
                mETag = mySharedPreferences.getString("MyProfile", null);
                Log.d("TAg", mETag);
            }
            // Reset because LoginTask left code at 200; only getJSONData's 200 or 304 branches set
            // it back, so any other outcome counts as failure.
            code = 0;
            // The email typed at the click is appended to the URL path as is, without encoding.
            resMsg = getJSONData(urladdress + "members/" + email);
            Log.i(tag, cls + method + " res msg " + resMsg);
            Log.d("complete", "complete");
            return "COMPLETE!";
        }

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int i = values[0];
            i = i + 1;
            Log.i("makemachine", "onProgressUpdate(): " + values[0]);
        }

        protected void onCancelled() {
            super.onCancelled();
            Log.i("makemachine", "onCancelled()");
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            mProgressDialog.dismiss();
            // Every failure, including 403 and 500, shows the same timeout toast; only code 200
            // with no timeout continues.
            if (timeout || code != 200) {
                Toast.makeText(getApplicationContext(), R.string.time_out, Toast.LENGTH_SHORT).show();
            } else {
                Log.d(TAG, "Registering GCMID");
                GCMRegistrar.checkDevice(getApplicationContext());
                // The registration id is only read and logged; no registration is started here.
                regId = GCMRegistrar.getRegistrationId(getApplicationContext());
                Log.d(TAG, "Registration Id : " + regId);

                Intent mainIntent = new Intent(LoginActivity.this, DashBoardActivity.class);
                // finish() runs before startActivity, so the login screen leaves the back stack
                // and Back from the dashboard does not return to it.
                finish();
                startActivity(mainIntent);
            }
            Log.i("makemachine", "onPostExecute(): " + result);
        }
    }
}
