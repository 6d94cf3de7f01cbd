/*
 * Drawer menu rows that pair each title with the icon at the same index.
 */
package np.com.focusone.eonepal.dashboard;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.Arrays;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.RowAdapter;

/**
 * The drawer rows: row i shows title i with icon i.
 */
public class DashBoardListViewAdapter extends RowAdapter<String> {
	/**
	 * Must be at least as long as titles, because bind indexes it directly by row position.
	 */
	private int[] icons;

	public DashBoardListViewAdapter(Context context, String[] titles, int[] icons) {
		// Arrays.asList gives a fixed-size list, so any add or remove on this adapter throws
		// UnsupportedOperationException.
		super(context, R.layout.listview_drawer, Arrays.asList(titles));
		this.icons = icons;
	}

	@Override
	protected void bind(View row, int position, String title) {
		((ImageView) row.findViewById(R.id.imageView1)).setImageResource(icons[position]);
		setText(row, R.id.textView1, title);
	}
}
