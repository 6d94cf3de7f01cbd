/*
 * Fills a row for each newsletter: RowAdapter supplies a row of the given layout for each position
 * and calls bind with that position's NewsletterItem.
 */
package np.com.focusone.eonepal.newsletter;

import android.content.Context;
import android.view.View;

import java.util.List;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.RowAdapter;

/**
 * Rows of newsletters: the title.
 */
public class NewLetterListViewAdapter extends RowAdapter<NewsletterItem> {

	public NewLetterListViewAdapter(Context context, int resource, List<NewsletterItem> items) {
		super(context, resource, items);
	}

	/**
	 * Only textView1 is filled, with the title; the file name is not shown in the row.
	 */
	@Override
	protected void bind(View row, int position, NewsletterItem item) {
		setText(row, R.id.textView1, item.getTitle());
	}
}
