/*
 * Shows a grid of months with a year label, lets the user pick a month, and moves to other month
 * ranges on a horizontal fling. load builds the months from DateUtils, picks a selected month,
 * updates the label and adapter, and reports the selected first-of-month date to the
 * MonthItemClickListener; item clicks report the clicked month the same way. setYearCenter must be
 * called before the view is created, since initControl reads mIsCenter. setOnMonthItemClick must
 * be called before onActivityCreated for the listener to receive the first selection. mJumpDate,
 * the first month of the current list, is the anchor each fling loads from.
 */
package com.alvivia.edu345.os.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ui.adapter.MonthGridAdapter;
import com.alvivia.edu345.os.util.DateUtils;

import java.util.List;

public class MonthFragment extends BaseFragment implements View.OnTouchListener {
	/**
	 * A fling counts only when the horizontal travel exceeds 80 pixels and the horizontal speed
	 * exceeds 150 pixels per second.
	 */
	private static final int FLING_MIN_DISTANCE = 80;

	private static final int FLING_MIN_VELOCITY = 150;

	private GestureDetector mGestureDetector;

	private MonthGridAdapter mGridAdapter;

	private GridView mGridView;

	private TextView tvYear;

	private MonthItemClickListener mOnItemClick;

	private boolean mIsCenter;
	private String mJumpDate;

	public interface MonthItemClickListener {
		void onMonthItemClick(String date);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGestureDetector = new GestureDetector(getActivity(), new MyGestureDetector());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.month_view, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initControl(view);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadSources();
		addListener();
	}

	private void initControl(View view) {
		mGridView = (GridView) view.findViewById(R.id.gv_month);
		tvYear = (TextView) view.findViewById(R.id.tv_year);
		// The centered style uses black nav_size text and puts the margin dimension both under the
		// label and under the grid.
		if (mIsCenter) {
			tvYear.setGravity(Gravity.CENTER);
			tvYear.setTextColor(getResources().getColor(R.color.black));
			int size = getResources().getDimensionPixelSize(R.dimen.margin);
			tvYear.setPadding(0, 0, 0, size);
			tvYear.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.nav_size));
			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) mGridView.getLayoutParams();
			marginParams.bottomMargin = size;
			mGridView.setLayoutParams(marginParams);
		}
	}

	private void loadSources() {
		load(null, 0);
	}

	private void addListener() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				MonthGridAdapter.ViewHolder viewHolder = (MonthGridAdapter.ViewHolder) view.getTag();
				setYear(viewHolder.monthStr);
				mGridAdapter.setSelectDate(viewHolder.monthStr);
				mGridAdapter.notifyDataSetChanged();
				if (mOnItemClick != null) {
					mOnItemClick.onMonthItemClick(viewHolder.monthStr);
				}
			}
		});
		mGridView.setOnTouchListener(this);
	}

	private void load(String jumpdate, int position) {
		// getMonths must return at least one month; its first entry becomes the anchor for the
		// next fling.
		List<String> monthlist = DateUtils.getMonths(jumpdate, position);
		mJumpDate = monthlist.get(0);
		String curDate = DateUtils.getCurrentDay();
		String selectDate = null;
		// Within the same half-year as today the current day is selected, otherwise the anchor
		// month; either way the first two dash-separated parts are kept and "-01" appended, so the
		// selection is always the first of a month.
		if (DateUtils.isSameHalfYear(mJumpDate, curDate)) {
			selectDate = curDate;
		} else {
			selectDate = mJumpDate;
		}
		String ds[] = selectDate.split("-");
		selectDate = ds[0] + "-" + ds[1] + "-01";
		setYear(selectDate);
		// The first load creates the adapter; later loads swap its months and selection in place.
		if (mGridAdapter == null) {
			mGridAdapter = new MonthGridAdapter(getTopActivity(), monthlist);
			mGridAdapter.setSelectDate(selectDate);
			mGridView.setAdapter(mGridAdapter);
		} else {
			mGridAdapter.setSelectDate(selectDate);
			mGridAdapter.changeDataSources(monthlist);
			mGridAdapter.notifyDataSetChanged();
		}
		// The listener hears the selection on every load, including each fling, not only on taps.
		if (mOnItemClick != null) {
			mOnItemClick.onMonthItemClick(selectDate);
		}
	}

	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			boolean result = false;
			// A finger moving left by more than 80 pixels (say from x 300 to x 200) loads with
			// position 2, and moving right loads with position 1; only the x axis is checked.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				load(mJumpDate, 2);
			} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				load(mJumpDate, 1);
			} else {
				result = super.onFling(e1, e2, velocityX, velocityY);
			}
			// Stays false even after a handled fling.
			return result;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// Whenever the detector returns false, the grid's own touch handling still runs, which
		// keeps item clicks working.
		return mGestureDetector.onTouchEvent(ev);
	}

	public void setOnMonthItemClick(MonthItemClickListener itemClick) {
		mOnItemClick = itemClick;
	}

	public void setYearCenter(boolean isCenter) {
		mIsCenter = isCenter;
	}

	private void setYear(String date) {
		// The date needs at least two dash-separated parts; the centered style shows year and
		// month via y_m, the default only the year.
		String ds[] = date.split("-");
		String s = ds[0] + "-" + ds[1] + "-01";
		String year = ds[0];
		String showText;
		if (mIsCenter) {
			showText = getResources().getString(R.string.y_m, year, ds[1]);
		} else {
			showText = getResources().getString(R.string.year, year);
		}
		tvYear.setText(showText);
	}
}
