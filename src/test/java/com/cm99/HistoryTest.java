/*
 * Robolectric tests of bet history and void history, from placing bets to paging through the
 * result screens. Each test creates its bets through BetTest's helpers, then opens the search
 * screen from the menu and submits it with one of its buttons. The receipt on a result screen is
 * read through the activity's private currentView field, taken by reflection. Paging uses menu
 * items whose numbers differ per screen: 1 back and 2 forward on bet history, 0 back and 1 forward
 * on void history. failToLoadPreviousServerPage stops the server to check that a failed page load
 * leaves the screen on the record it started from.
 */
package com.cm99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.sk.activity.bet.BetActivity;
import com.sk.activity.bet.BetResultActivity;
import com.sk.activity.history.BetHistoryActivity;
import com.sk.activity.history.BetHistoryBetDetailResultActivity;
import com.sk.activity.history.BetHistoryResultActivity;
import com.sk.activity.voidhistory.VoidHistoryActivity;
import com.sk.activity.voidhistory.VoidHistoryResultActivity;
import com.sk.widget.custom.ReceiptClickableSpan;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Bet history (job 7) and void history (job 8). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends Screens {

	/** The contacts app, as far as the picker's answer goes: contact 7 has a mobile number. */
	public static class Contacts extends QueryProvider {
		/**
		 * Every query gets a one-column NUMBER cursor, with a row only when the first selection
		 * argument is contact id 7 and the second is the mobile phone type; any other lookup gets
		 * an empty cursor.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.NUMBER });
			if ("7".equals(args[0]) && String.valueOf(Phone.TYPE_MOBILE).equals(args[1])) {
				cursor.addRow(new Object[] { "0123456789" });
			}
			return cursor;
		}
	}

	/** The receipt on the page the screen takes as current (its pager's primary item). */
	static String shown(Activity result) {
		return ((TextView) currentView(result).findViewById(R.id.textView_content)).getText().toString();
	}

	static View currentView(Activity result) {
		try {
			// getDeclaredField only looks at the class itself, so the result activity's own class
			// must declare currentView; if it is missing, the test fails with an AssertionError.
			Field currentView = result.getClass().getDeclaredField("currentView");
			currentView.setAccessible(true);
			return (View) currentView.get(result);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static String label(Activity result) {
		return ((TextView) result.findViewById(R.id.lbl_page)).getText().toString().trim();
	}

	/** Taps next or previous (that menu item), and waits for the label, also when it loads another server page. */
	static void next(Activity result, int nextItem, String expectedLabel) {
		shadowOf(result).clickMenuItem(nextItem);
		// The wait needs both the expected text and a visible label, so a step that loads another
		// server page must finish before the test goes on.
		waitUntil(() -> label(result).equals(expectedLabel) && result.findViewById(R.id.lbl_page).getVisibility() == View.VISIBLE);
	}

	static void placeBets(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			// Each pass logs in again and places the same 1234 bet, so count passes give count
			// receipts.
			BetTest.placeBet(BetTest.openBet("agent", "agent123"));
		}
	}

	@Test
	public void pageSearchPagesThroughReceiptsAndServerPagesAndVoids() throws Exception {
		placeBets(5);
		BetHistoryActivity history = openFromMenu("agent", "agent123", BetHistoryActivity.class);
		RadioGroup dates = (RadioGroup) history.findViewById(R.id.radio_group_draw_bet_date);
		// The first date option is checked when the screen opens.
		assertEquals(dates.getChildAt(0).getId(), dates.getCheckedRadioButtonId());
		BetHistoryResultActivity result = submit(history, R.id.btn_page);
		assertEquals("1 / 5", label(result));
		for (int page = 2; page <= 5; page++) {
			next(result, 2, page + " / 5");
		}
		// Order numbers fall as the pages rise: page 5 shows 100002 and page 4 shows 100003.
		assertTrue(shown(result), shown(result).contains("Order 100002"));
		next(result, 1, "4 / 5");
		assertTrue(shown(result), shown(result).contains("Order 100003"));
		// Menu item 5, confirmed with the password, voids the shown receipt, whose text then gains
		// the VOID mark.
		shadowOf(result).clickMenuItem(5);
		enterPassword("agent123");
		waitUntil(() -> shown(result).contains("*** VOID ***"));
		next(result, 1, "3 / 5");
		// From 3 / 5, the previous record lies on an earlier server page, so the failed step back
		// must leave the label at 3 / 5.
		failToLoadPreviousServerPage(result, "3 / 5");
	}

	/** Stops the server, steps back onto the previous server page, and expects the record stepped from again. */
	static void failToLoadPreviousServerPage(Activity result, String label) {
		// With the server stopped, the step back cannot load, so the network error alert shows and
		// the label must go back to the record the step started from.
		server.stop();
		// Bet history's previous item is 1 and void history's is 0, as in the tests' own next
		// calls.
		shadowOf(result).clickMenuItem(result instanceof BetHistoryResultActivity ? 1 : 0);
		assertEquals(result.getString(R.string.error_network_fail), alertMessage());
		waitUntil(() -> label(result).equals(label) && result.findViewById(R.id.lbl_page).getVisibility() == View.VISIBLE);
	}

	@Test
	public void voidingTwoNumbersOfAReceiptKeepsBothOnIt() throws Exception {
		// Both rows, 1111 and 2222, are keyed in one draw, so they land on one receipt with one
		// void link each.
		BetTest.keyIn(BetTest.openBet("agent", "agent123"), 134, 151, 134, 8, 8, 8, 8, 0, 8, 134, 9, 9, 9, 9, 0, 8);
		BetHistoryActivity history = openFromMenu("agent", "agent123", BetHistoryActivity.class);
		BetHistoryResultActivity result = submit(history, R.id.btn_page);
		// Each pass taps the first void link and confirms; the wait ends once one link fewer is
		// left, 1 and then 0.
		for (int left = 1; left >= 0; left--) {
			TextView content = (TextView) currentView(result).findViewById(R.id.textView_content);
			((Spanned) content.getText()).getSpans(0, content.length(), ReceiptClickableSpan.class)[0].onClick(content);
			enterPassword("agent123");
			// The loop variable is copied to an effectively final local, so the lambda can read
			// it.
			int links = left;
			waitUntil(() -> ((Spanned) content.getText()).getSpans(0, content.length(), ReceiptClickableSpan.class).length == links);
		}
		shadowOf(result).clickMenuItem(7);
		// The share goes out through a chooser, so the shared text is read from the chooser's
		// EXTRA_INTENT; with both numbers void, the total is 0.00.
		Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Total MYR 0.00"));
	}

	@Test
	public void smsSearchTakesTheNumberOfAPickedContact() throws Exception {
		BetActivity bet = BetTest.openBet("agent", "agent123");
		((Spinner) bet.findViewById(R.id.cbb_user)).setSelection(1);
		BetResultActivity receipt = open(BetTest.placeBet(bet));
		assertEquals(receipt.getString(R.string.message_sms_sent), alertMessage());
		BetHistoryActivity history = openFromMenu("agent", "agent123", BetHistoryActivity.class);
		history.findViewById(R.id.btn_sms).performClick();
		// An empty SMS search is refused before any contact is picked.
		assertEquals(history.getString(R.string.error_empty_sms), alertMessage());

		// The fake contacts provider is registered only here, so the lookup after the pick finds
		// contact 7's mobile number.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		history.findViewById(R.id.imgBtnSms).performClick();
		Intent pick = startedForResult(history, Intent.ACTION_PICK);
		// The pick returns contact 7's URI, which the screen must turn into 0123456789 in the
		// search field.
		shadowOf(history).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		waitUntil(() -> ((EditText) history.findViewById(R.id.txt_search)).getText().toString().equals("0123456789"));
		BetHistoryResultActivity result = submit(history, R.id.btn_sms);
		assertTrue(shown(result), shown(result).contains("player2 (Player Two)"));
	}

	@Test
	public void betDetailSearchListsOrdersAndShowsThePickedReceipt() throws Exception {
		placeBets(1);
		BetHistoryActivity history = openFromMenu("agent", "agent123", BetHistoryActivity.class);
		type(history, R.id.txt_search, "1234");
		BetHistoryBetDetailResultActivity details = submit(history, R.id.btn_bet_detail);
		ListView list = (ListView) details.findViewById(android.R.id.list);
		shadowOf(list).performItemClick(0);
		BetHistoryResultActivity result = open(started(details));
		assertTrue(shown(result), shown(result).contains("1234=#10#5 30.00"));
		shadowOf(result).clickMenuItem(4);
		// Menu item 4 passes the receipt's entry rows on; index 2 is the first number row.
		assertEquals("1234#10#5", started(result).getStringArrayListExtra("orderEntryList").get(2));
	}

	@Test
	public void voidHistoryPagesThroughVoidedReceiptsAndShares() throws Exception {
		for (int i = 0; i < 5; i++) {
			BetResultActivity receipt = open(BetTest.placeBet(BetTest.openBet("agent", "agent123")));
			// Each receipt is voided at once from its own screen with menu item 1 and the
			// password, so void history holds five receipts.
			shadowOf(receipt).clickMenuItem(1);
			enterPassword("agent123");
			waitUntil(() -> receiptText(receipt).contains("*** VOID ***"));
		}
		VoidHistoryActivity history = openFromMenu("agent", "agent123", VoidHistoryActivity.class);
		VoidHistoryResultActivity result = submit(history, R.id.btn_submit);
		assertEquals("1 / 5", label(result));
		for (int page = 2; page <= 5; page++) {
			next(result, 1, page + " / 5");
		}
		next(result, 0, "4 / 5");
		// Void history shares with menu item 5; on page 4, the shared text holds order 100003.
		shadowOf(result).clickMenuItem(5);
		Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Order 100003"));
		next(result, 0, "3 / 5");
		failToLoadPreviousServerPage(result, "3 / 5");
	}
}
