/*
 * A ViewGroup whose four constructors pass straight to the superclass. Its onLayout is empty, so
 * it positions none of the child views it holds.
 */
package com.alvivia.edu345.os.ui.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class TextMoveLayout extends ViewGroup {
    public TextMoveLayout(Context context) {
        super(context);
    }

    public TextMoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextMoveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TextMoveLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * ViewGroup declares this abstract, so it must be defined even when empty.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

}
