/*
 * Lists articles in a pull-to-refresh CustomListView that can load more and filter by a search
 * box. The mode comes from the intent. With no item id, "_type" picks drafts, articles under
 * examination, or the user's own articles (the default, which also shows the add button); with an
 * item id, another person's articles are shown under a title built from "_data". loadData maps the
 * same choice to a search type for ArticleBiz, along with the search text and whether this is a
 * refresh or a load-more. Its callback creates or updates the adapter and ends the refresh state.
 * Opening or adding an article uses request 105, and an OK result reloads the list.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ArticleBiz;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.Article;
import com.alvivia.edu345.os.ui.adapter.MineArticleListViewAdapter;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.ui.control.CustomRelativeLayout;
import com.alvivia.edu345.os.util.ScreenUtils;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.List;
import java.util.concurrent.Callable;

public class MineArticleListActivity extends InnerParentActivity implements View.OnClickListener {
    /**
     * Values callers put in "_type"; an absent or unknown value is handled as MINE_ARTICLE.
     */
    public static final int MINE_DRAFT = 211;
    public static final int MINE_ARTICLE = 212;
    public static final int MINE_EXAMINE = 213;
    private CustomRelativeLayout customRelativeLayout;
    private TextView tvAdd, tvTitleName;
    private CustomListView listView;
    private LinearLayout llSerachView;
    private ImageView imgSearch;
    private TextView tvSearch;
    private EditText editTextSearch;
    private MineArticleListViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expert_list_activity);
        initControl();
        addListener();

        // This runs after addListener, which registers the refresh listener that calls loadData.
        listView.initRefresh();
    }

    private void initControl() {
        this.customRelativeLayout = (CustomRelativeLayout) findViewById(R.id.rl_search);
        this.tvTitleName = (TextView) findViewById(R.id.tv_title_name);
        this.tvAdd = (TextView) findViewById(R.id.tv_add);
        this.listView = (CustomListView) findViewById(R.id.expert_list_listview);
        this.llSerachView = (LinearLayout) findViewById(R.id.ll_serach_view);
        this.imgSearch = (ImageView) findViewById(R.id.img_search);
        this.tvSearch = (TextView) findViewById(R.id.tv_search);
        this.editTextSearch = (EditText) findViewById(R.id.edit_search);

        // The name is used only when an item id is present, where it is formatted into the
        // who_article title.
        String name = getIntent().getStringExtra("_data");
        String itemId = getItemId();
        if (StringHelper.isEmpty(itemId)) {
            int type = getIntent().getIntExtra("_type", MineArticleListActivity.MINE_ARTICLE);
            if (type == MINE_DRAFT) {
                this.tvTitleName.setText(R.string.mine_draft);
            } else if (type == MINE_EXAMINE) {
                this.tvTitleName.setText(R.string.mine_examine);
            } else {
                this.tvTitleName.setText(R.string.mine_article);
                // Only the own-articles mode offers adding a new article.
                UI.showView(tvAdd);
            }
        } else {
            this.tvTitleName.setText(getResources().getString(R.string.who_article, name));
        }

    }

    private void addListener() {
        this.tvAdd.setOnClickListener(this);
        this.llSerachView.setOnClickListener(this);
        this.imgSearch.setOnClickListener(this);
        this.tvSearch.setOnClickListener(this);
        this.editTextSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves the editor's default action handling in place, while a
                // search action reloads the list.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    MineArticleListActivity.this.listView.initRefresh();
                }
                return false;
            }
        });

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The article id comes from the holder the adapter tags on each row.
                MineArticleListViewAdapter.ArticleViewHolder viewHolder = (MineArticleListViewAdapter.ArticleViewHolder) view.getTag();
                Intent intent = new Intent();
                intent.putExtra("_item_id", viewHolder.articleId);
                intent.setClass(MineArticleListActivity.this, ArticleDetailActivity.class);
                // Request code 105 is shared with the add flow, so an OK result from either one
                // reloads the list.
                startActivityForResult(intent, 105);
            }
        });

        this.listView.setonRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onRefresh() {
                // A pull refresh loads with the flag true, and reaching the end loads more with it
                // false.
                loadData(true);
            }

            @Override
            public void loadMore() {
                loadData(false);
            }
        });

        this.customRelativeLayout.setOnKeyBoardChangeListener(new CustomRelativeLayout.OnKeyBoardChangeListener() {
            @Override
            public void onKeyboardChange(int w, int h, int oldw, int oldh) {
                // The keyboard counts as closed when the layout height equals the usable screen
                // height; the search label hidden when the search area was tapped is then shown
                // again.
                int useableHeight = ScreenUtils.getUseableHeight(MineArticleListActivity.this);
                if (h == useableHeight) {
                    UI.hideInput(MineArticleListActivity.this);
                    UI.showView(tvSearch);
                }
            }
        });
    }

    private void loadData(final boolean isOnRefresh) {
        doAsync(new Callable<List<Article>>() {
            @Override
            public List<Article> call() throws Exception {
                // The search text is read when the load runs, so each refresh or load-more uses
                // whatever is typed at that moment.
                String searchStr = MineArticleListActivity.this.editTextSearch.getText().toString();
                // This repeats the mode choice from initControl, so the two must stay in sync when
                // modes change.
                String itemId = getItemId();
                String dataType;
                if (StringHelper.isEmpty(itemId)) {
                    int type = getIntent().getIntExtra("_type", MineArticleListActivity.MINE_ARTICLE);
                    if (type == MINE_DRAFT) {
                        dataType = DataTypeEnum.ArticleSearchType.DRAFT.getName();
                    } else if (type == MINE_EXAMINE) {
                        dataType = DataTypeEnum.ArticleSearchType.MYEXAM.getName();
                    } else {
                        dataType = DataTypeEnum.ArticleSearchType.MINE.getName();
                    }

                } else {
                    dataType = DataTypeEnum.ArticleSearchType.OTHER.getName();
                }

                ArticleBiz articleBiz = new ArticleBiz(MineArticleListActivity.this);
                return articleBiz.getArticleList(itemId, dataType, searchStr, isOnRefresh);
            }
        }, new Callback<List<Article>>() {
            @Override
            public void onCallback(List<Article> list) {
                // pageLoadCount is set to the number of items returned, or 0 for a null or empty
                // result; a page of 10 articles sets it to 10.
                if (list != null && !list.isEmpty()) {
                    listView.pageLoadCount = list.size();
                } else {
                    listView.pageLoadCount = 0;
                }
                // The first result creates the adapter, and later results go through
                // changeDataSources with the same refresh flag.
                if (adapter == null) {
                    adapter = new MineArticleListViewAdapter(MineArticleListActivity.this, list);
                    listView.setAdapter(adapter);
                } else {
                    adapter.changeDataSources(list, isOnRefresh);
                }
                // The refresh state is ended on every result, including an empty one.
                listView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add:
                Intent intent = new Intent();
                intent.setClass(this, PushArticleActivity.class);
                startActivityForResult(intent, 105);
                break;
            // Tapping the search area swaps the label for the focused edit box and opens the
            // keyboard; the keyboard listener restores the label when the keyboard closes.
            case R.id.ll_serach_view:
                UI.hideView(tvSearch);
                editTextSearch.requestFocus();
                UI.setSoftInput(this, editTextSearch);
                break;
            // Both the search icon and the search label reload the list with the current text.
            case R.id.img_search:
            case R.id.tv_search:
                listView.initRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results for request 105 trigger a reload; all other results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 105:
                    listView.initRefresh();
                    break;
                default:
                    break;
            }
        }
    }
}
