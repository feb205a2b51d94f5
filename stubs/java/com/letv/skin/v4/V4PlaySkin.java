// Stand-in for the LeCloud video SDK's player skin (served by no registry): a view that plays
// nothing but opens the source it is given and shows what it would play and in which state.
// Source: "path" of the bundle, else "uuid/vuid".
package com.letv.skin.v4;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class V4PlaySkin extends FrameLayout {
	private final TextView mLabel;
	private String mSource;
	private boolean mPlaying;

	public V4PlaySkin(Context context) {
		this(context, null);
	}

	public V4PlaySkin(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
		mLabel = new TextView(context);
		mLabel.setTextColor(Color.WHITE);
		mLabel.setGravity(Gravity.CENTER);
		addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void play(Bundle data) {
		String path = data.getString("path");
		mSource = path != null ? path : data.getString("uuid") + "/" + data.getString("vuid");
		mPlaying = true;
		show();
	}

	public void pause() {
		mPlaying = false;
		show();
	}

	public void resume() {
		mPlaying = mSource != null;
		show();
	}

	public void onDestroy() {
		mSource = null;
		mPlaying = false;
		show();
	}

	public String getSource() {
		return mSource;
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	private void show() {
		mLabel.setText(mSource == null ? "" : (mPlaying ? "\u25B6 " : "\u2016 ") + mSource);
	}
}
