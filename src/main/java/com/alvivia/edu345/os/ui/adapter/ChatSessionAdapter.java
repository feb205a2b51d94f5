package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.SmileUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;

/**
 * 会话列表adapter (rows of tb_session)
 */
public class ChatSessionAdapter extends CursorAdapter {

	private String mImagePathHost;

	private AsyncImageLoader mImageLoader;

	private ListView mListView;

	private LayoutInflater mInflater;

	/**
	 * The cursor is auto-requeried, so pin, delete and new messages show without reloading. The
	 * department session is already left out of the cursor by the query, so deptId is not needed here.
	 */
	public ChatSessionAdapter(Context context, Cursor c, ListView listView, String deptId) {
		super(context, c, true);
		UserEntity user = PreferencesUtil.getUserEntity(context);
		mImagePathHost = user == null ? "http://app.school.example:345" : user.msgUploadUrl;
		mListView = listView;
		mImageLoader = new AsyncImageLoader(context);
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Type 0 is an unpinned row, 1 a pinned one (_group_grade above 0); the swipe menu labels follow it.
	 */
	@Override
	public int getItemViewType(int position) {
		Cursor cursor = getCursor();
		if (cursor != null && cursor.moveToPosition(position)) {
			return cursor.getInt(cursor.getColumnIndex("_group_grade")) > 0 ? 1 : 0;
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mInflater.inflate(R.layout.chat_session_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) v.findViewById(R.id.name);
		holder.unreadLabel = (TextView) v.findViewById(R.id.unread_msg_number);
		holder.message = (TextView) v.findViewById(R.id.message);
		holder.time = (TextView) v.findViewById(R.id.time);
		holder.avatar = (ImageView) v.findViewById(R.id.avatar);
		UI.hideView(v.findViewById(R.id.msg_state));
		// The pad mark is only for the class session shown as the list header.
		UI.hideView(v.findViewById(R.id.img_pad));
		v.setTag(holder);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.itemId = cursor.getString(cursor.getColumnIndex("_group_id"));
		holder.chatType = cursor.getInt(cursor.getColumnIndex("_stype"));
		holder.groupType = cursor.getInt(cursor.getColumnIndex("_group_type"));
		holder.grade = cursor.getInt(cursor.getColumnIndex("_group_grade"));
		holder.name.setText(cursor.getString(cursor.getColumnIndex("_sname")));
		holder.message.setText(SmileUtil.getSmiledText(context,
				StringHelper.replaceEmojis(cursor.getString(cursor.getColumnIndex("msg_txt")))));
		holder.time.setText(DateUtils.formatToSortDate(context,
				cursor.getString(cursor.getColumnIndex("update_time"))));
		int unread = cursor.getInt(cursor.getColumnIndex("un_read_msg"));
		if (unread > 0) {
			UI.showView(holder.unreadLabel);
			holder.unreadLabel.setText(unread > 99 ? "99+" : unread + "");
		} else {
			UI.hideView(holder.unreadLabel);
		}

		String photo = cursor.getString(cursor.getColumnIndex("_sphoto"));
		// Cleared first so a late load for the recycled row's old url cannot land here.
		holder.avatar.setTag("");
		if (holder.groupType == 7) { // 部门
			if (StringHelper.isInteger(photo)) {
				int drawId = context.getResources().getIdentifier("dept_" + photo, "mipmap", context.getPackageName());
				holder.avatar.setImageResource(drawId);
			} else {
				holder.avatar.setImageResource(R.mipmap.dept_0);
				if (!StringHelper.isEmpty(photo)) {
					loadImage(".header", StringHelper.disposeImg(mImagePathHost, photo), holder.avatar);
				}
			}
		} else if (holder.chatType == 1) { // 单聊
			holder.avatar.setImageResource(R.mipmap.friend);
			if (!StringHelper.isEmpty(photo)) {
				loadImage(".header", StringHelper.disposeImg(mImagePathHost, photo), holder.avatar);
			}
		} else {
			holder.avatar.setImageResource(R.mipmap.group);
			if (!StringHelper.isEmpty(photo)) {
				loadImage(".message", StringHelper.disposeImg(mImagePathHost, photo), holder.avatar);
			}
		}
	}

	private void loadImage(String dirName, String actionUrl, ImageView imgView) {
		imgView.setTag(actionUrl);
		Bitmap bitmap = mImageLoader.getBitmapFromCache(actionUrl, dirName);
		if (bitmap == null) {
			mImageLoader.loadImage(dirName, actionUrl, new AsyncImageLoader.OnImageLoadListener() {
				@Override
				public void onImageLoad(String imageUrl, Bitmap bm, String loadType) {
					if (bm != null) {
						View view = mListView.findViewWithTag(imageUrl);
						if (view instanceof ImageView) {
							((ImageView) view).setImageBitmap(bm);
						}
					}
				}

				@Override
				public void onError(String url, String loadType) {
				}
			});
		} else {
			imgView.setImageBitmap(bitmap);
		}
	}

	public static class ViewHolder {
		public String itemId;
		public int chatType;
		public int groupType;
		public int grade;
		public TextView name;
		TextView unreadLabel;
		TextView message;
		TextView time;
		ImageView avatar;
	}
}
