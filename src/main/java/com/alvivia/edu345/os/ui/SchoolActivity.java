/*
 * Home screen that shows a video cover image and a short knowledge Q&A list, and sends clicks on
 * them or on the "more" links to other screens. onCreate binds the views, attaches the listeners
 * and then starts the loads. Each load passes a Callable that runs the query to doAsync, and a
 * Callback that applies the result to the views. The video load keeps the first video set in
 * videoSets and its first resource URL in imgPath, which showImg then resolves and displays. When
 * a player helper exists, the lifecycle methods forward to it, and isReStart (set in onRestart)
 * makes later player setup start paused with the cover shown.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ArticleBiz;
import com.alvivia.edu345.os.data.VideoBiz;
import com.alvivia.edu345.os.data.VideoSetsBiz;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.Article;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.Video;
import com.alvivia.edu345.os.entity.VideoSets;
import com.alvivia.edu345.os.ui.adapter.KnowledgeListAdapter;
import com.alvivia.edu345.os.ui.control.ExpandGridView;
import com.alvivia.edu345.os.ui.control.MyListView;
import com.alvivia.edu345.os.ui.viewholder.ArticleViewHolder;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;
import com.alvivia.edu345.os.util.letv.LetvNormalAndPanoHelper;
import com.letv.skin.v4.V4PlaySkin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 首页面Activity
 * 
 */
public class SchoolActivity extends InnerParentActivity implements View.OnClickListener {

    private MyListView mLvKnowledge;// 知识问答
    private MyListView mLvNotice;// 培训通知
    private ExpandGridView mGvVideo;// 视频列表
    private TextView tvVideoMore;// 更多视频列表
    private TextView tvKnowledgeMore;// 更多知识问答
    private TextView tvNoticeMore;// 更多培训通知
    /**
     * Set by the video load callback to the first returned set. The cover click reads it to build
     * the VideoActivity extras, so a click before that load finishes does nothing.
     */
    private VideoSets videoSets;
    /**
     * Videos from loadVideoPhoto, with uuID and vuID filled in from their URL query.
     */
    private List<Video> mList;
    private ImageView imgVideo;

    /**
     * Player options last built by initPlayer.
     */
    private Bundle mBundle;
    private V4PlaySkin videoPlayer;
    /**
     * Stays null until initPlayer runs. Every lifecycle and navigation method checks it for null
     * before forwarding to it.
     */
    private LetvNormalAndPanoHelper playHelper;
    /**
     * Cover path. It starts as the raw resource URL of the first video set and is replaced in
     * showImg by the result of StringHelper.disposeImg with the user's upload URL.
     */
    private String imgPath;

    private AsyncImageLoader mImageLoader;

    private KnowledgeListAdapter mListKnowledge;
    private boolean isInit = true;
    /**
     * Becomes true on the first onRestart and is never reset. From then on, onResume no longer
     * resumes the player and initPlayer pauses it straight away.
     */
    private boolean isReStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school);
        // Views must be bound before listeners are attached and before the loads whose callbacks
        // write into them.
        initControl();
        addListeners();
        loadSources();
    }

    private void initControl() {
        mLvKnowledge = (MyListView) findViewById(R.id.elv_knowledge);
        mLvNotice = (MyListView) findViewById(R.id.elv_training_notice);
        mGvVideo = (ExpandGridView) findViewById(R.id.egv_video);
        imgVideo = (ImageView) findViewById(R.id.img_video);
        videoPlayer = (V4PlaySkin) findViewById(R.id.video_player);
        tvVideoMore = (TextView) findViewById(R.id.tv_video_more);
        tvKnowledgeMore = (TextView) findViewById(R.id.tv_knowledge_more);
        tvNoticeMore = (TextView) findViewById(R.id.tv_training_more);
    }

    private void addListeners() {
        mLvKnowledge.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row view's tag is cast to ArticleViewHolder, and its articleId is passed to
                // the detail screen as the _item_id extra.
                ArticleViewHolder viewHolder = (ArticleViewHolder) view.getTag();
                Intent intent = new Intent();
                intent.putExtra("_item_id", viewHolder.articleId);
                intent.setClass(SchoolActivity.this, ArticleDetailActivity.class);
                startActivity(intent);
            }

        });
        mLvNotice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }

        });
        mGvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }

        });
        imgVideo.setOnClickListener(this);
        tvVideoMore.setOnClickListener(this);
        tvKnowledgeMore.setOnClickListener(this);
        tvNoticeMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        Intent intent = new Intent();
        switch (id) {
        case R.id.tv_video_more:// 更多视频
            // If a player helper was created, it is destroyed before the video list opens. The
            // notice "more" view shares this listener but matches no case, so it falls to default
            // and does nothing.
            if (playHelper != null) {
                playHelper.onDestroy();
            }
            intent.setClass(this, VideoListActivity.class);
            startActivity(intent);

            break;
        case R.id.img_video:// 点击视频进入视频列表
            // Acts only once videoSets is loaded. The _data extra is an array ordered id, name,
            // about.
            if (videoSets != null) {
                String videoId = videoSets.itemID;
                String title = videoSets.itemName;
                String about = videoSets.itemAbout;
                String[] params = {
                        videoId, title, about
                };
                intent.putExtra("_data", params);
                intent.setClass(this, VideoActivity.class);
                // Started through mContext with FLAG_ACTIVITY_NEW_TASK, unlike the other branches,
                // which start from this activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
            break;
        case R.id.tv_knowledge_more:// 知识问答
            if (playHelper != null) {
                playHelper.onDestroy();
            }
            intent.setClass(this, KnowledgeActivity.class);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    private void loadSources() {
        // The video set query gets isOnRefresh as true. The three loads are started one after
        // another.
        loadVideo(true);
        loadKnowledge();
        loadNotice();
    }

    private void loadKnowledge() {
        doAsync(new Callable<List<Article>>() {

            @Override
            public List<Article> call() throws Exception {
                ArticleBiz articleBiz = new ArticleBiz(SchoolActivity.this);
                return articleBiz.getArticleList("", DataTypeEnum.ArticleSearchType.EXPERT.getName(), "", true);
            }
        }, new Callback<List<Article>>() {

            @Override
            public void onCallback(List<Article> list) {
                // Keeps at most the first three articles. A list of 5 becomes items 0 to 2, while
                // a null list or one of 3 or fewer goes to the adapter unchanged.
                if (list != null && !list.isEmpty() && list.size() > 3) {
                    List<Article> newList = new ArrayList<Article>();
                    for (int i = 0; i < list.size(); i++) {
                        if (i < 3) {
                            newList.add(list.get(i));
                        }
                    }
                    list = newList;
                }
                // A new adapter is created on each load and kept in mListKnowledge.
                mListKnowledge = new KnowledgeListAdapter(SchoolActivity.this, list, mLvKnowledge);
                mLvKnowledge.setAdapter(mListKnowledge);
            }
        });
    }

    private void loadNotice() {

    }

    /**
     * 视频加载多线程后台处理
     * 
     * @param isOnRefresh
     */
    private void loadVideo(final boolean isOnRefresh) {
        ActivityUtils.doAsync(new Callable<List<VideoSets>>() {
            @Override
            public List<VideoSets> call() throws Exception {
                // Fetches the REQUIREDCOURSE video sets, passing isOnRefresh on to the query.
                String type = DataTypeEnum.VideoTypes.REQUIREDCOURSE.getName();
                VideoSetsBiz questionBiz = new VideoSetsBiz(SchoolActivity.this);
                return questionBiz.getVideosSet(mContext, type, "", isOnRefresh);
            }
        }, new Callback<List<VideoSets>>() {
            @Override
            public void onCallback(List<VideoSets> videoSetsList) {
                if (videoSetsList != null && !videoSetsList.isEmpty()) {
                    // Only the first video set is shown, and its first resource URL, if it has
                    // one, becomes the cover path.
                    videoSets = videoSetsList.get(0);
                    if (videoSets.itemRes_r != null && videoSets.itemRes_r.length > 0) {
                        imgPath = videoSets.itemRes_r[0].gres_url;
                        // showImg is reached only when the first set has at least one resource.
                        // Otherwise imgPath keeps its previous value and the cover is not redrawn.
                        showImg();
                    }
                }
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception pCallbackValue) {
                // Failures are only printed, and the cover stays as it was.
                pCallbackValue.printStackTrace();
            }
        });

    }

    /**
     * 多线程加载视频图片
     * 
     * @param videoID
     */
    public void loadVideoPhoto(final String videoID) {
        ActivityUtils.doAsync(new Callable<List<Video>>() {

            @Override
            public List<Video> call() throws Exception {
                VideoBiz videoBiz = new VideoBiz(SchoolActivity.this);
                return videoBiz.getVideoDetail(videoID, true);
            }
        }, new Callback<List<Video>>() {

            @Override
            public void onCallback(List<Video> videoList) {
                // Only the first entry is checked, once the list is known to be non-null and
                // non-empty.
                if (videoList != null && !videoList.isEmpty() && videoList.get(0) != null) {
                    // Fills uuID and vuID on each video in place, then redraws the cover from the
                    // current imgPath. This path does not change imgPath itself.
                    mList = handleUrlUUVUID(videoList);
                    showImg();
                }
            }

        }, null);
    }

    /**
     * An empty path only sets the view's tag to an empty string. Otherwise the path is rewritten
     * with the user's upload URL and stored as the tag. The image is then drawn from the
     * .attachment cache or, on a miss, loaded asynchronously.
     */
    private void showImg() {
        mImageLoader = new AsyncImageLoader(mContext);
        if (StringHelper.isEmpty(imgPath)) {
            imgVideo.setTag("");
        } else {
            UserEntity entity = PreferencesUtil.getUserEntity(mContext);
            imgPath = StringHelper.disposeImg(entity.uploadUrl, imgPath);
            imgVideo.setTag(imgPath);
            Bitmap bitmap = mImageLoader.getBitmapFromCache(imgPath, ".attachment");
            if (bitmap == null) {
                mImageLoader.loadImage(".attachment", imgPath, new AsyncImageLoader.OnImageLoadListener() {
                    @Override
                    public void onImageLoad(String imageUrl, Bitmap bm, String loadType) {
                        // A null bitmap leaves the previous image in place, and load errors are
                        // ignored.
                        if (bm != null) {
                            imgVideo.setImageBitmap(bm);
                        }
                    }

                    @Override
                    public void onError(String pImageUrl, String pLoadType) {

                    }
                });
            } else {
                imgVideo.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * With flag false, builds on-demand options: uuid and vuid plus fixed checkCode, playname and
     * userkey. With flag true, it uses the same playMode with only a path trimmed from url, so url
     * must then be non-null.
     */
    private Bundle initBundle(boolean flag, String url, String uu, String vu) {
        Bundle mBundle = new Bundle();
        if (!flag) {
            // 点播(默认)
            mBundle.putInt("playMode", 4100);
            mBundle.putString("uuid", uu);
            mBundle.putString("vuid", vu);
            mBundle.putString("checkCode", "");
            mBundle.putString("playname", "edu345");
            mBundle.putString("userkey", "YOUR_USER_KEY");
        } else {
            mBundle.putInt("playMode", 4100);
            mBundle.putString("path", url.trim());
        }
        return mBundle;
    }

    /**
     * For each item, reads the first uu and vu query values from itemUrl and writes them into uuID
     * and vuID on the same objects, then returns the list it was given. A null URL is parsed as an
     * empty string, and a missing parameter leaves its field untouched. For example,
     * ?uu=a&vu=b&vu=c sets uuID to a and vuID to b.
     */
    private List<Video> handleUrlUUVUID(List<Video> list) {
        String url;
        for (int i = 0; i < list.size(); i++) {
            url = list.get(i).itemUrl;
            Uri uri = Uri.parse(url == null ? "" : url);
            List<String> uu = uri.getQueryParameters("uu");
            List<String> vu = uri.getQueryParameters("vu");

            if (uu != null && uu.size() != 0) {
                list.get(i).uuID = uu.get(0);
            }
            if (vu != null && vu.size() != 0) {
                list.get(i).vuID = vu.get(0);
            }
        }
        return list;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back, released on its first non-repeated press, goes to the home screen through
        // ActivityUtils.backHome and consumes the event. All other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            ActivityUtils.backHome(SchoolActivity.this);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 初始化播放器
     * 
     * @param flag
     * @param url
     * @param uu
     * @param vu
     */
    private void initPlayer(boolean flag, String url, String uu, String vu) {
        // Creates a helper and gives it the application context, the bundle from initBundle and
        // the player view.
        playHelper = new LetvNormalAndPanoHelper();
        mBundle = initBundle(flag, url, uu, vu);
        playHelper.init(getApplicationContext(), mBundle, videoPlayer);
        if (isReStart) {// 重新启动后暂停播放，显示封面图
            playHelper.onPause();
            UI.showView(imgVideo);
            UI.hideView(videoPlayer);
        }
    }

    /**
     * activity生命周期 回调这里回调播放器的生命周期
     * 
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (playHelper != null) {
            // After any restart, isReStart stays true, so playback is not resumed here.
            if (!isReStart) {
                playHelper.onResume();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // activity生命周期 回调这里回调播放器的生命周期
        Log.d("tag", "onPause");
        if (playHelper != null) {
            // Pausing also shows the cover again, but the player view is not hidden here.
            playHelper.onPause();
            UI.showView(imgVideo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // activity生命周期 回调这里回调播放器的生命周期
        Log.d("tag", "onDestroy");
        if (playHelper != null) {
            playHelper.onDestroy();
            UI.showView(imgVideo);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playHelper != null) {
            // Configuration changes are passed to the player only when a helper exists.
            playHelper.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("tag", "onRestart");
        if (playHelper != null) {
            // When a player exists, the cover replaces the player view. isReStart is set either
            // way, which affects later onResume and initPlayer calls.
            UI.showView(imgVideo);
            UI.hideView(videoPlayer);
        }
        isReStart = true;
    }
}
