package com.alvivia.edu345.os.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.util.network.MessageCode;
import com.alvivia.edu345.os.data.GrownRecordBiz;
import com.alvivia.edu345.os.entity.RecordEntity;
import com.alvivia.edu345.os.ui.adapter.RecordListAdapter;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.ToastUtils;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The growth records of one user in one month. init may come before the view exists: the
 * arguments are kept and the list loads once the view is there.
 */
public class RecordListFragment extends BaseFragment implements RecordListAdapter.OperationListener {
	private CustomListView listView;
	private RecordListAdapter adapter;
	private String mUserId;
	private String mDate;
	private boolean mInit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (CustomListView) view.findViewById(R.id.listview);
		listView.setonRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onRefresh() {
				loadData(true);
			}

			@Override
			public void loadMore() {
				loadData(false);
			}
		});
		if (mInit) {
			loadData(true);
		}
	}

	/** (user id, null/"" = the logged-in user; date "yyyy-MM-dd", null = this month) */
	public void init(String userId, String date) {
		mUserId = userId;
		mDate = date;
		mInit = true;
		if (listView != null) {
			loadData(true);
		}
	}

	private void loadData(final boolean isOnRefresh) {
		final String userId = mUserId;
		final String date = mDate;
		final GrownRecordBiz biz = new GrownRecordBiz(getActivity().getApplicationContext());
		ActivityUtils.doAsync(new Callable<List<RecordEntity>>() {
			@Override
			public List<RecordEntity> call() throws Exception {
				return biz.getGrownRecord(userId, date, isOnRefresh);
			}
		}, new Callback<List<RecordEntity>>() {
			@Override
			public void onCallback(List<RecordEntity> list) {
				if (getActivity() == null) {
					return;
				}
				listView.pageLoadCount = list == null ? 0 : list.size();
				if (adapter == null) {
					adapter = new RecordListAdapter(getActivity(), list,
							PreferencesUtil.getUserEntity(mContext).userID);
					adapter.setOnDeleteListener(RecordListFragment.this);
					listView.setAdapter(adapter);
				} else {
					adapter.changeDataSources(list, isOnRefresh);
				}
				listView.onRefreshComplete();
			}
		}, null);
	}

	/** Asks, then deletes the record on the server and from the list. */
	@Override
	public void onDelete(final String itemId) {
		UI.simpleAlertDialog(getActivity(), R.string.tip, R.string.del_record,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityUtils.doAsync(getActivity(), R.string.nullvalue, R.string.deleting,
								new Callable<String>() {
									@Override
									public String call() throws Exception {
										return new GrownRecordBiz(mContext).deleteGrownRecord(itemId);
									}
								}, new Callback<String>() {
									@Override
									public void onCallback(String result) {
										if (StringHelper.isError(result)) {
											msgListener.sendErrorMessage(MessageCode.ERROR_MESSAGE, result);
										} else {
											ToastUtils.showToast(mContext, R.string.delete_success);
											adapter.deleteRecord(itemId);
										}
									}
								});
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}, null, true);
	}
}
