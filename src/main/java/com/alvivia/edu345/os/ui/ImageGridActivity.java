/*
 * Lets the user pick images from the device in a grid and returns the selection to the caller.
 * ImageUtil lists the images in the background. ImageGridAdapter then receives the list, the
 * starting selection count passed in "_data" and a handler it can message. The adapter's text
 * callback keeps the confirm button's count current, and confirming returns the selected values as
 * a String[] under "_data" with RESULT_OK.
 */
package com.alvivia.edu345.os.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.ImageItem;
import com.alvivia.edu345.os.ui.adapter.ImageGridAdapter;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;
import com.alvivia.edu345.os.util.file.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 显示手机里的所有图片的列表控件
 */
public class ImageGridActivity extends InnerParentActivity {

	private GridView mGridView;

	private TextView tvOperView;

	private ImageGridAdapter adapter; // 自定义的适配器

	/**
	 * Passed to the adapter. Message code 0 shows a tip, and other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	Handler imgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				UI.showTip(ImageGridActivity.this, R.string.sum_nine);
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		initControl();
		addListeners();
		loadSources();
	}

	private void initControl() {
		tvOperView = (TextView) findViewById(R.id.tv_operbtn);
		mGridView = (GridView) findViewById(R.id.gridview);
		tvOperView.setText(R.string.btn_comfirm);
	}

	private void addListeners() {
		tvOperView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter is null until the background load finishes, so a tap before then
				// does nothing and the screen stays open.
				if (adapter == null) return;
				List<String> list = new ArrayList<String>();
				// The returned array follows the iteration order of the selection map's values.
				for (String value : adapter.getSelectionItem().values()) {
					list.add(value);
				}
				Intent intent = new Intent();
				intent.putExtra("_data", list.toArray(new String[0]));
				ImageGridActivity.this.setResult(RESULT_OK, intent);
				ImageGridActivity.this.finish();

			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only redraws the grid; the click itself changes no selection here.
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void loadSources() {
		doAsync(new Callable<List<ImageItem>>() {
			@Override
			public List<ImageItem> call() throws Exception {
				return ImageUtil.getImageList(ImageGridActivity.this);
			}
		}, new Callback<List<ImageItem>>() {
			@Override
			public void onCallback(List<ImageItem> dataList) {
				mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
				adapter = new ImageGridAdapter(ImageGridActivity.this, dataList, imgHandler);

				// The starting count comes from the caller's int "_data" and defaults to 0. For
				// example, 3 formats the confirm text with 3 and starts the adapter at 3.
				int count = getIntent().getIntExtra("_data", 0);
				String text = getResources().getString(R.string.comfirm_params, count);
				tvOperView.setText(text);
				adapter.setSelectCount(count);
				mGridView.setAdapter(adapter);
				// Each count change reported by the adapter reformats the button text with
				// comfirm_params.
				adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
					@Override
					public void onListen(int count) {
						String text = getResources().getString(
								R.string.comfirm_params, count);
						tvOperView.setText(text);
					}
				});
			}
		});
	}

}
