/*
 * Shows a dialog with a title, a message and one OK button.
 */
package com.sk.utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * One-button alert dialogs shown over the given activity.
 */
public class AlertDialogUtil {

	public static void showAlertDialog(Activity activity, int titleId, int messageId) {
		// Resolves the message resource through the activity, then uses the string overload.
		showAlertDialog(activity, titleId, activity.getResources().getString(messageId));
	}

	public static void showAlertDialog(Activity activity, int titleId, String message) {
		new AlertDialog.Builder(activity)
				.setTitle(titleId)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
