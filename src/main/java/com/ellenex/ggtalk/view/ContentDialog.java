package com.ellenex.ggtalk.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog that hosts a ContentPopupViewProxy's view; ContentPopupView sets its content, size and
 * cancel behaviour.
 */
public class ContentDialog extends Dialog {

	public ContentDialog(Context context, int theme) {
		// theme is a style resource id; 0 uses the context's default dialog theme.
		super(context, theme);
	}
}
