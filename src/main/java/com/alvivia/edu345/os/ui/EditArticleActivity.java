/*
 * Lets the user edit a loaded article and attach pictures or other files, then passes it on to
 * ArticleNextActivity. loadSources fetches the article through ArticleBiz, and only on success
 * creates ContentFragment with its title and body. EditWebFragment is added at creation for HTML
 * editing, and both fragments report back through the listener methods here. Attachments are item
 * views in mLayoutImgs, each tagged with its local path. Saving runs save, then the fragment's
 * save, then saveListener, which adds attachment HTML from getItemBody; saveItemData then checks
 * title and body for sensitive words before starting the next screen.
 */
package com.alvivia.edu345.os.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.ArticleBiz;
import com.alvivia.edu345.os.data.SensitiveBiz;
import com.alvivia.edu345.os.entity.Article;
import com.alvivia.edu345.os.entity.FileBean;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.ui.fragment.ContentFragment;
import com.alvivia.edu345.os.ui.fragment.EditWebFragment;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.file.FileUtils;
import com.alvivia.edu345.os.util.file.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class EditArticleActivity extends InnerParentActivity implements View.OnClickListener,ContentFragment.WebContentListener,EditWebFragment.EditWebCallback {
	/**
	 * Null until the loadSources callback runs. save() only reaches it once mContentFragment
	 * exists, and that is set only in the success branch, so the blank Article from the failure
	 * branch is never saved from here.
	 */
	private Article mArticle;
	/**编辑内容的标题和内容fragment**/
	private ContentFragment mContentFragment;
	/**编辑html的fragment**/
	private EditWebFragment mWebFragment;
	/**照片文件名*/
	private String mFileName;
	/**图片框布局**/
	private FrameLayout framePhoto;
	/**编辑内容的按钮框布局**/
	private FrameLayout frameEditWeb;
	/**保存按钮**/
	private FrameLayout frameSave;
	/**底部附件布局**/
	private LinearLayout layoutFile;
	/**底部附件滚动条**/
	private HorizontalScrollView mHscrollView;
	/**底部附件图片布局**/
	private LinearLayout mLayoutImgs;
	/**填充附件的Layout的容器**/
	private LayoutInflater mInflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera file name, so a photo result that arrives after the activity was
		// recreated can still be located.
		if (savedInstanceState != null) {
			mFileName = savedInstanceState.getString("mFileName");
		}
		setContentView(R.layout.edit_note_content);
		
		initControl();
		addListener();
		
		loadSources();
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored because the camera result carries no path and onActivityResult rebuilds it from
		// this name.
		outState.putString("mFileName", mFileName);
	}

	private void initControl() {
		frameSave = (FrameLayout) findViewById(R.id.frame_save);
		//inflater是为了加载附件的容器
		mInflater = LayoutInflater.from(this);
		//底部的附件的文件框
		layoutFile = (LinearLayout) findViewById(R.id.layout_file_bottom);
		//底部附件的滚动条
		mHscrollView = (HorizontalScrollView) layoutFile.findViewById(R.id.hsv_attachment);
		//底部的线性布局，放附件的
		mLayoutImgs = (LinearLayout) layoutFile.findViewById(R.id.linear_imgs);
		
		//图片按钮框布局
		framePhoto = (FrameLayout) findViewById(R.id.frame_photo);
		//编辑内容的框架布局
		frameEditWeb = (FrameLayout) findViewById(R.id.frame_edit_web);
		
		mWebFragment = new EditWebFragment();
		// Added at creation, before the article has loaded; the content fragment is added later in
		// loadSources.
		changeFragment(R.id.frame_edit_web, mWebFragment, true);
	}

	private void addListener() {
		frameSave.setOnClickListener(this);
		framePhoto.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frame_save:
			save();
			break;
		// Option 0 takes a photo: a random name is stored first, because onActivityResult builds
		// the photo path from mFileName. Option 1 opens the image chooser with request code 103.
		case R.id.frame_photo:
			UI.createDialog(this, R.array.cycle_media_selector,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							switch (position) {
							case 0:
								mFileName = FileUtils.getRandomName();
								ActivityUtils.cameraMethod(
										EditArticleActivity.this, mFileName);
								break;
							case 1:
								ActivityUtils.chooserImage(
										EditArticleActivity.this,
										103);
								break;
							}

						}
					}).show();
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored. For 103 the returned Uri is turned into a file path; for
		// the camera the path is the .attachment location named by mFileName.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 103:
				String filePath = FileUtils.getMediaFilePath(
						EditArticleActivity.this, data.getData());
				appendAttach(filePath);
				break;
			case RESULT_CAPTURE_IMAGE:
				String fpath = FileUtils.getFullName(".attachment", mFileName);
				appendAttach(fpath);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds the HTML appended after the edited body. Each attachment whose MIME type contains
	 * "image" becomes a linked img of the form <uploadUrl>/data/<orgID>/<gres_id>/<gres_title>.
	 * Other attachments add no HTML but still go into fileList. With no attachments it returns ""
	 * and clears mArticle.fileList: the pictures already on the server stay and are not uploaded
	 * again.
	 */
	private String getItemBody() {
		int count = mLayoutImgs.getChildCount();
		String body;
		if (count == 0) {
			body = "";
			mArticle.fileList = null;
		} else {
			List<FileBean> fileList = new ArrayList<FileBean>();
			StringBuffer buffer = new StringBuffer();
			UserEntity user = PreferencesUtil.getUserEntity(this);
			 
			// New FileBean objects are built on every call, so each save gives every attachment a
			// fresh UUID and therefore a new URL.
			for (int i =0; i < count; i ++) {
				View view = mLayoutImgs.getChildAt(i);
				// The tag is the local path that createImageView stored on the item.
				String path = view.getTag().toString();
				FileBean entity = getFileEntity(path);
				fileList.add(entity);
				// Example: uploadUrl U, orgID O and title a.jpg give U/data/O/<new uuid>/a.jpg,
				// which is used as both the link and the image source.
				path=user.uploadUrl + "/data/" + user.orgID + "/" + entity.gres_id+ "/" + entity.gres_title;
				//判断图片的话，进行拼字符串
				if(!TextUtils.isEmpty(entity.gres_type) && entity.gres_type.contains("image"))
				{
					buffer.append("<p><a href='").append(path).append("'>");
					buffer.append("<img src=\"").append(path).append("\" alt=\"图片\"/>");
					buffer.append("</a>");
				}
			}
			mArticle.fileList = fileList;
			body = buffer.toString();
		}
		return body;
	}
	
	/**
	 * Describes one local file for upload: the MIME type and title are derived from the path, and
	 * the id is a new UUID.
	 */
	private FileBean getFileEntity(String path) {
		FileBean entity = new FileBean();
		entity.gres_id = StringHelper.getUUID();
		entity.gres_local = path;
		entity.gres_type = FileUtils.getFileMimeType(mContext, path);
		entity.gres_title = FileUtils.getFileName(path);
		return entity;
	}
	
	/**追加一个附件**/
	private void appendAttach(String filePath) {
		// The scroll view is shown even when filePath is empty and no item gets added.
		UI.showView(mHscrollView);
		View view = createImageView(filePath);
		if (view == null) {
			return;
		}
		
		mLayoutImgs.addView(view);
	}

	/**校验标题后保存**/
	private void save() {
		// Null while the article is loading or after the load failed, so the save button does
		// nothing then.
		if (mContentFragment == null) {
			return;
		}
		mArticle.itemName = mContentFragment.getTitle();
		if (StringHelper.isEmpty(mArticle.itemName)) {
			mHandler.sendErrorMessage(R.string.title_isnot_null);
		} else {
			// An empty title stops here. Otherwise the fragment's save runs, and the save path
			// continues in saveListener.
			mContentFragment.save();
		}
	}
	
	/**编辑内容中的确认按钮点击事件**/
	@Override
	public void onConfirm(String text) {
		//1、确认
		mContentFragment.modifyText(text, 1);
	}
	
	/**
	 * Undoes the pending edit and swaps the HTML editor back for the photo button, the reverse of
	 * editListener.
	 */
	@Override
	public void cancel() {
		//撤销修改
		mContentFragment.modifyText("", 3);
		//2、隐藏html编辑卡
		UI.hideView(frameEditWeb);
		//显示图片的卡
		UI.showView(framePhoto);
	}
	
	/**编辑内容**/
	@Override
	public void editListener(String text) {
		//显示编辑卡
		UI.showView(frameEditWeb);
		//隐藏图片操作卡
		UI.hideView(framePhoto);
		
		//把<br/>替换成换行
		String s = StringHelper.repBrtoLine(text);
		//设置到webviewFragment中
		mWebFragment.setContent(s);
	}
	
	/**
	 * 打开操作的框的监听
	 */
	@Override
	public void openListener(String actionUrl) {
		// A null or empty actionUrl is normalised to an empty path before the file helpers below
		// are called.
		String url;
		if (StringHelper.isEmpty(actionUrl)) {
			url = "";
		} else {
			url = actionUrl;
		}
		
		// Builds a dialog showing the file's preview, name and formatted size, with actions to
		// open it or delete it.
		View viewContent = mInflater.inflate(R.layout.file_dialog, null, false);
		ImageView img = (ImageView) viewContent.findViewById(R.id.img_file);
		TextView tvName = (TextView) viewContent.findViewById(R.id.tv_name);
		TextView tvDesc = (TextView) viewContent.findViewById(R.id.tv_desc);
		TextView tvLook = (TextView) viewContent.findViewById(R.id.tv_look);
		TextView tvDel = (TextView) viewContent.findViewById(R.id.tv_del);
		img.setImageBitmap(ImageUtil.decodeFile(url));
		tvName.setText(FileUtils.getFileName(url));
		tvDesc.setText(android.text.format.Formatter.formatFileSize(this,
				FileUtils.getFileSize(url)));
		final AlertDialog dialog = UI.alertDialog(this, null, viewContent,  null, true);
		final String path = url;
		tvLook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Audio MIME types go to the music player. Everything else, including an unknown
				// type, goes to the generic file opener.
				String fileType = FileUtils.getFileMimeType(EditArticleActivity.this, path);
				if (!StringHelper.isEmpty(fileType) && fileType.contains("audio")) {
					ActivityUtils.playMusic(EditArticleActivity.this, path);
				} else {
					ActivityUtils.openFileActivity(EditArticleActivity.this, path);
				}
			}
		});
		
		tvDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Removal is left to the content fragment; mLayoutImgs is not changed here.
				mContentFragment.delHtmlFile();
			}
		});
		dialog.show();
	}

	/**
	 * 保存内容的回调
	 */
	@Override
	public void saveListener(String html, String text) {
		// The body is the editor HTML followed by the attachment markup, so it is empty only when
		// both are. getItemBody also replaces mArticle.fileList as a side effect.
		mArticle.itemBody = html + getItemBody();
		if (StringHelper.isEmpty(mArticle.itemBody)) {
			mHandler.sendErrorMessage(R.string.content_isnot_null);
		} else {
			// The summary comes from the plain text, not the HTML, and is cut by subStr with a
			// limit of 30.
			mArticle.articleText = StringHelper.subStr(text, 30);//截取摘要
			saveItemData();
		}
	}
	
	private void saveItemData() {
		// The title is checked before the body, so only the first hit is reported. A hit returns a
		// message prefixed with ##; no hit returns null.
		doAsync(new Callable<String>() {

			@Override
			public String call() throws Exception {
				SensitiveBiz senBiz = new SensitiveBiz(EditArticleActivity.this);
				
				if (senBiz.isConstains(mArticle.itemName)) {
					return "##" + getResources().getString(R.string.title_tip_sensitive);
				} else if (senBiz.isConstains(mArticle.itemBody)) {
					return "##" + getResources().getString(R.string.content_tip_sensitive);
				}
				return null;
			}

		}, new com.alvivia.edu345.os.util.callback.Callback<String>() {

			@Override
			public void onCallback(String result) {
				// Results accepted by isError are shown as errors. Otherwise the article is passed
				// on with _type true, and the next screen answers under request code 105.
				if (StringHelper.isError(result)) {
					mHandler.sendErrorMessage(result);
				} else {
					Intent intent = new Intent();
					intent.putExtra("_data", mArticle);
					intent.putExtra("_type", true);
					intent.setClass(EditArticleActivity.this, ArticleNextActivity.class);
					startActivityForResult(intent, 105);
				}
			}

		});
	}

	@Override
	public void reportListener(String data) {
		
	}
	

	/**
	 * 创建一个附件
	 */
	private View createImageView(String filePath) {
		// Returns null for an empty path, which appendAttach treats as nothing to add.
		View view = null;
		if(!StringHelper.isEmpty(filePath))
		{
			view = LayoutInflater.from(this).inflate(R.layout.gv_img_item, null, false);
			// The tag keeps the local path; getItemBody reads it back to build the upload entry.
			view.setTag(filePath);

			ImageView img = (ImageView) view.findViewById(R.id.img_item);
			Bitmap bm = ImageUtil.decodeFile(filePath);

			img.setImageBitmap(bm);
			ImageView imgDel = (ImageView) view.findViewById(R.id.isselected);
			imgDel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the delete icon's parent view from the strip, so getItemBody no
					// longer counts it.
					mLayoutImgs.removeView((View) v.getParent());
				}
			});
		}

		return view;
	}
	
	private void loadSources() {
		doAsync(new Callable<Article>() {

			@Override
			public Article call() throws Exception {
				String articleId = getItemId();
				ArticleBiz articleBiz = new ArticleBiz(EditArticleActivity.this);
				return articleBiz.getArticleDetail(articleId);
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<Article>() {

			@Override
			public void onCallback(Article article) {
				// 获取文章失败
				if (article == null) {
					// With no article, a blank one is kept and no ContentFragment is created,
					// which leaves save() doing nothing.
					mArticle = new Article();
					mHandler.sendErrorMessage(R.string.get_data_error);
				} else {
					mArticle = article;
					// The fragment receives the title and body as a two-element String array under
					// _data.
					mContentFragment = new ContentFragment();
					Bundle bundle = new Bundle();
					bundle.putStringArray("_data",
							new String[] { article.itemName, article.itemBody });
					mContentFragment.setArguments(bundle);
					changeFragment(R.id.frame_content, mContentFragment, true);
				}
			}
		});
	}
}
