/*
 * Base for text prompts built on AlertDialog.Builder. The constructors set the title and message
 * from a resource or a string, then add OK and Cancel buttons handled by this object. Subclasses
 * implement onOkClicked, and its return value decides whether OK closes the dialog. The shown
 * dialog's OK button is rewired so that a false return keeps the dialog open.
 */
package com.sk.widget.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.cm99.R;

public abstract class PromptDialog extends AlertDialog.Builder implements
		DialogInterface.OnClickListener {

	/**
	 * Created for every prompt but added to the dialog only for password prompts. onOkClicked
	 * receives its text.
	 */
	private EditText input;

	public PromptDialog(Context context, int titleId, int messageId) {
		super(context);
		initTitleAndMessage(titleId, messageId);
		// -1 means no hint resource was given.
		init(context, -1, false);
	}

	public PromptDialog(Context context, int titleId, int messageId,
			int hintId, boolean isPassword) {
		super(context);
		initTitleAndMessage(titleId, messageId);
		init(context, hintId, isPassword);
	}
	
	public PromptDialog(Context context, int titleId,  String message) {
		super(context);
		initTitleAndMessage(titleId, message);
		init(context, -1, false);
	}

	public PromptDialog(Context context, int titleId,  String message,
			int hintId, boolean isPassword) {
		super(context);
		initTitleAndMessage(titleId, message);
		init(context, hintId, isPassword);
	}

	private void init(Context context, int hintId, boolean isPassword) {
		input = new EditText(context);
		
		Log.d("Dialog","isPassword : " + isPassword);
		
		// Password prompts mask the typed characters and show a "Password" hint, unless a hint
		// resource replaces it.
		if (isPassword) {
			input.setInputType(InputType.TYPE_CLASS_TEXT);
			input.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			input.setHint("Password");
			if (hintId != -1) {
				input.setHint(hintId);
			}
			setView(input);
		}

		setPositiveButton(R.string.alert_dialog_ok, this);
		setNegativeButton(R.string.alert_dialog_cancel, this);
	}

	private void initTitleAndMessage(int titleResId, int messageResId) {
		setTitle(titleResId);
		setMessage(messageResId);
	}
	
	private void initTitleAndMessage(int titleResId, String message) {
		setTitle(titleResId);
		setMessage(message);
	}

	public abstract boolean onOkClicked(String input);

	public void onCancelClicked(DialogInterface dialog) {
		dialog.dismiss();
	}

	/**
	 * Shows the prompt with OK handled by onClick alone, since a builder's buttons dismiss the
	 * dialog whatever onOkClicked returns.
	 */
	@Override
	public AlertDialog show() {
		final AlertDialog dialog = super.show();
		// getButton only returns the button once the dialog exists, so the listener is replaced
		// after super.show().
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PromptDialog.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			}
		});
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// OK dismisses only when onOkClicked returns true. Any other button goes to
		// onCancelClicked, which subclasses can override.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (onOkClicked(input.getText().toString())) {
				dialog.dismiss();
			}
		} else {
			onCancelClicked(dialog);
		}
	}
}
