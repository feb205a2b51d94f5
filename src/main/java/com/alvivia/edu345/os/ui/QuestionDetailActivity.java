/*
 * Shows one question, its paged answers and an answer box, and offers favorite and delete actions
 * from a popup menu. onCreate binds the views, wires the listeners, then calls loadSources, which
 * sets the keyboard state and starts fillQuestionData. That callback fills the header, sets isMe
 * and mIsAdmin, stores the question field and only then calls fillResponseData, so the answer
 * adapter, answer posting and the popup all read a loaded question. Pull-to-refresh and load-more
 * on the list both go back through fillResponseData, and posting an answer adds it to the same
 * adapter.
 */
package com.alvivia.edu345.os.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.AnswerBiz;
import com.alvivia.edu345.os.data.FavoriteBiz;
import com.alvivia.edu345.os.data.QuestionBiz;
import com.alvivia.edu345.os.data.SensitiveBiz;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.FileBean;
import com.alvivia.edu345.os.entity.Question;
import com.alvivia.edu345.os.entity.Response;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.ui.adapter.GridViewImageAdapter;
import com.alvivia.edu345.os.ui.adapter.QuestionDetailListViewAdapter;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.ui.control.ExpandGridView;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.ToastUtils;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 问答详情
 */
public class QuestionDetailActivity extends InnerParentActivity implements View.OnClickListener {

	public interface ResponseChangeListener {
		void changeNum(int num);
	}

	private ExpandGridView imgGridView;
	private ImageView imageSetting;
	private TextView tvTitleName;
	private TextView tvAskQuestion;
	private CustomListView listView;
	private QuestionDetailListViewAdapter adapter;
	private EditText edittextResponse;
	private TextView tvResponse;

	// 头部数据
	private TextView tvArticleTitle;// 话题主题
	private TextView tvPublishTime;// 发布时间
	private TextView tvResponseNumber;// 回答数量
	private TextView tvResponseInfo;
	private View headerView;
	private LayoutInflater inflater;
	private RelativeLayout rlResponse;
	private FrameLayout frameGv;
	private ImageView imgSignle;

	/**
	 * Held as a field so the item listener created inside onClick can dismiss the popup it belongs
	 * to.
	 */
	private PopupWindow mPopupWin;
	private Question question;
	/**
	 * Set in the question callback: true when the stored user's id equals the question's itemOwn.
	 */
	private boolean isMe = false;
	/**
	 * Only recomputed for non-owners, so for the owner it keeps its previous value (false on a
	 * fresh load) and isMe decides the menu instead.
	 */
	private boolean mIsAdmin;
	/**
	 * Only created when an answer is posted while no adapter exists yet; it then backs the new
	 * adapter.
	 */
	public List<Response> list;

	// 图片异步加载
	public AsyncImageLoader mImageLoader;

	/**
	 * Finds the target ImageView through the tag that setPhoto puts on it (the image URL); if no
	 * view in the list carries that tag, for example because the row was reused, the result is
	 * dropped. A null bitmap and onError both fall back to a placeholder: the attachment one when
	 * loadType is ".attachment", otherwise the head image.
	 */
	AsyncImageLoader.OnImageLoadListener imageLoadListener = new AsyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(String imageUrl, Bitmap bm, String loadType) {
			View view = listView.findViewWithTag(imageUrl);
			if (view != null) {
				ImageView iv = (ImageView) view;
				if (bm == null) {
					if (".attachment".equals(loadType)) {
						iv.setImageResource(R.mipmap.default_annex_image);
					} else {
						iv.setImageResource(R.mipmap.default_head_image);
					}
				} else {
					iv.setImageBitmap(bm);
				}

			}
		}

		@Override
		public void onError(String imageUrl, String loadType) {
			View view = listView.findViewWithTag(imageUrl);
			if (view != null) {
				ImageView iv = (ImageView) view;
				if (".attachment".equals(loadType)) {
					iv.setImageResource(R.mipmap.default_annex_image);
				} else {
					iv.setImageResource(R.mipmap.default_head_image);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Order matters: initControl must assign the views before addListener attaches to them,
		// and loadSources needs both.
		setContentView(R.layout.question_detail_activity);

		initControl();

		addListener();

		loadSources();
	}

	@SuppressLint("InflateParams")
	private void initControl() {
		this.imageSetting = (ImageView) findViewById(R.id.image_setting);
		this.tvTitleName = (TextView) findViewById(R.id.tv_title_name);
		this.tvAskQuestion = (TextView) findViewById(R.id.tv_ask_question);
		this.inflater = LayoutInflater.from(this);
		// Inflated without a parent because the view is attached later through addHeaderView.
		this.headerView = inflater.inflate(R.layout.question_detail_head, null, false);
		this.tvArticleTitle = (TextView) headerView.findViewById(R.id.tv_article_title);
		this.tvPublishTime = (TextView) headerView.findViewById(R.id.tv_publish_time);
		this.tvResponseNumber = (TextView) headerView.findViewById(R.id.tv_response_number);
		this.tvResponseInfo = (TextView) headerView.findViewById(R.id.tv_response_info);
		this.imgGridView = (ExpandGridView) headerView.findViewById(R.id.gv_imgs);
		this.imgSignle = (ImageView) headerView.findViewById(R.id.img_signle);
		this.frameGv = (FrameLayout) headerView.findViewById(R.id.frame_gv_imgs);
		this.listView = (CustomListView) findViewById(R.id.answer_listview);
		// The header goes in now; the real adapter is set only in fillResponseData once the first
		// page of answers arrives.
		listView.setAdapter(null);
		listView.addHeaderView(headerView);
		this.rlResponse = (RelativeLayout) findViewById(R.id.rl_response);
		this.edittextResponse = (EditText) findViewById(R.id.edittext_response);
		this.tvResponse = (TextView) findViewById(R.id.tv_response);
	}

	private void addListener() {
		this.tvAskQuestion.setOnClickListener(this);
		this.imageSetting.setOnClickListener(this);
		this.tvResponse.setOnClickListener(this);
		this.listView.setonRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {

			}

			// Pull-to-refresh reloads from the first page (true); loadMore asks for the next page
			// (false).
			@Override
			public void onRefresh() {
				fillResponseData(true);
			}

			@Override
			public void loadMore() {
				fillResponseData(false);
			}
		});

		this.imgGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The clicked cell's tag holds the whole file list, which goes into a Bundle under
				// keys "0", "1", ...; the tapped position becomes image_index. With three images
				// and the second one tapped, the keys are "0" to "2" and image_index is 1.
				GridViewImageAdapter.ViewImageHolder viewHolder = (GridViewImageAdapter.ViewImageHolder) view.getTag();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				int index = 0;
				for (FileBean bean : viewHolder.list) {
					bundle.putSerializable(index + "", bean);
					index++;
				}

				intent.putExtra("image_index", pos);
				intent.putExtra("_data", bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(mContext, PhotoBrowser.class);
				mContext.startActivity(intent);

			}
		});
	}

	private void loadSources() {
		// A missing extra reads as 0, which hides the keyboard; any other value focuses the answer
		// box and opens the keyboard.
		int type = getIntent().getIntExtra("_type", 0);
		if (type == 0) {// 点击列表记录过来后，则隐藏键盘
			UI.hideInput(this);
		} else {// 其他方式过来时，显示键盘
			this.edittextResponse.setFocusable(true);
			this.edittextResponse.setFocusableInTouchMode(true);
			this.edittextResponse.requestFocus();
			UI.setSoftInput(this, this.edittextResponse);
		}

		fillQuestionData(true);
	}

	private void fillQuestionData(final boolean isOnRefresh) {
		// Loads the question by the _item_id extra on the callable; the callback then updates the
		// views with the result.
		ActivityUtils.doAsync(new Callable<Question>() {
			@Override
			public Question call() throws Exception {
				String questionId = getIntent().getStringExtra("_item_id");
				QuestionBiz questionBiz = new QuestionBiz(QuestionDetailActivity.this);
				return questionBiz.getQuestionDetail(questionId);
			}
		}, new Callback<Question>() {
			@Override
			public void onCallback(Question mQuestion) {
				// A failed load comes back as null.
				if (mQuestion == null) {
					mHandler.sendErrorMessage(R.string.error_unknow);
					return;
				}
				// question 标题
				UserEntity entity = PreferencesUtil.getUserEntity(QuestionDetailActivity.this);
				String userId = entity.userID;
				// The owner gets the "mine" title; anyone else sees the owner's name plus the
				// suffix, and the admin flag is checked only here.
				if (userId.equals(mQuestion.itemOwn)) {
					isMe = true;
					tvTitleName.setText(getString(R.string.mine_questions));
				} else {
					if (DataTypeEnum.AdminIdentity.YES.getName().equals(entity.userIsAdmin)) {
						mIsAdmin = true;
					} else {
						mIsAdmin = false;
					}
					tvTitleName.setText(mQuestion.itemOwnName_r + getString(R.string.who_questions));
				}
				// The settings icon is shown only after a question loads, so the popup code in
				// onClick can read question.
				UI.hideView(tvAskQuestion);
				UI.showView(imageSetting);

				// 话题主题内容
				String strTitle = getString(R.string.answer_tip) + mQuestion.itemBody;
				// Colors characters 0 to 2 of the combined string, which is the start of the
				// answer_tip prefix, not the question body.
				SpannableStringBuilder spannable = StringHelper.highlight(QuestionDetailActivity.this, 0, 2, strTitle,
						R.color.main_color);
				tvArticleTitle.setText(spannable);
				// 发布时间
				String formateTime = DateUtils.formatToSortDate(mContext, mQuestion.itemFirstDate);
				tvPublishTime.setText(formateTime);

				// 回答数量
				tvResponseNumber.setText("" + mQuestion.itemTotalAnswer_r);
				UI.showView(tvResponseInfo);

				// 图片 附件
				List<FileBean> fileBeanList = mQuestion.fileBeanList;
				// 以下是图片的处理
				if (fileBeanList != null && fileBeanList.size() != 0) {
					UI.showView(frameGv);
					UI.showView(imgGridView);
					UI.hideView(imgSignle);
					GridViewImageAdapter gridAdapter = new GridViewImageAdapter(mContext, fileBeanList, imgGridView);
					imgGridView.setAdapter(gridAdapter);
				} else {
					UI.hideView(frameGv);
				}

				// 尚未采纳答案时显示回答栏
				if ("0".equals(mQuestion.itemIsAccept_r)) {
					UI.showView(rlResponse);
				}

				// Assigned before fillResponseData so the answer adapter is built with this
				// question.
				question = mQuestion;

				// 加载问题的答案数据
				fillResponseData(true);
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception pCallbackValue) {
				pCallbackValue.printStackTrace();
				String msg = pCallbackValue.getMessage();
				// Uses toString when the exception has an empty or null message, so a text is
				// always sent.
				mHandler.sendErrorMessage(TextUtils.isEmpty(msg) ? pCallbackValue.toString() : msg);
			}
		});

	}

	/**
	 * Tags the view with the URL so imageLoadListener can find it later. An empty URL decodes
	 * defaultPhotoRes at once; otherwise a cached bitmap is applied directly, and a cache miss
	 * starts an async load whose result reaches the view through imageLoadListener.
	 */
	public void setPhoto(ImageView view, String url, int defaultPhotoRes, String dirName) {
		view.setTag(url);
		if (TextUtils.isEmpty(url)) {
			Bitmap bitmap = null;
			if (dirName.equals(".header"))
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), defaultPhotoRes);
			else
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), defaultPhotoRes);

			view.setImageBitmap(bitmap);
		} else {
			Bitmap bm = mImageLoader.getBitmapFromCache(url, dirName);
			if (bm == null) {
				mImageLoader.loadImage(dirName, url, imageLoadListener);
			} else {
				view.setImageBitmap(bm);
			}
		}
	}

	/**
	 * isOnRefresh goes to both AnswerBiz and changeDataSources, so one flag picks the page to
	 * fetch and whether the adapter replaces or extends its data.
	 */
	private void fillResponseData(final boolean isOnRefresh) {
		ActivityUtils.doAsync(new Callable<List<Response>>() {
			@Override
			public List<Response> call() throws Exception {
				String questionId = getIntent().getStringExtra("_item_id");
				AnswerBiz answerBiz = new AnswerBiz(QuestionDetailActivity.this);
				return answerBiz.getResponserList(questionId, isOnRefresh);
			}
		}, new Callback<List<Response>>() {
			@Override
			public void onCallback(List<Response> mList) {
				if (mList == null || mList.isEmpty()) {
					// pageLoadCount records how many rows this page returned, with 0 for a null or
					// empty page.
					listView.pageLoadCount = 0;
				} else {
					listView.pageLoadCount = mList.size();
				}
				// The first page builds the adapter; every later page goes through
				// changeDataSources.
				if (adapter == null) {
					adapter = new QuestionDetailListViewAdapter(QuestionDetailActivity.this, mList, listView, question);
					listView.setAdapter(adapter);
				} else {
					adapter.changeDataSources(mList, isOnRefresh);
				}
				// Called on success and in the error callback alike, so the list's refresh state
				// always ends.
				listView.onRefreshComplete();
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(Exception pCallbackValue) {
				listView.onRefreshComplete();
				pCallbackValue.printStackTrace();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_setting:// 右上角 收藏，删除
			// Defaults to favorite only. Admins get favorite plus delete; the owner gets delete
			// only while no answer is accepted; everyone else gets favorite only. imgs is kept in
			// step with items.
			String[] items = { getResources().getString(R.string.collection) };
			int[] imgs = { R.mipmap.collection };
			if (mIsAdmin) {// admin role Execute delete and favorite operation
				items = getResources().getStringArray(R.array.question_operate);
				imgs = new int[] { R.mipmap.collection, R.mipmap.delete };
			} else if (isMe) {// if having accept is can't delete it
				if (DataTypeEnum.EduStatus.YES.getName().equals(question.itemIsAccept_r)) {
					items = getResources().getStringArray(R.array.question_operate_mine);
					imgs = new int[] { R.mipmap.collection };
				} else {
					items = getResources().getStringArray(R.array.question_operate);
					imgs = new int[] { R.mipmap.collection, R.mipmap.delete };
				}
			} else {
				items = getResources().getStringArray(R.array.question_operate_mine);
				imgs = new int[] { R.mipmap.collection };
			}
			// Entry 0 is always the favorite action, so its label switches to "unfavorite" when
			// the question is already favorited.
			if (DataTypeEnum.EduStatus.YES.getName().equals(question.itemIsfavorite_r)) {
				items[0] = getString(R.string.un_favorite_r);
			}
			int width = getResources().getDimensionPixelSize(R.dimen.popwindow_width);

			mPopupWin = UI.popupWinIcon(mContext, width, items, imgs, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mPopupWin.dismiss();
					// Positions match the order in items: 0 toggles the favorite and 1 deletes,
					// and position 1 exists only in the two-entry menus.
					switch (position) {
					case 0:// 收藏
						operateFavoriteQuestion();
						break;
					case 1:// 删除
						deleteQuestion();
						break;
					default:
						break;
					}

				}
			});
			mPopupWin.showAsDropDown(v);
			break;
		case R.id.tv_response:// 回答
			String responseStr = edittextResponse.getText().toString();
			final Response newResponse = new Response();
			// Blank input is rejected before any background work starts.
			if (StringHelper.isEmpty(responseStr)) {
				mHandler.sendErrorMessage(R.string.can_not_null);
			} else {
				doAsync(R.string.nullvalue, R.string.save, new Callable<String>() {
					@Override
					public String call() throws Exception {
						AnswerBiz questionBiz = new AnswerBiz(mContext);
						SensitiveBiz sen = new SensitiveBiz(mContext);

						String result;
						// Text containing a sensitive word is not saved; the result becomes "##"
						// plus a tip and goes through the same isError check in the callback as a
						// save result.
						if (sen.isConstains(responseStr)) {
							result = "##" + getResources().getString(R.string.tip_sensitive);
						} else {
							// The answer is built from the loaded question, the intent's question
							// id, and the stored user, with a fresh UUID and both dates set to
							// now.
							newResponse.itemQuestionBody = question.itemBody;
							newResponse.itemQuestion = getIntent().getStringExtra("_item_id");
							newResponse.itemID = StringHelper.getUUID();
							UserEntity entity = PreferencesUtil.getUserEntity(QuestionDetailActivity.this);
							newResponse.itemOwn = entity.userID;
							newResponse.itemOwnName_r = entity.userName;
							newResponse.itemOwnType_r = entity.userType;
							newResponse.itemPhoto_r = entity.userPhoto;
							newResponse.itemFirstDate = DateUtils.getCurDate("yyyy-MM-dd HH:mm:ss");
							newResponse.itemLastDate = DateUtils.getCurDate("yyyy-MM-dd HH:mm:ss");
							newResponse.itemIsAccept = DataTypeEnum.EduStatus.NO.getName();
							newResponse.itemBody = responseStr;

							result = questionBiz.saveAnswer(newResponse);
						}
						return result;
					}
				}, new Callback<String>() {

					@Override
					public void onCallback(String result) {
						if (StringHelper.isError(result)) {
							mHandler.sendErrorMessage(result);
						} else {
							ToastUtils.showToast(mContext, R.string.response_success);
							// The adapter is still null when no answers page has arrived yet, so a
							// one-item list is created for it.
							if (adapter == null) {
								list = new ArrayList<Response>();
								list.add(newResponse);
								adapter = new QuestionDetailListViewAdapter(QuestionDetailActivity.this, list,
										listView, question);
								listView.setAdapter(adapter);
							} else {
								adapter.LoadMoreData(newResponse);
							}
							// Increments the number shown, not question.itemTotalAnswer_r; for
							// example "3" becomes "4".
							String responseNum = "" + (Integer.valueOf(tvResponseNumber.getText().toString()) + 1);
							tvResponseNumber.setText(responseNum);
							edittextResponse.setText("");
							UI.hideInput(QuestionDetailActivity.this);
						}
					}
				});
			}
			break;

		case R.id.tv_ask_question:// 问答
			Intent intent = new Intent();
			// _type 2 is passed to AddRecordActivity.
			intent.putExtra("_type", 2);
			intent.setClass(this, AddRecordActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * Toggles the favorite. The call saves when itemIsfavorite_r equals the NO status name and
	 * deletes otherwise. After success, the callback flips the local flag between "0" and "1" so
	 * the next popup shows the right label.
	 */
	protected void operateFavoriteQuestion() {
		ActivityUtils.doAsync(new Callable<String>() {

			@Override
			public String call() throws Exception {
				FavoriteBiz favoriteBiz = new FavoriteBiz(QuestionDetailActivity.this);
				UserEntity entity = PreferencesUtil.getUserEntity(QuestionDetailActivity.this);
				if (DataTypeEnum.EduStatus.NO.getName().equals(question.itemIsfavorite_r)) {
					return favoriteBiz.saveFavorite(entity.userID, question.itemID);
				} else {
					return favoriteBiz.delFavorite(entity.userID, question.itemID);
				}
			}
		}, new Callback<String>() {

			@Override
			public void onCallback(String result) {
				if (StringHelper.isError(result)) {
					mHandler.sendErrorMessage(result);
				} else {
					if ("0".equals(question.itemIsfavorite_r)) {
						UI.showTip(QuestionDetailActivity.this, R.string.is_favorite);
						question.itemIsfavorite_r = "1";
					} else {
						UI.showTip(QuestionDetailActivity.this, R.string.un_favorite);
						question.itemIsfavorite_r = "0";
					}
				}

			}
		}, new Callback<Exception>() {

			@Override
			public void onCallback(Exception pCallbackValue) {
				pCallbackValue.printStackTrace();
				mHandler.sendErrorMessage(pCallbackValue.toString());
			}
		});

	}

	private void deleteQuestion() {
		// Asks for confirmation first; only the positive button starts the delete, and the
		// negative one just dismisses the dialog.
		UI.simpleAlertDialog(getTopActivity(), R.string.tip, R.string.del_record, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doAsync(R.string.nullvalue, R.string.deleting, new Callable<String>() {

					@Override
					public String call() throws Exception {
						QuestionBiz questionBiz = new QuestionBiz(QuestionDetailActivity.this);
						return questionBiz.deleteQuestion(question.itemID);
					}
				}, new Callback<String>() {

					@Override
					public void onCallback(String result) {
						if (StringHelper.isError(result)) {
							mHandler.sendErrorMessage(result);
						} else {
							// On success, RESULT_OK is set before finish so the starting activity
							// can see that the question was removed.
							mHandler.sendErrorMessage(R.string.delete_success);
							QuestionDetailActivity.this.setResult(RESULT_OK);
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
		}, null, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
		}
		return super.onKeyDown(keyCode, event);
	}

}
