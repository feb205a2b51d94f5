/*
 * Lists articles with title, delivery time, read count and comment count, plus an audit status
 * label for articles the current user owns. The user id is read once from the stored user at
 * construction; with no stored user, no article matches and the label stays hidden. A nested
 * ArticleViewHolder kept in each row's tag holds the views and the article id. changeDataSources
 * appends to or replaces the data and redraws.
 */
package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.Article;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.UI;

import java.util.List;

public class MineArticleListViewAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	private List<Article> mList;
	private String mUserId;

	public MineArticleListViewAdapter(Context context, List<Article> list) {
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;
		UserEntity entity = PreferencesUtil.getUserEntity(context);
		if (entity != null)
			mUserId = entity.userID;
	}

	@Override
	public int getCount() {
		if (mList != null && !mList.isEmpty())
			return mList.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {

		if (mList != null && !mList.isEmpty())
			return mList.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArticleViewHolder viewHolder = null;
		if (convertView != null) {
			viewHolder = (ArticleViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.mine_article_listview_item,
					parent, false);
			viewHolder = new ArticleViewHolder();

			viewHolder.tvArticleTitle = (TextView) convertView
					.findViewById(R.id.tv_article_title);
			viewHolder.tvAuditState = (TextView) convertView
					.findViewById(R.id.tv_audit_state);
			viewHolder.tvDelivertTime = (TextView) convertView
					.findViewById(R.id.tv_delivery_time);
			viewHolder.tvReadNum = (TextView) convertView
					.findViewById(R.id.tv_read_num);
			viewHolder.tvCommmentsNum = (TextView) convertView
					.findViewById(R.id.tv_comments_num);
		}

		Article article = mList.get(position);
		if (article != null) {
			viewHolder.tvArticleTitle.setText(article.itemName);
			String strState = "";
			// Cleared first so a recycled row does not show the earlier article's status.
			viewHolder.tvAuditState.setText(strState);
			// Only the owner sees a status; for other users the label is hidden.
			if (article.itemOwn != null && article.itemOwn.equals(mUserId)) {
				// itemPublic is converted with Integer.valueOf. itemSta is checked first, so a
				// closed article reads as private_data whatever its submission flag. Otherwise the
				// flag maps to public_data, auditing, audit_success, audit_fail or canceled, and
				// any other value falls back to public_data. E.g. an open article whose flag
				// equals SUBMISS shows auditing.
				int flag = Integer.valueOf(article.itemPublic);
				int sta = article.itemSta;

                int state;
                if (sta == DataTypeEnum.ArticleOpenStatus.CLOSE.getValue()){
                    state = R.string.private_data;
                } else if (flag == DataTypeEnum.SubmissionStatus.UNSUBMISS.getValue()) {
                    state = R.string.public_data;
                } else if (flag == DataTypeEnum.SubmissionStatus.SUBMISS.getValue()) {
                    state = R.string.auditing;
                } else if (flag == DataTypeEnum.SubmissionStatus.PAST.getValue()) {
                    state = R.string.audit_success;
                } else if (flag == DataTypeEnum.SubmissionStatus.UNPAST.getValue()) {
                    state = R.string.audit_fail;
                } else if (flag == DataTypeEnum.SubmissionStatus.UODO.getValue()) {
                    state = R.string.canceled;
                } else {
					state = R.string.public_data;
				}
                viewHolder.tvAuditState.setText(state);
                UI.showView(viewHolder.tvAuditState);
            } else {
                UI.hideView(viewHolder.tvAuditState);
			}
			String formateTime = DateUtils.formatToSortDate(context,article.itemLastDate);
			viewHolder.tvDelivertTime.setText(formateTime);
			viewHolder.tvReadNum.setText(article.itemLikesCount_r);
			viewHolder.articleId = article.itemID;
			viewHolder.tvCommmentsNum.setText(article.itemCommentsCount_r);
		}

		convertView.setTag(viewHolder);
		return convertView;
	}

	/**
	 * Unlike the knowledge list, a refresh clears only when a new list is given, so refreshing
	 * with null keeps the old rows. If the adapter holds no rows, it takes the caller's list
	 * object itself, and later appends change that list. E.g. 20 rows refreshed with 8 new gives
	 * 8; appending them instead gives 28.
	 */
	public void changeDataSources(List<Article> list, boolean isOnRefresh) {
		if (mList != null && !mList.isEmpty()) {
			if (isOnRefresh && list != null) {
				mList.clear();
			}
			if (list != null && !list.isEmpty()) {
				mList.addAll(list);
			}
		} else {
			mList = list;
		}
		notifyDataSetChanged();
	}

	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter; getView uses this
	 * class, not the one in the viewholder package.
	 */
	public class ArticleViewHolder {
		public TextView tvArticleTitle;
		public TextView tvAuditState;
		public TextView tvDelivertTime;
		public TextView tvReadNum;
		public TextView tvCommmentsNum;
		public String articleId;
	}
}
