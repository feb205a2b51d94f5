// Stand-in for the swipe-menu list library (served by no registry): the strip of a row's menu
// items, shown at the row's end when the row is swiped to the left. Its tag is the row's tag.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuView extends LinearLayout {
	final SwipeMenu menu;

	SwipeMenuView(Context context, SwipeMenu menu, final SwipeMenuListView list, final int[] position) {
		super(context);
		this.menu = menu;
		setOrientation(HORIZONTAL);
		for (int i = 0; i < menu.items.size(); i++) {
			SwipeMenuItem item = menu.items.get(i);
			TextView view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			view.setBackgroundDrawable(item.background);
			view.setText(item.title);
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
			view.setTextColor(item.titleColor);
			final int index = i;
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					list.onMenuItemClick(SwipeMenuView.this, position[0], index);
				}
			});
			addView(view, new LayoutParams(item.width > 0 ? item.width : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
	}
}
