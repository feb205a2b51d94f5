/*
 * Renders the answers to one question as list rows, each with an avatar, author name, short
 * publish date, body and identity label, and wires per-row actions. The constructor reads the
 * stored user once to decide whether the viewer owns the question (mIsMe), is an admin, and which
 * user id they have; getView uses these to show the accept button and the delete link. Accepting
 * runs AnswerBiz.allowAdopt through the hosting QuestionDetailActivity, then marks both the answer
 * and mQuestion as accepted; after that, rows hide the accept button and only admins still see
 * delete. Deleting asks for confirmation, runs AnswerBiz.deleteAnswer in the background and
 * removes the answer locally. Images load through setPhoto, with each ImageView tagged by URL so
 * imageLoadListener can find it later.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.AnswerBiz;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.Question;
import com.alvivia.edu345.os.entity.Response;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.ui.QuestionDetailActivity;
import com.alvivia.edu345.os.ui.UserCenterActivity;
import com.alvivia.edu345.os.ui.viewholder.CommentViewHolder;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.ToastUtils;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.List;
import java.util.concurrent.Callable;

// question detail answer
public class QuestionDetailListViewAdapter extends BaseAdapter {
	public AsyncImageLoader mImageLoader;
	private List<Response> mList;
	private LayoutInflater mInflater;
	/**
	 * True when the current user owns the question; only then is the accept button shown while the
	 * question is not yet accepted.
	 */
	private boolean mIsMe;
	private Context mContext;
	private ListView mListView;
	private Question mQuestion;
	private boolean mIsAdmin;
	private String mImgPathHost;
	/**
	 * Empty when no user is stored, so the equals call in getView still runs without a null check.
	 */
	private String mCurUserId;

	public QuestionDetailListViewAdapter(Activity context,
			List<Response> list, ListView listView, Question question) {
		mContext = context;
		UserEntity user = PreferencesUtil.getUserEntity(context);
		if (user == null) {
			mImgPathHost = "http://images.example:345";
			mCurUserId = "";
			mIsMe = false;
			mIsAdmin = false;
		} else {
			mIsMe = user.userID.equals(question.itemOwn);
			mImgPathHost = user.uploadUrl;
			mCurUserId = user.userID;
			mIsAdmin = DataTypeEnum.AdminIdentity.YES.getName().equals(
					user.userIsAdmin) ? true : false;
		}

		// The final value is the user's uploadUrl, or empty with no user; setPhoto uses it only
		// for images not in the ".header" directory.
		mImgPathHost = user == null ? "" : user.uploadUrl;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;
		mImageLoader = new AsyncImageLoader(context);
		mListView = listView;
		mQuestion = question;
	}

	/**
	 * Appends without notifying; the caller must call notifyDataSetChanged. The single-item
	 * overload below inserts at the top and notifies by itself.
	 */
	public void LoadMoreData(List<Response> list) {
		mList.addAll(list);
	}

	public void LoadMoreData(Response response) {
		mList.add(0, response);
		notifyDataSetChanged();
	}
	public interface CommentOperationListener{
		public void onAccept(String itemId, View view);
	}
	/**
	 * Clears and refills the existing list in place, so mList must be mutable; no notify is sent
	 * here.
	 */
	public void refreshData(List<Response> list) {
		mList.clear();
		mList.addAll(list);
	}

	@Override
	public int getCount() {
		return mList == null || mList.isEmpty() ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList == null || mList.isEmpty() ? null : mList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommentViewHolder viewHolder;

		if (convertView != null) {
			viewHolder = (CommentViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(
					R.layout.question_detail_listview_item, parent, false);

			viewHolder = new CommentViewHolder();
			viewHolder.imgHeadPhoto = (ImageView) convertView
					.findViewById(R.id.img_head_photo);
			viewHolder.tvOwnerName = (TextView) convertView
					.findViewById(R.id.tv_owner_name);
			viewHolder.tvPublishTime = (TextView) convertView
					.findViewById(R.id.tv_publish_time);
			viewHolder.tvReview = (TextView) convertView
					.findViewById(R.id.tv_review);
			viewHolder.btnAccept = (Button) convertView
					.findViewById(R.id.btn_accept);
			viewHolder.tvDelete = (TextView) convertView
					.findViewById(R.id.tv_delete);
			viewHolder.tvIdentity = (TextView) convertView
					.findViewById(R.id.tv_identity);
			viewHolder.imgWasAcceptted = (ImageView) convertView
					.findViewById(R.id.img_was_acceptted);
			// The accept button carries its own holder, so the click handler reads holder.pos from
			// the row it was last bound to.
			viewHolder.btnAccept.setTag(viewHolder);

		}
		convertView.setTag(viewHolder);

		final Response responser = (Response) getItem(position);
		final CommentViewHolder holder = viewHolder;
		// holder.item_own is read at click time, so a recycled row opens the user of the answer it
		// currently shows.
		viewHolder.imgHeadPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserCenterActivity.class);
				intent.putExtra("_type", 1);
				intent.putExtra("_item_id", holder.item_own);
				mContext.startActivity(intent);
			}
		});

		if (responser != null) {
			setPhoto(viewHolder.imgHeadPhoto, responser.itemPhoto_r,
					R.mipmap.default_head_image, ".header");
			String name ;
			if (StringHelper.isEmpty(responser.itemOwnName_r)) {
				name = mContext.getResources().getString(R.string.unknown_author);
			}else{
				name = responser.itemOwnName_r;
			}
			viewHolder.tvOwnerName.setText(name);
			String formateTime = DateUtils.formatToSortDate(mContext, responser.itemFirstDate);
			viewHolder.tvPublishTime.setText(formateTime);
			viewHolder.tvReview.setText(responser.itemBody);
			viewHolder.item_own = mList.get(position).itemOwn;
			viewHolder.pos = position;

			// Expert and teacher get their own labels; any other or missing type, including null,
			// is labelled as parents.
			if (DataTypeEnum.Identity.EXPERT.getName().equals(
					responser.itemOwnType_r)) {
				viewHolder.tvIdentity.setText(R.string.expert);
			} else if (DataTypeEnum.Identity.TEACHER.getName().equals(
					responser.itemOwnType_r)) {
				viewHolder.tvIdentity.setText(R.string.teacher);
			} else {
				viewHolder.tvIdentity.setText(R.string.parents);
			}

			addListener(viewHolder, viewHolder.item_own, position);

			// Once the question is accepted, nobody sees accept or delete here, and only the
			// accepted answer shows the badge; before that, accept appears only for the question
			// owner and delete only for the answer's author.
			if (DataTypeEnum.EduStatus.YES.getName().equals(
					mQuestion.itemIsAccept_r)) {
				// Hide
				UI.hideView(viewHolder.btnAccept);
				UI.hideView(viewHolder.tvDelete);
				if (DataTypeEnum.EduStatus.YES.getName().equals(
						responser.itemIsAccept)) {
					UI.showView(viewHolder.imgWasAcceptted);
				} else {
					UI.hideView(viewHolder.imgWasAcceptted);
				}
			} else {
				if (mIsMe) {
					UI.showView(viewHolder.btnAccept);
				} else {
					UI.hideView(viewHolder.btnAccept);
				}

				if (mCurUserId.equals(responser.itemOwn)) {
					UI.showView(viewHolder.tvDelete);
				} else {
					UI.hideView(viewHolder.tvDelete);
				}
			}

			// This runs after the branches above, so it re-shows delete for admins even when the
			// question is accepted.
			if (mIsAdmin) {
				UI.showView(viewHolder.tvDelete);
			}
			viewHolder.tvDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					UI.simpleAlertDialog((Activity) mContext, R.string.tip,
							R.string.del_record,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
									ActivityUtils.doAsync(
											(Activity) mContext,
											R.string.nullvalue,
											R.string.deleting,
											new Callable<String>() {

												@Override
												public String call()
														throws Exception {
													AnswerBiz answerBiz = new AnswerBiz(
															mContext);
													return answerBiz
															.deleteAnswer(responser.itemID);
												}
											},
											new Callback<String>() {

												@Override
												public void onCallback(
														String result) {
													if (StringHelper
															.isError(result)) {
														UI.showTip(mContext,
																result);
													} else {
														// Removes the captured Response object rather than
														// an index, so a shift in positions since binding
														// does not remove the wrong answer.
														mList.remove(responser);
														notifyDataSetChanged();
													}
												}
											}, null);
								}
							},
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int arg1) {
									dialog.dismiss();
								}
							}, null, true);
				}
			});

		}
		return convertView;
	}
	
	/**
	 * Tags the name view with the owner id, which its click handler reads back at click time, and
	 * binds the accept action; position is passed but not read here.
	 */
	private void addListener(CommentViewHolder viewHolder, String responserId, final int position) {

		viewHolder.tvOwnerName.setTag(responserId);
		viewHolder.tvOwnerName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String id = (String) v.getTag();
				Intent intent = new Intent(mContext,
						UserCenterActivity.class);
				intent.putExtra("_type", 1);
				intent.putExtra("_item_id", id);
				mContext.startActivity(intent);
			}
		});
		viewHolder.btnAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final CommentViewHolder holder = (CommentViewHolder) v.getTag();
				// The cast requires this adapter to be hosted by QuestionDetailActivity; its
				// doAsync runs allowAdopt off the UI thread and delivers the result to the
				// callback.
				QuestionDetailActivity activity = (QuestionDetailActivity) mContext;
				activity.doAsync(R.string.nullvalue,
						R.string.save, new Callable<String>() {

							@Override
							public String call() throws Exception {
								AnswerBiz answerBiz = new AnswerBiz(mContext);
								// The answer is looked up by holder.pos at call time, so it is the
								// position the clicked row was last bound to.
								return answerBiz.allowAdopt(mQuestion.itemID,
										mList.get(holder.pos).itemID);
							}
						}, new Callback<String>() {

							@Override
							public void onCallback(String result) {
								if (StringHelper.isError(result)) {
									ToastUtils.showToast(mContext, result);
								} else {
									ToastUtils.showToast(
											mContext,
											mContext.getResources()
													.getString(
															R.string.adopt_success));
									// The clicked row updates at once; the "1" flags then make the
									// next getView pass treat the question as accepted, and
									// notifyDataSetChanged rebinds every row.
									UI.hideView(holder.btnAccept);
									UI.showView(holder.imgWasAcceptted);
									mList.get(holder.pos).itemIsAccept = "1";
									mQuestion.itemIsAccept_r = "1";
									notifyDataSetChanged();
								}
							}
						});

			}
		});
	}
	/**
	 * Finds the target ImageView by its URL tag; if the bitmap is null or loading fails, it shows
	 * the attachment placeholder for ".attachment" and the head placeholder for anything else.
	 */
	AsyncImageLoader.OnImageLoadListener imageLoadListener = new AsyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(String imageUrl, Bitmap bm, String dirName) {
			View view = mListView.findViewWithTag(imageUrl);
			if (view != null) {
				ImageView iv = (ImageView) view;
				if (bm != null) {
					iv.setImageBitmap(bm);
				} else {
					if (".attachment".equals(dirName)) {
						iv.setImageResource(R.mipmap.default_annex_image);
					} else {
						iv.setImageResource(R.mipmap.default_head_image);
					}
				}
			}
		}

		@Override
		public void onError(String imageUrl, String loadType) {
			View view = mListView.findViewWithTag(imageUrl);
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

	/**
	 * If the current list is null or empty, the given list is adopted by reference, so later
	 * in-place edits also change the caller's list. Otherwise a refresh replaces the contents, and
	 * paging appends: 10 rows plus 5 new ones give 15. It notifies in every case.
	 */
	public void changeDataSources(List<Response> list, boolean isOnRefresh) {
		if (mList == null || mList.isEmpty()) {
			mList = list;
		} else {
			if (isOnRefresh) {
				mList.clear();
			}
			if (list != null && !list.isEmpty()) {
				mList.addAll(list);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Shows the default resource first and tags the view with the resolved URL before the cache
	 * lookup. ".header" URLs resolve without the host, and other directories are prefixed with
	 * mImgPathHost. With an empty url, only the default image is shown and nothing is loaded.
	 */
	public void setPhoto(ImageView view, String url, int defaultPhotoRes,
			String dirName) {
		
		String headUrl = StringHelper.disposeImg(url);
		if (dirName.equals(".header")) {
			headUrl = StringHelper.disposeImg(url);
		}else{
			headUrl = StringHelper.disposeImg(mImgPathHost, url);
		}

		view.setImageResource(defaultPhotoRes);
		view.setTag(headUrl);

		if (!TextUtils.isEmpty(url)) {
			Bitmap bm = mImageLoader.getBitmapFromCache(headUrl, dirName);
			if (bm == null) {
				mImageLoader.loadImage(dirName, headUrl, imageLoadListener);
			} else {
				view.setImageBitmap(bm);
			}

		}
	}

	/**
	 * Returns the live list, not a copy, so changes to it show up in the adapter after the next
	 * notify.
	 */
	public List<Response> getSourceData() {
		return mList;
	}

}
