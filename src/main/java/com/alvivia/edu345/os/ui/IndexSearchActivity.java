/*
 * Search screen: edits in the search box are debounced through a Handler so that a search runs 100
 * ms after the last change, while the keyboard search action and the search icon run it at once.
 * The first non-empty search builds an IndexFragment from the launching intent's "_data" string
 * array, with slot 2 replaced by the query. Every later search reuses that fragment through
 * searchArticleList. The keyboard is shown when the screen opens and hidden after each debounced
 * search.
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
import com.alvivia.edu345.os.ui.fragment.IndexFragment;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;

/**
 * 首页搜索
 */
public class IndexSearchActivity extends InnerParentActivity implements
		View.OnClickListener, TextWatcher {

	private LinearLayout llHeadSearchView;

	private ImageView imgSearch;

	private EditText editTextSearch;

	private IndexFragment searchIndexFragment;

	/**
	 * Message code the handler checks; afterTextChanged posts it and clears it again.
	 */
	private final int TRIGGER_SEARCH = 1;

	/**
	 * Debounce window: a search fires only once the text has stayed unchanged this long.
	 */
	private final long SEARCH_TRIGGER_DELAY_IN_MS = 100;

	/**
	 * Runs on the thread that created the activity, so goSearch touches views safely; any message
	 * whose code is not TRIGGER_SEARCH is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == TRIGGER_SEARCH) {
				goSearch();
				//隐藏软件盘
				UI.hideInput(IndexSearchActivity.this);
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

		editTextSearch.setHint(getString(R.string.input_article_title));
		editTextSearch.setFocusable(true);
		editTextSearch.setFocusableInTouchMode(true);
		editTextSearch.requestFocus();

		// Plain single-line text with capitals on and suggestions off.
		editTextSearch.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		UI.showSoftInput(this, editTextSearch);
	}

	private void addListener() {
		llHeadSearchView.setOnClickListener(this);
		imgSearch.setOnClickListener(this);
		editTextSearch.addTextChangedListener(this);
		editTextSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							// 执行搜索操作
							goSearch();
						}
						// Returning false lets the editor's default handling of the action run
						// after the search.
						return false;
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Only the search icon starts a search; a click on the head bar reaches default and does
		// nothing.
		switch (v.getId()) {
		case R.id.img_search:
			// 执行搜索操作
			goSearch();
			break;
		default:
			break;
		}

	}

	/**
	 * Empty text is a no-op. The first search needs the launch intent's "_data" array to hold at
	 * least three entries, because index 2 is overwritten with the query before the array goes
	 * into the fragment arguments. Once the fragment exists, each later query is handed to it
	 * directly instead of building a new one.
	 */
	private void goSearch() {
		String searchStr = editTextSearch.getText().toString();
		if (!StringHelper.isEmpty(searchStr)) {
			if (searchIndexFragment == null) {
				Bundle bundle = new Bundle();
				String[] params = getIntent().getStringArrayExtra("_data");
				params[2] = searchStr;
				bundle.putStringArray("_data", params);
				searchIndexFragment = new IndexFragment();
				searchIndexFragment.setArguments(bundle);
				changeFragment(R.id.fragment_search_article,
						searchIndexFragment, true);
			} else {
				searchIndexFragment.searchArticleList(searchStr);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Dropping the pending message before posting means fast typing yields one search; typing
		// "abc" with keys under 100 ms apart leaves one message and searches "abc" once.
		handler.removeMessages(TRIGGER_SEARCH);
		handler.sendEmptyMessageDelayed(TRIGGER_SEARCH,
				SEARCH_TRIGGER_DELAY_IN_MS);
	}
}
