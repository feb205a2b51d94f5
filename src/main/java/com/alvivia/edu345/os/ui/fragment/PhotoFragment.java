/*
 * Shows one image with zoom through PhotoViewAttacher, first from a cached thumbnail and then from
 * the full image loaded into the ".attachment" cache. The FileBean in the "_serializable" argument
 * gives the URLs. The resolved full path is kept in the ImageView's tag, which the long-press save
 * reads. A long press offers a one-item dialog that copies the image into "acme_pictrue" via
 * doAsync and reports the outcome through msgListener, and a tap on the photo closes the activity.
 */
package com.alvivia.edu345.os.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alvivia.acloud.photo.library.PhotoViewAttacher;
import com.alvivia.edu345.os.util.network.MessageCode;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.entity.FileBean;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;
import com.alvivia.edu345.os.util.file.FileUtils;

import java.io.File;
import java.util.concurrent.Callable;

public class PhotoFragment extends BaseFragment {
	private PhotoViewAttacher mAttacher;

	private ImageView imgView;

	private ProgressBar pbarLoading;

	private AsyncImageLoader mImageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so it exists before loadSources uses it in onActivityCreated.
		mImageLoader = new AsyncImageLoader(getTopActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.photo_item, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initControl(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadSources();
		addListeners();
	}

	private void initControl(View view) {
		imgView = (ImageView) view.findViewById(R.id.img_browser);
		pbarLoading = (ProgressBar) view.findViewById(R.id.pbar_loading);
		// The tap and long-press listeners are registered on the attacher rather than on imgView.
		mAttacher = new PhotoViewAttacher(imgView);
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// Any tap on the photo ends the hosting activity.
				getActivity().finish();
			}
		});
		mAttacher.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The tag holds the full path set by loadSources; without it no dialog appears.
				Object obj = imgView.getTag();
				if(obj != null){
					final String imgPath = obj.toString();
					String targetName = FileUtils.toFileName(imgPath);
					// The saved copy keeps the image's file name inside the "acme_pictrue" folder.
					final String targetPath = FileUtils.getFullName("acme_pictrue", targetName);
					String item = getResources().getString(R.string.save);
					String[] items = new String[] { item };
					// The dialog has one item, so any click means save and position is ignored.
					UI.createDialog(getTopActivity(), items, new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							ActivityUtils.doAsync(new Callable<String>() {
								@Override
								public String call() throws Exception {
									String error_info = "";
									// A file already at the target counts as saved and nothing is
									// copied. Otherwise the local image is copied, then the copy that
									// this screen loaded into ".attachment", then the ".message" one
									// with the same name; with none, the result is "##".
									if(FileUtils.isExist(targetPath)){
										error_info = "";
									}else{
										// The target is created before copying; if no source
										// copies, it is deleted again below.
										FileUtils.createSDFile("acme_pictrue", targetName);
										if(FileUtils.isExist(imgPath)){
											boolean isOK = FileUtils.copyFile(imgPath, targetPath);
											error_info = isOK ? "" : "##";
										}else if(FileUtils.isExist(shownPath(imgPath))){
											boolean isOK = FileUtils.copyFile(shownPath(imgPath), targetPath);
											error_info = isOK ? "" : "##";
										}else if(FileUtils.isExist(".message", targetName)){
											String sourceName = FileUtils.getFullName(".message", targetName);
											boolean isOK = FileUtils.copyFile(sourceName, targetPath);
											error_info = isOK ? "" : "##";
										}else{
											error_info = "##";
										}
										// Deleting the failed target matters because the isExist
										// check above would otherwise treat a leftover file as
										// already saved on the next try.
										if("##".equals(error_info)){
											new File(targetPath).delete();
										}
									}
									return error_info;
								}
							}, new Callback<String>() {
								@Override
								public void onCallback(String result) {
									// The task returns "" for success and "##" for failure.
									if(StringHelper.isError(result)){
										msgListener.sendTipMessage(R.string.file_save_error);
									}else{
										// On success the message carries the target path and is
										// sent through sendErrorMessage with code MessageCode.ERROR_MESSAGE.
										String message = getResources().getString(R.string.save_to,targetPath);
										msgListener.sendErrorMessage(MessageCode.ERROR_MESSAGE, message);
									}
								}
							}, null);
						}
					}).show();
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	/**
	 * The file of ".attachment" that loadSources showed for the image path: the path's own file
	 * name, else its cache name (the image loader's order).
	 */
	private static String shownPath(String imgPath) {
		String local = FileUtils.isLocal(".attachment", imgPath);
		return StringHelper.isEmpty(local) ? FileUtils.getFullName(".attachment", FileUtils.toFileName(imgPath)) : local;
	}

	private void loadSources() {
		FileBean fileBean = (FileBean) getArguments().getSerializable("_serializable");
		// The thumbnail is looked up only in the ".message" cache; on a miss the default annex
		// image shows until the full image arrives.
		String miniImgPath = StringHelper.disposeImg(fileBean.gres_miniurl);
		Bitmap miniBitmap = mImageLoader.getBitmapFromCache(miniImgPath, ".message");
		if (miniBitmap == null) {
			imgView.setImageResource(R.mipmap.default_annex_image);
		}else{
			imgView.setImageBitmap(miniBitmap);
		}
		String img_path = "";
		// An empty full-size URL falls back to the thumbnail URL.
		if(StringHelper.isEmpty(fileBean.gres_url)){
			img_path = fileBean.gres_miniurl;
		}else{
			img_path = fileBean.gres_url;
		}
		UserEntity user = PreferencesUtil.getUserEntity(getTopActivity());
		// With a stored user, the user's uploadUrl is passed to disposeImg along with the path;
		// with none, the one-argument form is used.
		if(user == null){
			img_path = StringHelper.disposeImg(img_path);
		}else{
			img_path = StringHelper.disposeImg(user.uploadUrl, img_path);
		}
		// Set before loading starts, so a long-press save can still look for a local or cached
		// copy if this load fails.
		imgView.setTag(img_path);
		UI.showView(pbarLoading);
		mImageLoader.loadImage(".attachment", img_path, new AsyncImageLoader.OnImageLoadListener() {
			@Override
			public void onImageLoad(String imageUrl, Bitmap bm, String loadType) {
				// A null bitmap keeps the thumbnail or default image; the progress bar hides
				// either way, and update lets the attacher adjust to the shown image.
				if(bm != null){
					imgView.setImageBitmap(bm);
				}
				UI.hideView(pbarLoading);
				mAttacher.update();
			}

			@Override
			public void onError(String imageUrl, String loadType) {
				// On error the earlier image stays and only the progress bar is hidden.
				UI.hideView(pbarLoading);
			}
		});
	}
	
	private void addListeners() {

	}
}
