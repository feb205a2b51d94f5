/*
 * Shows one article by id: it loads the article detail and its list of experience entries through
 * ActivityUtils.doAsync, shows the body as HTML in a WebView or as plain text, and lets the user
 * like it, add an experience entry, or open a popup menu whose actions depend on role and
 * ownership. onCreate runs initControl, addListener and loadSources in that order, so views and
 * listeners exist before any load result arrives. The loaded Article is kept in mArticle, which
 * the click handlers, menus and result callbacks read and update, so the like, favorite and
 * submission state shown stays in step with server replies. Screens started with request code 105
 * trigger a full reload when they return RESULT_OK.
 */
package com.alvivia.edu345.os.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ArticleBiz;
import com.alvivia.edu345.os.data.ExperienceBiz;
import com.alvivia.edu345.os.data.FavoriteBiz;
import com.alvivia.edu345.os.data.UserBiz;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.Article;
import com.alvivia.edu345.os.entity.ArticleExperience;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.ui.adapter.ArticleExperienceAdapter;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.TelInfo;
import com.alvivia.edu345.os.util.UI;

import java.util.List;
import java.util.concurrent.Callable;

public class ArticleDetailActivity extends InnerParentActivity implements View.OnClickListener {

	private FrameLayout frameSetting;
	private CustomListView listView;
	/**
	 * The popup last opened by win; every menu item listener dismisses this field, so it must
	 * refer to the popup currently on screen.
	 */
	private PopupWindow mPopupWin;
	private LayoutInflater inflater;
	/**
	 * Null until the first experience list result arrives; loadArticleExperienceData uses that
	 * null check to decide between creating and attaching the adapter and passing new data into
	 * it.
	 */
	private ArticleExperienceAdapter adapter;

	/**
	 * Header row holding the title, body, author, time, like and experience controls; added to the
	 * list as a header so it scrolls together with the experience entries.
	 */
	private View headView;
	private ImageView imgLike;
	private LinearLayout llLike;
	private LinearLayout llExperience;
	private TextView tvExperienceTip;
	private TextView tvTitleName;
	private TextView tvAuthor;
	private WebView webViewContent;
	private TextView tvPublishTime;
	private TextView tvLikeNum;
	private TextView tvArticleText;
	private RelativeLayout rlResponse;
	private EditText editTextResponse;
	private TextView tvResponse;
	private TextView tvResponseNum;
	/**
	 * Set by the article load callback and may be null when no article came back; the setting and
	 * like branches of onClick check for null before use.
	 */
	private Article mArticle;
	/**
	 * Created when the activity object is built, so messages are handled on that thread's looper,
	 * where handleMessage can touch views.
	 */
	private MyHandler handler = new MyHandler();
	private static final int CHANGEVIEW = 4;
	/**
	 * handleMessage finds the entry whose itemID.equals this value; when no entry matches, nothing
	 * is changed or redrawn.
	 */
	private String mExperienceId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_detail_activity);
		initControl();
		addListener();
		loadSources();
	}

	@SuppressLint({ "InflateParams", "SetJavaScriptEnabled" })
	private void initControl() {
		frameSetting = (FrameLayout) findViewById(R.id.frame_setting);
		listView = (CustomListView) findViewById(R.id.response_listview);
		inflater = LayoutInflater.from(mContext.getApplicationContext());
		// Inflated without a parent because the list attaches it through addHeaderView below.
		headView = inflater.inflate(
				R.layout.article_detail_activity_header, null, false);
		tvTitleName = (TextView) headView.findViewById(R.id.tv_title_name);
		tvArticleText = (TextView) headView.findViewById(R.id.tv_article_text);
		// 一、加载本地html,H5页面
		webViewContent = (WebView) headView
				.findViewById(R.id.webview_article_html);
		// Default text encoding is UTF-8 to match the encoding passed to loadDataWithBaseURL,
		// caching is off so each load fetches fresh resources, and JavaScript is on for the H5
		// content.
		WebSettings setting = webViewContent.getSettings();
		setting.setDefaultTextEncodingName("utf-8");
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		setting.setJavaScriptEnabled(true);
		webViewContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true consumes every link tap inside the article, so the WebView never
				// navigates away from the loaded body.
				return true;
			}
		});
		tvAuthor = (TextView) headView.findViewById(R.id.tv_author_name);
		tvPublishTime = (TextView) headView.findViewById(R.id.tv_publish_time);
		tvLikeNum = (TextView) headView.findViewById(R.id.tv_like_num);
		imgLike = (ImageView) headView.findViewById(R.id.img_like);
		llLike = (LinearLayout) headView.findViewById(R.id.ll_like);
		llExperience = (LinearLayout) headView
				.findViewById(R.id.ll_experience);
		tvExperienceTip = (TextView) headView
				.findViewById(R.id.tv_experience_tip);
		// The header goes in first; the real adapter is attached later, once the first experience
		// result arrives.
		listView.setAdapter(null);
		listView.addHeaderView(headView);
		rlResponse = (RelativeLayout) findViewById(R.id.rl_response);
		editTextResponse = (EditText) findViewById(R.id.edittext_response);
		tvResponse = (TextView) findViewById(R.id.tv_response);
	}

	/**
	 * Wires clicks on the setting frame, like row, experience row and send button to onClick, and
	 * the list's refresh hooks to the experience loader.
	 */
	private void addListener() {
		frameSetting.setOnClickListener(this);
		llLike.setOnClickListener(this);
		llExperience.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		tvResponse.setOnClickListener(this);
		// Pull-to-refresh passes true and load-more passes false; the same flag goes to
		// ExperienceBiz.getExperienceList and to adapter.changeDataSources.
		listView.setonRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisiableItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onRefresh() {
				loadArticleExperienceData(true);
			}

			@Override
			public void loadMore() {
				loadArticleExperienceData(false);
			}
		});
	}

	/**
	 * Used both at start and after a 105 result, so the article and its experience list are always
	 * reloaded together.
	 */
	private void loadSources() {
		final String articleId = getItemId();
		loadArticleData(articleId);
		loadArticleExperienceData(true);
	}

	/**
	 * The Callable fetches the article and, for HTML bodies, rewrites itemBody before handing it
	 * on; the callback then fills the header views from the result.
	 */
	private void loadArticleData(final String articleId) {
		ActivityUtils.doAsync(this, R.string.nullvalue,
				R.string.loading_data, new Callable<Article>() {

					@Override
					public Article call() throws Exception {
						ArticleBiz ab = new ArticleBiz(ArticleDetailActivity.this);
						Article item = ab.getArticleDetail(articleId);
						// A body counts as HTML only if it contains a '<'; such a body is passed
						// through delHtmlScript and then wrapped for the screen size, while plain
						// text stays as it is.
						if (!StringHelper.isEmpty(item.itemBody) && item.itemBody.indexOf("<")>-1) {
							String content = StringHelper
									.delHtmlScript(item.itemBody);
							TelInfo telInfo = new TelInfo(mContext
									.getApplicationContext());
							float density = telInfo.getDensity();
							// Size in density-independent units at 90 percent of the window: a
							// 1080 pixel wide screen at density 3.0 gives 1080 / 3 = 360, times
							// 0.9 = 324.
							int w = (int) ((telInfo.getWindowWidth() / density) * 0.9);
							int h = (int) ((telInfo.getWindowHeight() / density) * 0.9);
							content = StringHelper.addWrapInfoHtml(content, "",
									"edu.com", w, h);
							item.itemBody = content;
						}
						return item;
					}
				}, new com.alvivia.edu345.os.util.callback.Callback<Article>() {

					@Override
					public void onCallback(Article item) {
						// Stored before the null check, so a missing article leaves mArticle null
						// and later clicks on settings or like do nothing.
						mArticle = item;
						if (item != null) {
							UI.showView(llExperience);
							tvTitleName.setText(item.itemName);
							// An empty body shows the text view without setting any text, so it
							// keeps whatever the layout gives it.
							if (StringHelper.isEmpty(item.itemBody)) {
								UI.hideView(webViewContent);
								UI.showView(tvArticleText);
							} else {
								// The same '<' test as in the load step picks the view, so a body
								// rewritten there always goes to the WebView.
								if(item.itemBody.contains("<")){
									UI.hideView(tvArticleText);
									UI.showView(webViewContent);
									webViewContent.loadDataWithBaseURL(null,
											item.itemBody, "text/html","utf-8", null);
								}else{
									UI.hideView(webViewContent);
									UI.showView(tvArticleText);
									tvArticleText.setText(item.itemBody);
								}
							}
							// A null owner name falls back to the unknown-author string after the
							// same prefix.
							if(item.itemOwnName_r==null){
								tvAuthor.setText(getString(R.string.publish_author)+ getString(R.string.unknown_author));
							}else{
								tvAuthor.setText(getString(R.string.publish_author)+ item.itemOwnName_r);
							}
							String formateTime = DateUtils.formatToSortDate(
									ArticleDetailActivity.this, item.itemLastDate);
							tvPublishTime.setText(getString(R.string.publish_from)+ formateTime);
							// Only the not-liked state changes the icon and color here; a liked
							// article keeps the layout's defaults.
							if (item.itemIsLikes_r == 0) {
								imgLike.setBackgroundResource(R.mipmap.un_like);
								tvLikeNum.setTextColor(getResources().getColor(R.color.content));
							}
							// saveLike later parses this text with Integer.valueOf, so the count
							// shown must be a plain decimal integer.
							tvLikeNum.setText(item.itemLikesCount_r);
							
							UserEntity user = PreferencesUtil.getUserEntity(ArticleDetailActivity.this);	
							//普通用户自己的已通过或待审核的工具
							if(user.userID.equals(mArticle.itemOwn)&& (mArticle.itemPublic == DataTypeEnum.SubmissionStatus.PAST.getValue() || mArticle.itemPublic == DataTypeEnum.SubmissionStatus.SUBMISS.getValue())  && !DataTypeEnum.AdminIdentity.YES.getName().equals(user.userIsAdmin)){
								//隐藏设置
								UI.hideView(frameSetting);
							}
							// Runs only after the header is filled for a found article.
							listView.initRefresh();
						} else {
							// Hides the whole list, header included, when no article came back.
							UI.hideView(listView);
						}
					}
				}, null);
	}

	/**
	 * Loads one batch of experience entries and merges it into the list; isRefresh true starts
	 * over, false asks for more.
	 */
	private void loadArticleExperienceData(final boolean isRefresh) {
		ActivityUtils.doAsync( new Callable<List<ArticleExperience>>() {

					@Override
					public List<ArticleExperience> call() throws Exception {
						String articleId = getItemId();
						ExperienceBiz eb = new ExperienceBiz(
								ArticleDetailActivity.this);
						return eb.getExperienceList(articleId, isRefresh);
					}
				}, new com.alvivia.edu345.os.util.callback.Callback<List<ArticleExperience>>() {

					@Override
					public void onCallback(List<ArticleExperience> list) {
						if (list == null || list.isEmpty()) {
							// pageLoadCount records how many entries the last batch returned, 0
							// for a null or empty batch.
							listView.pageLoadCount = 0;
							// An empty result hides the tip on the first load or on a refresh; an
							// empty load-more keeps it as it is.
							if (adapter == null || isRefresh) {
								UI.hideView(tvExperienceTip);
							}
						} else {
							listView.pageLoadCount = list.size();
						}
						// The first result creates and attaches the adapter even when the list is
						// null or empty; later results go to changeDataSources.
						if (adapter == null) {
							adapter = new ArticleExperienceAdapter(
									ArticleDetailActivity.this, list, listView);
							listView.setAdapter(adapter);
						} else {
							adapter.changeDataSources(list, isRefresh);
						}
						// Runs for every result, empty or not, so the list leaves its loading
						// state.
						listView.onRefreshComplete();
					}
				}, null);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Menu choice for admins: a submitted article opens the review menu before ownership is
		// checked, so an admin's own submitted article also gets review actions. An admin's own
		// passed article gets the self-push menu, any other own article the self menu, and others'
		// articles the admin menu.
		case R.id.frame_setting:
			if (mArticle == null) {
				break;
			}
			UserEntity entity = PreferencesUtil.getUserEntity(ArticleDetailActivity.this);
			//管理员
			if (DataTypeEnum.AdminIdentity.YES.getName().equals(entity.userIsAdmin)) {
				if (mArticle.itemPublic == DataTypeEnum.SubmissionStatus.SUBMISS.getValue()) {
					winAdminExam(v);
				}else if(entity.userID.equals(mArticle.itemOwn)){
					
					if (mArticle.itemPublic == DataTypeEnum.SubmissionStatus.PAST.getValue()) {
						winAdminIsSelfPush(v);
					} else {
						winAdminIsSelf(v);
					}
				}else {
					winAdimn(v);
					
				}
			
				//普通用户
			}else {
				if(entity.userID.equals(mArticle.itemOwn)){
					if (mArticle.itemPublic == DataTypeEnum.SubmissionStatus.SUBMISS.getValue() || mArticle.itemPublic == DataTypeEnum.SubmissionStatus.PAST.getValue()) {
						winMinePublic(v);
					} else {
						winMine(v);
					}
				
				}else {
					winNormal(v, mArticle.itemIsfavorite_r);
				}
			}
			
			break;
		case R.id.tv_response:
			// Only a non-empty reply counts; the new count is the number shown plus one, e.g. "3"
			// becomes 4, and goes to MyHandler as arg1.
			if(!StringHelper.isEmpty(editTextResponse.getText().toString())){
				int currentNum = Integer.valueOf(tvResponseNum.getText().toString())+1;
				Message msg = new Message();
				msg.what = CHANGEVIEW;
				msg.arg1 = currentNum;
				handler.sendMessage(msg);
			}
			
			break;
		case R.id.ll_like:
			if (mArticle == null) {
				break;
			}
			// The current like flag picks the action: 0 likes, anything else unlikes.
			saveLike(mArticle.itemIsLikes_r);
			break;
		
		case R.id.ll_experience:
			Intent intent = new Intent();
			// AddRecordActivity gets _type 1 and the article id; code 105 makes a RESULT_OK return
			// reload everything.
			intent.putExtra("_type", 1);
			intent.putExtra("_data", getItemId());
			intent.setClass(this, AddRecordActivity.class);
			startActivityForResult(intent, 105);
			break;
		default:
			break;
		}
	}

	/**
	 * Has an empty body, so every share menu item only dismisses the popup.
	 */
	private void share() {
		// 分享组件暂不开放
	}

	/**
	 * 改变为通过状态
	 */
	private void doAgree() {
		// On success the local status becomes PAST, so the next tap on settings opens the menu for
		// a passed article; the success text goes out through the same sendErrorMessage channel
		// used for errors.
		doAsync(R.string.nullvalue, R.string.saving, new Callable<String>() {
			@Override
			public String call() throws Exception {
				ArticleBiz articleBiz = new ArticleBiz(ArticleDetailActivity.this);
				return  articleBiz.setPast(getItemId());				
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<String>() {
			@Override
			public void onCallback(String result) {
				if (StringHelper.isError(result)) {
					mHandler.sendErrorMessage(result);
				}else {
					mArticle.itemPublic = DataTypeEnum.SubmissionStatus.PAST.getValue();
					mHandler.sendErrorMessage(R.string.audit_yes);
				}
			}
		});
	}

	/**
	 * 改变为退回状态
	 */
	private void doRefuse() {
		// On success the local status becomes UNPAST, which moves later menu choices off the
		// review branch.
		doAsync(R.string.nullvalue, R.string.saving, new Callable<String>() {
			@Override
			public String call() throws Exception {
				ArticleBiz articleBiz = new ArticleBiz(ArticleDetailActivity.this);
				return articleBiz.setRefuse(getItemId());
					
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<String>() {
			@Override
			public void onCallback(String result) {
				if (StringHelper.isError(result)) {
					mHandler.sendErrorMessage(result);
				}else {
					mArticle.itemPublic = DataTypeEnum.SubmissionStatus.UNPAST.getValue();
					mHandler.sendErrorMessage(R.string.refuse_yes);
				}
			}
		});
	}

	/**
	 *就是工具撤销方法
	 */
	protected void saveUodoArticle() {
		// On success the local status becomes UODO; the admin and self-push menus both lead here.
		doAsync(R.string.nullvalue, R.string.saving, new Callable<String>() {
			@Override
			public String call() throws Exception {
				ArticleBiz articleBiz = new ArticleBiz(ArticleDetailActivity.this);
				return  articleBiz.uodoArticle(getItemId());
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<String>() {
			@Override
			public void onCallback(String result) {
				if (StringHelper.isError(result)) {
					mHandler.sendErrorMessage(result);
				}else {
					mArticle.itemPublic = DataTypeEnum.SubmissionStatus.UODO.getValue() ;
					mHandler.sendErrorMessage(R.string.cancel_success);
				}
			}
		});
	}

	/**
	 * 删除当前工具
	 */
	private void deleteArticle() {
		
		// Nothing is deleted until the user confirms; the dialog is dismissed before the delete
		// starts, and on success RESULT_OK is set and the screen finishes so the caller can
		// refresh.
		UI.simpleAlertDialog(getTopActivity(),
				R.string.tip, R.string.del_record, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doAsync(R.string.nullvalue, R.string.deleting, new Callable<String>() {
							@Override
							public String call() throws Exception {
								ArticleBiz articleBiz = new ArticleBiz(ArticleDetailActivity.this);
								return articleBiz.delArticle(getItemId());
							}
						}, new com.alvivia.edu345.os.util.callback.Callback<String>() {
							@Override
							public void onCallback(String result) {
								if (StringHelper.isError(result)) {
									mHandler.sendErrorMessage(result);
								}else {
									mHandler.sendErrorMessage(R.string.delete_success);
									setResult(RESULT_OK);
									finish();
								}
							}
						});

					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				},null, true);
	}

	/**
	 * 收藏或取消收藏该工具
	 */
	private void saveFavoriteArticle() {
		// Toggles the favorite: flag 0 saves, anything else deletes, and the flag is flipped only
		// after a non-error reply so it tracks the server. A thrown exception is printed and its
		// text shown.
		ActivityUtils.doAsync(new Callable<String>() {

			@Override
			public String call() throws Exception {
				FavoriteBiz favoriteBiz = new FavoriteBiz(ArticleDetailActivity.this);
				UserEntity userEntity = PreferencesUtil.getUserEntity(ArticleDetailActivity.this);
				if (mArticle.itemIsfavorite_r == 0) {
					return favoriteBiz.saveFavorite(userEntity.userID,mArticle.itemID);
				}else {
					return favoriteBiz.delFavorite(userEntity.userID, mArticle.itemID);
				}
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<String>() {
			@Override
			public void onCallback(String result) {
				if (StringHelper.isError(result)) {
					mHandler.sendErrorMessage(result);
				} else {
					if (mArticle.itemIsfavorite_r == 0) {
						UI.showTip(ArticleDetailActivity.this, R.string.is_favorite);
						mArticle.itemIsfavorite_r = 1;
					} else {
						UI.showTip(ArticleDetailActivity.this, R.string.un_favorite);
						mArticle.itemIsfavorite_r = 0;
					}
					
				}
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<Exception>() {

			@Override
			public void onCallback(Exception pCallbackValue) {
				pCallbackValue.printStackTrace();
				mHandler.sendErrorMessage(pCallbackValue.toString());
			}
		});
	}

	/**
	 * 点赞，或取消点赞
	 * @param likeState 0未点赞，1点赞
	 */
	private void saveLike(final int likeState) {
		// On a non-error reply the shown count moves by one from its current text, e.g. "12"
		// becomes "13" on like with the main color and liked icon, or "11" on unlike with the
		// content color; itemIsLikes_r is flipped to match.
		ActivityUtils.doAsync(this, R.string.nullvalue, R.string.loading_data, new Callable<String>() {

			@Override
			public String call() throws Exception {
				UserBiz userBiz = new UserBiz(ArticleDetailActivity.this);
				return  likeState== 0 ? userBiz.likes(mArticle.itemID): userBiz.unLikes(mArticle.itemID);
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<String>() {

			@Override
			public void onCallback(String result) {
				if (StringHelper.isError(result)) {
					mHandler.sendErrorMessage(result);
				} else {
					
					int supportNum = Integer.valueOf(tvLikeNum.getText().toString());
					if (likeState == 0) {
						tvLikeNum.setText("" + (supportNum + 1));
						tvLikeNum.setTextColor(getResources().getColor(R.color.main_color));
						mArticle.itemIsLikes_r = 1;
						imgLike.setBackgroundResource(R.mipmap.like);
					} else {
						tvLikeNum.setText("" + (supportNum - 1));
						tvLikeNum.setTextColor(getResources().getColor(R.color.content));
						mArticle.itemIsLikes_r = 0;
						imgLike.setBackgroundResource(R.mipmap.un_like);
					}
				}
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<Exception>() {
			@Override
			public void onCallback(Exception pCallbackValue) {
				pCallbackValue.printStackTrace();
				mHandler.sendErrorMessage(pCallbackValue.toString());
			}
		});
	
	}

/*************************************************************************************
 * 我的工具 右上角弹出框信息
 *************************************************************************************/
	
	/*** 弹出框对应的信息,已提交或已通过的我的工具 ***/
	private void winMinePublic(View view) {
		// Item positions must match the order of the string array and icons: 0 share, 1 favorite
		// toggle.
		String[] opItems = getResources().getStringArray(
				R.array.article_operate_mine_share);
		int[] imgs = { R.mipmap.share, R.mipmap.collection };
		win(view, opItems, imgs, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				mPopupWin.dismiss();
				switch (pos) {
				case 0:
				share();
					break;
				case 1:
					saveFavoriteArticle();
					break;
				default:
					break;
				}
			}
		});
	}

	/*** 弹出框对应的信息,未提交、退回等状态,我的工具 ***/
	private void winMine(View view) {
		// Position 0 opens EditArticleActivity with _item_id under code 105, so a saved edit
		// reloads this screen; position 1 asks to delete.
		String[] opItems = getResources().getStringArray(
				R.array.article_operate_mine_without_share);
		int[] imgs = { R.mipmap.edit,R.mipmap.delete };
		win(view, opItems, imgs, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				mPopupWin.dismiss();
				switch (pos) {
				case 0:
					Intent intent = new Intent();
					intent.putExtra("_item_id", getItemId());
					intent.setClass(ArticleDetailActivity.this,
							EditArticleActivity.class);
					startActivityForResult(intent, 105);
					break;
				
				case 1:
					deleteArticle();
					break;
				default:
					break;
				}
			}
		});
	}

	/*** 管理员推荐工具 自己的 ***/
	private void winAdminIsSelfPush(View view) {
		// Positions: 0 share, 1 undo, 2 delete.
		String[] opItems = getResources().getStringArray(
				R.array.admin_is_self_push);
		int[] imgs = { R.mipmap.share,R.mipmap.undo, R.mipmap.delete};
		win(view, opItems, imgs, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				mPopupWin.dismiss();
				switch (pos) {
				case 0:
					share();
					break;
				case 1:
					saveUodoArticle();
					break;
				case 2:
					deleteArticle();
					break;
				default:
					break;
				}
			}
		});
	}
	/*** 管理员自己提交未推荐工具 ***/
	private void winAdminIsSelf(View view) {
		// Positions: 0 share, 1 edit under code 105, 2 delete.
		String[] opItems = getResources().getStringArray(
				R.array.admin_is_self);
		int[] imgs = { R.mipmap.share, R.mipmap.edit,R.mipmap.delete};
		win(view, opItems, imgs, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				mPopupWin.dismiss();
				switch (pos) {
				case 0:
					share();
					break;
				case 1:
					Intent intent = new Intent();
					intent.putExtra("_item_id", getItemId());
					intent.setClass(ArticleDetailActivity.this,
							EditArticleActivity.class);
					startActivityForResult(intent, 105);
					break;
				case 2:
					deleteArticle();
					break;
				default:
					break;
				}
			}
		});
	}

	/*** 管理员其他人用户状态  ***/
	private void winAdimn(View view) {
		// When the article is already a favorite, the second label is swapped to the un-favorite
		// text; position 1 toggles either way, and position 2 undoes.
		String[] opItems = getResources().getStringArray(R.array.article_operate_admin);
		int[] imgs = { R.mipmap.share, R.mipmap.collection, R.mipmap.undo };
		if ( mArticle.itemIsfavorite_r ==  DataTypeEnum.EduStatus.YES.getValue())
		{
			String unFavorite =  getResources().getString(R.string.un_favorite_r);
			opItems[1] = unFavorite;
		}
		win(view, opItems, imgs, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				mPopupWin.dismiss();
				switch (pos) {
				case 0:
					share();
					break;
				case 1:
					saveFavoriteArticle();
					break;
				case 2:
					saveUodoArticle();
					break;
				default:
					break;
				}
			}
		});
	}

	/*** 管理员审核页面的弹出框  ***/
	private void winAdminExam(View view) {
		// Position 0 approves and position 1 rejects; each updates mArticle.itemPublic on success.
		String[] opItems = getResources().getStringArray(
				R.array.article_operation_examine);
		int[] imgs = { R.mipmap.admin_agree,R.mipmap.admin_refuse };
		win(view, opItems, imgs, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				mPopupWin.dismiss();
				switch (pos) {
				case 0:
					doAgree();
					break;
				case 1:
					doRefuse();
					break;
				default:
					break;
				}

			}
		});
	}

	/*** 一般用户其他状态 ***/
	private void winNormal(View view,int collectionState) {
		// collectionState 1 swaps the second label to the un-favorite text; position 1 toggles the
		// favorite.
		String[] opItems = getResources().getStringArray(
				R.array.article_operate_other);
		int[] imgs = { R.mipmap.share, R.mipmap.collection };
		if ( collectionState ==  1)
		{
			String unFavorite =  getResources().getString(R.string.un_favorite_r);
			opItems[1] = unFavorite;
		}
		win(view, opItems, imgs, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				mPopupWin.dismiss();
				switch (pos) {
				case 0:
					share();
					break;
				case 1:
					// 我的收藏
					saveFavoriteArticle();
				default:
					break;
				}
			}
		});
	}

	/*** 弹出框 初始化方法 ***/
	private void win(View view, String[] opItems,int[] imgs,
			AdapterView.OnItemClickListener itemClick) {
		// Each call builds a new popup sized by the popwindow_width dimension, stores it in
		// mPopupWin for the item listeners to dismiss, and shows it below the tapped view.
		int width = getResources()
				.getDimensionPixelSize(R.dimen.popwindow_width);
		mPopupWin = UI.popupWinIcon(mContext.getApplicationContext(), width,
				opItems, imgs, itemClick);
		mPopupWin.showAsDropDown(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only RESULT_OK with code 105 reloads; other codes and cancelled results leave the screen
		// as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
	
			case 105:
				loadSources();
				break;
	
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed on teardown to free its resources. The null check covers an
		// early exit before initControl ran.
		if (webViewContent != null) {
			webViewContent.destroy();
		}
	}
	
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGEVIEW:
				UI.hideView(rlResponse);
				UI.hideInput(ArticleDetailActivity.this);
				// Reads the adapter directly, so an experience result must have created it before
				// this message arrives.
				List<ArticleExperience> mList = adapter.getAdapterData();
				boolean refreshSuccess = false;
				int num = msg.arg1;
				// Stops at the first entry with a matching id, and the list redraws only if one
				// was found.
				for (int i = 0; i < mList.size(); i++) {
					if(mList.get(i).itemID.equals(mExperienceId)){//找到当前的点击的项
						mList.get(i).itemCommentsCount_r = num+""; //改变评论数值
						refreshSuccess = true;
						break;
					}
				}
				if(refreshSuccess){
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	}

}
