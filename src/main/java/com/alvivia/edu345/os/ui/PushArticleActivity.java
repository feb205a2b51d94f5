/*
 * Lets the user compose an article from a title and a column of text fields mixed with picked
 * images, then passes it to ArticleNextActivity. Each picked image becomes a block inserted into
 * layoutContent just before its last child, and the block view is tagged with its index.
 * getItemBody walks those blocks to build an HTML body and the FileBean list. The Next button
 * checks the title and body, runs a sensitive-word check in the background, and then opens the
 * next screen. A shared key listener turns a quick double delete in an empty field into removing
 * the previous block.
 */
package com.alvivia.edu345.os.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.SensitiveBiz;
import com.alvivia.edu345.os.entity.Article;
import com.alvivia.edu345.os.entity.FileBean;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.DateUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.callback.Callback;
import com.alvivia.edu345.os.util.file.FileUtils;
import com.alvivia.edu345.os.util.file.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 发表文章
 */

@SuppressLint("DefaultLocale")
public class PushArticleActivity extends InnerParentActivity {

	/**
	 * Request codes that let onActivityResult tell the image chooser's result from the next-step
	 * screen's result.
	 */
	private final static int REQUEST_MIG = 100;
	private final static int REQUEST_SEND = 101;
	
	private LinearLayout layoutContent;
	private EditText editTitle;
	private EditText editTail;
	private ImageView imgPhoto;
	
	private LayoutInflater mInflater;
	
	private Article mArticle;
	/**
	 * Cleared and refilled by each getItemBody call, with one FileBean per image block in layout
	 * order.
	 */
	private List<FileBean> mFileList = new ArrayList<FileBean>();
	
	private TextView tvTitle;
	private TextView tvOperBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_article);
		
		initControl();
		addListeners();
	}

	private void initControl() {
		tvTitle = (TextView)findViewById(R.id.tv_title);
		tvOperBtn = (TextView)findViewById(R.id.tv_operbtn);
		editTitle = (EditText)findViewById(R.id.edit_title);
		mInflater = LayoutInflater.from(this);
		editTail = (EditText)findViewById(R.id.edit_tail);
		imgPhoto = (ImageView)findViewById(R.id.img_photo);
		layoutContent = (LinearLayout)findViewById(R.id.layout_content);
		
		tvTitle.setText(R.string.publish_article);
		tvOperBtn.setText(R.string.next_step);
		
		// This keyed tag marks the tail field with 100, so mOnKey can tell it apart from block
		// header fields. It is separate from the plain tag, which the listener uses for delete
		// timestamps.
		editTail.setTag(R.id.edit_tail, 100);
		
		mArticle = new Article();
		// The ID is set once per screen, so pressing Next again sends the same article ID.
		mArticle.itemID = StringHelper.getUUID();
	}
	
	private void addListeners() {
		imgPhoto.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUtils.chooserImage(PushArticleActivity.this, REQUEST_MIG);
			}
		});

		tvOperBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// getItemBody also refills mFileList, so it must run before the list is attached
				// to the article below.
				final String itemBody = getItemBody();
				mArticle.itemBody = itemBody;
				mArticle.itemName = editTitle.getText().toString();
				if(StringHelper.isEmpty(mArticle.itemName))
					mHandler.sendErrorMessage(R.string.title_isnot_null);
				else if(StringHelper.isEmpty(mArticle.itemBody))
					mHandler.sendErrorMessage(R.string.content_isnot_null);
				else{
					mArticle.fileList = mFileList;
					doAsync(new Callable<String>() {
						@Override
						public String call() throws Exception {
							SensitiveBiz senBiz = new SensitiveBiz(PushArticleActivity.this);
							// Returns a "##"-prefixed tip when the title contains a sensitive
							// word, otherwise a tip when the body does, otherwise null. The title
							// is checked first.
							return senBiz.isConstains(mArticle.itemName)?("##" + getResources().getString(R.string.title_tip_sensitive)):
								senBiz.isConstains(mArticle.itemBody)?("##" + getResources().getString(R.string.content_tip_sensitive)):null;
						}
					}, new Callback<String>() {
						@Override
						public void onCallback(String result) {
							// A result that StringHelper.isError accepts is shown as an error and
							// stops the flow.
							if(StringHelper.isError(result))
								mHandler.sendErrorMessage(result);
							else{
								Intent intent = new Intent();
								intent.putExtra("_data", mArticle);
								intent.setClass(PushArticleActivity.this, ArticleNextActivity.class);
								startActivityForResult(intent, REQUEST_SEND);
							}
						}
					});
				}
			}
		});
		
		editTail.setOnKeyListener(mOnKey);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_MIG:
				// Only reached with RESULT_OK, and the chooser's Intent carries the picked image's
				// Uri.
				Uri imgUri = data.getData();
				addControlView(imgUri);
				break;
			case REQUEST_SEND:
				// The next screen succeeded, so this screen also reports OK and closes.
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}
	
	private void addControlView(Uri imgUri) {
		// If the Uri cannot be resolved to an existing file path, nothing is added.
		String filePath = FileUtils.getMediaFilePath(PushArticleActivity.this, imgUri);
		if(!StringHelper.isEmpty(filePath) && FileUtils.isExist(filePath)){
			View view = mInflater.inflate(R.layout.img_content, null, false);
			ImageView img = (ImageView)view.findViewById(R.id.img_path);
			img.setTag(filePath);
			img.setImageBitmap(ImageUtil.getRotateBitmap(filePath, 0));
			EditText edit = (EditText)view.findViewById(R.id.edit_header);
			edit.setOnKeyListener(mOnKey);
			// The text typed so far in the tail moves into the new block's header, so it stays
			// above the image.
			edit.setText(editTail.getText().toString());
			editTail.setText("");
			int count = layoutContent.getChildCount();
			// Example: with only the tail present, count is 1 and the block goes to index 0. With
			// one block present, the new block takes index 1 and the tail stays last.
			view.setTag(count - 1);
			layoutContent.addView(view, count - 1);
		}
	}
	
	private String getItemBody(){
		String s = null;
		int count = layoutContent.getChildCount();
		mFileList.clear();
		// With only the tail child, the body is the tail's raw text, not HTML-encoded.
		if(count > 1){
			StringBuffer buffer = new StringBuffer();
			UserEntity user = PreferencesUtil.getUserEntity(this);
			for(int i = 0; i < count; i++){
				View view = layoutContent.getChildAt(i);
				if(view instanceof LinearLayout){
					EditText editView = (EditText)view.findViewById(R.id.edit_header);
					buffer.append("<br/>").append(TextUtils.htmlEncode(editView.getText().toString()));
					ImageView imgView = (ImageView)view.findViewById(R.id.img_path);
					Object obj = imgView.getTag();
					if(obj != null){
						String path = obj.toString();
						FileBean entity = getFileEntity(path);
						mFileList.add(entity);
						// The body links each file at uploadUrl/data/orgID/gres_id/gres_title,
						// using the FileBean just made.
						path = user.uploadUrl + "/data/" + user.orgID + "/" + entity.gres_id + "/" + entity.gres_title;
						// Files whose MIME type lacks "image" are still added to mFileList but are
						// not embedded in the body.
						if(!TextUtils.isEmpty(entity.gres_type) && entity.gres_type.contains("image")){
							String href = TextUtils.htmlEncode(path);
							buffer.append("<p><a href='").append(href).append("'>");
							buffer.append("<img src=\"").append(href).append("\" alt=\"图片\"/>");
							buffer.append("</a>");
						}
					}
				}
			}
			// The tail's text closes the HTML body.
			buffer.append("<p>").append(TextUtils.htmlEncode(editTail.getText().toString()));
			s = buffer.toString();
		}
		else{
			s = editTail.getText().toString();
		}
		return s;
	}
	
	private FileBean getFileEntity(String path) {
		FileBean entity = new FileBean();
		// A fresh UUID is made on every call, so each Next press gives the files new IDs.
		entity.gres_id = StringHelper.getUUID();
		entity.gres_local = path;
		entity.gres_type = FileUtils.getFileMimeType(mContext, path);
		entity.gres_title = FileUtils.getFileName(path);
		return entity;
	}
	
	// A quick second delete in an empty field merges the previous image block's text into this field
	View.OnKeyListener mOnKey = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
				if(v instanceof EditText){
					EditText edit = (EditText)v;
					String value = edit.getText().toString();
					if(StringHelper.isEmpty(value)){
						int sum = layoutContent.getChildCount();
						if(sum > 1){
							Object obj = v.getTag();
							// The first delete in an empty field only records the time in the
							// view's plain tag.
							if(obj == null){
								v.setTag(DateUtils.getTime());
							}
							else{
								long time = (Long) v.getTag();
								long cp = DateUtils.getTime();
								// A second delete within 200 ms counts as a merge. A slower one
								// just resets the timestamp.
								if(Math.abs(cp - time) < 200){
									View vp = (View)v.getParent();
									obj = v.getTag(R.id.edit_tail);
									int code = obj == null ? 0 : (Integer)obj;
									// For the tail, sum 3 gives 2, and the decrement below picks
									// block 1. For a header in block 1, its index 1 becomes 0.
									int count = code == 100 ? sum - 1 : (Integer)vp.getTag();
									if(count > 0){
										count -= 1;
										View prevView = layoutContent.getChildAt(count);
										EditText prevEdit = (EditText)prevView.findViewById(R.id.edit_header);
										layoutContent.removeViewAt(count);
										// Blocks after the removed one shift down by one, so their
										// index tags are rewritten. The loop stops before the last
										// child, which is the tail.
										for(int i = count; i < layoutContent.getChildCount() - 1; i++)
											layoutContent.getChildAt(i).setTag(i);
										String text = prevEdit.getText().toString();
										int location = text.length();
										edit.setText(prevEdit.getText().toString());
										// The caret is placed at the end of the merged text.
										edit.setSelection(location);
										// The current block now sits one index lower.
										vp.setTag(count);
									}
								}
								else
									v.setTag(cp);
							}
						}
					}
				}
			}
			// Returning false lets the system handle the delete key as usual.
			return false;
		}
	}; 
}
