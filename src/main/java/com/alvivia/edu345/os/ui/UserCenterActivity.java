/*
 * Shows a profile screen for either the logged-in user or another user whose id comes from
 * getItemId(). onCreate finds the views, registers one click handler and starts loadUser. loadUser
 * fetches a Person in the background, then sets labels and counts and chooses which controls are
 * visible from the role (expert, teacher or parent) and from whether the profile is the viewer's
 * own. The loaded Person is kept in user and read by the click handler and the follow toggles,
 * while isMe decides how the back key behaves. After the first load, child resumes and child
 * activity results trigger quiet reloads, while follow and unfollow update the fan count locally.
 */
package com.alvivia.edu345.os.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.AttentionBiz;
import com.alvivia.edu345.os.data.ExpertBiz;
import com.alvivia.edu345.os.data.MsgBiz;
import com.alvivia.edu345.os.data.UserBiz;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.Person;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.AsyncImageLoader;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.concurrent.Callable;

/**
 * 用户中心
 */
public class UserCenterActivity extends InnerParentActivity implements View.OnClickListener
{
    // 是否为当前登录用户
	private boolean      isMe = true;
	// 专家默认头像图片
	public static final int DEFAULT_HEAD_PHOTO = R.mipmap.default_head_image;
	// 用户头像加载
	public AsyncImageLoader mImageLoader;
	
	/**
	 * Root content, hidden in initCtronl and shown only once a non-null Person arrives, so the
	 * screen stays blank until the first successful load.
	 */
	private LinearLayout llUserActivity;
	private RelativeLayout    rlUser; // 用户布局
	private TextView tvTitle;
	private FrameLayout frameBack;
	// 头像
	private ImageView        imageHead;
	// 昵称
	private TextView         tvUserName;
	// 标识
	private TextView         tvIdentify;
	// 审核
	private TextView         tvExamine;
	// 退出
	private TextView         tvExit;
	//电话
	private TextView         tvTelphone;
	// 其他信息1
	private TextView         tvMessageOne;
	// 其他信息2
	private TextView         tvMessageTwo;
	// 关注布局
	private LinearLayout     llConcern;
	// 粉丝布局
	private LinearLayout     llFans;
	// 文章布局
	private LinearLayout     llArticle;
	//经验布局 
	private LinearLayout     llExperence;
	//经验类型
	private TextView tvExperience;
	// 关注
	private TextView           tvAttentionNum;
	// 粉丝
	private TextView         tvFansNum;
	// 文章标题
	private TextView         tvArticleTip;
	// 文章数
	private TextView         tvArticleNum;
	//经验
	private TextView         tvExperienceNum;
	// 我的文章
	private TextView        tvMineArticle;
	/**
	 * Divider shown or hidden together with tvExamine on the own profile, and always shown when
	 * viewing another user.
	 */
	private View            viewHeader;
    //历史回答
    private TextView        tvHisAnswers;
    // 分割线1
    private View            viewHeader2;
    /**
     * Divider hidden together with tvMineArticle when viewing another user's profile.
     */
    private View            viewHeader0;
    //历史提问
    private TextView        tvHisQuestions;
    // 学分
    private TextView        tvCredits;
    // 排名
    private TextView        tvRank;
    // 收藏
    private TextView        tvCollections;
    // 分割线2
    private View            llDivider;
    // 发私信
    private Button          btnPrivateChat;
    // 关注
    private Button          btnFocus;
    // UI获取资源
    Resources               res;
    /**
     * Set in onCreate just before the first loadUser call; onChildResume clears it the first time
     * instead of loading, so the initial display is not fetched twice.
     */
    private boolean initLoad;

	/**
	 * Order matters: initCtronl must assign every view and res before addListener registers clicks
	 * and before loadUser's callback touches them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity);
		this.initCtronl();
		this.addListener();
		this.initLoad = true;
		loadUser(true);
	}
	
	private void initCtronl(){
		llUserActivity = (LinearLayout) this.findViewById(R.id.ll_user_activity);
		rlUser = (RelativeLayout) this.findViewById(R.id.rl_user);
		tvTitle = (TextView) this.findViewById(R.id.tv_title);
		frameBack = (FrameLayout) this.findViewById(R.id.frame_back);
		tvUserName = (TextView) this.findViewById(R.id.tv_name);
		imageHead = (ImageView) this.findViewById(R.id.img_header);
		viewHeader = this.findViewById(R.id.v_divider_header);
		viewHeader2 = this.findViewById(R.id.v_divider_header2);
		viewHeader0 = this.findViewById(R.id.v_divider_header0);
		tvIdentify = (TextView) this.findViewById(R.id.tv_identify);
		tvExamine = (TextView) this.findViewById(R.id.tv_examine);
		tvExit = (TextView) this.findViewById(R.id.tv_exit);
		tvTelphone = (TextView) this.findViewById(R.id.tv_telphone);
		tvMessageOne = (TextView) this.findViewById(R.id.tv_message_one);
		tvMessageTwo = (TextView) this.findViewById(R.id.tv_message_two);
		llConcern = (LinearLayout) this.findViewById(R.id.ll_concern);
		llFans = (LinearLayout) this.findViewById(R.id.ll_fans);
		llArticle = (LinearLayout) this.findViewById(R.id.ll_article);
		llExperence = (LinearLayout)this.findViewById(R.id.ll_experience);
		tvArticleTip = (TextView) this.findViewById(R.id.tv_article_tips);
		tvAttentionNum = (TextView) this.findViewById(R.id.tv_concern_num);
		tvFansNum = (TextView) this.findViewById(R.id.tv_fans_num);
		tvArticleNum = (TextView) this.findViewById(R.id.tv_article_num);
		tvExperienceNum = (TextView) this.findViewById(R.id.tv_experience_num);
		tvExperience = (TextView) this.findViewById(R.id.tv_experience);
		tvMineArticle = (TextView) this.findViewById(R.id.tv_mine_article);
		llDivider = (View) this.findViewById(R.id.ll_divider);
		tvCredits = (TextView) this.findViewById(R.id.tv_credits);
		tvRank = (TextView) this.findViewById(R.id.tv_rank);
		tvCollections = (TextView) this.findViewById(R.id.tv_collections);
		tvHisQuestions = (TextView) this.findViewById(R.id.tv_his_questions);
		tvHisAnswers = (TextView) this.findViewById(R.id.tv_his_answers);
		btnPrivateChat = (Button) this.findViewById(R.id.btn_private_chat);
		btnFocus = (Button) this.findViewById(R.id.btn_focus);
		// 操作隐藏
		UI.hideView(llUserActivity);
		// btnPrivateChat, tvRank, tvCredits and viewHeader2 are never shown again here, while
		// llUserActivity and frameBack may be revealed by loadUser's callback.
		UI.hideView(btnPrivateChat);
		UI.hideView(tvRank);
		UI.hideView(tvCredits);
		UI.hideView(viewHeader2);
		UI.hideView(frameBack);
		
		// Cached for changeFocusBtnState, which therefore must not run before this line.
		res = getResources();
	}
	
	/**
	 * Starts as an empty Person so onClick and the follow toggles read an object rather than null
	 * before the first load completes; each non-null load result replaces it.
	 */
	private Person user = new Person(); // 人员
	
	/**
	 * isShowTip only picks the progress text passed to doAsync: true gives R.string.loading for
	 * the first load, false gives R.string.nullvalue for the quiet reloads from resume and child
	 * results.
	 */
	private void loadUser(boolean isShowTip){
		int tip = R.string.nullvalue;
		if(isShowTip)
			tip = R.string.loading;
		doAsync(R.string.nullvalue, tip, new Callable<Person>() {
			@Override
			public Person call() throws Exception {
				// An empty item id means the viewer's own profile, whose id comes from the stored
				// UserEntity; experts are fetched through ExpertBiz and everyone else through
				// UserBiz.
				String itemId = getItemId();
				Person person = null;
				if(StringHelper.isEmpty(itemId)){
					//itemId 为空 当前登录用户
					UserEntity userEntity = PreferencesUtil.getUserEntity(BaseFragmentActivity.mContext);
					itemId = userEntity.userID;
					if(DataTypeEnum.Identity.EXPERT.getName().equals(userEntity.userType)){
						ExpertBiz expertBiz = new ExpertBiz(UserCenterActivity.this);
						person = expertBiz.getExpertDetail(itemId);
					}else{
						UserBiz usrBiz = new UserBiz(UserCenterActivity.this);
						person = usrBiz.getPerson(itemId);
					}
				}else{
					//itemId 不为空  其他用户
					isMe = false;
					// isMe was set to false just above and is never set back to true, so from then
					// on the back key finishes this screen instead of going home.
					UserBiz usrBiz = new UserBiz(UserCenterActivity.this);
					person = usrBiz.getPerson(itemId);
				}
				return person;
			}
		}, new Callback<Person>() {

			@Override
			public void onCallback(Person person) {
				if (person != null)
				{
					// Content becomes visible only here, so a null result leaves the screen hidden
					// and only shows the error.
					UI.showView(llUserActivity);
					user = person;
					
					UserEntity userEntity = PreferencesUtil.getUserEntity(BaseFragmentActivity.mContext);
					// 判断是否为专家
					if (StringHelper.isEmpty(getItemId()) && DataTypeEnum.Identity.EXPERT.getName().equals(userEntity.userType))
					{
						// The expert layout needs both an empty item id and an expert session, so
						// an expert viewing someone else gets the teacher or parent layout; here
						// the experience slot is relabelled reassure with itemAnswersCount, and
						// the first message shows itemAbout.
						tvIdentify.setText(R.string.expert);
						tvExperience.setText(R.string.reassure);
						tvExperienceNum.setText(""+person.itemAnswersCount);// 保证总数
						tvMessageOne.setText(person.itemAbout);
					}
					else
					{
						// Any userType other than teacher, including unexpected values, falls to
						// the parent layout with both school and class name.
						if(DataTypeEnum.Identity.TEACHER.getName().equals(person.userType)){
							tvIdentify.setText(R.string.teacher);
							tvExperienceNum.setText(""+person.itemExpsCount);// 经验总数
							tvMessageOne.setText(person.itemSchoolName);
							UI.hideView(tvMessageTwo);
						}else{
							tvIdentify.setText(R.string.parents);
							tvExperienceNum.setText(""+person.itemExpsCount);// 经验总数
							tvMessageOne.setText(person.itemSchoolName);
							tvMessageTwo.setText(person.itemClassName);
						}
					}
					tvAttentionNum.setText(""+person.itemFocusCount);// 关注数初始化
					
					// The loader must exist before setHeadPhoto, which calls it for any non-empty
					// URL; a new one is created on every successful load.
					mImageLoader = new AsyncImageLoader(UserCenterActivity.this);
					String actionUrl = StringHelper.disposeImg(person.itemPhoto);
					setHeadPhoto(imageHead, actionUrl, DEFAULT_HEAD_PHOTO, ".header");
					tvUserName.setText(person.itemName);
					//粉丝数量初始化
					tvFansNum.setText(""+person.itemFansCount);
					//是否关注初始化
					if (1 == person.itemIsFocus)
					{
						// Only the value 1 counts as followed; 0 or any other value draws the
						// plain follow button.
						changeFocusBtnState(true);
					}
					else
					{
						changeFocusBtnState(false);
					}
					
					// An empty stored userID leaves uId as the empty string, so the own-profile
					// branch is taken only when person.itemID equals it exactly; a null itemID
					// always leads to the other-user branch.
					String uId = "";
					if(!StringHelper.isEmpty(userEntity.userID)){
						uId = userEntity.userID;
					}
					if(uId.equals(person.itemID)){
						//当前用户
						UI.hideView(btnFocus);
						UI.hideView(tvIdentify);
						UI.hideView(viewHeader2);
						// An intent extra _type of 1 shows the back button and hides exit and
						// review; any other value, including the default 0, shows exit and shows
						// review only for admins.
						int type = getIntent().getIntExtra("_type", 0);
						if(type == 1){
							UI.hideView(tvExamine);//审核
							UI.hideView(viewHeader); // 隐藏
							UI.showView(frameBack);//返回
							UI.hideView(tvExit);
						}else{
							//判断是否为管理
							if(DataTypeEnum.AdminIdentity.YES.getName().equals(userEntity.userIsAdmin)){
								UI.showView(tvExamine);//审核
								UI.showView(viewHeader); 
							}else{
								UI.hideView(tvExamine);//审核
								UI.hideView(viewHeader); 
							}
							UI.hideView(frameBack);//返回
							UI.showView(tvExit);
						}
						// Own experts show itemArticlesCount, other own profiles show
						// itemSubmitCount, and other users' profiles always show
						// itemArticlesCount.
						if(StringHelper.isEmpty(getItemId()) && DataTypeEnum.Identity.EXPERT.getName().equals(userEntity.userType))
							tvArticleNum.setText(""+person.itemArticlesCount);// 文章总数初始化
						else
							tvArticleNum.setText(""+person.itemSubmitCount);// 文章总数初始化
					}else{
						// Other users' profiles hide the own-only entries (my articles,
						// collections, exit, review), show question and answer history, and use
						// the person's name as the title.
						UI.hideView(tvMineArticle);//我的文章
						UI.hideView(viewHeader0);
						UI.hideView(tvExamine);
						UI.showView(viewHeader);
						UI.showView(frameBack);
						//非当前用户
						UI.showView(btnFocus);
						tvTitle.setText(person.itemName);
						
						UI.showView(tvHisQuestions);
						UI.showView(tvHisAnswers);
						tvArticleTip.setText(R.string.article);
						UI.hideView(tvCollections);
						UI.hideView(llDivider);
						
						tvArticleNum.setText(""+person.itemArticlesCount);// 文章总数初始化
						
						UI.showView(btnFocus);
						UI.hideView(tvExit);//退出
						UI.showView(tvIdentify);//身份
					}
				}
				else
				{
					// A failed load comes back as null.
					mHandler.sendErrorMessage(R.string.error_unknow);
				}
			}
		}, new Callback<Exception>() {

			@Override
			public void onCallback(Exception e) {
				// Failures are printed and shown to the user; a later resume loads again.
				e.printStackTrace();
				// Falls back to toString when the exception has no message, so the user still sees
				// the exception class instead of blank text.
				String msg = e.getMessage();
				mHandler.sendErrorMessage(TextUtils.isEmpty(msg) ? e.toString() : msg);
			}
		});
	}
	
	/**
	 * rlUser, tvCredits and tvRank get this listener but have no case in onClick, so their clicks
	 * reach default and do nothing.
	 */
	private void addListener(){
		llConcern.setOnClickListener(this);
		llFans.setOnClickListener(this);
		llArticle.setOnClickListener(this);
		llExperence.setOnClickListener(this);
		tvExit.setOnClickListener(this);
        rlUser.setOnClickListener(this);
        tvHisAnswers.setOnClickListener(this);
        tvCredits.setOnClickListener(this);
        tvRank.setOnClickListener(this);
        tvCollections.setOnClickListener(this);
        tvHisQuestions.setOnClickListener(this);
        btnFocus.setOnClickListener(this);
        tvExamine.setOnClickListener(this);
        tvTelphone.setOnClickListener(this);
        tvMineArticle.setOnClickListener(this);
	}

	/**
	 * Each navigation branch builds one Intent and starts it from getTopActivity() with request
	 * code 105; onChildOnActivityResult reloads the profile whenever it is called.
	 */
	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		switch (v.getId())
		{
			case R.id.ll_concern:// 关注
			{
				// Follows and fans open the same ConcernsListActivity, told apart only by _type
				// 203 or 204.
				intent.putExtra("_item_id", getItemId());
				intent.putExtra("_type", 203);
				intent.setClass(this, ConcernsListActivity.class);
				getTopActivity().startActivityForResult(intent, 105);
				break;
			}
			case R.id.ll_article:// 文章
			{
				// Articles and review both open MineArticleListActivity, with _type 211 here and
				// 213 for review; _data carries the loaded user's name.
				intent.putExtra("_item_id", getItemId());
				intent.putExtra("_data", user.itemName);
				intent.putExtra("_type", 211);
				intent.setClass(this, MineArticleListActivity.class);
				getTopActivity().startActivityForResult(intent, 105);
				break;
			}
			case R.id.ll_fans:// 粉丝
			{
				intent.putExtra("_item_id", getItemId());
				intent.putExtra("_type", 204);
				intent.setClass(this, ConcernsListActivity.class);
				getTopActivity().startActivityForResult(intent, 105);
				break;
			}
			case R.id.ll_experience:// 经验
			{
                // Same expert test as loadUser: an expert on their own profile gets their response
                // list with an empty name slot, and everyone else gets the shown user's experience
                // list with id and name.
                UserEntity userEntity = PreferencesUtil.getUserEntity(this);
                // 判断是否为专家
                if (StringHelper.isEmpty(getItemId()) && DataTypeEnum.Identity.EXPERT.getName().equals(userEntity.userType))
                {
                	String[] data = { userEntity.userID, "" };
                	intent.setClass(this, HisResponseListviewActivity.class);
                	intent.putExtra("_data", data);
                }
                else
                {
    				String[] data = { user.itemID, user.itemName };
    				intent.putExtra("_data", data);
    				intent.setClass(this, ExperienceListiVewActivity.class);
                }
				getTopActivity().startActivityForResult(intent, 105);
				break;
			}
			case R.id.tv_mine_article:// 文章
			{
				intent.setClass(this, MineArticleListActivity.class);
				getTopActivity().startActivityForResult(intent, 105);
				break;
			}
			case R.id.tv_his_questions://他的提问
			{
				intent.setClass(this, HisQuestionListviewActivity.class);
				// user.itemID and itemName come from the last successful load; before that they
				// hold the empty Person's values.
				String[] data = { user.itemID, user.itemName };
				intent.putExtra("_data", data);
				getTopActivity().startActivityForResult(intent, 105);
				break;
			}
			case R.id.tv_collections:// 我的收藏
			{
				intent.setClass(this, MineCollectionListviewActivity.class);
				getTopActivity().startActivityForResult(intent, 105);
				break;
			}
			case R.id.tv_examine:// 审核
			{
				intent.putExtra("_item_id", getItemId());
				intent.putExtra("_type", 213);
				intent.setClass(this, MineArticleListActivity.class);
				getTopActivity().startActivityForResult(intent, 105);
				break;
			}
			case R.id.tv_his_answers:// 历史回答
			{
				intent.setClass(this, HisResponseListviewActivity.class);
				String[] data = { user.itemID, user.itemName };
				intent.putExtra("_data", data);
				getTopActivity().startActivityForResult(intent, 105);
				break;
			}
			case R.id.tv_exit:
			{
				// A confirmation dialog comes first; only the positive button starts the logout
				// work, and the negative one just dismisses.
				UI.simpleAlertDialog(UserCenterActivity.this, R.string.tip, R.string.real_exit, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doAsync(R.string.nullvalue, R.string.exiting, new Callable<String>() {
							@Override
							public String call() throws Exception {
								MsgBiz msgBiz = new MsgBiz(UserCenterActivity.this);
								// The logout result decides the rest: logoutRegisterSrv runs only
								// when it is not an error, and the same result then picks between
								// the failure message and ActivityUtils.logoutAccount.
								String result = msgBiz.logout();
								if(!StringHelper.isError(result)){
									UserBiz userBiz = new UserBiz(BaseFragmentActivity.mContext);
									userBiz.logoutRegisterSrv();
								}
								return result;
							}
						}, new Callback<String>() {

							@Override
							public void onCallback(String result) {
								if(StringHelper.isError(result)){
									mHandler.sendErrorMessage(R.string.exit_fail);
								}else{
									ActivityUtils.logoutAccount(UserCenterActivity.this);
								}
							}
						});
					}
				},
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, null, true);
				break;
			}
			case R.id.tv_telphone:
				// Dials a fixed number through UI.takePhone.
				UI.takePhone(this, "400-00000000");
				break;
			case R.id.btn_focus:
				// Toggles on the cached itemIsFocus: 1 unfollows, and any other value follows.
				if (user.itemIsFocus == 1)
				{
					unExpertAttention();
				}
				else 
				{
					setExpertAttention();
				}
				break;
			default:
				break;
		}
	}
	
    /**
     * Two looks for the follow button: followed uses a gray background with the other text colour,
     * not followed uses main_color with white text.
     */
    private void changeFocusBtnState(boolean isFocus)
    {
        if (isFocus)
        {
            btnFocus.setText(getString(R.string.focus_already));
            btnFocus.setBackgroundColor(res.getColor(R.color.gray));
            btnFocus.setTextColor(res.getColor(R.color.other));
        }
        else 
        {
            btnFocus.setText(getString(R.string.focus));
            btnFocus.setBackgroundColor(res.getColor(R.color.main_color));
            btnFocus.setTextColor(res.getColor(R.color.white));
        }
    }
    
    /**
     * 用户头像加载完成回调
     */
    AsyncImageLoader.OnImageLoadListener imageLoadListener = new AsyncImageLoader.OnImageLoadListener()
    {
        @Override
        public void onImageLoad(String imageUrl, Bitmap bm, String dirName)
        {
            // A null bitmap is ignored, leaving whatever image is already shown.
            if (bm != null)
            {
            	imageHead.setImageBitmap(bm);
            }
        }
    
        @Override
        public void onError(String imageUrl, String loadType)
        {
            // On failure the default head image replaces the current one.
            Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), DEFAULT_HEAD_PHOTO);
            imageHead.setImageBitmap(bm);
        }
    };
    
    /**
     * 设置用户头像
     * 
     * @param view 显示用户头像的控件
     * @param url 用户头像的地址
     * @param defaultPhotoRes 默认头像
     * @param dirName 存放文件的文件名
     */
    public void setHeadPhoto(ImageView view, String url, int defaultPhotoRes, String dirName)
    {
        // Tags the view with the URL, then tries three sources in order: the default resource for
        // an empty URL, the loader's cache, and an async load whose result arrives through
        // imageLoadListener, which draws into imageHead rather than the passed view.
        view.setTag(url);
        Bitmap bm;
        if (TextUtils.isEmpty(url))
        {
            bm = BitmapFactory.decodeResource(mContext.getResources(), defaultPhotoRes);
            view.setImageBitmap(bm);
        }
        else
        {
            bm = mImageLoader.getBitmapFromCache(url, dirName);
            if (bm == null)
            {
                mImageLoader.loadImage(dirName, url, imageLoadListener);
            }
            else
            {
            	view.setImageBitmap(bm);
            }
        }
    }


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first back-key release is handled (repeat count 0), and it is consumed so the
		// default back handling does not also run; on the own profile it goes home, on another
		// user's profile it just closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(isMe){
				ActivityUtils.backHome(this);
			}else{
				this.finish();
			}
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}
	
	@Override
	public void onChildOnActivityResult(int requestCode, int resultCode, Intent data) {
		super.onChildOnActivityResult(requestCode, resultCode, data);
		// Any child result, whatever its codes, triggers a quiet reload so counts changed in the
		// opened screens show up here.
		loadUser(false);
	}
    
    private void setExpertAttention() 
    {
    	doAsync(R.string.nullvalue, R.string.saving, new Callable<String>() {
			@Override
			public String call() throws Exception {
				AttentionBiz attenBiz = new AttentionBiz(BaseFragmentActivity.mContext);
		        // Follows the currently loaded user by itemID.
		        String result = attenBiz.saveAttention(user.itemID);
				return result;
			}
		}, new Callback<String>() {

			@Override
			public void onCallback(String result) {
	            if (StringHelper.isError(result))
	            {
	            	// An error result is itself shown as the message text.
	            	mHandler.sendErrorMessage(result);
	            }
	            else 
	            {
	                changeFocusBtnState(true);
	                // The fan count and follow flag are updated locally rather than reloaded; the
	                // next loadUser replaces them with freshly fetched values.
	                user.itemFansCount++;
	                tvFansNum.setText(""+user.itemFansCount);
	                user.itemIsFocus = 1;
	            }
			}

		},null);
    }
    
    private void unExpertAttention() 
    {
    	doAsync(R.string.nullvalue, R.string.saving, new Callable<String>() {
			@Override
			public String call() throws Exception {
				AttentionBiz attenBiz = new AttentionBiz(BaseFragmentActivity.mContext);
				String result = attenBiz.delAttention(user.itemID);
				return result;
			}
		}, new Callback<String>() {

			@Override
			public void onCallback(String result) {
		          if (StringHelper.isError(result))
		            {
		            	mHandler.sendErrorMessage(result);
		            }
		            else 
		            {
		                // Mirror of the follow path: the fan count drops by one and itemIsFocus
		                // becomes 0 without reloading.
		                changeFocusBtnState(false);
		                user.itemFansCount--;
		                tvFansNum.setText(""+user.itemFansCount);
		                user.itemIsFocus = 0;
		            }
			}
		}, null);
    }

	@Override
	public void onChildResume()
	{
		super.onChildResume();
		// The first call after onCreate only clears initLoad, since onCreate already started a
		// visible load; every later call reloads quietly.
		if (this.initLoad)
		{
			this.initLoad = false;
		}
		else
		{
			loadUser(false);
		}
	}
}
