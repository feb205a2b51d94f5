package com.alvivia.edu345.os.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports its size changes, as when the soft keyboard opens or closes in an
 * adjustResize window.
 */
public class CustomRelativeLayout extends RelativeLayout {

	private OnKeyBoardChangeListener mListener;

	public CustomRelativeLayout(Context context) {
		super(context);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyBoardChangeListener(OnKeyBoardChangeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.onKeyboardChange(w, h, oldw, oldh);
		}
	}

	public interface OnKeyBoardChangeListener {
		void onKeyboardChange(int w, int h, int oldw, int oldh);
	}
}
