/*
 * A menu screen whose layout is picked by the "_type" extra. Each button handler returns its own
 * result code, from 1 to 6, to the caller and then closes. Results 2 to 6 carry the message id.
 */
package com.alvivia.edu345.os.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.alvivia.edu345.os.R;

/**
 * 弹出的菜单窗口
 * 
 *
 */
public class ContextMenu extends InnerParentActivity {
	
	private String msgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// -1 is the default when the extra is missing; types 2, 4 and 5 share the image layout.
		int type = getIntent().getIntExtra("_type", -1);
		if(type == 1)	{//文本
			setContentView(R.layout.context_menu_for_text);
		}	else if(type == 13)	{
		}	else if(type == 2)	{//图片
			setContentView(R.layout.context_menu_for_image);
		}	else if(type == 3)	{
		}	else if(type == 4)	{
			setContentView(R.layout.context_menu_for_image);
		}	else if(type == 5)	{
			setContentView(R.layout.context_menu_for_image);
		}
		msgId = getItemId();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch the views do not consume closes the menu without setting a result.
		finish();
		return true;
	}
	
	/**
	 * 复制到剪切板
	 * @param view
	 */
	public void copy(View view){
		// Copy returns the launching intent as its data instead of an intent built from msgId.
		setResult(1, getIntent());
		finish();
	}
	
	/**
	 * 删除消息
	 * @param view
	 */
	public void delete(View view){
		setResult(2, new Intent().putExtra("_item_id", msgId));
		finish();
	}
	
	/**
	 * 转发消息
	 * @param view
	 */
	public void forward(View view){
		setResult(3, new Intent().putExtra("_item_id", msgId));
		finish();
	}
	
	/**
	 * 打开原图
	 * @param v
	 */
	public void open(View v){
		setResult(4, new Intent().putExtra("_item_id", msgId));
		finish();
	}
	
	/**
	 * 下载
	 * @param v
	 */
	public void download(View v){
		setResult(5, new Intent().putExtra("_item_id", msgId));
		finish();
	}
	
	/**
	 * 收藏
	 * @param v
	 */
	public void toCloud(View v){
		setResult(6, new Intent().putExtra("_item_id", msgId));
		finish();
	}
}
