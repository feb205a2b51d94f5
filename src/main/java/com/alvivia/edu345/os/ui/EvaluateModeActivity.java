/*
 * Lists the user's test subjects and opens the evaluation screens for them. The list comes from
 * EvaluateBiz and is kept in the static mList. EvaluateResultActivity reads that list by the index
 * triple {subject, paper, sub-paper} that is sent as _data. Tapping the first row resumes at its
 * first unfinished sub-paper, while any other row starts from its beginning. A RESULT_OK under
 * request code 105 reloads the list.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.EvaluateBiz;
import com.alvivia.edu345.os.entity.TestPaper;
import com.alvivia.edu345.os.entity.TestSubPaper;
import com.alvivia.edu345.os.entity.TestSubject;
import com.alvivia.edu345.os.ui.adapter.EvaluateListAdapter;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 评审列表
 * 
 */
public class EvaluateModeActivity extends InnerParentActivity {
	/**
	 * Static so other screens can index into the same data. Replaced on every load.
	 */
	public static List<TestSubject> mList; // 评审数据
	private EvaluateListAdapter mListAdapter;
	private ListView mListView;
	private boolean isNewPaper = false; // 是否是新的试卷

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evalute_mode);

		initControl();
		addListener();

		loadSources();
	}

	private void initControl() {
		mListView = (ListView) findViewById(R.id.listview);
	}

	private void addListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent();
				// Row 0 walks its papers in order, and each paper's sub-papers in order, stopping
				// at the first with finishFlag other than 1. Example: flags [1,1] then [1,0] give
				// {0,1,1} with _type false. If the very first sub-paper is unfinished, _type is
				// true. If all are finished, the last indices go to EvaluateResultNewActivity.
				if(position == 0) {
					boolean isFinish1 = false;
					boolean isFinish2 = false;
					TestSubject subject = mList.get(0);
					
					//跳到第一个没有完成的
					if(subject != null) {
						
						TestPaper[] testPapers = subject.getPapers();
						Outloop:
						for(int i = 0; i < testPapers.length; i++) {
							// The two flags end both loops once a screen has been started; the
							// labeled break leaves the outer loop from inside the inner one.
							if(isFinish1) {
								break;
							}
							TestSubPaper[] testSubPapers = testPapers[i].getTestBody();
							
							for(int j = 0; j < testSubPapers.length; j++) {
								if(isFinish2) {
									break Outloop;
								}
								if(testSubPapers[j].finishFlag == 1) {
									//最后一个判断是否得出结果
									if(i == testPapers.length -1 && j == testSubPapers.length -1) {
										intent.setClass(EvaluateModeActivity.this, 
														EvaluateResultNewActivity.class);
										
										int[] values = new int[] { position, i, j};
										// 添加索引值，通过索引值定位试卷类型和问题
										intent.putExtra("_data", values);
										startActivityForResult(intent, 105);
										isFinish1 = true;
										isFinish2 = true;
										break;
									} 
									continue;
								} else if(i == 0 && j==0) { //如果第一个没有完成，就直接跳到第一个
									intent.putExtra("_type", true);// 新建评审key设置为true
									int[] values = new int[] { position, 0, 0};
									// 添加索引值，通过索引值定位试卷类型和问题
									intent.putExtra("_data", values);
									intent.setClass(EvaluateModeActivity.this,
											EvaluatingActivity.class);
									startActivityForResult(intent, 105);
									isFinish1 = true;
									isFinish2 = true;
									break;
								} else { //跳到第一个没有完成的地方
										intent.putExtra("_type", false);// 继续评审key设置为false
										int[] values = new int[] { position, i, j};
										// 添加索引值，通过索引值定位试卷类型和问题
										intent.putExtra("_data", values);
										intent.setClass(EvaluateModeActivity.this,
												EvaluatingActivity.class);
										startActivityForResult(intent, 105);
										isFinish1 = true;
										isFinish2 = true;
										break;
								}
								
							}
						}
					}
				} else {
					// Other rows always start at paper 0, sub-paper 0, and send no _type extra.
					intent.setClass(EvaluateModeActivity.this,
								EvaluatingActivity.class);
					int[] values = new int[] { position, 0, 0};
					// 添加索引值，通过索引值定位试卷类型和问题
					intent.putExtra("_data", values);
					startActivityForResult(intent, 105);
				}

			}
		});
	}

	private void loadSources() {
		doAsync(new Callable<List<TestSubject>>() {
			@Override
			public List<TestSubject> call() throws Exception {
				EvaluateBiz evalBiz = new EvaluateBiz(EvaluateModeActivity.this);
				return evalBiz.getMineTestSubjects(isNewPaper);
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<List<TestSubject>>() {

			@Override
			public void onCallback(List<TestSubject> list) {
				// A new adapter is built on every load rather than updating the old one.
				mList = list;
				mListAdapter = new EvaluateListAdapter(EvaluateModeActivity.this, mListView, list);
				mListView.setAdapter(mListAdapter);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 105) {
				// The first load asks with isNewPaper false; loads after a returned result ask
				// with true (set before the load, which reads it on another thread).
				isNewPaper = true;
				loadSources(); // 刷新列表界面
			}
		}
	}

	@Override
	public void back(View view) {
		// Reports RESULT_OK to the starting screen whatever happened here.
		setResult(RESULT_OK);
		finish();
	}
	
}
