/*
 * Static helpers for Android screens: toasts via ToastUtils, visibility switches that tolerate
 * null views, soft-keyboard control, dialogs, popup menus, compound drawables and phone calls.
 * Most overloads resolve resource ids to strings or build an adapter and forward to one fuller
 * method. The real work therefore sits in the string version of simpleAlertDialog,
 * makeScreenWindow and the Drawable version of addDrawable. The class holds no state; each call
 * works only from its arguments.
 */
package com.alvivia.edu345.os.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.emun.DataTypeEnum;
import com.alvivia.edu345.os.ui.adapter.PopuAdapter;
import com.alvivia.edu345.os.ui.adapter.PopuImgAdapter;
import com.alvivia.edu345.os.ui.control.CustomDialog;

import java.util.Timer;
import java.util.TimerTask;

public class UI {

	/**
	 * 界面提示信息
	 * 
	 * @param context
	 * @param s
	 */
	public static void showTip(Context context, String s) {
		ToastUtils.showToast(context, s);
	}

	public static void showTip(Context context, int resId) {
		String text;
		text = context.getString(resId);
		showTip(context, text);
	}

	public static void showTip(Context context, int resId, int duration) {
		ToastUtils.showToast(context, resId, duration);
	}

	/**
	 * 界面显示
	 * 
	 * @param view
	 */
	public static void showView(View view) {
		// 8 and 4 are View.GONE and View.INVISIBLE, so only a hidden view is made visible; a null
		// view is ignored.
		if (view != null && (8 == view.getVisibility() || 4 == view.getVisibility())) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 界面隐藏
	 * 
	 * @param view
	 */
	public static void hideView(View view) {
		// Only a currently visible view is changed; an INVISIBLE view stays INVISIBLE rather than
		// becoming GONE.
		if (view != null && view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
		}
	}
	/**
	 * 界面隐藏
	 * 
	 * @param view
	 */
	public static void inVisibleView(View view) {
		if (view != null && view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	public static boolean isShow(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	public static void toggleView(View view) {
		// Switches only between VISIBLE and GONE; an INVISIBLE or null view is left as it is.
		if (view != null && view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
		} else if (view != null && View.GONE == view.getVisibility()) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置光标到EditText文字尾部
	 * 
	 * @param editText
	 */
	public static void setEditTextCursorLocation(EditText editText) {
		// Placing the selection at text.length() puts the caret after the last character; text
		// that is not Spannable keeps its caret, though focus is still requested.
		editText.requestFocus();
		CharSequence text = editText.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	/**
	 * 弹出软键盘
	 * 
	 * @param context
	 *            上下文
	 * @param v
	 *            编辑框
	 */
	public static void showSoftInput(final Context context, final View v) {
		// Waits 500 ms on a Timer thread before asking for the keyboard, then cancels the timer so
		// its thread ends after this single run.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				input.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				timer.cancel();
			}
		}, 500);

	}

	/**
	 * 设置弹出软键盘
	 * 
	 * @param context
	 *            上下文
	 * @param v
	 *            编辑框
	 */
	public static void setSoftInput(Context context, View v) {

		// Same SHOW_FORCED request as showSoftInput, but made at once with no Timer.
		InputMethodManager input = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		input.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * 隐藏输入法
	 * 
	 * @param context
	 */
	public static void hideInput(Activity context) {
		// A null activity, or one with no focused view, leaves the keyboard alone; any exception
		// from the lookup is printed and swallowed.
		if (context != null) {
			try {
				InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				View view = context.getCurrentFocus();
				if (view != null) {
					// The focused view's window token tells the input method which window's
					// keyboard to hide.
					imm.hideSoftInputFromWindow(view.getWindowToken(),
							InputMethodManager.RESULT_UNCHANGED_SHOWN);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * soft Method： isShowSoftInput<br/>
	 * 描述：判断输入法是否可见<br/>
	 * 返回：boolean
	 */
	public static boolean isShowSoftInput(Activity context) {
		InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Calls isActive() without a view argument, so no particular view is checked.
		return imm.isActive();
	}

	/**
	 * Each createDialog overload builds a CustomDialog from its item source, either an array
	 * resource id or a string array, attaches the click listener and returns it.
	 */
	public static Dialog createDialog(Context context, int arrs, AdapterView.OnItemClickListener listener) {
		CustomDialog dialog = new CustomDialog(context, arrs);
		dialog.setOnItemClickListener(listener);
		return dialog;
	}

	public static Dialog createDialog(Context context, String[] items, AdapterView.OnItemClickListener listener) {
		CustomDialog dialog = new CustomDialog(context, items);
		dialog.setOnItemClickListener(listener);
		return dialog;
	}

	public static Dialog createDialog(Context context, int arrs, int[] filterItems, AdapterView.OnItemClickListener listener) {
		CustomDialog dialog = new CustomDialog(context, arrs, filterItems);
		dialog.setOnItemClickListener(listener);
		return dialog;
	}

	/**
	 * Resolves title, message and both button labels from resource ids, then forwards to the
	 * string overload that builds and shows the dialog.
	 */
	public static void simpleAlertDialog(Activity mActivity, int resTitleId, int resContentId, int btnComfirmDesc,
			int btnCancelDesc, DialogInterface.OnClickListener confirmCallback, DialogInterface.OnClickListener cancelCallback,
			DialogInterface.OnKeyListener onKey, boolean cancelable) {
		Resources mRes = mActivity.getResources();
		String resTitle = mRes.getString(resTitleId);
		String resContent = mRes.getString(resContentId);
		String ok = mRes.getString(btnComfirmDesc);
		String cancel = mRes.getString(btnCancelDesc);
		simpleAlertDialog(mActivity, resTitle, resContent, ok, cancel, confirmCallback, cancelCallback,
				onKey, cancelable);
	}

	/**
	 * Uses R.string.btn_comfirm and R.string.btn_cancel as the button labels.
	 */
	public static void simpleAlertDialog(Activity mActivity, int resTitleId, int resContentId,
			DialogInterface.OnClickListener confirmCallback, DialogInterface.OnClickListener cancelCallback, DialogInterface.OnKeyListener onKey, boolean cancelable) {
		Resources mRes = mActivity.getResources();
		String resTitle = mRes.getString(resTitleId);
		String resContent = mRes.getString(resContentId);
		String confirm = mRes.getString(R.string.btn_comfirm);
		String cancel = mRes.getString(R.string.btn_cancel);
		simpleAlertDialog(mActivity, resTitle, resContent, confirm, cancel, confirmCallback, cancelCallback,
				onKey, cancelable);
	}

	public static void simpleAlertDialog(Activity mActivity, String resTitle, String content, DialogInterface.OnClickListener confirmCallback,
			DialogInterface.OnClickListener cancelCallback, DialogInterface.OnKeyListener onKey, boolean cancelable) {
		Resources mRes = mActivity.getResources();
		String confirm = mRes.getString(R.string.btn_comfirm);
		String cancel = mRes.getString(R.string.btn_cancel);
		simpleAlertDialog(mActivity, resTitle, content, confirm, cancel, confirmCallback, cancelCallback,
				onKey, cancelable);
	}

	/**
	 * A button is added only when its callback is non-null, so passing null for a callback leaves
	 * that button out rather than adding one that does nothing.
	 */
	public static void simpleAlertDialog(Activity mActivity, String resTitle, String content, String btnComfirmDesc,
			String btnCancelDesc, DialogInterface.OnClickListener confirmCallback, DialogInterface.OnClickListener cancelCallback,
			DialogInterface.OnKeyListener onKey, boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(resTitle);
		builder.setMessage(content);
		if (confirmCallback != null) {
			builder.setPositiveButton(btnComfirmDesc, confirmCallback);
		}
		if (cancelCallback != null) {
			builder.setNegativeButton(btnCancelDesc, cancelCallback);
		}
		if (onKey != null) {
			builder.setOnKeyListener(onKey);
		}

		AlertDialog dialog = builder.create();
		// The dialog is shown immediately and nothing is returned, so afterwards it is reached
		// only through the DialogInterface handed to the callbacks and key listener.
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	/**
	 * Unlike simpleAlertDialog this returns the created dialog without showing it; the key
	 * listener is set even when null, the custom title only when non-null.
	 */
	public static AlertDialog alertDialog(Activity mActivity, View viewTitle, View contentView, DialogInterface.OnKeyListener onKey,
			boolean cancelable) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		if (viewTitle != null) {
			builder.setCustomTitle(viewTitle);
		}
		builder.setView(contentView);
		builder.setOnKeyListener(onKey);
		builder.setCancelable(cancelable);
		return builder.create();
	}

	/**
	 * 弹出范围菜单样式
	 */
	public static PopupWindow popupWinIcon(Context mContext, int width, String[] items, int[] imgs,
			AdapterView.OnItemClickListener itemClick) {
		// The icon and plain popups differ only in the adapter handed to makeScreenWindow, and the
		// icon variant passes no key listener.
		PopuImgAdapter adapter = new PopuImgAdapter(mContext, items, imgs);
		return makeScreenWindow(mContext, width, adapter, itemClick, null);
	}

	/**
	 * 弹出范围菜单样式
	 */
	public static PopupWindow popupWin(Context mContext, int wdith, String[] items,
			AdapterView.OnItemClickListener itemClick, View.OnKeyListener onkey) {
		PopuAdapter popupAdapter = new PopuAdapter(mContext, items);
		return makeScreenWindow(mContext, wdith, popupAdapter, itemClick, onkey);
	}

	/**
	 * Inflates R.layout.window, wires its list to the adapter and listeners, and sizes the window;
	 * the caller must still position and show it.
	 */
	public static PopupWindow makeScreenWindow(Context mContext, int width,
			BaseAdapter baseAdapter, AdapterView.OnItemClickListener itemClick, View.OnKeyListener onkey) {
		PopupWindow window = new PopupWindow(mContext);
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.window, null, false);
		ListView listView = (ListView) contentView.findViewById(R.id.lvWin);
		listView.setOnItemClickListener(itemClick);
		listView.setAdapter(baseAdapter);
		if (onkey != null) {
			listView.setOnKeyListener(onkey);
		}
		Resources res = mContext.getResources();
		window.setBackgroundDrawable(res.getDrawable(R.drawable.rect_round));
		// Focusable plus outside-touchable lets the popup take key events and close on a touch
		// outside it.
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		// A width of zero or less means full width via MATCH_PARENT; any positive value is taken
		// as pixels.
		if (width <= 0) {
			window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			window.setWidth(width);
		}

		int count = baseAdapter.getCount();
		int height = res.getDimensionPixelSize(R.dimen.win_init_height);
		int itemHeight = res.getDimensionPixelSize(R.dimen.win_item_height);
		if (count > 5) {
			count = 5;
		}
		// Height is the base dimension plus one item height for each row after the first, with
		// rows capped at five, e.g. 3 items give base + 2*item and 9 items give base + 4*item.
		height = height + (count - 1) * itemHeight;

		window.setHeight(height);
		window.setContentView(contentView);
		return window;
	}

	public static void addDrawable(Resources mRes, TextView tvDrawable, int drawId, DataTypeEnum.Position position) {
		Drawable nav_up = mRes.getDrawable(drawId);
		addDrawable(tvDrawable, nav_up, position);
	}

	public static void addDrawable(TextView tvDrawable, Drawable draw, DataTypeEnum.Position position) {
		Drawable nav_up = draw;
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to its
		// minimum size first; a null drawable leaves all four sides empty.
		if (nav_up != null) {
			nav_up.setBounds(0, 0, nav_up.getMinimumWidth(),
					nav_up.getMinimumHeight());
		}
		// The drawable goes to one side only and the other three are cleared; any position not
		// listed lands at the bottom.
		switch (position) {
		case LEFT:
			tvDrawable.setCompoundDrawables(nav_up, null, null, null);
			break;
		case TOP:
			tvDrawable.setCompoundDrawables(null, nav_up, null, null);
			break;
		case RIGHT:
			tvDrawable.setCompoundDrawables(null, null, nav_up, null);
			break;
		case BOTTOM:
			tvDrawable.setCompoundDrawables(null, null, null, nav_up);
			break;
		default:
			tvDrawable.setCompoundDrawables(null, null, null, nav_up);
			break;
		}
	}

	public static void callPhone(Context mContext, String phoneNumber) {
        try {
            // Starts a direct call with the android.intent.action.CALL action;
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. Any failure, such as a
            // missing call permission, falls back to the dialler through takePhone.
            Intent intent = new Intent("android.intent.action.CALL");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.parse("tel:" + phoneNumber);
            intent.setData(uri);
            mContext.startActivity(intent);
        } catch (Exception e) {
        	takePhone(mContext, phoneNumber);
        }
	}

	public static void takePhone(Context mContext, String phoneNumber) {
		// Opens the dialler with the number filled in; every exception, including no activity to
		// handle it, is dropped, so the call then does nothing.
		try {
			  Intent intent = new Intent(Intent.ACTION_DIAL);
	          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	          Uri uri = Uri.parse("tel:" + phoneNumber);
	          intent.setData(uri);
	          mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {

		} catch (SecurityException securityException) {

		} catch (Exception exception) {

		}
	}

}
