/*
 * Supplies the ListView that PullToRefreshBase wraps and the end test it pulls on. It also
 * forwards adapter and click listeners to the inner list and reports whenever its last row is in
 * view while it scrolls.
 */
package np.com.smscentral.pulltorefreshlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that loads more when pulled past its end. The inner ListView has one header row
 * before the data, so item clicks report data row i as position i + 1.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private OnLastItemVisibleListener mOnLastItemVisibleListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context);
		// The empty header is not selectable. The list's count includes it, so data row i sits at
		// position i + 1.
		lv.addHeaderView(new FrameLayout(context), null, false);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the header row. The listener fires on every scroll
				// callback while the end is in view, so it can be called more than once.
				if (mOnLastItemVisibleListener != null && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					mOnLastItemVisibleListener.onLastItemVisible();
				}
			}
		});
		return lv;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		int last = lv.getLastVisiblePosition();
		// The child index is relative to the first visible row: with positions 3 to 7 on screen,
		// the last row is child 4.
		View lastChild = lv.getChildAt(last - lv.getFirstVisiblePosition());
		// Ready only when the last row is fully in view, with its bottom at or above the list's
		// inner bottom edge.
		return last == lv.getCount() - 1 && lastChild != null
				&& lastChild.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	/**
	 * The adapter's positions are shifted by the header row in the inner list.
	 */
	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
