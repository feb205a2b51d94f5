// Stand-in for the swipe-menu list library (served by no registry): a ListView whose rows are the
// adapter's row followed by a hidden menu strip built by the app's SwipeMenuCreator for the row's
// item view type. A horizontal swipe to the left on a row shows its strip, to the right (or a
// touch on another row) hides it; a tap on item i calls the listener with the row's adapter
// position, its menu and i, in both forms, and hides the strip. Row views and strips carry the
// adapter row's tag.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {
	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);

		void onMenuItemClick(SwipeMenuView view, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mCreator;
	private OnMenuItemClickListener mListener;
	private final int mTouchSlop;
	private float mDownX, mDownY;
	private int mDownPosition;
	private boolean mSwiping;
	private Row mOpenRow;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mCreator = creator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	void onMenuItemClick(SwipeMenuView view, int position, int index) {
		if (mListener != null) {
			mListener.onMenuItemClick(position, view.menu, index);
			mListener.onMenuItemClick(view, view.menu, index);
		}
		closeMenu();
	}

	private void closeMenu() {
		if (mOpenRow != null)
			mOpenRow.menuView.setVisibility(GONE);
		mOpenRow = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
			View touched = getChildAt(mDownPosition - getFirstVisiblePosition());
			if (mOpenRow != null && touched != mOpenRow)
				closeMenu();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				View child = getChildAt(mDownPosition - getFirstVisiblePosition());
				if (child instanceof Row) {
					mSwiping = true;
					closeMenu();
					if (dx < 0) {
						mOpenRow = (Row) child;
						mOpenRow.menuView.setVisibility(VISIBLE);
					}
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
			}
			break;
		}
		return mSwiping || super.onTouchEvent(ev);
	}

	/** A list row: the adapter's view, then the menu strip. */
	private static class Row extends LinearLayout {
		final View content;
		final SwipeMenuView menuView;
		final int[] position;

		Row(Context context, View content, SwipeMenuView menuView, int[] position) {
			super(context);
			this.content = content;
			this.menuView = menuView;
			this.position = position;
			addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
			addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			menuView.setVisibility(GONE);
		}
	}

	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = mAdapter.getItemViewType(position);
			Row row = convertView instanceof Row ? (Row) convertView : null;
			View content = mAdapter.getView(position, row != null ? row.content : null, parent);
			if (row == null || row.content != content || row.menuView.menu.getViewType() != viewType) {
				SwipeMenu menu = new SwipeMenu(viewType);
				if (mCreator != null)
					mCreator.create(menu);
				int[] pos = new int[1];
				row = new Row(getContext(), content, new SwipeMenuView(getContext(), menu, SwipeMenuListView.this, pos), pos);
			} else if (row == mOpenRow) {
				closeMenu();
			}
			row.position[0] = position;
			row.setTag(content.getTag());
			row.menuView.setTag(content.getTag());
			return row;
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
