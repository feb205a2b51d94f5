package com.alvivia.edu345.os.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.BaseBiz;

/**
 * ListView with pull-to-refresh and a load-more footer.
 * <p>
 * Its own header (R.layout.list_refresh_header, shown while pulled down or refreshing) is the
 * list's first header, so item positions count it: the adapter's item i is at position i + 1.
 * The footer (R.layout.list_load_more_footer) shows only when the last page loaded was a full
 * page (pageLoadCount of BaseBiz.PAGE_SIZE or more); when it scrolls into view, loadMore runs.
 * Both are hidden by making their content GONE inside a wrapper, so they take no room.
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Number of rows of the page loaded last; set it before onRefreshComplete.
	 */
	public int pageLoadCount;

	private OnRefreshListener mRefreshListener;

	private View mHeaderView;

	private View mFooterView;

	private boolean mIsRefreshing;

	private boolean mIsLoading;

	private boolean mFooterEnabled = true;

	/** Y of the touch once the list was at its top, or -1. */
	private float mStartY = -1;

	/** How far the list must be pulled down to refresh. */
	private int mPullDistance;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mPullDistance = (int) (50 * context.getResources().getDisplayMetrics().density);

		LinearLayout headerBox = new LinearLayout(context);
		mHeaderView = inflater.inflate(R.layout.list_refresh_header, headerBox, false);
		mHeaderView.setVisibility(View.GONE);
		headerBox.addView(mHeaderView);
		// Not selectable, so a tap on it never reaches the callers' item click listeners.
		addHeaderView(headerBox, null, false);

		LinearLayout footerBox = new LinearLayout(context);
		mFooterView = inflater.inflate(R.layout.list_load_more_footer, footerBox, false);
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerBox.addView(mFooterView);
		addFooterView(footerBox, null, false);

		super.setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * Shows the refreshing header and asks the listener for the first page.
	 */
	public void initRefresh() {
		mIsRefreshing = true;
		mHeaderView.setVisibility(View.VISIBLE);
		if (mRefreshListener != null) {
			mRefreshListener.onRefresh();
		}
	}

	/**
	 * Ends refreshing or loading, and shows the footer when more pages may follow.
	 */
	public void onRefreshComplete() {
		mIsRefreshing = false;
		mIsLoading = false;
		mHeaderView.setVisibility(View.GONE);
		mFooterView.setVisibility(mFooterEnabled && pageLoadCount >= BaseBiz.PAGE_SIZE
				? View.VISIBLE : View.GONE);
	}

	/**
	 * Turns load-more off for good.
	 */
	public void disableFooterView() {
		mFooterEnabled = false;
		mFooterView.setVisibility(View.GONE);
	}

	private void startLoadMore() {
		if (mIsLoading || mIsRefreshing || mFooterView.getVisibility() != View.VISIBLE) {
			return;
		}
		mIsLoading = true;
		if (mRefreshListener != null) {
			mRefreshListener.loadMore();
		}
	}

	/**
	 * The first row shows whole. The hidden header above it has no height, so once the rows are
	 * laid out again (after a new page) it is no child, and the first visible position is then 1.
	 */
	private boolean atTop() {
		return getChildCount() == 0
				|| getFirstVisiblePosition() <= 1 && getChildAt(0).getTop() >= getListPaddingTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIsRefreshing) {
					break;
				}
				if (!atTop()) {
					mStartY = -1;
				} else if (mStartY < 0) {
					mStartY = ev.getY();
				} else {
					// Pulled far enough down at the top: the header shows, and releasing refreshes.
					mHeaderView.setVisibility(ev.getY() - mStartY >= mPullDistance ? View.VISIBLE : View.GONE);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mStartY = -1;
				if (!mIsRefreshing && mHeaderView.getVisibility() == View.VISIBLE) {
					initRefresh();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mRefreshListener != null) {
			mRefreshListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer is the last position: once it is in view, the next page is asked for.
		if (visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
		if (mRefreshListener != null) {
			mRefreshListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public interface OnRefreshListener {
		void onScrollStateChanged(AbsListView listView, int scrollState);

		void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount);

		void onRefresh();

		void loadMore();
	}
}
