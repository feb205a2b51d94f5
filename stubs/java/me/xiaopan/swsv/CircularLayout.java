// Stand-in for the spider-web score view library (served by no registry): places its children
// evenly on a circle, child i centred on axis i of a SpiderWebScoreView of as many scores (the
// first at the top, the others clockwise), at half the smaller side less half the largest child.
package me.xiaopan.swsv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CircularLayout extends ViewGroup {
	public CircularLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int n = getChildCount();
		int largest = 0;
		for (int i = 0; i < n; i++) {
			View child = getChildAt(i);
			largest = Math.max(largest, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
		}
		float cx = (r - l) / 2f, cy = (b - t) / 2f;
		float radius = Math.max(0f, Math.min(cx, cy) - largest / 2f);
		for (int i = 0; i < n; i++) {
			View child = getChildAt(i);
			double a = SpiderWebScoreView.angle(i, n);
			int x = Math.round(cx + radius * (float) Math.cos(a)) - child.getMeasuredWidth() / 2;
			int y = Math.round(cy + radius * (float) Math.sin(a)) - child.getMeasuredHeight() / 2;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}
}
