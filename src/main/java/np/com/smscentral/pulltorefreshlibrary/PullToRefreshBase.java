/*
 * Tracks one upward drag through shared fields: mInitialY holds the start, mPulling says a drag is
 * under way and mRefreshing says a refresh is in progress. onInterceptTouchEvent and onTouchEvent
 * both pass events to handlePull. Once pulling starts, interception takes the gesture from the
 * child. mRefreshing blocks new pulls until onRefreshComplete clears it.
 */
package np.com.smscentral.pulltorefreshlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A vertical layout holding a refreshable view and, below it, a loading label. In
 * {@link Mode#PULL_FROM_END} a drag upward past the end of the refreshable view shows the label;
 * released far enough, it starts refreshing and calls
 * {@link OnRefreshListener2#onPullUpToRefresh}; {@link #onRefreshComplete()} ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		PULL_FROM_END
	}

	public static interface OnLastItemVisibleListener {
		public void onLastItemVisible();
	}

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	// The label follows the finger at half its distance.
	static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final TextView mLoadingLabel;
	private final int mTouchSlop;
	private final int mReleaseDistance;
	private Mode mMode;
	private OnRefreshListener2<T> mOnRefreshListener;
	private boolean mPulling;
	private boolean mRefreshing;
	private float mInitialY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The release distance is 48 dp in pixels: at density 2.0 it is 96 px.
		mReleaseDistance = (int) (48 * getResources().getDisplayMetrics().density);
		mRefreshableView = createRefreshableView(context, attrs);
		// A height of 0 with weight 1 gives the list all the space left above the label.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		mLoadingLabel = new TextView(context);
		mLoadingLabel.setGravity(Gravity.CENTER);
		// The label is padded by a quarter of the release distance above and below, 24 px each at
		// density 2.0.
		mLoadingLabel.setPadding(0, mReleaseDistance / 4, 0, mReleaseDistance / 4);
		mLoadingLabel.setVisibility(View.GONE);
		addView(mLoadingLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the end of the refreshable view's content is in sight.
	 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mLoadingLabel.setVisibility(View.GONE);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		return handlePull(event);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// Claiming ACTION_DOWN while pullable makes the later MOVE and UP events reach this
		// layout.
		return handlePull(event) || event.getAction() == MotionEvent.ACTION_DOWN && isPullable();
	}

	private boolean isPullable() {
		// mMode starts null, so nothing is pullable until setMode is called.
		return mMode == Mode.PULL_FROM_END && !mRefreshing && isReadyForPullEnd();
	}

	private boolean handlePull(MotionEvent event) {
		// The distance is positive when the finger has moved up. Example: a start of 400 and a
		// current y of 160 give (400 - 160) / 2 = 120 px, which at density 2.0 is past the 96 px
		// release distance.
		float distance = (mInitialY - event.getY()) / FRICTION;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = event.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The touch slop is compared with the raw finger travel, before the friction halves
			// it.
			if (!mPulling && distance * FRICTION > mTouchSlop && isPullable()) {
				mPulling = true;
			}
			if (mPulling) {
				mLoadingLabel.setVisibility(View.VISIBLE);
				mLoadingLabel.setText(distance >= mReleaseDistance ? "Release to refresh..." : "Pull up to refresh...");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Without an active pull, the method falls through and returns false, leaving the
			// event to the child.
			if (!mPulling) {
				break;
			}
			mPulling = false;
			// ACTION_CANCEL never refreshes; it only hides the label.
			if (event.getAction() == MotionEvent.ACTION_UP && distance >= mReleaseDistance) {
				mRefreshing = true;
				mLoadingLabel.setText("Loading...");
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onPullUpToRefresh(this);
				}
			} else {
				mLoadingLabel.setVisibility(View.GONE);
			}
			return true;
		}
		// While pulling, this returns true, so interception keeps the gesture away from the list.
		return mPulling;
	}
}
