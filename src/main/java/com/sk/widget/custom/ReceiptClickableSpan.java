/*
 * Clickable span on receipt text. When tapped, it opens a prompt asking to void one bet number,
 * passing on the receipt data it was built with.
 */
package com.sk.widget.custom;

import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.cm99.R;
import com.sk.activity.bet.VoidSingleBetNumberPromtDialog;
import com.sk.vo.ReceiptHolderVO;
import com.sk.vo.ReceiptVO;

public class ReceiptClickableSpan extends ClickableSpan {

	private ReceiptHolderVO.PositionReceiptHolderVO positionReceiptHolderVO;
	private ReceiptVO receiptVO;
	private String selectedUserName;
	private String orderId;

	public ReceiptClickableSpan(
			ReceiptHolderVO.PositionReceiptHolderVO positionReceiptHolderVO,
			ReceiptVO receiptVO,
			String selectedUserName, String orderId) {
		this.positionReceiptHolderVO = positionReceiptHolderVO;
		this.receiptVO = receiptVO;
		this.selectedUserName = selectedUserName;
		this.orderId = orderId;
	}

	@Override
	public void onClick(View v) {
		// The span must sit in a TextView, or this cast fails. The position holder's cancel number
		// is filled into the confirmation string with String.format.
		TextView textView = (TextView) v;
		VoidSingleBetNumberPromtDialog voidSingleBetNumberPromtDialog = new VoidSingleBetNumberPromtDialog(
				textView,
				R.string.label_void_number_dialog_title,
				String.format(textView.getContext().getResources()
						.getString(
								R.string.text_void_number_confirmation),
						positionReceiptHolderVO.getCancelNumber()),
				positionReceiptHolderVO,
				receiptVO,
				selectedUserName,
				orderId);
		voidSingleBetNumberPromtDialog.show();
	}

}
