/*
 * Lists video sets in pages for a type and a search text, and opens VideoActivity for a tapped
 * set. The "_data" argument array carries the type at index 0 and the search text at index 1.
 * loadData reads that array inside the background call, so searchVideoList only has to rewrite it
 * and start a refresh for a new query to take effect. Each answer sets pageLoadCount and creates
 * or updates the adapter. clearVideoListView empties the adapter's list.
 */
package com.alvivia.edu345.os.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.VideoSetsBiz;
import com.alvivia.edu345.os.entity.VideoSets;
import com.alvivia.edu345.os.ui.VideoActivity;
import com.alvivia.edu345.os.ui.adapter.VideoListAdapter;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.List;
import java.util.concurrent.Callable;

public class VideoListFragment extends BaseFragment {
    private CustomListView mListView;
    /**
     * Null until the first answer creates it. The click handler and clearVideoListView both read
     * its list.
     */
    private VideoListAdapter adapter;

    public VideoListFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        //刷新切换布局
        mListView.initRefresh();
    }

    private void initView(View view) {
        mListView = (CustomListView) view.findViewById(R.id.video_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
                Intent intent = new Intent();
                // Positions are shifted by one, so pos 1 reads the first set. A null entry is
                // ignored.
                VideoSets videoSets = adapter.getVideoSetsList().get(pos - 1);
                if (videoSets != null) {
                    String videoId = videoSets.itemID;
                    String title = videoSets.itemName;
                    String about = videoSets.itemAbout;
                    // VideoActivity receives the id, title and about text, in that order, under
                    // "_data".
                    String[] params = new String[]{videoId, title, about};
                    intent.putExtra("_data", params);
                    intent.setClass(getActivity(), VideoActivity.class);
                    // The new-task flag lets mContext start the activity even when it is not an
                    // activity context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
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
                //更多数据
                loadData(false);
            }
        });
    }

    public void loadData(final boolean isOnRefresh) {
        ActivityUtils.doAsync(new Callable<List<VideoSets>>() {
            @Override
            public List<VideoSets> call() throws Exception {
                String[] params = getArguments().getStringArray("_data");
                String type = params[0];
                String searchText = params[1];
                VideoSetsBiz videoSetsBiz = new VideoSetsBiz(mContext);
                return videoSetsBiz.getVideosSet(mContext, type, searchText, isOnRefresh);
            }
        }, new Callback<List<VideoSets>>() {
            @Override
            public void onCallback(List<VideoSets> videoSetsList) {
                if (getActivity() == null) {
                    return;
                }
                // pageLoadCount equals the page size, and is 0 for a null or empty page.
                if (videoSetsList != null && !videoSetsList.isEmpty()) {
                    //listview 设置分页加载条数
                    mListView.pageLoadCount = (videoSetsList.size());
                } else {
                    //listview 设置分页加载条数
                    mListView.pageLoadCount = (0);
                }
                try {
                    if (adapter == null) {
                        // The first answer creates the adapter with the list view, whatever
                        // isOnRefresh is. Later answers go to changeDataSources with the flag.
                        adapter = new VideoListAdapter(getActivity(), videoSetsList, mListView);
                        mListView.setAdapter(adapter);
                    } else {
                        adapter.changeDataSources(videoSetsList, isOnRefresh);
                    }
                } finally {
                    // This sits in finally so onRefreshComplete runs even if creating or updating
                    // the adapter throws.
                    mListView.onRefreshComplete();
                }
            }
        }, new Callback<Exception>() {
            public void onCallback(Exception pCallbackValue) {
                pCallbackValue.printStackTrace();
                // A failed load only ends the refresh and keeps the sets already shown.
                mListView.onRefreshComplete();
            }
        });
    }

    public void searchVideoList(String type, String searchText) {
        String[] params = getArguments().getStringArray("_data");
        // The array is changed in place and then put back, so it must already hold at least two
        // entries.
        params[0] = type;
        params[1] = searchText;
        getArguments().putStringArray("_data", params);
        // Restarting the refresh makes the next loadData call read the new type and search text.
        mListView.initRefresh();
    }

    /**
     * 搜索时清除列表数据
     */
    public void clearVideoListView() {
        // Before the first answer there is no adapter and nothing shown to clear.
        if (adapter == null) {
            return;
        }
        // The list returned by getVideoSetsList is cleared, and the adapter is notified so the
        // list redraws empty.
        adapter.getVideoSetsList().clear();
        adapter.notifyDataSetChanged();
    }
}
