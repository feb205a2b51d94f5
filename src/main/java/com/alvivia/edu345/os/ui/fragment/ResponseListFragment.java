/*
 * Shows a paged list of responses for the id in the "_item_id" argument, and fetches each page off
 * the main thread with ActivityUtils.doAsync. The list's refresh and load-more events both call
 * loadData: true starts over and false fetches the next page. Each answer sets the list's
 * pageLoadCount, then either creates the adapter or passes the page to it. Tapping a row opens
 * QuestionDetailActivity with the question id held by that row. listviewGoTop and refresh let the
 * host scroll the list to the top or start a refresh.
 */
package com.alvivia.edu345.os.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.AnswerBiz;
import com.alvivia.edu345.os.entity.Response;
import com.alvivia.edu345.os.ui.QuestionDetailActivity;
import com.alvivia.edu345.os.ui.adapter.ResponseListListViewAdapter;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.List;
import java.util.concurrent.Callable;

public class ResponseListFragment extends BaseFragment {
    private CustomListView listView;
    /**
     * Null until the first page arrives. loadData builds it then and afterwards only passes pages
     * to it, so whether it is null decides between creating and updating.
     */
    private ResponseListListViewAdapter adapter;
    boolean isRefresh = false;

    public ResponseListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initControl has to run first, because addListener and the page size assignment below
        // both use the listView it looks up.
        initControl(view);
        addListener();
        // 默认每页加载条数
        this.listView.pageLoadCount = (20);
        loadData(true);
    }

    private void initControl(View view) {
        listView = (CustomListView) view.findViewById(R.id.listview);

    }

    //添加监听列表事件
    private void addListener() {
        // 列表点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
                // The question id is read from the view holder in the row's tag rather than from
                // pos, so no index shift is needed here.
                ResponseListListViewAdapter.ResponseViewHolder viewHolder = (ResponseListListViewAdapter.ResponseViewHolder) view.getTag();
                Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
                intent.putExtra("_item_id", viewHolder.questionId);
                getActivity().startActivity(intent);
            }
        });

        // 刷新事件
        listView.setonRefreshListener(new CustomListView.OnRefreshListener() {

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

    //加载数据
    public void loadData(final boolean isOnRefresh) {
        // The Callable fetches the page and the Callback applies it to the list. A failure only
        // ends the refresh.
        final String userId = getArguments().getString("_item_id");
        // The application context is taken on the main thread before the async call starts. The
        // background call therefore never calls getActivity, which returns null once the fragment
        // is detached.
        final Context appContext = getActivity().getApplicationContext();
        ActivityUtils.doAsync(new Callable<List<Response>>() {
            @Override
            public List<Response> call() throws Exception {
                AnswerBiz answerBiz = new AnswerBiz(appContext);
                return answerBiz.getResponsesByUser(userId, isOnRefresh);
            }
        }, new Callback<List<Response>>() {
            public void onCallback(List<Response> questionList) {
                // A result that arrives after the fragment has left its activity is dropped, and
                // the refresh is not ended for it.
                if (getActivity() == null) {
                    return;
                }
                //listview 设置分页加载条数
                if (questionList != null && !questionList.isEmpty()) {
                    // pageLoadCount follows the page size: 20 rows give 20, and a null or empty
                    // page gives 0.
                    listView.pageLoadCount = (questionList.size());
                } else {
                    listView.pageLoadCount = (0);
                }
                if (adapter == null) {
                    // The first answer always creates the adapter, whether it came from a refresh
                    // or a load-more, and even if the page is null.
                    adapter = new ResponseListListViewAdapter(getActivity(), questionList);
                    listView.setAdapter(adapter);
                } else {
                    if (isOnRefresh) {
                        adapter.refreshData(questionList);
                    } else {
                        adapter.LoadMoreData(questionList);
                    }
                }
                listView.onRefreshComplete();
            }
        }, new Callback<Exception>() {
            public void onCallback(Exception pCallbackValue) {
                pCallbackValue.printStackTrace();
                listView.onRefreshComplete();
            }
        });

    }

    public void listviewGoTop() {
        listView.setSelection(0);
    }

    public void refresh() {
        // Starts a refresh through the list. The reload itself goes through the refresh listener
        // set in addListener.
        listView.initRefresh();
    }

}
