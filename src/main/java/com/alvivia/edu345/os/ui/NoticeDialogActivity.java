/*
 * Shows a notice, passed as a serializable NoticeBody under "_data", in a dialog window sized to
 * part of the screen. The dialog closes when the read label is tapped. Title, content, sender and
 * time are set directly. An optional thumbnail is resolved against the stored user's upload host,
 * then downloaded and decoded through doAsync, and the image is hidden when no thumbnail is given
 * or the decode yields null. initControl must bind the views before loadSources writes to them.
 */
package com.alvivia.edu345.os.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.msg.NoticeBody;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.TelInfo;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;
import com.alvivia.edu345.os.util.file.FileUtils;
import com.alvivia.edu345.os.util.file.ImageUtil;

import java.util.concurrent.Callable;

public class NoticeDialogActivity extends BaseDialogActivity {

	private TextView tvTitle;

	private TextView tvContent;

	private TextView tvRead;

	private TextView tvTime;

	private ImageView imgNotice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_dialog);
		initControl();
		addListeners();
		loadSources();
	}

	private void initControl() {
		TelInfo info = new TelInfo(this);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The window is 85% of the screen width and 60% of the height, truncated to int. For
		// example, a 1080 by 1920 window gives 918 by 1152.
		lp.width = (int) (info.getWindowWidth() * 0.85);
		lp.height = (int) (info.getWindowHeight() * 0.6);
		getWindow().setAttributes(lp);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvTime = (TextView) findViewById(R.id.tv_time);
		imgNotice = (ImageView) findViewById(R.id.img_notice);
		tvRead = (TextView) findViewById(R.id.tv_read);
	}

	private void addListeners() {
		tvRead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadSources() {
		final NoticeBody body = (NoticeBody) getIntent().getSerializableExtra(
				"_data");
		// Without a body the views keep their layout defaults, and the image is neither shown nor
		// hidden.
		if (null != body) {
			tvTitle.setText(body.title);
			tvContent.setText(body.content);
			// The sender and the send time are joined with one space into the time line.
			tvTime.setText(body.sendOwn + " " + body.sendTime);
			if (StringHelper.isEmpty(body.fileThum)) {
				UI.hideView(imgNotice);
			} else {
				UI.showView(imgNotice);
				UserEntity entity = PreferencesUtil.getUserEntity(this);
				// Default host, used only when no user entity is stored.
				String mImgPathHost = "http://files.example:345";
				if (entity != null)
					mImgPathHost = entity.uploadUrl;
				// 对指定的微处理进行获得文件地址的处理.
				String imgPath = StringHelper.disposeImg(mImgPathHost,
						body.fileThum);
				loadImage(imgPath);
			}
		}
	}

	/**
	 * The file is downloaded into the ".attachment" location and decoded from there.
	 */
	private void loadImage(final String imagePath) {
		doAsync(new Callable<Bitmap>() {

			@Override
			public Bitmap call() throws Exception {
				String filePath = FileUtils.downLoadFile(
						NoticeDialogActivity.this, imagePath,
						".attachment");
				return ImageUtil.decodeFile(filePath);
			}
		}, new Callback<Bitmap>() {

			@Override
			public void onCallback(Bitmap bmp) {
				// A null bitmap hides the image view that loadSources showed earlier.
				if (bmp == null)
					UI.hideView(imgNotice);
				else {
					imgNotice.setImageBitmap(bmp);
				}
			}
		});
	}

}
