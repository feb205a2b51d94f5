package com.alvivia.edu345.os.ui.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * The one audio player of the app (voice messages, attachments): starting a file stops the one
 * playing. The listener is called on the UI thread.
 */
public class CustomMediaPlayer {
	/** 1 while playing */
	public static int mPlayStatus;

	private static CustomMediaPlayer instance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaPlayer mPlayer;
	private PlayerListener mListener;

	public interface PlayerListener {
		void stop();

		/** playback started; total length in ms */
		void duration(int duration);

		/** position in ms, every half second while playing */
		void current(int currentPosition);
	}

	public static synchronized CustomMediaPlayer getInstance() {
		if (instance == null) {
			instance = new CustomMediaPlayer();
		}
		return instance;
	}

	public synchronized void play(Context context, final PlayerListener listener, String filePath) {
		stop();
		final MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(filePath);
			player.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			player.release();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.stop();
				}
			});
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				synchronized (CustomMediaPlayer.this) {
					if (mp == mPlayer) {
						stop();
					}
				}
			}
		});
		mPlayer = player;
		mListener = listener;
		mPlayStatus = 1;
		player.start();
		final int duration = player.getDuration();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.duration(duration);
			}
		});
		mHandler.postDelayed(mProgress, 500);
	}

	public synchronized void stop() {
		mHandler.removeCallbacks(mProgress);
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mPlayer.release();
			mPlayer = null;
		}
		mPlayStatus = 0;
		final PlayerListener listener = mListener;
		mListener = null;
		if (listener != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.stop();
				}
			});
		}
	}

	private final Runnable mProgress = new Runnable() {
		@Override
		public void run() {
			synchronized (CustomMediaPlayer.this) {
				if (mPlayer != null && mListener != null) {
					mListener.current(mPlayer.getCurrentPosition());
					mHandler.postDelayed(this, 500);
				}
			}
		}
	};
}
