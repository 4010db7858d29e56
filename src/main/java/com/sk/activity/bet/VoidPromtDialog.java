/*
 * Guards a void with a password prompt. When OK is pressed, the entry is checked against the
 * stored login password. On a match, the void is started on whichever of the three result screens
 * opened the dialog.
 */
package com.sk.activity.bet;

import android.app.Activity;
import android.content.Context;

import com.cm99.R;
import com.sk.activity.history.BetHistoryResultActivity;
import com.sk.activity.reprint.ReprintResultActivity;
import com.sk.utils.AlertDialogUtil;
import com.sk.utils.ApplicationData;
import com.sk.widget.custom.PromptDialog;

public class VoidPromtDialog extends PromptDialog {
	Context context = null;
	
	public VoidPromtDialog(Context context, int dialogTitleId, int dialogMessageId) {
		super(context, dialogTitleId, dialogMessageId, R.string.text_password, true);
		this.context = context;
	}
	
	@Override
	public boolean onOkClicked(String input) {
		// The entry must equal the stored login password exactly, which closes the prompt. Otherwise
		// an alert is shown over the prompt, which stays open, and nothing is voided.
		if (input == null || !ApplicationData.getInstance().getPassword().equals(input)) {
			// The context is cast to Activity, so the dialog has to be created by an activity.
			AlertDialogUtil.showAlertDialog((Activity) context, R.string.alert_dialog_title, R.string.error_invalid_password);
		} else {
			if (context instanceof BetResultActivity) {
				BetResultActivity betResultActivity = (BetResultActivity) context;
				
				betResultActivity.performVoid();
			}
			else if (context instanceof ReprintResultActivity) {
				ReprintResultActivity reprintResultActivity = (ReprintResultActivity) context;
				
				reprintResultActivity.performVoid();
			}
			else if (context instanceof BetHistoryResultActivity) {
				BetHistoryResultActivity betHistoryResultActivity = (BetHistoryResultActivity) context;

				betHistoryResultActivity.performVoid();
			}
			return true;
		}
		
		return false;
	}
}
