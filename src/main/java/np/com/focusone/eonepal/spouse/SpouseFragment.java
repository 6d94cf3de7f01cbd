/*
 * Loads the spouse list on the task thread that ModuleFragment runs and shows it on the main
 * thread. onCreateView wires the list and calls load(). loadInBackground fetches into the cache
 * file, parses it, downloads pictures, sorts by name and then replaces spouses. show() and the
 * click handler read that same field, so list rows and taps use the same order.
 */
package np.com.focusone.eonepal.spouse;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.connectivity.ModuleFragment;
import np.com.focusone.eonepal.connectivity.ModuleLoader;
import np.com.focusone.eonepal.members.MemberItem;
import np.com.focusone.eonepal.members.MemberProfileActivity;
import np.com.focusone.eonepal.members.MemberSectionAdapter;
import np.com.focusone.eonepal.members.MembersFragment;

/**
 * The spouses, as the members list: sorted by name, each with the picture saved under
 * /sdcard/.EO/Images/spouse; a tap opens the spouse's profile.
 */
public class SpouseFragment extends ModuleFragment {
	/**
	 * The loader writes this cache only on a 200 answer. It is read on every load, so a 304 or a
	 * failed request still shows the last saved list.
	 */
	File file = new File("sdcard/.EO/Modules/Spouse.txt");
	File imagepath = new File("/sdcard/.EO/Images/spouse");
	ArrayList<MemberItem> spouses = new ArrayList<MemberItem>();
	ListView list_members;
	View text;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_spouse, container, false);
		list_members = (ListView) rootView.findViewById(R.id.list_members);
		text = rootView.findViewById(R.id.text);
		list_members.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes spouses, the same list show() gave the adapter, so the
				// tapped row and the opened profile match.
				startActivity(MemberProfileActivity.profileIntent(getActivity(), spouses.get(position),
						imagepath + "/" + spouses.get(position).getName() + ".png"));
			}
		});

		load();
		return rootView;
	}

	/**
	 * Canonical paths resolve ".." and links. A name such as "../x" therefore lands outside the
	 * folder and gives false. The appended separator stops a sibling folder such as "spouse2" from
	 * passing the prefix test. An IOException also gives false, so no download happens.
	 */
	private boolean isInsideImageFolder(File picture) {
		try {
			return picture.getCanonicalPath().startsWith(imagepath.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected int loadInBackground(Context context) {
		// "Spouse" is the preference key for this list's ETag; the returned code decides below
		// which pictures to fetch.
		int code = ModuleLoader.load(context, "members?type=s", "Spouse", file);
		ArrayList<MemberItem> list = new ArrayList<MemberItem>();
		// Parsed whatever the code was; with no cache file this is an empty array and the list
		// ends up empty.
		JSONArray jsonArray = ModuleLoader.read(file);
		try {
			// A missing key throws and ends the loop, and the items added before it are kept and
			// still sorted.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject objJson = jsonArray.getJSONObject(i);
				MemberItem item = new MemberItem(objJson.getString("id"),
						objJson.getString("name"), objJson.getString("contact"),
						objJson.getString("dob"), objJson.getString("memberNo"),
						objJson.getString("address"), objJson.getString("profiessionalProfile"),
						objJson.getString("otherPositions"), objJson.getString("childrenInfo"),
						objJson.getString("image"), objJson.getString("spouse"),
						objJson.getString("otherInfo"));
				list.add(item);
				// every picture again after a new list, the missing ones otherwise
				File picture = new File(imagepath, item.getName() + ".png");
				// Example: code 304 with the file already present skips the download, while code
				// 200 downloads the picture again.
				if ((code == 200 || !picture.exists()) && isInsideImageFolder(picture)) {
					MembersFragment.DownloadFile(item.getImage(), picture.getPath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Collections.sort(list, new Comparator<MemberItem>() {
			@Override
			public int compare(MemberItem object1, MemberItem object2) {
				// Case is ignored, so "anna" sorts before "Bob".
				return object1.getName().compareToIgnoreCase(object2.getName());
			}
		});
		// A new list is assigned only after sorting, so show() never sees a half-built list.
		spouses = list;
		return code;
	}

	@Override
	protected void show() {
		list_members.setAdapter(new MemberSectionAdapter(getActivity(), spouses, imagepath.getPath()));
		// The empty-state view shows only when there are no spouses.
		text.setVisibility(spouses.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
