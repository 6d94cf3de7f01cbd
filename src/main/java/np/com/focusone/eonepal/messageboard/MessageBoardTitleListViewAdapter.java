/*
 * Fills rows for the topics of a board: RowAdapter supplies a row of the given layout for each
 * position and calls bind with that position's MessageBoardTopicItem.
 */
package np.com.focusone.eonepal.messageboard;

import android.content.Context;
import android.view.View;

import java.util.List;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.RowAdapter;

/**
 * Rows of topics: title and description.
 */
public class MessageBoardTitleListViewAdapter extends RowAdapter<MessageBoardTopicItem> {

	public MessageBoardTitleListViewAdapter(Context context, int resource, List<MessageBoardTopicItem> items) {
		super(context, resource, items);
	}

	/**
	 * The row layout must contain textView1 and textView2, which receive the topic's title and
	 * description.
	 */
	@Override
	protected void bind(View row, int position, MessageBoardTopicItem item) {
		setText(row, R.id.textView1, item.getTitle());
		setText(row, R.id.textView2, item.getDescription());
	}
}
