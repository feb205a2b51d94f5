package com.alvivia.edu345.os.ui.service;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.alvivia.edu345.os.util.file.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * The voice recorder (AMR files in ".message"). While recording, the handler gets the sound level
 * as msg.what, 0 to 13, ten times a second.
 */
public class MediaRecordFunc {
	private static final int LEVELS = 14;

	private static MediaRecordFunc instance;

	private final Handler mTick = new Handler(Looper.getMainLooper());
	private Handler mHandler;
	private MediaRecorder mRecorder;
	private String mVoiceFile;
	private long mStartTime;

	public static synchronized MediaRecordFunc getInstance() {
		if (instance == null) {
			instance = new MediaRecordFunc();
		}
		return instance;
	}

	public void setHandler(Handler handler) {
		this.mHandler = handler;
	}

	public synchronized void startRecord() throws IOException {
		stopRecord();
		mVoiceFile = FileUtils.getFullName(".message", FileUtils.getAmrName());
		MediaRecorder recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(mVoiceFile);
			recorder.prepare();
			recorder.start();
		} catch (IOException e) {
			recorder.release();
			throw e;
		} catch (RuntimeException e) {
			recorder.release();
			throw e;
		}
		mRecorder = recorder;
		mStartTime = System.currentTimeMillis();
		mTick.post(mLevel);
	}

	/** Stops recording; the length in ms, 0 when nothing was recorded. */
	public synchronized long stopRecord() {
		mTick.removeCallbacks(mLevel);
		if (mRecorder == null) {
			return 0;
		}
		long length = System.currentTimeMillis() - mStartTime;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
			length = 0;
		}
		mRecorder.release();
		mRecorder = null;
		File file = new File(mVoiceFile);
		if (length <= 0 || !file.exists() || file.length() == 0) {
			file.delete();
			return 0;
		}
		return length;
	}

	public synchronized boolean isRecording() {
		return mRecorder != null;
	}

	public String getVoiceFile() {
		return mVoiceFile;
	}

	private final Runnable mLevel = new Runnable() {
		@Override
		public void run() {
			synchronized (MediaRecordFunc.this) {
				if (mRecorder == null) {
					return;
				}
				if (mHandler != null) {
					int level = mRecorder.getMaxAmplitude() * LEVELS / 32768;
					mHandler.sendEmptyMessage(Math.max(0, Math.min(LEVELS - 1, level)));
				}
				mTick.postDelayed(this, 100);
			}
		}
	};
}
