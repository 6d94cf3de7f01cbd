/*
 * Base list adapter for the app's rows. getView reuses the recycled row or inflates the layout
 * given to the constructor, then passes the row, its position and its item to the subclass's bind,
 * which fills the row's views, often through setText.
 */
package np.com.focusone.eonepal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * An adapter over the given list that inflates the row layout and lets the subclass fill it.
 */
public abstract class RowAdapter<T> extends ArrayAdapter<T> {
	private int resource;

	public RowAdapter(Context context, int resource, List<T> items) {
		super(context, resource, items);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Android hands back recycled rows, so bind must set every view it uses, or values from an
		// earlier item stay visible.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		bind(convertView, position, getItem(position));
		return convertView;
	}

	protected abstract void bind(View row, int position, T item);

	protected static void setText(View row, int id, CharSequence text) {
		((TextView) row.findViewById(id)).setText(text);
	}
}
