/*
 * Shows each question as a row with the asker's name above the question text.
 */
package np.com.focusone.eonepal.events;

import android.content.Context;
import android.view.View;

import java.util.List;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.RowAdapter;

/**
 * Rows of questions: who asked and the question.
 */
public class QuestionListViewAdapter extends RowAdapter<QuestionItem> {

	public QuestionListViewAdapter(Context context, int resource, List<QuestionItem> items) {
		super(context, resource, items);
	}

	@Override
	protected void bind(View row, int position, QuestionItem item) {
		setText(row, R.id.textView1, item.getName());
		setText(row, R.id.textView2, item.getQuestion());
	}
}
