/*
 * Shows each invitee as a row with the invitee's title and their RSVP reply.
 */
package np.com.focusone.eonepal.events;

import android.content.Context;
import android.view.View;

import java.util.List;

import np.com.focusone.eonepal.R;
import np.com.focusone.eonepal.RowAdapter;

/**
 * Rows of invitees: the member and the reply.
 */
public class InvitationListViewAdapter extends RowAdapter<InviteesItem> {

	public InvitationListViewAdapter(Context context, int resource, List<InviteesItem> items) {
		super(context, resource, items);
	}

	@Override
	protected void bind(View row, int position, InviteesItem item) {
		setText(row, R.id.textView1, item.getTitle());
		setText(row, R.id.textView2, item.getRsvp());
	}
}
