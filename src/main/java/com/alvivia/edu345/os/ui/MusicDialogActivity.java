/*
 * Dialog-styled activity that hosts PlayMusicFragment, plays the file path passed in "_data", and
 * closes itself when the fragment calls stop.
 */
package com.alvivia.edu345.os.ui;

import android.os.Bundle;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ui.fragment.PlayMusicFragment;
import com.alvivia.edu345.os.util.StringHelper;

public class MusicDialogActivity extends BaseDialogActivity implements PlayMusicFragment.MusicCallback {

	private PlayMusicFragment musicFragment;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music);
		musicFragment = new PlayMusicFragment();
		changeFragment(R.id.frame_music_fragment, musicFragment, true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, so the path is played again each time the activity comes back
		// to the front. A missing or empty path plays nothing.
		String filePath = getIntent().getStringExtra("_data");
		if (!StringHelper.isEmpty(filePath)) {
			musicFragment.play(filePath);
		}
	}
	@Override
	public void stop() {
		finish();
	}
}
