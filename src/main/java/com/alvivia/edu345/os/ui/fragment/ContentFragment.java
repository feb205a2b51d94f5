/*
 * Shows a title and an HTML body, read from the "_data" argument array, in an EditText and a
 * WebView, and links page script to the host activity. Script calls reach the JavaScriptFun
 * bridge, which posts each one to JavaScriptHandler; the handler turns it into a Message and hands
 * it on the main thread to the host's WebContentListener, or opens a file or the browser. In the
 * other direction save, modifyText and delHtmlFile run page script functions through javascript:
 * URLs. Attachments are resolved on a worker: an existing local path, a copy in .attachment, or a
 * fresh download.
 */
package com.alvivia.edu345.os.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.TelInfo;
import com.alvivia.edu345.os.util.UI;
import com.alvivia.edu345.os.util.callback.Callback;
import com.alvivia.edu345.os.util.file.FileUtils;
import com.alvivia.edu345.os.util.network.HttpUtil;

import java.util.concurrent.Callable;

@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class ContentFragment extends BaseFragment {

	private WebView mWebView;
	private EditText editTitle;
	// Created in initControl on the main thread, so its messages are handled there.
	private JavaScriptHandler mJavaScriptHeader;
	private WebContentListener mWebListener;

	// Message codes sent by the handler helpers and openFile and dispatched in handleMessage.
	private final static int EDIT_WEBVIEW = 1;
	private final static int OPEN_FILE = 2;
	private final static int TO_OPEN_FILE = 3;
	private final static int SAVE_TEXT = 4;
	private final static int OPEN_VIEW = 7;

	// Implemented by the host activity to receive edits, saved HTML and file paths from the page.
	public interface WebContentListener {

		void editListener(String editText);

		void saveListener(String htmlText, String originalText);

		void reportListener(String htmlText);

		void openListener(String htmlText);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the host does not implement the interface the field stays null and handleMessage
		// drops every message.
		if (activity instanceof WebContentListener) {
			this.mWebListener = (WebContentListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_content, container,
				false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initControl(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loaded here, after onViewCreated has found the WebView and title field.
		loadSources();
	}

	private void initControl(View view) {
		mJavaScriptHeader = new JavaScriptHandler();
		mWebView = (WebView) view.findViewById(R.id.web_content);
		editTitle = (EditText) view.findViewById(R.id.edit_title);

		// UTF-8 text, no cache, and JavaScript on, which the page scripts and the bridge need.
		WebSettings setting = mWebView.getSettings();
		setting.setDefaultTextEncodingName("utf-8");
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		setting.setJavaScriptEnabled(true);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// Page script reaches the JavaScriptFun methods through the global object "report".
		mWebView.addJavascriptInterface(new JavaScriptFun(), "report");
		mWebView.setWebViewClient(new WebViewClient() {
			// Returning true stops the WebView from following any link itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});
	}

	private void loadSources() {
		ActivityUtils.doAsync(getTopActivity(), R.string.nullvalue,
				R.string.nullvalue, new Callable<String[]>() {
					@Override
					public String[] call() throws Exception {
						Bundle bundle = getArguments();
						// values[0] is the title and values[1] the HTML body, which has its
						// scripts removed first.
						String[] values = bundle.getStringArray("_data");
						String data = StringHelper.delHtmlScript(values[1]);
						TelInfo informationFactory = new TelInfo(mContext);
						float density = informationFactory.getDensity();
						// Window size in dp scaled by 0.9 and truncated; e.g. 1080 px at density
						// 3.0 gives 360 dp and a width of 324.
						int withd = (int) (informationFactory.getWindowWidth()
								/ density * 0.9);
						int height = (int) (informationFactory
								.getWindowHeight() / density * 0.9);
						data = StringHelper.addWrapHtml(data,
								HttpUtil.DATA_CENTER, withd, height);
						return new String[] { values[0], data };
					}
				}, new Callback<String[]>() {
					@Override
					public void onCallback(String[] result) {
						// result[0] is the title, result[1] the wrapped HTML.
						editTitle.setText(result[0]);
						showContent(result[1]);
					}
				}, null);
	}

	/**
	 * 显示webview文本
	 * 
	 */
	private void showContent(String data) {
		mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
	}

	/**
	 * 获取标题
	 */
	public String getTitle() {
		// Returns an empty string before the view exists.
		return editTitle == null ? "" : editTitle.getText().toString();
	}

	/**
	 * 保存正文
	 */
	public void save() {
		// Returns nothing; saved text arrives only if the page calls the bridge's saveText, which
		// reaches saveListener through SAVE_TEXT.
		mWebView.loadUrl("javascript:saveBody()");
	}

	public class JavaScriptHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// Every code, including file and browser opening, is ignored while no listener is
				// set.
				if (mWebListener != null) {
					switch (msg.what) {
					case EDIT_WEBVIEW:
						// A null payload becomes "" so listeners never get null text.
						String content = msg.obj == null ? "" : msg.obj
								.toString();
						mWebListener.editListener(content);
						break;
					case OPEN_FILE:
						String imageUrl = msg.obj == null ? "" : msg.obj
								.toString();
						openFile(imageUrl);
						break;
					case TO_OPEN_FILE:
						String filePath = msg.obj == null ? "" : msg.obj
								.toString();
						mWebListener.openListener(filePath);
						break;
					case SAVE_TEXT:
						if (msg.obj == null) {
							mWebListener.saveListener("", "");
						} else {
							// SAVE_TEXT carries a two-element array: HTML text, then original
							// text.
							String[] array = (String[]) msg.obj;
							mWebListener.saveListener(array[0], array[1]);
						}
						break;
					case OPEN_VIEW:
						String actionUrl = msg.obj == null ? "" : msg.obj
								.toString();
						ActivityUtils.openBrowser(getTopActivity(), actionUrl);
						break;
					default:
						break;
					}
				}
			} catch (Exception e) {
				// Errors thrown by a listener are only printed, so later messages are still
				// handled.
				e.printStackTrace();
			}

		}

		public void sendArraysMessage(int id, String[] strings) {
			Message msg = new Message();
			msg.obj = strings;
			msg.what = id;
			sendMessage(msg);
		}

		public void sendTextMessage(int id, String text) {
			Message msg = new Message();
			msg.obj = text;
			msg.what = id;
			sendMessage(msg);
		}

		public void openView(String actionUrl) {
			sendTextMessage(OPEN_VIEW, actionUrl);
		}

		public void editWebText(String content) {
			sendTextMessage(EDIT_WEBVIEW, content);
		}

		public void openUrl(String imageUrl) {
			sendTextMessage(OPEN_FILE, imageUrl);
		}

		public void saveHtml(String htmlText, String originalText) {
			sendArraysMessage(SAVE_TEXT, new String[] { htmlText, originalText });
		}
	}

	/**
	 * 打开附件，如果文件存在则打开文件，否则下载并打开文件
	 * 
	 */
	private void openFile(final String imageUrl) {
		ActivityUtils.doAsync(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				String fileName = null;

				if (StringHelper.isEmpty(imageUrl)) {
					msgListener.sendTipMessage(R.string.file_not_found);
				} else {
					String imageOld = imageUrl;
					int index = imageOld.indexOf("file:");
					if (index == 0)
						imageOld = imageOld.replaceFirst("file://", "");
					if (FileUtils.isExist(imageOld)) {
						fileName = imageOld;
					} else {
						String url = StringHelper.decodeURL(imageUrl);
						if (StringHelper.isEmpty(url))
							url = "";
						String fullFlie = FileUtils.toFileName(url);
						if (FileUtils.isExist(
								".attachment", fullFlie)) {
							fileName = FileUtils.getFullName(
									".attachment",
									fullFlie);
						} else {
							fileName = FileUtils.downLoadFile(
									getTopActivity(), url,
									".attachment");
						}
					}
				}

				// Sent even when fileName is null; handleMessage turns that into "" for
				// openListener.
				Message msg = new Message();
				msg.what = TO_OPEN_FILE;
				msg.obj = fileName;
				mJavaScriptHeader.sendMessage(msg);
				return null;
			}
		}, null, null);
	}

	/**
	 * 在webview中修改文本
	 * 
	 * @param content
	 */
	public void modifyText(String content, int type) {
		// Empty input becomes two non-breaking spaces, otherwise line breaks go through
		// repLineToBr; encoding lets the text sit inside the double-quoted script argument, e.g.
		// modifyResult("...","1").
		content = StringHelper.encode(StringHelper.isEmpty(content) ? "&nbsp;&nbsp;"
				: StringHelper.repLineToBr(content));
		String cmd = "javascript:modifyResult(\"" + content + "\",\"" + type
				+ "\")";
		mWebView.loadUrl(cmd);
	}

	public void modifyText(String content) {
		// Type 1 is the default.
		modifyText(content, 1);
	}

	/**
	 * 调用页面脚本删除文件
	 * 
	 */
	public void delHtmlFile() {
		// Runs the page's delFile function.
		mWebView.loadUrl("javascript:delFile()");
	}

	// Methods called from page script run off the main thread, so each one only posts work to the
	// handler.
	final class JavaScriptFun {

		@JavascriptInterface
		public void editText(final String content) {
			mJavaScriptHeader.post(new Runnable() {

				@Override
				public void run() {
					mJavaScriptHeader.editWebText(content);
				}
			});
		}

		@JavascriptInterface
		public void saveText(final String htmlText, final String originalText) {
			mJavaScriptHeader.post(new Runnable() {

				@Override
				public void run() {
					mJavaScriptHeader.saveHtml(htmlText, originalText);
				}
			});
		}

		@JavascriptInterface
		public void openUrl(final String actionUrl) {
			mJavaScriptHeader.post(new Runnable() {

				@Override
				public void run() {
					mJavaScriptHeader.openUrl(actionUrl);
				}
			});
		}

		@JavascriptInterface
		public void openWin(final String anchorUrl) {

			mJavaScriptHeader.post(new Runnable() {

				@Override
				public void run() {
					mJavaScriptHeader.openView(anchorUrl);
				}
			});
		}

		@JavascriptInterface
		public void open(final String imageUrl) {
			mJavaScriptHeader.post(new Runnable() {

				@Override
				public void run() {
					mJavaScriptHeader.openUrl(imageUrl);
				}
			});
		}

		@JavascriptInterface
		public void selOpen(final String anchorUrl, final String imageUrl) {
			mJavaScriptHeader.post(new Runnable() {

				@Override
				public void run() {
					UI.createDialog(getTopActivity(), R.array.sel_open,
							new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int pos, long id) {
									switch (pos) {
									case 0:
										mJavaScriptHeader.openView(anchorUrl);
										break;
									case 1:
										mJavaScriptHeader.openUrl(imageUrl);
										break;
									default:
										break;
									}
								}
							}).show();
				}
			});
		}
	}

}
