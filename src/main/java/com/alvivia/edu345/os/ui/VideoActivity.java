/*
 * Shows a single video: a Letv player skin on top and three swipeable tabs below (introduction,
 * catalogue, comments), built from the "_data" string array and "_type" int in the launching
 * intent. onCreate builds the tab pages from the intent and links the tab buttons and pager to
 * each other. It then fetches the video list in the background, and only when that result arrives
 * is the player helper created and given a uuid/vuid pair. Picking another episode restarts this
 * activity with the chosen ids appended to "_data", so the new instance plays them directly.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.VideoBiz;
import com.alvivia.edu345.os.entity.Video;
import com.alvivia.edu345.os.ui.adapter.HelpToReassureViewPagerAdapter;
import com.alvivia.edu345.os.ui.callback.OpenVideoUrlListener;
import com.alvivia.edu345.os.ui.fragment.BaseFragment;
import com.alvivia.edu345.os.ui.fragment.VideoCatalogFragment;
import com.alvivia.edu345.os.ui.fragment.VideoCommentFragment;
import com.alvivia.edu345.os.ui.fragment.VideoIntroductionFragment;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.ToastUtils;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;
import com.alvivia.edu345.os.util.letv.LetvNormalAndPanoHelper;
import com.letv.skin.v4.V4PlaySkin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class VideoActivity extends InnerParentActivity implements View.OnClickListener, OpenVideoUrlListener {
	/**
	 * Player view from the layout; handed to the helper on every init and destroyed before a
	 * restart in openVideoByUUID.
	 */
	private V4PlaySkin skin;
	/**
	 * Stays null until the background fetch in loadVideo completes, which is why every lifecycle
	 * forward checks it first.
	 */
	private LetvNormalAndPanoHelper playHelper;
	/**
	 * Options bundle most recently passed to the helper by initPlayer.
	 */
	private Bundle mBundle;
	private List<Video> mList;
	String videoID;// 视频ID
	String videoTitle;// 视频名称
	String videoAbout;// 视频简介
	private TextView tvVideoActivityTip;
	private Bundle bundle;
	private RadioGroup radioGroup;
	private RadioButton rbtnIntroduceButton;
	private RadioButton rbtnCatalogButton;
	private RadioButton rbtnCommentButton;

	private ViewPager viewPager;
	private HelpToReassureViewPagerAdapter viewPagerAdapter;
	private ImageView cursor;// 动画图片
	private VideoIntroductionFragment introductionFragment;
	private VideoCatalogFragment catalogFragment;
	private VideoCommentFragment videoCommentFragment;
	/**
	 * Width in pixels of the tab cursor, set by InitIndicator to a third of the screen width less
	 * two margins.
	 */
	private int bmpW;// 动画图片宽度
	/**
	 * Left inset in pixels that centres the cursor under the first tab.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Page the cursor currently sits under; onPageSelected animates from this page to the new one
	 * and then updates it.
	 */
	private int currIndex = 0;// 当前页卡编号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window setup comes before super.onCreate and setContentView because requestWindowFeature
		// fails once content has been added; the screen is kept on and shown full screen without a
		// title bar.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 无标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_detail);
		// InitIndicator must run before addListener: the page listener reads offset and bmpW once,
		// when it is constructed, so computing them later would leave its cursor positions at
		// zero.
		InitIndicator();// 底部导航条
		initControl();// 初始化控件
		addListener();
		// The player is not set up here; loadVideo's callback starts it once the list has arrived.
		loadVideo();

	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		tvVideoActivityTip = (TextView) findViewById(R.id.tv_video_activity_tip);
		radioGroup = (RadioGroup) findViewById(R.id.rbtn_group);
		rbtnIntroduceButton = (RadioButton) findViewById(R.id.rbtn_everyone_questions);
		rbtnCatalogButton = (RadioButton) findViewById(R.id.rbtn_mine_questions);
		rbtnCommentButton = (RadioButton) findViewById(R.id.rbtn_mine_reponses);
		skin = (V4PlaySkin) findViewById(R.id.videobody);

		viewPager = (ViewPager) findViewById(R.id.fragment_viewpager);
		List<BaseFragment> list = new ArrayList<BaseFragment>();
		// "_data" must hold at least the id, title and about text at indices 0 to 2; a restart
		// from openVideoByUUID adds uuid and vuid at 3 and 4.
		String[] params = getIntent().getStringArrayExtra("_data");
		videoID = params[0];
		videoTitle = params[1];
		videoAbout = params[2];
		introductionFragment = new VideoIntroductionFragment();

		// The introduction page receives the id plus a two-element array of title and about text.
		bundle = new Bundle();
		bundle.putString("_item_id", videoID);
		String[] parmas = new String[] { videoTitle, videoAbout };
		bundle.putStringArray("_data", parmas);
		introductionFragment.setArguments(bundle);
		list.add(introductionFragment);

		catalogFragment = new VideoCatalogFragment();
		Bundle qBundle = new Bundle();
		qBundle.putString("_item_id", videoID);
		// The catalogue gets "_type" with a default of 0, whereas loadVideo reads the same extra
		// with a default of -1 to tell whether it was supplied.
		qBundle.putInt("_type", getIntent().getIntExtra("_type", 0));
		catalogFragment.setArguments(qBundle);
		list.add(catalogFragment);

		videoCommentFragment = new VideoCommentFragment();
		Bundle rBundle = new Bundle();
		rBundle.putString("_item_id", videoID);
		videoCommentFragment.setArguments(rBundle);
		list.add(videoCommentFragment);

		viewPagerAdapter = new HelpToReassureViewPagerAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(viewPagerAdapter);
		// With three pages, a limit of 2 keeps every page alive from any position, so swiping does
		// not rebuild the fragments.
		viewPager.setOffscreenPageLimit(2);

		viewPager.setCurrentItem(0);
	}

	/**
	 * Each call starts playback afresh: an existing helper is stopped and released, then
	 * re-initialised on the same skin with a new bundle; otherwise a helper is created first.
	 */
	private void initPlayer(boolean isUrl, String url, String uuID, String vuID) {

		if (playHelper != null) {
			playHelper.stopAndRelease();
			mBundle = initBundle(isUrl, url, uuID, vuID);
			playHelper.init(getApplicationContext(), mBundle, skin);
		} else {
			playHelper = new LetvNormalAndPanoHelper();
			mBundle = initBundle(isUrl, url, uuID, vuID);
			playHelper.init(getApplicationContext(), mBundle, skin);
		}

	}

	/**
	 * With isUrl false the options carry uuid and vuid plus a fixed name, key and empty check
	 * code; with isUrl true they carry only the trimmed path. Both branches set the same playMode
	 * value.
	 */
	private Bundle initBundle(boolean isUrl, String url, String uuID, String vuID) {
		Bundle mBundle = new Bundle();
		if (!isUrl) {
			mBundle.putInt("playMode", 4100);
			mBundle.putString("uuid", uuID);
			mBundle.putString("vuid", vuID);
			mBundle.putString("checkCode", "");
			mBundle.putString("playname", "edu345");
			mBundle.putString("userkey", "YOUR_LETV_USER_KEY");
		} else {
			mBundle.putInt("playMode", 4100);
			mBundle.putString("path", url.trim());
		}
		return mBundle;
	}

	private void addListener() {
		rbtnIntroduceButton.setOnClickListener(this);
		rbtnCatalogButton.setOnClickListener(this);
		rbtnCommentButton.setOnClickListener(this);

		// Keeps the tabs in step with swipes. one and two are computed when this listener is
		// built: with a 1080-pixel screen and a 30-pixel margin, bmpW is 340 and offset 10, so one
		// is 360 and two 720, the x offsets of the second and third tabs.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			/** 标签一动画结束后的位置 */
			int one = offset * 2 + bmpW;
			/** 标签二动画结束后的位置 */
			int two = one * 2;

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			/**
			 * 页卡切换后改变导航条的状态
			 */
			@Override
			public void onPageSelected(int pos) {
				Animation animation = null;
				switch (pos) {
					case 0:
						radioGroup.check(R.id.rbtn_everyone_questions);
						rbtnIntroduceButton.setTextColor(getResources().getColor(R.color.main_color));
						rbtnCatalogButton.setTextColor(getResources().getColor(R.color.title));
						rbtnCommentButton.setTextColor(getResources().getColor(R.color.title));
						if (currIndex == 1) {
							animation = new TranslateAnimation(one, 0, 0, 0);
						} else if (currIndex == 2) {
							animation = new TranslateAnimation(two, 0, 0, 0);
						}
						// Only pages 0 and 1 hide the soft keyboard; the comment page leaves it as
						// it is.
						UI.hideInput(VideoActivity.this);
						break;
					case 1:
						radioGroup.check(R.id.rbtn_mine_questions);
						rbtnCatalogButton.setTextColor(getResources().getColor(R.color.main_color));
						rbtnIntroduceButton.setTextColor(getResources().getColor(R.color.title));
						rbtnCommentButton.setTextColor(getResources().getColor(R.color.title));
						if (currIndex == 0) {
							animation = new TranslateAnimation(offset, one, 0, 0);
						} else if (currIndex == 2) {
							animation = new TranslateAnimation(two, one, 0, 0);
						}
						UI.hideInput(VideoActivity.this);
						break;
					case 2:
						radioGroup.check(R.id.rbtn_mine_reponses);
						rbtnCommentButton.setTextColor(getResources().getColor(R.color.main_color));
						rbtnIntroduceButton.setTextColor(getResources().getColor(R.color.title));
						rbtnCatalogButton.setTextColor(getResources().getColor(R.color.title));
						if (currIndex == 0) {
							animation = new TranslateAnimation(offset, two, 0, 0);
						} else if (currIndex == 1) {
							animation = new TranslateAnimation(one, two, 0, 0);
						}
						break;
				}
				// Stored before the animation starts, so the next selection measures its start
				// position from this page.
				currIndex = pos;
				animation.setFillAfter(true);// True:图片停在动画结束位置
				animation.setDuration(300);
				cursor.startAnimation(animation);
			}
		});
	}

	private void loadVideo() {
		// VideoBiz fetches the detail list off the main thread; the callback then does nothing if
		// the result is null, empty or starts with a null entry.
		ActivityUtils.doAsync(new Callable<List<Video>>() {
			@Override
			public List<Video> call() throws Exception {
				VideoBiz videoBiz = new VideoBiz(VideoActivity.this);
				return videoBiz.getVideoDetail(VideoActivity.this.videoID, true);
			}
		}, new Callback<List<Video>>() {

			@Override
			public void onCallback(List<Video> videoList) {
				if (videoList != null && !videoList.isEmpty() && videoList.get(0) != null) {
					// Fills uuID and vuID from each itemUrl before an entry is picked for
					// playback.
					handleUrlUUVUID(videoList);// 更新uuID和vuID
					if (videoList != null) {
						// "_type" is the episode's index across the catalogue's pages; -1 means
						// absent and falls back to the first video. An episode picked in the
						// catalogue comes with its uuid and vuid, since it may lie beyond this page.
						int index = VideoActivity.this.getIntent().getIntExtra("_type", -1);
						String[] params = getIntent().getStringArrayExtra("_data");
						// Only openVideoByUUID builds a five-element "_data", and its ids are
						// played without consulting videoList.
						if (params.length > 4) {
							initPlayer(false, null, params[3], params[4]);
						} else if (index > -1) {
							initPlayer(false, videoList.get(index).itemUrl, videoList.get(index).uuID, videoList.get(index).vuID);
						} else {
							initPlayer(false, videoList.get(0).itemUrl, videoList.get(0).uuID, videoList.get(0).vuID);
						}
					}
				}
			}

		}, null);

	}

	// 解析 VideoUrl字段 构造UUID和VUID
	private void handleUrlUUVUID(List<Video> list) {
		// For each entry, the first uu and vu query values of itemUrl overwrite uuID and vuID; a
		// null url is parsed as empty, and a missing key leaves the old field unchanged. For
		// example, "?type=vod&uu=a1&vu=b2" sets uuID to "a1" and vuID to "b2".
		for (int i = 0; i < list.size(); i++) {
			// 0 获取到完整的视频播放Url地址
			String str = list.get(i).itemUrl;
			// eg.http://video.example/main.html?type=vod&uu=xxxxxxxxxx&vu=yyyyyyyyyy
			// 1 解析Url
			Uri uri = Uri.parse(str == null ? "" : str);
			// 2 通过Uri获取查找键值为uu/vu的value数组
			List<String> uuList = uri.getQueryParameters("uu");
			List<String> vuList = uri.getQueryParameters("vu");
			// 3 取第一个值
			if (null != uuList && uuList.size() != 0) {
				list.get(i).uuID = uuList.get(0);
			}
			if (null != vuList && vuList.size() != 0) {
				list.get(i).vuID = vuList.get(0);
			}
		}

	}

	/**
	 * 重写onClick方法
	 * */

	@Override
	public void onClick(View v) {

		// Tapping a tab only moves the pager; the pager's onPageSelected then checks the radio
		// button, recolours the tabs and slides the cursor.
		switch (v.getId()) {
			case R.id.rbtn_everyone_questions:
				viewPager.setCurrentItem(0);
				break;
			case R.id.rbtn_mine_questions:

				viewPager.setCurrentItem(1);
				break;
			case R.id.rbtn_mine_reponses:

				viewPager.setCurrentItem(2);
				break;
		}
	}

	/* 初始化动画图片 */
	private void InitIndicator() {
		cursor = (ImageView) findViewById(R.id.iv_cursor);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// With a 1080-pixel screen and a 30-pixel margin this is (1080 - 60) / 3 = 340.
		bmpW = (screenW - getResources().getDimensionPixelOffset(R.dimen.margin) * 2) / 3;// 计算出动画条的长度

		ViewGroup.LayoutParams lp = cursor.getLayoutParams();
		lp.width = bmpW;
		lp.height = 2;
		cursor.setLayoutParams(lp);

		// Centres the cursor within the first third: (1080 / 3 - 340) / 2 = 10 pixels.
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量 动画图片偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// 将动画图片滑动到初始位置
		cursor.setImageMatrix(matrix);
	}

	@Override
	public void openVideoByUUID(String uuID, String vuID, int playPosition) {
		// The player and skin are torn down before the restart so that the old instance stops
		// playing.
		if (playHelper != null) {
			playHelper.stopAndRelease();
		}

		if (skin != null) {
			skin.onDestroy();
		}
		if (playHelper != null) {
			playHelper.onDestroy();
		}

		// 以新的播放位置重新打开本页面
		Intent intent = this.getIntent();
		intent.putExtra("_type", playPosition);
		intent.putExtra("_data", new String[] { videoID, videoTitle, videoAbout, uuID, vuID });
		intent.setClass(this, VideoActivity.class);
		startActivity(intent);
		this.finish();

	}

	@Override
	public void openVideoByUrl(String url, String playPosition) {
		// Only shows the address in a toast; nothing is played.
		ToastUtils.showToast(mContext, "播放地址为" + url);
	}

	/*
	 * 以下代码是视频播放的生命周期重写代码-start--------------------------------------------------------------------
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The helper is null until loadVideo's callback runs, so resumes and pauses before that
		// point are skipped.
		if (playHelper != null) {
			playHelper.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (playHelper != null) {
			playHelper.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Exceptions thrown while the helper is destroyed are caught and dropped, so they do not
		// propagate out of onDestroy.
		try {
			if (playHelper != null) {
				playHelper.onDestroy();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Acts only once the player exists: it forwards the change, hides the tip text in
		// landscape and shows it again in any other orientation.
		if (playHelper != null) {
			playHelper.onConfigurationChanged(newConfig);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				UI.hideView(tvVideoActivityTip);

			} else {
				UI.showView(tvVideoActivityTip);

			}
		}
	}
	/*
	 * 以上代码是视频播放的生命周期重写代码-end--------------------------------------------------------------------
	 */
}
