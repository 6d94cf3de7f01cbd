package np.com.focusone.eonepal.members;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.RowAdapter;

/**
 * Rows of people, one a position: the picture saved under the folder by name (or the profile
 * placeholder), the name and the member number.
 */
public class MemberSectionAdapter extends RowAdapter<MemberItem> {
	private String folder;

	public MemberSectionAdapter(Context context, ArrayList<MemberItem> members) {
		this(context, members, "sdcard/.EO/Images/members");
	}

	public MemberSectionAdapter(Context context, ArrayList<MemberItem> members, String folder) {
		super(context, R.layout.listview_members, members);
		this.folder = folder;
	}

	@Override
	protected void bind(View row, int position, MemberItem item) {
		Bitmap bitmap = BitmapFactory.decodeFile(folder + "/" + item.getName() + ".png");
		ImageView image = (ImageView) row.findViewById(R.id.imageView1);
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageResource(R.drawable.profile);
		}
		setText(row, R.id.textView1, item.getName());
		setText(row, R.id.textView2, item.getMemberNo());
	}
}
