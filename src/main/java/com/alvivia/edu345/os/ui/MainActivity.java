/*
 * Hosts four tabs whose contents are separate activities run inside a LocalActivityManager, and
 * starts the push SDK and a background SensitiveBiz fetch on creation. The manager must be created
 * and sent dispatchCreate before TabHost.setup receives it, and setup must come before any tab is
 * added. After that, tab changes, resumes, activity results and key-ups are all forwarded to
 * whichever tab activity is current.
 */
package com.alvivia.edu345.os.ui;

import android.annotation.SuppressLint;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.data.SensitiveBiz;
import com.igexin.sdk.PushManager;

import java.util.concurrent.Callable;

/**
 * 主入口类
 */
public class MainActivity extends InnerParentActivity {
    private TabHost mTabHost; // 标签主窗口
    private LocalActivityManager groupActivity; // 这里是进行Activity的模拟 在TabHost中显示Activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 推送初始化
        PushManager.getInstance().initialize(this.getApplicationContext());

        // 创建LocalActivityManager
        // 注意其中的setup(LocalActivityManager activityGroup)方法
        groupActivity = new LocalActivityManager(this, true);
        // Passing the saved state lets the child activities restore; this has to happen before the
        // tabs below start them.
        groupActivity.dispatchCreate(savedInstanceState);

        mTabHost = (TabHost) findViewById(R.id.tabhost);
        // Intent-based tab content only works once the TabHost has this manager, so tabs are added
        // after this call.
        mTabHost.setup(groupActivity);

        initControl();
        loadSources();
    }

    @SuppressLint("InflateParams")
    private void initControl() {
        // manager tab
        Intent managerIntent = new Intent();
        managerIntent.setClass(MainActivity.this, Manager345Activity.class);

        TextView tvWork = (TextView) getLayoutInflater().inflate(
                R.layout.tab_manager, null, false);

        // Tabs appear in the order added, so the first tab added here is the one selected when the
        // screen opens.
        mTabHost.addTab(buildTagSpec("managers", tvWork, managerIntent));

        // school tab
        Intent schoolIntent = new Intent();
        schoolIntent.setClass(MainActivity.this, SchoolActivity.class);

        TextView tvSchool = (TextView) getLayoutInflater().inflate(
                R.layout.tab_school, null, false);

        mTabHost.addTab(buildTagSpec("schools", tvSchool, schoolIntent));

        // chat tab
        Intent chatIntent = new Intent();
        chatIntent.setClass(MainActivity.this, ChatSessionActivity.class);

        TextView tvChat = (TextView) getLayoutInflater().inflate(
                R.layout.tab_chat, null, false);

        mTabHost.addTab(buildTagSpec("chats", tvChat, chatIntent));

        // user center tab
        Intent controllerIntent = new Intent();
        controllerIntent.setClass(MainActivity.this, UserCenterActivity.class);

        TextView tvCustom = (TextView) getLayoutInflater().inflate(
                R.layout.tab_center, null);

        mTabHost.addTab(buildTagSpec("centers", tvCustom, controllerIntent));

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // The cast requires every tab activity to extend BaseFragmentActivity; any other
                // class would throw here on the first tab switch.
                BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) groupActivity
                        .getCurrentActivity();
                baseFragmentActivity.onChildResume();
            }
        });
    }

    private TabHost.TabSpec buildTagSpec(String tagName, TextView tv,
                                         Intent content) {
        return mTabHost.newTabSpec(tagName).setIndicator(tv).setContent(content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results arriving at this container are passed only to the tab currently shown, not to
        // the other tabs.
        BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) groupActivity
                .getCurrentActivity();
        baseFragmentActivity.onChildOnActivityResult(requestCode, resultCode,
                data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Together with the tab-change listener, this gives the current tab an onChildResume hook
        // both on tab switches and when the whole screen resumes.
        BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) groupActivity
                .getCurrentActivity();
        baseFragmentActivity.onChildResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The tab activities are destroyed with this screen, so they release what they hold.
        groupActivity.dispatchDestroy(isFinishing());
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-ups are fully delegated, and the child's return value decides whether the event is
        // consumed; for example, Manager345Activity turns BACK into going home.
        return groupActivity.getCurrentActivity().onKeyUp(keyCode, event);
    }

    private void loadSources() {
        // The null callback means the fetched data is not used here; the call only runs getSrvData
        // off the calling flow.
        doAsync(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                SensitiveBiz senBiz = new SensitiveBiz(MainActivity.this);
                senBiz.getSrvData();
                return null;
            }
        }, null);

    }
}
