/*
 * Fills a row for each note: RowAdapter supplies a row of the given layout for each position and
 * calls bind with that position's NotesItem.
 */
package np.com.focusone.eonepal.notes;

import android.content.Context;
import android.view.View;

import java.util.List;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.RowAdapter;

/**
 * Rows of notes: title and date.
 */
public class NotesListAdapter extends RowAdapter<NotesItem> {

	public NotesListAdapter(Context context, int resource, List<NotesItem> items) {
		super(context, resource, items);
	}

	/**
	 * textView1 gets the title and textView2 the date string as stored; the description is not
	 * shown in the row.
	 */
	@Override
	protected void bind(View row, int position, NotesItem item) {
		setText(row, R.id.textView1, item.getTitle());
		setText(row, R.id.textView2, item.getDate());
	}
}
