package com.cm99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import com.sk.activity.bet.BetResultActivity;
import com.sk.widget.custom.ReceiptClickableSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReceiptTest extends Screens {

	static String receiptText(BetResultActivity receipt) {
		return ((TextView) receipt.findViewById(R.id.tw_receipt)).getText().toString();
	}

	@Test
	public void voidsTheOrderAfterThePassword() throws Exception {
		BetResultActivity receipt = open(BetTest.placeBet(BetTest.openBet("agent", "agent123")));
		shadowOf(receipt).clickMenuItem(1);
		BetTest.enterPassword("wrong");
		assertEquals(receipt.getString(R.string.error_invalid_password), alertMessage());
		assertFalse(receiptText(receipt).contains("VOID"));
		shadowOf(receipt).clickMenuItem(1);
		BetTest.enterPassword("agent123");
		waitUntil(() -> receiptText(receipt).contains("*** VOID ***"));
	}

	@Test
	public void voidsOneNumberThroughItsLink() throws Exception {
		BetResultActivity receipt = open(BetTest.placeBet(BetTest.openBet("agent", "agent123")));
		TextView content = (TextView) receipt.findViewById(R.id.tw_receipt);
		ReceiptClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ReceiptClickableSpan.class);
		assertEquals(1, links.length);
		links[0].onClick(content);
		BetTest.enterPassword("agent123");
		waitUntil(() -> receipt.getString(R.string.message_number_voided).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((Spanned) content.getText()).getSpans(0, content.length(), ReceiptClickableSpan.class).length);
		assertTrue(receiptText(receipt).contains("Total MYR 0.00"));
	}

	@Test
	public void sharesTheReceiptAsText() throws Exception {
		BetResultActivity receipt = open(BetTest.placeBet(BetTest.openBet("agent", "agent123")));
		shadowOf(receipt).clickMenuItem(3);
		Intent chooser = shadowOf(receipt).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("1234=#10#5"));
	}
}
