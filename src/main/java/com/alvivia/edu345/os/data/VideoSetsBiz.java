/*
 * Fetches pages of video sets filtered by type and optional search text. The next page index is
 * kept in preferences, with a separate counter for each type and for searching versus browsing.
 */
package com.alvivia.edu345.os.data;

import android.content.Context;

import com.google.resting.component.RequestParams;
import com.alvivia.edu345.os.entity.VideoSets;
import com.alvivia.edu345.os.util.JsonUtil;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;

import java.util.List;

public class VideoSetsBiz extends BasicBiz {
    private static final String KEY_HEAD = "videos";
    private String baseUri;

    public VideoSetsBiz(Context context) {
        super(context);
        baseUri = getBaseUri() + KEY_HEAD;
    }

    public List<VideoSets> getVideosSet(Context context, String dataType, String searchText, boolean isRefresh) {
        String uri = baseUri;
        boolean isSearch = !StringHelper.isEmpty(searchText);
        // The key joins the prefix, the type and a search flag: type "2" with text "abc" gives
        // "videos21" and with no text "videos20", so different search texts of one type share a
        // counter.
        String sharedKey = KEY_HEAD + dataType + (isSearch ? 1 : 0);
        int pageIndex = PreferencesUtil.getInt(mContext, sharedKey, 0);
        // A refresh restarts at page 0; otherwise the stored index is used.
        pageIndex = isRefresh ? 0 : pageIndex;
        RequestParams params = getOffsetParams(pageIndex);
        params.add("search", searchText);
        params.add("type", dataType);
        String rzt = doGet(uri, params);

        if (StringHelper.isError(rzt)) return null;

        // Advanced only on a non-error response, so the next call without refresh fetches the
        // following page.
        PreferencesUtil.setInt(mContext, sharedKey, pageIndex + 1);
        List<VideoSets> list = JsonUtil.fromJsonList(rzt, VideoSets.class);

        return list;
    }

}
