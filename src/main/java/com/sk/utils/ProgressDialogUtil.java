/*
 * Keeps one progress dialog in a static field: show replaces the reference without dismissing an
 * earlier dialog, and hide dismisses the current one and clears it.
 */
package com.sk.utils;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDialogUtil {
	private static ProgressDialog dialog;

	public static final ProgressDialog show(Activity activity,
			String title, String message) {
		// Indeterminate and not cancelable, so only hide closes it.
		dialog = ProgressDialog.show(activity, title, message, true, false);
		return dialog;
	}
	
	public static void hide() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
