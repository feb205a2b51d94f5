package com.alvivia.acloud.photo.library;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.alvivia.acloud.photo.library.gestures.GestureDetector;
import com.alvivia.acloud.photo.library.gestures.OnGestureListener;

/**
 * Makes an ImageView zoomable: the drawable is fitted into the view, pinching scales it between
 * MIN_SCALE and MAX_SCALE around the fingers, a double tap steps the scale MIN -> MID -> MAX -> MIN
 * around the tap, and dragging pans a zoomed image inside the view. While the image can move the
 * parent (a ViewPager) is kept from taking the touch; at an edge it may take it to change page.
 * A single tap on the photo goes to the OnPhotoTapListener, a long press to the long-click listener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener,
        ViewTreeObserver.OnGlobalLayoutListener {

    public interface OnPhotoTapListener {
        /** x and y are the tap's place on the photo, from 0 to 1 of its width and height. */
        void onPhotoTap(View view, float x, float y);
    }

    static final float MIN_SCALE = 1f;
    static final float MID_SCALE = 2f;
    static final float MAX_SCALE = 3f;

    private final ImageView mImageView;
    private final GestureDetector mScaleDragDetector;
    private final android.view.GestureDetector mTapDetector;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private int mWidth, mHeight;

    private OnPhotoTapListener mPhotoTapListener;
    private View.OnLongClickListener mLongClickListener;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.getViewTreeObserver().removeGlobalOnLayoutListener(PhotoViewAttacher.this);
                v.getViewTreeObserver().addOnGlobalLayoutListener(PhotoViewAttacher.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeGlobalOnLayoutListener(PhotoViewAttacher.this);
            }
        });
        Context context = imageView.getContext();
        mScaleDragDetector = new ScaleDragDetector(context);
        mScaleDragDetector.setOnGestureListener(this);
        mTapDetector = new android.view.GestureDetector(context,
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        RectF rect = getDisplayRect();
                        if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                            mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
                                    (e.getY() - rect.top) / rect.height());
                        }
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        float scale = getScale();
                        float target = scale < MID_SCALE ? MID_SCALE : scale < MAX_SCALE ? MAX_SCALE : MIN_SCALE;
                        zoomTo(target, e.getX(), e.getY());
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (mLongClickListener != null) {
                            mLongClickListener.onLongClick(mImageView);
                        }
                    }
                });
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    /** Fits the current drawable into the view again, at MIN_SCALE. */
    public void update() {
        mWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        mHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        Drawable d = mImageView.getDrawable();
        mBaseMatrix.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && mWidth > 0 && mHeight > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, mWidth, mHeight), Matrix.ScaleToFit.CENTER);
        }
        mSuppMatrix.reset();
        display();
    }

    @Override
    public void onGlobalLayout() {
        int width = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
        int height = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
        if (width != mWidth || height != mHeight) {
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        ViewParent parent = v.getParent();
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        mTapDetector.onTouchEvent(ev);
        mScaleDragDetector.onTouchEvent(ev);
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < MIN_SCALE) {
            zoomTo(MIN_SCALE, mWidth / 2f, mHeight / 2f);
        }
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        RectF before = getDisplayRect();
        mSuppMatrix.postTranslate(dx, dy);
        display();
        RectF after = getDisplayRect();
        ViewParent parent = mImageView.getParent();
        // The image did not follow the finger sideways: it is at an edge, so let the pager swipe.
        if (parent != null && before != null && !mScaleDragDetector.isScaling()
                && Math.abs(after.left - before.left) < Math.abs(dx) / 2) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // A fling ends where the drag left the image; it does not scroll on.
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        if ((scaleFactor > 1f && scale < MAX_SCALE) || (scaleFactor < 1f && scale > MIN_SCALE / 2)) {
            if (scaleFactor > 1f) {
                scaleFactor = Math.min(scaleFactor, MAX_SCALE / scale);
            }
            mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            display();
        }
    }

    private float getScale() {
        mSuppMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float factor = scale / getScale();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        display();
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDrawMatrix.mapRect(rect);
        return rect;
    }

    /** Keeps the image inside the view (centred along a side where it is smaller) and shows it. */
    private void display() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float dx = rect.width() <= mWidth ? (mWidth - rect.width()) / 2 - rect.left
                    : rect.left > 0 ? -rect.left : rect.right < mWidth ? mWidth - rect.right : 0;
            float dy = rect.height() <= mHeight ? (mHeight - rect.height()) / 2 - rect.top
                    : rect.top > 0 ? -rect.top : rect.bottom < mHeight ? mHeight - rect.bottom : 0;
            mSuppMatrix.postTranslate(dx, dy);
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }

    /** Reports pinches as onScale and one-or-more-finger moves beyond the touch slop as onDrag. */
    private static class ScaleDragDetector implements GestureDetector {
        private final ScaleGestureDetector mDetector;
        private final float mTouchSlop;
        private OnGestureListener mListener;
        private float mLastX, mLastY;
        private boolean mDragging, mRestart;

        ScaleDragDetector(Context context) {
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    mListener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            mDetector.onTouchEvent(ev);
            float x = 0, y = 0;
            for (int i = 0; i < ev.getPointerCount(); i++) {
                x += ev.getX(i) / ev.getPointerCount();
                y += ev.getY(i) / ev.getPointerCount();
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mLastX = x;
                    mLastY = y;
                    mDragging = false;
                    mRestart = false;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    mRestart = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = x - mLastX, dy = y - mLastY;
                    if (mRestart) {
                        mRestart = false;
                    } else {
                        if (!mDragging) {
                            mDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                        }
                        if (!mDragging) {
                            break;
                        }
                        if (!mDetector.isInProgress()) {
                            mListener.onDrag(dx, dy);
                        }
                    }
                    mLastX = x;
                    mLastY = y;
                    break;
            }
            return true;
        }

        @Override
        public boolean isScaling() {
            return mDetector.isInProgress();
        }

        @Override
        public void setOnGestureListener(OnGestureListener listener) {
            mListener = listener;
        }
    }
}
