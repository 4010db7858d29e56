/*
 * Shows a password prompt that guards voiding one bet number on a receipt. The constructor keeps
 * the text view, receipt holders, user name and order id. onOkClicked compares the typed text with
 * the password held in ApplicationData. On a match it hands all of them to
 * ResultActivity.performVoidSingleBetNumber; a null or different entry shows an invalid-password
 * alert.
 */
package com.sk.activity.bet;

import android.app.Activity;
import android.widget.TextView;

import com.cm99.R;
import com.sk.activity.ResultActivity;
import com.sk.utils.AlertDialogUtil;
import com.sk.utils.ApplicationData;
import com.sk.vo.ReceiptHolderVO;
import com.sk.vo.ReceiptVO;
import com.sk.widget.custom.PromptDialog;

public class VoidSingleBetNumberPromtDialog extends PromptDialog {
    private TextView receiptTextView = null;
    private ReceiptHolderVO.PositionReceiptHolderVO positionReceiptHolderVO;
    private ReceiptVO receiptVO;
    private String selectedUserName;
    private String orderId;

    public VoidSingleBetNumberPromtDialog(TextView view, int titleRes, String message, ReceiptHolderVO.PositionReceiptHolderVO positionReceiptHolderVO,
            ReceiptVO receiptVO, String selectedUserName, String orderId) {
        super(view.getContext(), titleRes, message, R.string.text_password, true);
        this.receiptTextView = view;
        this.positionReceiptHolderVO = positionReceiptHolderVO;
        this.receiptVO = receiptVO;
        this.selectedUserName = selectedUserName;
        this.orderId = orderId;
    }


    @Override
    public boolean onOkClicked(String passwordStr) {
        if (passwordStr != null && ApplicationData.getInstance().getPassword().equals(passwordStr)) {
            // The void only runs when the view sits in a ResultActivity; with any other context, a
            // correct password does nothing and shows no alert.
            if (receiptTextView.getContext() instanceof ResultActivity) {
                ((ResultActivity) receiptTextView.getContext()).performVoidSingleBetNumber(receiptTextView, positionReceiptHolderVO, receiptVO,
                        selectedUserName, orderId);
            }
        } else {
            // invalid password
            AlertDialogUtil.showAlertDialog((Activity) receiptTextView.getContext(), R.string.alert_dialog_title,
                    R.string.error_invalid_password);
        }
        return true;
    }

}
