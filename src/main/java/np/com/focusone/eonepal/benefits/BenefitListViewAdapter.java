/*
 * Fills each benefit row with its title and description, and with a picture read from the device's
 * storage.
 */
package np.com.focusone.eonepal.benefits;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.RowAdapter;

/**
 * Rows of benefits: title, description and the image saved under /sdcard/.EO/Images/benefits.
 */
public class BenefitListViewAdapter extends RowAdapter<BenefitItem> {

	public BenefitListViewAdapter(Context context, int resource, List<BenefitItem> items) {
		super(context, resource, items);
	}

	/**
	 * The picture file is named after the title, not the image field: title "Gym" reads
	 * /sdcard/.EO/Images/benefits/Gym.png. When the file cannot be decoded, decodeFile returns
	 * null and the ImageView is left empty.
	 */
	@Override
	protected void bind(View row, int position, BenefitItem item) {
		setText(row, R.id.textView1, item.getTitle());
		setText(row, R.id.textView2, item.getDescription());
		((ImageView) row.findViewById(R.id.imageView1)).setImageBitmap(
				BitmapFactory.decodeFile("/sdcard/.EO/Images/benefits/" + item.getTitle() + ".png"));
	}
}
