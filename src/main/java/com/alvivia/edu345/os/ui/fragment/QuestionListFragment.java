package com.alvivia.edu345.os.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.util.network.MessageCode;
import com.alvivia.edu345.os.data.AnswerBiz;
import com.alvivia.edu345.os.data.QuestionBiz;
import com.alvivia.edu345.os.data.SensitiveBiz;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.Question;
import com.alvivia.edu345.os.entity.Response;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.ui.QuestionDetailActivity;
import com.alvivia.edu345.os.ui.adapter.QuestionListListViewAdapter;
import com.alvivia.edu345.os.ui.callback.ResponseListener;
import com.alvivia.edu345.os.ui.control.CustomListView;
import com.alvivia.edu345.os.ui.viewholder.QuestionViewHolder;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.ToastUtils;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Lists questions. "bundle_data" = { user id ("" = everyone), search type }. A row opens the
 * question; its answer entry opens a quick-answer bar under the list, saved like the answer of
 * QuestionDetailActivity.
 */
public class QuestionListFragment extends BaseFragment implements ResponseListener {
	private CustomListView listView;
	private QuestionListListViewAdapter adapter;
	private View responseView;
	private EditText etResponse;
	/** the question the open answer bar answers */
	private String mQuestionId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout rootView = new LinearLayout(getActivity());
		rootView.setOrientation(LinearLayout.VERTICAL);
		View list = inflater.inflate(R.layout.list_fragment, rootView, false);
		rootView.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(getActivity());
		etResponse = new EditText(getActivity());
		bar.addView(etResponse, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		TextView tvSubmit = new TextView(getActivity());
		tvSubmit.setText(R.string.submit);
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		tvSubmit.setPadding(padding, padding, padding, padding);
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveResponse();
			}
		});
		bar.addView(tvSubmit);
		bar.setVisibility(View.GONE);
		rootView.addView(bar);
		responseView = bar;
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (CustomListView) view.findViewById(R.id.listview);
		addListener();
		listView.pageLoadCount = 20;
		loadData(true);
	}

	private void addListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if (!(view.getTag() instanceof QuestionViewHolder)) {
					return;
				}
				QuestionViewHolder viewHolder = (QuestionViewHolder) view.getTag();
				Intent intent = new Intent(getActivity(), QuestionDetailActivity.class);
				intent.putExtra("_item_id", viewHolder.questionId);
				getActivity().startActivity(intent);
			}
		});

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
	}

	private void loadData(final boolean isOnRefresh) {
		final String[] params = getArguments().getStringArray("bundle_data");
		final QuestionBiz biz = new QuestionBiz(getActivity().getApplicationContext());
		ActivityUtils.doAsync(new Callable<List<Question>>() {
			@Override
			public List<Question> call() throws Exception {
				return biz.getQuestionList(params[0], params[1], isOnRefresh);
			}
		}, new Callback<List<Question>>() {
			@Override
			public void onCallback(List<Question> list) {
				if (getActivity() == null) {
					return;
				}
				listView.pageLoadCount = list == null ? 0 : list.size();
				if (adapter == null) {
					adapter = new QuestionListListViewAdapter(getActivity(), list, params[1], listView);
					adapter.setOnClickResponseListener(QuestionListFragment.this);
					listView.setAdapter(adapter);
				} else {
					adapter.changeDataSources(list, isOnRefresh);
				}
				listView.onRefreshComplete();
			}
		}, null);
	}

	/** Opens the answer bar for the question. */
	@Override
	public void showResponseView(String questionId) {
		mQuestionId = questionId;
		etResponse.setText("");
		UI.showView(responseView);
		etResponse.requestFocus();
		UI.setSoftInput(getActivity(), etResponse);
	}

	public void hideResponseView() {
		if (responseView != null && isResponseViewShow()) {
			UI.hideView(responseView);
			UI.hideInput(getActivity());
		}
	}

	public boolean isResponseViewShow() {
		return responseView != null && UI.isShow(responseView);
	}

	public void refresh() {
		if (listView != null) {
			listView.initRefresh();
		}
	}

	private void saveResponse() {
		final String responseStr = etResponse.getText().toString();
		if (StringHelper.isEmpty(responseStr)) {
			msgListener.sendTipMessage(R.string.can_not_null);
			return;
		}
		final String questionId = mQuestionId;
		String body = null;
		for (Question question : adapter.getAdapterData()) {
			if (questionId.equals(question.itemID)) {
				body = question.itemBody;
			}
		}
		final String questionBody = body;
		ActivityUtils.doAsync(getActivity(), R.string.nullvalue, R.string.saving, new Callable<String>() {
			@Override
			public String call() throws Exception {
				if (new SensitiveBiz(mContext).isConstains(responseStr)) {
					return "##" + mContext.getString(R.string.tip_sensitive);
				}
				Response response = new Response();
				response.itemQuestionBody = questionBody;
				response.itemQuestion = questionId;
				response.itemID = StringHelper.getUUID();
				UserEntity entity = PreferencesUtil.getUserEntity(mContext);
				response.itemOwn = entity.userID;
				response.itemOwnName_r = entity.userName;
				response.itemOwnType_r = entity.userType;
				response.itemPhoto_r = entity.userPhoto;
				response.itemFirstDate = DateUtils.getCurDate("yyyy-MM-dd HH:mm:ss");
				response.itemLastDate = response.itemFirstDate;
				response.itemIsAccept = DataTypeEnum.EduStatus.NO.getName();
				response.itemBody = responseStr;
				return new AnswerBiz(mContext).saveAnswer(response);
			}
		}, new Callback<String>() {
			@Override
			public void onCallback(String result) {
				if (StringHelper.isError(result)) {
					msgListener.sendErrorMessage(MessageCode.ERROR_MESSAGE, result);
				} else {
					ToastUtils.showToast(mContext, R.string.response_success);
					hideResponseView();
					refresh();
				}
			}
		});
	}
}
