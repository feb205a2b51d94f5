/*
 * Lists a catalog's videos in pages and reports taps to the host activity through
 * OpenVideoUrlListener. onViewCreated starts a refresh on the list. The list's refresh and
 * load-more events call loadData, which fetches a page off the main thread for the "_item_id"
 * argument. Each answer marks the video at the "_type" position as playing, copies uuID and vuID
 * out of every item URL, sets pageLoadCount and creates or updates the adapter. The click handler
 * reads those ids from the adapter's item and passes them, with the item's index, to the listener.
 */
package com.alvivia.edu345.os.ui.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.VideoBiz;
import com.alvivia.edu345.os.entity.Video;
import com.alvivia.edu345.os.ui.adapter.VideoCatalogAdapter;
import com.alvivia.edu345.os.ui.callback.OpenVideoUrlListener;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * @Description: 视频目录
 */
public class VideoCatalogFragment extends BaseFragment {

    private List<Video> mList;
    private CustomListView mListView;
    private VideoCatalogAdapter adapter;
    /**
     * Set in onAttach from the host activity. If the activity is not an OpenVideoUrlListener, the
     * cast exception is caught and printed and the field stays null.
     */
    private OpenVideoUrlListener videoClickListener;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            videoClickListener = (OpenVideoUrlListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_catalog_fragment, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView has to come first, because it finds mListView and sets its listeners before the
        // first refresh is started.
        initView(view);
        //刷新切换布局
        mListView.initRefresh();
    }

    private void initView(View view) {
        mListView = (CustomListView) view.findViewById(R.id.question_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
                // Click positions are shifted by one before indexing: pos 1 reads the adapter's
                // first item. The adapter holds every page loaded, mList only the last one.
                Video video = (Video) adapter.getItem(pos - 1);
                // The index passed on is the shifted one, so it matches the position in the adapter.
                videoClickListener.openVideoByUUID(video.uuID, video.vuID, (pos - 1));
            }
        });
        mListView.setonRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onScrollStateChanged(AbsListView listView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView listView, int firstVisiableItem, int arg2, int arg3) {

            }

            @Override
            public void onRefresh() {
                loadData(true);
            }

            @Override
            public void loadMore() {
                loadData(false);
            }
        });
    }

    public void loadData(final boolean isOnRefresh) {
        Bundle bundle = getArguments();
        final String videoID = bundle.getString("_item_id");
        // Without "_type" the position defaults to 0, so the first video of the first page is
        // marked.
        final int videoPosition = bundle.getInt("_type", 0);
        bundle.getSerializable("catalog");
        ActivityUtils.doAsync(new Callable<List<Video>>() {
            @Override
            public List<Video> call() throws Exception {
                VideoBiz videoBiz = new VideoBiz(mContext);
                return videoBiz.getVideoDetail(videoID,isOnRefresh);
            }
        }, new Callback<List<Video>>() {
            @Override
            public void onCallback(List<Video> videoList) {
                if (getActivity() == null) {
                    return;
                }
                mList = videoList;
                // videoPosition counts across pages: only an index inside this page is marked, e.g.
                // 21 on the second page of 20 marks its second item.
                int first = isOnRefresh || adapter == null ? 0 : adapter.getCount();
                // The check also skips a null list and any position before this page: on a
                // load-more with 40 items already shown, position 5 marks nothing.
                if (null != mList && videoPosition >= first && videoPosition - first < mList.size()) {
                    mList.get(videoPosition - first).isPlayer = true;
                }
                // The ids are parsed before the page reaches the adapter, so the click handler
                // reads uuID and vuID that are already set.
                handleUrlUUVUID(mList);
                if (mList != null && !mList.isEmpty()) {
                    mListView.pageLoadCount = mList.size();
                } else {
                    mListView.pageLoadCount = 0;
                }
                try {
                    if (adapter == null) {
                        // The first answer creates the adapter with the application context and
                        // the click listener, whatever isOnRefresh is. Later answers pass the page
                        // and the flag to changeDataSources.
                        adapter = new VideoCatalogAdapter(getActivity().getApplicationContext(), mList, videoClickListener);
                        mListView.setAdapter(adapter);
                    } else {
                        adapter.changeDataSources(mList, isOnRefresh);
                    }
                } finally {
                    // This sits in finally so onRefreshComplete runs even if building or updating
                    // the adapter throws.
                    mListView.onRefreshComplete();
                }
            }
        }, new Callback<Exception>() {
            public void onCallback(Exception pCallbackValue) {
                pCallbackValue.printStackTrace();
                // A failed load only ends the refresh; mList and the adapter keep what they held
                // before.
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * 从每条的 item url中解析出uuid 以及vuid
     *
     * @param list
     */
    private void handleUrlUUVUID(List<Video> list) {
        if (list == null) {
            return;
        }
        // The first value of each parameter is used: "...?uu=a&vu=b&vu=c" gives uuID "a" and vuID
        // "b". A missing parameter or URL leaves the id null.
        for (int i = 0; i < list.size(); i++) {
            String str = list.get(i).itemUrl;
            // A null itemUrl is parsed as an empty string, so Uri.parse never gets null.
            Uri uri = Uri.parse(str == null ? "" : str);
            List<String> uuList = uri.getQueryParameters("uu");
            List<String> vuList = uri.getQueryParameters("vu");
            list.get(i).uuID = uuList.isEmpty() ? null : uuList.get(0);
            list.get(i).vuID = vuList.isEmpty() ? null : vuList.get(0);
        }
    }
}
