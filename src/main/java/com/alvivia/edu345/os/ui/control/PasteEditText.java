package com.alvivia.edu345.os.ui.control;

import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.alvivia.edu345.os.util.SmileUtil;
import com.alvivia.edu345.os.util.StringHelper;

/**
 * Chat input box: pasted text takes the form smileys chosen from the panel have, its emoji as
 * smiley keys ("[ee_N]") shown as images.
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context) {
		super(context);
	}

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			if (clipboard != null && clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemCount() > 0) {
				CharSequence text = clipboard.getPrimaryClip().getItemAt(0).coerceToText(getContext());
				int start = Math.max(getSelectionStart(), 0);
				int end = Math.max(getSelectionEnd(), 0);
				getEditableText().replace(Math.min(start, end), Math.max(start, end),
						SmileUtil.getSmiledText(getContext(), StringHelper.replaceEmojis(String.valueOf(text))));
				return true;
			}
		}
		return super.onTextContextMenuItem(id);
	}
}
