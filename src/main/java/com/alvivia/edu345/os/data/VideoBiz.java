/*
 * Fetches a video's detail list one page at a time, storing the next page index in preferences.
 * Successive calls therefore walk forward through the pages, while a refresh starts again from
 * page 0.
 */
package com.alvivia.edu345.os.data;

import android.content.Context;

import com.google.resting.component.RequestParams;
import com.alvivia.edu345.os.entity.Video;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

public class VideoBiz extends BasicBiz{
    private static final String KEY_HEAD = "videos";
    private String baseUri;

    public VideoBiz(Context context) {
        super(context);
        baseUri = getBaseUri() + KEY_HEAD;
    }

    public List<Video> getVideoDetail(String videoID, boolean isRefresh){
        String uri = baseUri + "/" + videoID + "/detail";
        // The key is fixed, not per video, so switching videoID without a refresh continues from
        // the previous video's page counter.
        String sharedKey = "video_catalog_detail";
        int pageIndex = PreferencesUtil.getInt(mContext, sharedKey, 0);
        pageIndex = isRefresh ? 0 : pageIndex;
        RequestParams params = getOffsetParams(pageIndex);
        String rzt = doGet(uri, params);

        if (StringHelper.isError(rzt)) return null;

        // The counter only advances after a non-error response: a refresh reads page 0 and stores
        // 1, and the next plain call reads page 1 and stores 2.
        PreferencesUtil.setInt(mContext, sharedKey, pageIndex + 1);
        List<Video> list = JsonUtil.fromJsonList(rzt, Video.class);

        return list;
    }

}
