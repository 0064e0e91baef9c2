/*
 * Static toast helpers that show text from a string or string resource, optionally formatted with
 * one argument, and show nothing when the context is null.
 */
package com.ellenex.util;

import android.content.Context;
import android.widget.Toast;

public class Toasts {
	public static void showToast(Context c, int id, int length) {
		if (c != null) {
			Toast.makeText(c, c.getString(id), length).show();
		}
	}

	public static void showToast(Context c, String str, int length) {
		if (c != null) {
			Toast.makeText(c, str, length).show();
		}
	}

	/**
	 * The id1 string is resolved first and formatted into the id format string as its single
	 * argument.
	 */
	public static void showToast(Context c, int id, int id1, int length) {
		if (c != null) {
			Toast.makeText(c, c.getString(id, c.getString(id1)), length).show();
		}
	}

	public static void showToast(Context c, int id, String str, int length) {
		if (c != null) {
			Toast.makeText(c, c.getString(id, str), length).show();
		}
	}

	public static void showNumToast(Context c, int id, int num, int length) {
		if (c != null) {
			Toast.makeText(c, c.getString(id, num), length).show();
		}
	}
}
