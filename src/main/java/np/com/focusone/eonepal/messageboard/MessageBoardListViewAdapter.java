/*
 * Fills rows for a list of message boards: RowAdapter supplies a row of the given layout for each
 * position and calls bind with that position's MessageBoardItem.
 */
package np.com.focusone.eonepal.messageboard;

import android.content.Context;
import android.view.View;

import java.util.List;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.RowAdapter;

/**
 * Rows of boards: title and description.
 */
public class MessageBoardListViewAdapter extends RowAdapter<MessageBoardItem> {

	public MessageBoardListViewAdapter(Context context, int resource, List<MessageBoardItem> items) {
		super(context, resource, items);
	}

	/**
	 * The layout passed in must contain textView1 and textView2, which receive the title and the
	 * description.
	 */
	@Override
	protected void bind(View row, int position, MessageBoardItem item) {
		setText(row, R.id.textView1, item.getTitle());
		setText(row, R.id.textView2, item.getDescription());
	}
}
