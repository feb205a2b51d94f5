/*
 * Popup text editor that sends its text to the host through EditWebCallback. Each text change is
 * passed to onConfirm except the first one after setContent, the cancel button calls cancel, and
 * closeWindow sends the current text. setContent loads new text, moves the cursor to the end and
 * focuses the field.
 */
package com.alvivia.edu345.os.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.util.UI;

/**
 * 弹出的编辑文本框
 */
public class EditWebFragment extends BaseFragment {
	private EditText edit_content;
	private Button btn_cancel;
	private EditWebCallback callback;
	/**
	 * Set false by setContent so that the change caused by setText is not reported.
	 */
	private boolean isSend;

	public interface EditWebCallback {
		void cancel();

		void onConfirm(String text);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host without EditWebCallback leaves callback null, and every callback call below
			// is skipped.
			this.callback = (EditWebCallback) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.edit_web_text, container,
				false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		btn_cancel = (Button) view.findViewById(R.id.btn_popu_cancel);
		edit_content = (EditText) view.findViewById(R.id.edit_popu_content);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listeners are attached here, after onViewCreated has found both views.
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.cancel();
				}
			}

		});

		edit_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// the first change after setContent is not reported
				if (callback != null && s != null) {
					// isSend also starts false, so the first edit before any setContent is not
					// reported either.
					if (isSend) {
						callback.onConfirm(s.toString());
					} else {
						isSend = true;
					}
				}
			}

		});
	}

	public void closeWindow() {
		if (callback != null) {
			String content = edit_content.getText().toString();
			callback.onConfirm(content);
		}
	}

	public void setContent(String text) {
		// Cleared before setText so the change setText fires lands in the else branch.
		isSend = false;
		edit_content.setText(text);

		if (!TextUtils.isEmpty(text)) {
			// 将光标移尾
			Editable ea = edit_content.getText();
			// Puts the cursor after the last character, e.g. at 5 for "hello".
			if (ea instanceof Spannable) {
				Spannable spanText = (Spannable) ea;
				Selection.setSelection(spanText, ea.length());
			}
		}
		edit_content.setFocusable(true);
		edit_content.setFocusableInTouchMode(true);
		edit_content.requestFocus();
		UI.setEditTextCursorLocation(edit_content);
	}

	/**
	 * Returns the edit field typed as View.
	 */
	public View getEditContent() {
		return edit_content;
	}
}
