/*
 * Pages through a video's comments, keeping the next page index in preferences, and posts or
 * deletes single comments. Listing and posting use the videos/{videoID}/comments path, while
 * deletion addresses the comment by its own ID alone.
 */
package com.alvivia.edu345.os.data;

import android.content.Context;

import com.google.resting.component.RequestParams;
import com.alvivia.edu345.os.entity.VideoComment;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

public class VideoCommentBiz extends BasicBiz {
    private static final String KEY_HEAD = "videos";
    private String baseUri;

    public VideoCommentBiz(Context context) {
        super(context);
        baseUri = getBaseUri() + KEY_HEAD;
    }

    public List<VideoComment> getVideoCommentList(String videoID, boolean isOnRefresh) {
        String uri = baseUri + "/" + videoID + "/comments";
        // One fixed key for all videos, so without isOnRefresh a different video's list resumes at
        // the page index left by the last one.
        String sharedKey = "_video_comments";
        int pageIndex = PreferencesUtil.getInt(mContext, sharedKey, 0);
        pageIndex = isOnRefresh ? 0 : pageIndex;
        RequestParams params = getOffsetParams(pageIndex);
        String rzt = doGet(uri, params);

        if (StringHelper.isError(rzt)) return null;

        // Advanced only after a non-error response, so a failed request retries the same page on
        // the next call.
        PreferencesUtil.setInt(mContext, sharedKey, pageIndex + 1);
        List<VideoComment> list = JsonUtil.fromJsonList(rzt, VideoComment.class);

        return list;
    }

    //发表评论
    public String saveVideoComment(String videoID, VideoComment comment) {
        String uri = baseUri + "/" + videoID + "/comments";
        // The comment goes as a JSON body produced by JsonUtil, and the raw server reply is
        // returned unparsed.
        String rzt = doPost(uri, JsonUtil.toJson(comment));
        return rzt;
    }

    //删除评论
    public String deleteVideoComment(String commentID) {
        // The path is videos/comments/{commentID} with no video ID.
        String uri = baseUri + "/comments/" + commentID;
        String rzt = doDelete(uri);
        return rzt;
    }
}
