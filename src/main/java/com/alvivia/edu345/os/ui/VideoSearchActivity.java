/*
 * Runs a video title search screen in which the text field drives a VideoListFragment that shows
 * the results. Typing schedules a delayed search through the handler, while the keyboard's search
 * action and the search icon search at once; all three paths end in goSearch. The first non-empty
 * search builds the fragment from the intent's "_data" array with the query written into it and
 * attaches it. Later searches reuse that fragment through searchVideoList, and an empty field
 * clears its list instead.
 */
package com.alvivia.edu345.os.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ui.fragment.VideoListFragment;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;

public class VideoSearchActivity extends InnerParentActivity implements View.OnClickListener,
        TextWatcher {

    private LinearLayout llHeadSearchView;
    private ImageView imgSearch;
    private EditText editTextSearch;
    private VideoListFragment searchVideoFragment;

    /**
     * The message code used for pending searches, so removeMessages cancels only searches queued
     * by typing.
     */
    private final int TRIGGER_SEARCH = 1;
    /**
     * Debounce window: each edit restarts it, so a burst of keys less than 100 ms apart leads to a
     * single search.
     */
    private final long SEARCH_TRIGGER_DELAY_IN_MS = 100;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TRIGGER_SEARCH) {
                goSearch(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_search_activity);
        initControl();
        addListener();
    }

    private void initControl() {
        llHeadSearchView = (LinearLayout) findViewById(R.id.ll_head_serach_view);
        imgSearch = (ImageView) findViewById(R.id.img_search);
        editTextSearch = (EditText) findViewById(R.id.edit_search);
        editTextSearch.setHint(getString(R.string.input_video_title));
        editTextSearch.setFocusable(true);
        editTextSearch.setFocusableInTouchMode(true);
        // Focus is requested before the soft keyboard is shown so that the keyboard opens for this
        // field.
        editTextSearch.requestFocus();
        // 设置InputType
        editTextSearch.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        UI.showSoftInput(VideoSearchActivity.this, editTextSearch);
    }

    private void addListener() {
        llHeadSearchView.setOnClickListener(this);
        imgSearch.setOnClickListener(this);

        editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action starts a search; returning false leaves the event
                // unconsumed, so default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    boolean isKeyOperate = true;
                    goSearch(isKeyOperate);
                }
                return false;
            }
        });
        editTextSearch.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        // The header layout also sends clicks here, but they fall through to default and do
        // nothing.
        switch (v.getId()) {
        case R.id.img_search:
            goSearch(true);
            break;

        default:
            break;
        }
    }

    private void goSearch(boolean isKeyBoardOperate) {
        // The text is read at call time, so a debounced search always uses the field's latest
        // contents.
        final String searchStr = editTextSearch.getText().toString();
        // 如果搜索框内容为 空
        if (StringHelper.isEmpty(searchStr)) {
            if (searchVideoFragment != null) {
                searchVideoFragment.clearVideoListView();
            }
        } else {
            // The fragment is created only once. Its arguments reuse the caller's "_data" array
            // and overwrite slots 0 and 1, so that array must hold at least two entries.
            if (searchVideoFragment == null) {
                Bundle bundle = new Bundle();
                String[] params = getIntent().getStringArrayExtra("_data");
                // 设置获取全部视频，然后通过标题进行搜索
                params[0] = "0,1,2";
                params[1] = searchStr;
                bundle.putStringArray("_data", params);
                searchVideoFragment = new VideoListFragment();
                searchVideoFragment.setArguments(bundle);
                changeFragment(R.id.fragment_search_article, searchVideoFragment, true);
            } else {
                searchVideoFragment.searchVideoList("0,1,2", searchStr);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Removing the pending message before posting restarts the delay. For example, typing "a"
        // then "b" 60 ms apart cancels the search for "a", and one search for "ab" runs 100 ms
        // after "b".
        handler.removeMessages(TRIGGER_SEARCH);
        handler.sendEmptyMessageDelayed(TRIGGER_SEARCH, SEARCH_TRIGGER_DELAY_IN_MS);
    }
}
