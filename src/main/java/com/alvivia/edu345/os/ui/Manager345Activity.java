/*
 * Shows a carousel of three images with matching dot indicators above a list of manager items,
 * where tapping an image opens TipActivity and tapping a row opens a screen picked by the row's
 * type. initControl builds one page view and one dot per image id; MyPageAdapter and the
 * page-change listener then share these arrays, so initControl must run before addListener and
 * before the pager requests pages. The list is filled from TestData in the background, keyed by
 * the stored user's type, and BACK returns home.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.TestData;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.entity.ManagerItem;
import com.alvivia.edu345.os.entity.UserEntity;
import com.alvivia.edu345.os.ui.adapter.Manager345ListViewAdapter;
import com.alvivia.edu345.os.ui.viewholder.Manager345ViewHolder;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.PreferencesUtil;
import com.alvivia.edu345.os.util.callback.Callback;

import java.util.List;
import java.util.concurrent.Callable;

public class Manager345Activity extends InnerParentActivity {
    private ListView listView;
    private List<ManagerItem> list;
    protected Manager345ListViewAdapter adapter;
    //轮播的图片
    private int[] imgIdArray;
    private ViewPager viewPager;// 顶部轮播
    private MyPageAdapter viewPagerAdapter;
    private ImageView[] dots;// 点
    /**
     * Index of the currently focused dot; it starts at 0 to match dot 0, which is created focused.
     */
    private int oldPosition = 0; //记录上一次点的位置
    /**
     * Pager pages are built once and reused by MyPageAdapter instead of being created on each
     * request.
     */
    private ImageView[] imageArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manager_345);
        initControl();
        addListener();
        loadSources();
    }

    private void initControl() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPagerAdapter = new MyPageAdapter();
        LinearLayout llDot = (LinearLayout) findViewById(R.id.ll_dot);
        //导航图
        imgIdArray = new int[] { R.mipmap.manager1, R.mipmap.manager2,
                R.mipmap.manager3 };

        // Both arrays are sized from imgIdArray so that page i and dot i always line up, three of
        // each here.
        dots = new ImageView[imgIdArray.length];
        imageArray = new ImageView[imgIdArray.length];
        for (int i = 0; i < imgIdArray.length; i++) {
            ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(imgIdArray[i]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setAdjustViewBounds(true);
			imageArray[i] = imageView;

			// 为广告图片绑定OnClick事件
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(Manager345Activity.this, TipActivity.class);
				    startActivity(intent);
				}
			});

            ImageView imageDot = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
            // These values are raw pixels, so each dot takes 15 + 5 + 5 = 25 px of width whatever
            // the screen density.
            params.width = 15;
            params.height = 15;
            params.leftMargin = 5;
            params.rightMargin = 5;
            imageDot.setLayoutParams(params);
            dots[i] = imageDot;
            // Only the first dot starts focused, matching the pager's first page and oldPosition =
            // 0.
            if (i == 0) {
                imageDot.setBackgroundResource(R.drawable.dot_focus);
            } else {
                imageDot.setBackgroundResource(R.drawable.dot_unfocus);
            }
            llDot.addView(imageDot, params);
        }
        // The adapter is set only after imageArray is filled, because instantiateItem reads from
        // it.
        viewPager.setAdapter(viewPagerAdapter);

        listView = (ListView) findViewById(R.id.listview);
    }

    private void addListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The type comes from the holder the list adapter tags on each row: "0" opens
                // EvaluateModeActivity, "1" and "2" pick a screen by whether the user is a
                // teacher, "3" opens HelpToReassureActivity, and any other value, including null,
                // opens IndexActivity.
                Manager345ViewHolder holder = (Manager345ViewHolder) view.getTag();
                String type = holder.type;
                Intent intent = new Intent();
                if ("0".equals(type)) {
                    intent.setClass(Manager345Activity.this, EvaluateModeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if ("1".equals(type)) {
                    // A null userType fails the equals check, so such users get the non-teacher
                    // screen.
                    final  UserEntity entity = PreferencesUtil.getUserEntity(Manager345Activity
                            .this);
                    if (DataTypeEnum.Identity.TEACHER.getName().equals
                            (entity.userType)) {
                        intent.setClass(Manager345Activity.this, GrownRecordActivity.class);
                    } else {
                            intent.setClass(Manager345Activity.this, GrownRecordListActivity.class);
                    }

                } else if ("2".equals(type)) {
                    final  UserEntity entity = PreferencesUtil.getUserEntity(Manager345Activity
                            .this);
                    if (DataTypeEnum.Identity.TEACHER.getName().equals
                            (entity.userType)) {
                        intent.setClass(Manager345Activity.this, MonthScoreActivity.class);
                    } else {
                        intent.setClass(Manager345Activity.this, ScoreResultActivity.class);
                    }
                } else if ("3".equals(type)) {
                    intent.setClass(Manager345Activity.this, HelpToReassureActivity.class);
                } else {
                    intent.setClass(Manager345Activity.this, IndexActivity.class);
                }
                startActivity(intent);
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int position) {

                // 设置点的更换
                dots[oldPosition].setBackgroundResource(R.drawable.dot_unfocus);
                dots[position].setBackgroundResource(R.drawable.dot_focus);
                oldPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private void loadSources() {
        // Each load builds a new adapter over the returned list instead of updating the old one.
        ActivityUtils.doAsync(new Callable<List<ManagerItem>>() {
            @Override
            public List<ManagerItem> call() throws Exception {
                final UserEntity userEntity = PreferencesUtil.getUserEntity(Manager345Activity
                        .this);
                return TestData.getManagerItemData(Manager345Activity.this,userEntity.userType);
            }
        }, new Callback<List<ManagerItem>>() {
            @Override
            public void onCallback(List<ManagerItem> callbackValue) {
                list = callbackValue;
                adapter = new Manager345ListViewAdapter(Manager345Activity.this, list);
                listView.setAdapter(adapter);

            }
        }, null);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isEnd;
        // Only the first key-up of a BACK press is handled; repeats and other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 返回主页面
            ActivityUtils.backHome(Manager345Activity.this);
            isEnd = true;
        } else {
            isEnd = super.onKeyUp(keyCode, event);
        }
        return isEnd;
    }

    /**
     * Pages are the prebuilt ImageViews: instantiateItem adds the view and returns it as its own
     * key, isViewFromObject compares by identity, and destroyItem removes that same view. The page
     * count always equals the number of image ids.
     */
    public class MyPageAdapter extends PagerAdapter
    {


		@Override
		public int getCount() {
			return imgIdArray.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageArray[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(imageArray[position]);
			return imageArray[position];
		}
    }

}
