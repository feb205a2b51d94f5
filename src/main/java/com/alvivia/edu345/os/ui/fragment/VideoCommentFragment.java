/*
 * Shows the comments of the video given by the "_item_id" argument in pages and lets the user post
 * one. initControl adds a header holding a tip and shows the response bar, and onViewCreated then
 * starts a refresh. Refresh and load-more both call loadData, which fetches a page off the main
 * thread and creates or updates the adapter. Tapping the response button saves the typed text in
 * the background. Text that SensitiveBiz flags yields a "##"-prefixed message instead; any other
 * text is filled into a VideoComment with the stored user's details and saved. A successful save
 * clears the input and refreshes the list.
 */
package com.alvivia.edu345.os.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.SensitiveBiz;
import com.alvivia.edu345.os.data.VideoCommentBiz;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.VideoComment;
import com.alvivia.edu345.os.ui.adapter.VideoCommentAdapter;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.ToastUtils;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.List;
import java.util.concurrent.Callable;

public class VideoCommentFragment extends BaseFragment {

    /**
     * Holds only the page from the latest load, which is what the tip and pageLoadCount are based
     * on.
     */
    private List<VideoComment> mList;
    private CustomListView mListView;
    private VideoCommentAdapter mAdapter;
    private RelativeLayout rlResponse;
    private EditText editTextResponse;
    private TextView tvResponse;
    private LayoutInflater inflater;
    private View headView;
    private TextView tvCommentTip;
    private VideoComment mComment;

    public VideoCommentFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_comment_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initControl(view);
        addListener();
        mListView.initRefresh();
    }

    private void initControl(View view) {
        mListView = (CustomListView) view.findViewById(R.id.video_listview);
        rlResponse = (RelativeLayout) view.findViewById(R.id.rl_response);
        editTextResponse = (EditText) view.findViewById(R.id.edittext_response);
        tvResponse = (TextView) view.findViewById(R.id.tv_response);
        inflater = LayoutInflater.from(getActivity());
        headView = inflater.inflate(R.layout.comment_headview, null);
        tvCommentTip = (TextView) headView.findViewById(R.id.tv_comment_tip);
        // The header with the comment tip is added here, before loadData first calls setAdapter.
        mListView.addHeaderView(headView);
        UI.showView(rlResponse);
        tvResponse.setText(getResources().getString(R.string.comment));
    }

    private void addListener() {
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
        tvResponse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read on the main thread and kept final so the background call can
                // use it.
                final String content = editTextResponse.getText().toString();
                // When StringHelper.isEmpty reports the text as empty, the tap does nothing.
                if (!StringHelper.isEmpty(content)) {

                    // Unlike loadData, this uses the doAsync overload that also takes the activity
                    // and two string resources.
                    ActivityUtils.doAsync(getActivity(), R.string.nullvalue, R.string.save,
                            new Callable<String>() {
                                @Override
                                public String call() throws Exception {
                                    String videoId = getArguments().getString("_item_id");
                                    SensitiveBiz senBiz = new SensitiveBiz(mContext);
                                    // The check runs before anything is built, so text that
                                    // SensitiveBiz flags is never saved. The "##"-prefixed tip
                                    // string is returned as the result instead.
                                    if (senBiz.isConstains(content)) {
                                        return "##" + getResources().getString(R.string.tip_sensitive);
                                    }
                                    VideoComment comment = new VideoComment();
                                    // Each comment gets a fresh id from StringHelper.getUUID and
                                    // is stamped with the current time in "yyyy-MM-dd HH:mm:ss"
                                    // form.
                                    comment.itemBlogID = StringHelper.getUUID();
                                    comment.itemBlogName = content;
                                    // The author fields come from the user stored in preferences:
                                    // id, name, photo and type.
                                    UserEntity user = PreferencesUtil.getUserEntity(getActivity());
                                    comment.itemBlogUserID = user.userID;
                                    comment.itemBlogUserName = user.userName;
                                    comment.itemBlogUserPhoto_r = user.userPhoto;
                                    comment.itemIdentifytags_r = user.userType;
                                    comment.itemBlogDate = DateUtils.getCurDate("yyyy-MM-dd HH:mm:ss");
                                    // The item field and the videoId passed to the save both come
                                    // from the same "_item_id" argument.
                                    comment.itemBlogItem = getArguments().getString("_item_id");
                                    VideoCommentBiz commentBiz = new VideoCommentBiz(mContext);
                                    mComment = new VideoComment();
                                    mComment = comment;
                                    return commentBiz.saveVideoComment(videoId,comment);
                                }
                            },
                            new Callback<String>() {
                                @Override
                                public void onCallback(String result) {
                                    // A result that StringHelper.isError flags is shown as a
                                    // toast, and the typed text is kept.
                                    if (StringHelper.isError(result)) {
                                        ToastUtils.showToast(mContext, result);
                                    } else {

                                        // On success the list refreshes the same way onViewCreated
                                        // starts it, and the input is then cleared.
                                        mListView.initRefresh();
                                        editTextResponse.setText("");
                                        ToastUtils.showToast(mContext, R.string.comment_success);
                                    }
                                }
                            }
                    );
                }
            }
        });
    }

    private void loadData(final boolean isOnRefresh) {
        ActivityUtils.doAsync(new Callable<List<VideoComment>>() {
            @Override
            public List<VideoComment> call() throws Exception {
                String videoId = getArguments().getString("_item_id");
                VideoCommentBiz videoCommentBiz = new VideoCommentBiz(mContext);
                return videoCommentBiz.getVideoCommentList(videoId, isOnRefresh);
            }
        }, new Callback<List<VideoComment>>() {
            @Override
            public void onCallback(List<VideoComment> list) {
                if (getActivity() == null) {
                    return;
                }
                mList = list;
                // The tip is hidden only when a refresh returns no comments. An empty load-more
                // page leaves it as it is, since earlier comments are still listed.
                if (mList != null && !mList.isEmpty()) {
                    UI.showView(tvCommentTip);
                    mListView.pageLoadCount = mList.size();
                } else {
                    mListView.pageLoadCount = 0;
                    if (isOnRefresh) {
                        UI.hideView(tvCommentTip);
                    }
                }

                // The first answer creates the adapter, which also receives the list view. Later
                // answers pass the page and the refresh flag to changeDataSources.
                if (mAdapter == null) {
                    mAdapter = new VideoCommentAdapter(getActivity(), mList,mListView);
                    mListView.setAdapter(mAdapter);
                } else {
                    mAdapter.changeDataSources(mList, isOnRefresh);
                }
                mListView.onRefreshComplete();
                // The keyboard is hidden after each successful load, including the refresh that
                // follows a posted comment.
                UI.hideInput(getActivity());
            }
        }, new Callback<Exception>() {
            @Override
            public void onCallback(Exception pCallbackValue) {
                pCallbackValue.printStackTrace();
                // A failed load only ends the refresh; the tip, pageLoadCount and adapter stay as
                // they were.
                mListView.onRefreshComplete();
            }
        });
    }
}
