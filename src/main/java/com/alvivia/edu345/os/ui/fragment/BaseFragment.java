/*
 * Base for the app's fragments: on attach it keeps the application context and a tip/error
 * listener taken from the host activity, and on create it builds a spinning animation. Subclasses
 * use mContext, msgListener, mFlipAnimation and getTopActivity.
 */
package com.alvivia.edu345.os.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class BaseFragment extends Fragment {

	Context mContext;
	TipMessageListener msgListener;
	RotateAnimation mFlipAnimation;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Keeps the application context rather than the activity, so background loads that read
		// mContext do not hold the activity.
		this.mContext = activity.getApplicationContext();

		if (activity instanceof TipMessageListener) {
			msgListener = (TipMessageListener) activity;
		} else {
			// A host that does not implement TipMessageListener gets a listener that does nothing,
			// so subclasses can call msgListener without a null check.
			msgListener = new TipMessageListener() {

				@Override
				public void sendTipMessage(int resId) {
				}

				@Override
				public void sendErrorMessage(int errCode, String errMessage) {

				}
			};
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One full turn about the view's centre every 500 ms, repeated forever, at constant speed
		// because of the linear interpolator.
		mFlipAnimation = new RotateAnimation(0, 360,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(500);
		mFlipAnimation.setRepeatCount(Animation.INFINITE);
		mFlipAnimation.setFillAfter(true);
	}

	public interface TipMessageListener {
		void sendTipMessage(int code);

		void sendErrorMessage(int code, String message);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		// Fills mContext again only if it is null; getActivity must be non-null at this point.
		if (mContext == null) {
			mContext = getActivity().getApplicationContext();
		}
	}

	/**
	 * Returns the parent activity when the fragment's activity is embedded in one, otherwise the
	 * activity itself, or null once detached.
	 */
	public final Activity getTopActivity() {

		Activity result = getActivity();

		if (result == null)
			return null;

		Activity parent = result.getParent();

		if (null != parent)
			result = parent;

		return result;
	}
}
