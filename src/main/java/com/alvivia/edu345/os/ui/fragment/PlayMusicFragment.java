package com.alvivia.edu345.os.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ui.service.CustomMediaPlayer;

import java.io.File;

/**
 * Plays an audio file: its name, the progress and a button that stops it. When playback stops
 * or ends, the host (a MusicCallback) is told.
 */
public class PlayMusicFragment extends BaseFragment {
	private TextView tvName;
	private ProgressBar progressBar;
	/** the listener of the current playback; an earlier one is ignored */
	private CustomMediaPlayer.PlayerListener mListener;

	public interface MusicCallback {
		void stop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rootView = new LinearLayout(getActivity());
		rootView.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		rootView.setPadding(padding, padding, padding, padding);
		tvName = new TextView(getActivity());
		rootView.addView(tvName);
		progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleHorizontal);
		rootView.addView(progressBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Button btnStop = new Button(getActivity());
		btnStop.setText(R.string.btn_cancel);
		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomMediaPlayer.getInstance().stop();
			}
		});
		rootView.addView(btnStop);
		return rootView;
	}

	public void play(String filePath) {
		if (tvName != null) {
			tvName.setText(new File(filePath).getName());
		}
		mListener = new CustomMediaPlayer.PlayerListener() {
			@Override
			public void stop() {
				if (mListener != this) {
					return;
				}
				mListener = null;
				if (getActivity() instanceof MusicCallback) {
					((MusicCallback) getActivity()).stop();
				}
			}

			@Override
			public void duration(int duration) {
				if (mListener == this && progressBar != null) {
					progressBar.setMax(duration);
				}
			}

			@Override
			public void current(int currentPosition) {
				if (mListener == this && progressBar != null) {
					progressBar.setProgress(currentPosition);
				}
			}
		};
		CustomMediaPlayer.getInstance().play(getActivity(), mListener, filePath);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// the dialog closed by BACK: the sound stops with it
		if (mListener != null) {
			mListener = null;
			CustomMediaPlayer.getInstance().stop();
		}
	}
}
