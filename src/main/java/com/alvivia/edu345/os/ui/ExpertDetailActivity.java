/*
 * Shows one expert's profile. loadData fetches a Person through ExpertBiz and, when it arrives,
 * fills the header views, paints the follow button and attaches an ExpertDetailFragment built from
 * the expert's id and body. Until a non-null Person comes back, the root layout stays hidden and
 * mExpert stays null, so every click handler wired in addListener depends on that load having
 * finished. Follow and unfollow go through AttentionBiz, and on success they change mExpert's
 * focus flag and fan count locally before repainting. The consult button builds a FriendModel,
 * asks ChatCommonBiz for a consultation group and opens ChatActivity with the reply.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.AttentionBiz;
import com.alvivia.edu345.os.data.ChatCommonBiz;
import com.alvivia.edu345.os.data.ExpertBiz;
import com.alvivia.edu345.os.entity.Person;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.entity.UserEvaluation;
import com.alvivia.edu345.os.entity.msg.FriendModel;
import com.alvivia.edu345.os.ui.fragment.ExpertDetailFragment;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.ToastUtils;
import com.alvivia.edu345.os.util.UI;

import java.util.List;
import java.util.concurrent.Callable;

public class ExpertDetailActivity extends InnerParentActivity implements View.OnClickListener {

	private ExpertDetailFragment fragment;
	public List<UserEvaluation> userEvaluation;
	private LinearLayout llExpertDetailActivity;
	private TextView tvIdentify, tvExpertName, tvClass, tvSpeciality, tvDegreeOfSatisfaction, tvFansNum,
			tvArticleNum, tvReassureNum, tvArticleTip, tvSafication, tvReassure;
	private ImageView imageHead;
	private Button btnPrivateChat, btnFocus;
	/**
	 * Expert from the last successful load, null before it; the follow callbacks change its focus
	 * flag and fan count in place, so the shown count and button follow each successful call
	 * without refetching.
	 */
	private Person mExpert;
	private LinearLayout layoutFans, layoutArticle, layoutExperience;

	public static final String FLAG = "flag";

	public AsyncImageLoader mImageLoader;
	public static final int DEFAULT_HEAD_PHOTO = R.mipmap.default_head_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expert_detail_activity);
		// Views must be found before listeners are attached; loadData runs last because its
		// callback writes into those views.
		initControl();
		addListener();
		loadData();
	}

	private void addListener() {
		layoutFans.setOnClickListener(this);
		layoutArticle.setOnClickListener(this);
		layoutExperience.setOnClickListener(this);
		btnPrivateChat.setOnClickListener(this);
		btnFocus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A flag of 0 means not followed, so a click saves a follow; any other value
				// removes it.
				if(mExpert.itemIsFocus == 0) {
					setConcern();
				} else {
					cancelConcern();
				}
			}
		});
	}
	
	private void setConcern() {
		doAsync(R.string.nullvalue, R.string.saving, new Callable<String>() {

			@Override
			public String call() throws Exception {
				AttentionBiz attentionBiz = new AttentionBiz(ExpertDetailActivity.this);
				// The AttentionBiz call is made inside the Callable, and its String reply is
				// checked for an error before any local state changes.
				return attentionBiz.saveAttention(mExpert.itemID);
			}
			
		}, new com.alvivia.edu345.os.util.callback.Callback<String>() {

			@Override
			public void onCallback(String result) {
				// On an error reply nothing local changes; the message goes to the shared handler
				// and the button keeps its state.
				if (StringHelper.isError(result)) {
					mHandler.sendErrorMessage(result);
					return;
				}
				// Count and flag are kept locally: a fan count of 12 becomes 13 and the label
				// shows 13.
				mExpert.itemIsFocus = 1;
				mExpert.itemFansCount++;
				tvFansNum.setText(mExpert.itemFansCount+ "");
				setFocus(1);
			}
			
		});
	}

	private void cancelConcern() {
		doAsync(R.string.nullvalue, R.string.saving, new Callable<String>() {

			@Override
			public String call() throws Exception {
				AttentionBiz attentionBiz = new AttentionBiz(ExpertDetailActivity.this);
				return attentionBiz.delAttention(mExpert.itemID);
			}
			
		}, new com.alvivia.edu345.os.util.callback.Callback<String>() {

			@Override
			public void onCallback(String result) {
				if (StringHelper.isError(result)) {
					mHandler.sendErrorMessage(result);
					return;
				}
				// Mirror of setConcern: the flag returns to 0 and a count of 13 drops back to 12.
				mExpert.itemIsFocus = 0;
				mExpert.itemFansCount--;
				tvFansNum.setText(mExpert.itemFansCount+ "");
				setFocus(0);
			}
			
		});
	}

	private void setFocus(int isFocus) {

			// The colour and text come from mExpert.itemIsFocus, so callers set that field before
			// calling; 1 gives the gray "already followed" look, any other value the main-colour
			// follow prompt.
			if (mExpert.itemIsFocus == 1) {
				btnFocus.setBackgroundColor(getResources().getColor(R.color.gray));
				btnFocus.setText(getString(R.string.focus_already));
			} else {
				btnFocus.setBackgroundColor(getResources().getColor(R.color.main_color));
				btnFocus.setText(getString(R.string.focus));
			}
		
	}

	private void initControl() {
		// Created before anything calls setHeadPhoto, which reads this loader.
		mImageLoader = new AsyncImageLoader(this);

		llExpertDetailActivity = (LinearLayout) findViewById(R.id.ll_expert_detail_activity);
		btnFocus = (Button) findViewById(R.id.btn_focus);
		btnPrivateChat = (Button) findViewById(R.id.btn_private_chat);
		btnPrivateChat.setText(R.string.consultation);
		imageHead = (ImageView) findViewById(R.id.img_header);
		tvExpertName = (TextView) findViewById(R.id.tv_name);
		tvSpeciality = (TextView) findViewById(R.id.tv_message_one);
		tvClass = (TextView) findViewById(R.id.tv_message_two);
		tvDegreeOfSatisfaction = (TextView) findViewById(R.id.tv_concern_num);
		tvFansNum = (TextView) findViewById(R.id.tv_fans_num);
		tvArticleTip = (TextView) findViewById(R.id.tv_article_tips);
		tvArticleNum = (TextView) findViewById(R.id.tv_article_num);
		tvReassureNum = (TextView) findViewById(R.id.tv_experience_num);
		tvArticleTip.setText(R.string.article);

		// These two captions are relabelled in initView as satisfaction and reassure.
		tvSafication = (TextView) findViewById(R.id.tv_concern);
		tvReassure = (TextView) findViewById(R.id.tv_experience);

		layoutFans = (LinearLayout) findViewById(R.id.ll_fans);
		layoutArticle = (LinearLayout) findViewById(R.id.ll_article);
		layoutExperience = (LinearLayout) findViewById(R.id.ll_experience);

		tvIdentify = (TextView) findViewById(R.id.tv_identify);
		// Runs after every view it touches has been found.
		initView();
	}

	private void initView() {
		// The detail layout stays hidden until loadData gets a non-null expert, so a failed load
		// shows nothing instead of empty fields.
		UI.hideView(llExpertDetailActivity);
		UI.hideView(tvClass);
		tvSafication.setText(R.string.degree_of_satisfaction);

		tvReassure.setText(R.string.reassure);
	}

	private void loadData() {
		doAsync(new Callable<Person>() {

			@Override
			public Person call() throws Exception {
				String id = getItemId();
				ExpertBiz biz = new ExpertBiz(ExpertDetailActivity.this);
				return biz.getExpertDetail(id);
			}
		}, new com.alvivia.edu345.os.util.callback.Callback<Person>() {

			@Override
			public void onCallback(Person expert) {
				// Null counts as a failed fetch: the layout stays hidden and mExpert keeps its
				// previous value.
				if (expert != null) {
					UI.showView(llExpertDetailActivity);
					mExpert = expert;
					// A missing or empty photo becomes an empty string, which setHeadPhoto turns
					// into the default head image.
					String s = (StringHelper.isEmpty(expert.itemPhoto)) ? "" : StringHelper
							.disposeImg(mExpert.itemPhoto);
					setHeadPhoto(imageHead, s, R.mipmap.default_head_image, ".header");

					tvExpertName.setText(expert.itemName);
		
					tvSpeciality.setText(expert.itemAbout);
					tvDegreeOfSatisfaction.setText(expert.itemScores_r);
					tvFansNum.setText(expert.itemFansCount+"");
					tvArticleNum.setText(expert.itemArticlesCount+"");
					tvReassureNum.setText(expert.itemAnswersCount+"");
					tvIdentify.setText(R.string.expert);
					UserEntity user = PreferencesUtil.getUserEntity(ExpertDetailActivity.this);
					// The follow button is hidden when the signed-in user is viewing their own
					// profile; checking itemID for null first keeps equals from throwing.
					if(mExpert.itemID != null && mExpert.itemID.equals(user.userID)) {
						UI.hideView(btnFocus);
					}
					setFocus(mExpert.itemIsFocus);
					// The fragment and its arguments are built only once; if loadData runs again,
					// the existing fragment is reused with its first id and body.
					if (fragment == null) {
						fragment = new ExpertDetailFragment();
						Bundle bundle = new Bundle();
						bundle.putString("_item_id", expert.itemID);
						bundle.putString("_data", expert.itemBody);
						fragment.setArguments(bundle);
					}
					
					changeFragment(R.id.frame_listview, fragment, true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// One Intent is made up front and only the cases that start an activity fill it; each of
		// those reads mExpert, so it must already be loaded.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_experience:
			// The expert's id and name go to HisResponseListviewActivity as a two-element String
			// array under "_data".
			intent.putExtra("_data", new String[]{mExpert.itemID, mExpert.itemName});
			intent.setClass(this, HisResponseListviewActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_consult_now:
			ToastUtils.showToast(this, getString(R.string.consult_now));
			break;
		case R.id.ll_attention:
			ToastUtils.showToast(this, getString(R.string.degree_of_satisfaction));
			break;
		case R.id.ll_fans:
			intent.putExtra("_item_id", mExpert.itemID);
			intent.putExtra("_type", 204);
			intent.setClass(this, ConcernsListActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_user:
			ToastUtils.showToast(this, getString(R.string.user_message));
			break;
		case R.id.btn_private_chat:
			consultation();
			break;
		case R.id.ll_article:
			intent.putExtra("_item_id", mExpert.itemID);
			intent.putExtra("_data", mExpert.itemName);
			intent.setClass(this, MineArticleListActivity.class);
			startActivity(intent);
			break;
		}
	}

	private void consultation() {
		doAsync(new Callable<String>() {

			@Override
			public String call() throws Exception {
				UserEntity user = PreferencesUtil.getUserEntity(ExpertDetailActivity.this);
				
				// Built from the expert plus the signed-in user's organisation; the photo here
				// goes through disposeImg without the empty check used in loadData.
				FriendModel friend = new FriendModel();
				friend.friendId = mExpert.itemID;
				friend.friendOrg = user.orgID;
				friend.webSrv = "http://app.example:345";
				friend.friendName = mExpert.itemName;
				friend.friendHead = StringHelper.disposeImg(mExpert.itemPhoto);
				return ChatCommonBiz.createConsultationGroup(ExpertDetailActivity.this, friend);
			}
			
		}, new com.alvivia.edu345.os.util.callback.Callback<String>() {

			@Override
			public void onCallback(String result) {
				if (StringHelper.isError(result)) {
					mHandler.sendErrorMessage(result);
				} else {
					Intent intent = new Intent();
					// A successful reply is split on ':' and the pieces go to ChatActivity as a
					// String array, so "a:b" arrives as {"a", "b"}.
					intent.putExtra("_data", result.split(":"));
					intent.setClass(ExpertDetailActivity.this, ChatActivity.class);
					startActivity(intent);
				}
			}
			
		});
	}

	/**
	 * Tags the view with its url first. A cache hit is shown at once; a miss starts an async load
	 * whose listener writes into imageHead, not into mImageView, so it suits only the header
	 * image.
	 */
	public void setHeadPhoto(ImageView mImageView, String urlString, int defaultImg, String dirName) {
		mImageView.setTag(urlString);
		// Null or empty url: defaultImg is decoded straight from resources and nothing is fetched.
		if (TextUtils.isEmpty(urlString)) {
			Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), defaultImg);
			mImageView.setImageBitmap(bm);
		} else {
			Bitmap bm = mImageLoader.getBitmapFromCache(urlString, dirName);
			if (bm == null) {
				mImageLoader.loadImage(dirName, urlString, imageLoadListener);
			} else {
				mImageView.setImageBitmap(bm);
			}
		}
	}

	/**
	 * Listener for loads started by setHeadPhoto: a null bitmap leaves the current image, and
	 * onError falls back to DEFAULT_HEAD_PHOTO.
	 */
	AsyncImageLoader.OnImageLoadListener imageLoadListener = new AsyncImageLoader.OnImageLoadListener() {

		@Override
		public void onImageLoad(String t, Bitmap bitmap, String dirName) {
			if (bitmap != null) {
				imageHead.setImageBitmap(bitmap);
			}
		}

		@Override
		public void onError(String imageUrl, String loadType) {
			Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), DEFAULT_HEAD_PHOTO);
			imageHead.setImageBitmap(bm);
		}
	};
}
