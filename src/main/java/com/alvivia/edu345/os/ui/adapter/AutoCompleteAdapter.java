package com.alvivia.edu345.os.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录账号下拉列表adapter: remembered accounts, or the accounts found for a phone number.
 * Choosing a row puts its userID into the text box.
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater mInflater;

	private AutoCompleteTextView mAutoView;

	/** All accounts given. */
	private List<UserEntity> mAllList;

	/** The accounts matching the typed text, shown in the drop-down. */
	private List<UserEntity> mList = new ArrayList<UserEntity>();

	private AccountFilter mFilter;

	public AutoCompleteAdapter(Context context, AutoCompleteTextView autoView, List<UserEntity> list) {
		mInflater = LayoutInflater.from(context);
		mAutoView = autoView;
		mAllList = list;
	}

	/**
	 * Replaces the accounts and filters them again by the text in the box.
	 */
	public void changeDataSources(List<UserEntity> list) {
		mAllList = list;
		getFilter().filter(mAutoView.getText());
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.auto_complete_item, parent, false);
		}
		UserEntity user = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_user_id)).setText(user.userID);
		((TextView) convertView.findViewById(R.id.tv_user_name)).setText(user.userName);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new AccountFilter();
		}
		return mFilter;
	}

	/**
	 * An account matches when its id, name or phone starts with the typed text.
	 */
	private class AccountFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<UserEntity> result = new ArrayList<UserEntity>();
			List<UserEntity> all = mAllList;
			String prefix = constraint == null ? "" : constraint.toString();
			if (all != null) {
				for (UserEntity user : all) {
					if (startsWith(user.userID, prefix) || startsWith(user.userName, prefix)
							|| startsWith(user.userPhone, prefix)) {
						result.add(user);
					}
				}
			}
			FilterResults results = new FilterResults();
			results.values = result;
			results.count = result.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			mList = (List<UserEntity>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			return ((UserEntity) resultValue).userID;
		}

		private boolean startsWith(String value, String prefix) {
			return value != null && value.startsWith(prefix);
		}
	}
}
