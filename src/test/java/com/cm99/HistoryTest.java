package com.cm99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sk.activity.bet.BetActivity;
import com.sk.activity.bet.BetResultActivity;
import com.sk.activity.history.BetHistoryActivity;
import com.sk.activity.history.BetHistoryBetDetailResultActivity;
import com.sk.activity.history.BetHistoryResultActivity;
import com.sk.activity.voidhistory.VoidHistoryActivity;
import com.sk.activity.voidhistory.VoidHistoryResultActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Bet history (job 7) and void history (job 8). */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends Screens {

	/** The contacts app, as far as the picker's answer goes: contact 7 has a mobile number. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { Phone.NUMBER });
			if ("7".equals(args[0]) && String.valueOf(Phone.TYPE_MOBILE).equals(args[1])) {
				cursor.addRow(new Object[] { "0123456789" });
			}
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The receipt on the page the screen takes as current (its pager's primary item). */
	static String shown(Activity result) {
		try {
			Field currentView = result.getClass().getDeclaredField("currentView");
			currentView.setAccessible(true);
			return ((TextView) ((View) currentView.get(result)).findViewById(R.id.textView_content)).getText().toString();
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
		waitUntil(() -> label(result).equals(expectedLabel) && result.findViewById(R.id.lbl_page).getVisibility() == View.VISIBLE);
	}

	static void placeBets(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			BetTest.placeBet(BetTest.openBet("agent", "agent123"));
		}
	}

	@Test
	public void pageSearchPagesThroughReceiptsAndServerPagesAndVoids() throws Exception {
		placeBets(5);
		BetHistoryActivity history = openFromMenu("agent", "agent123", BetHistoryActivity.class);
		BetHistoryResultActivity result = submit(history, R.id.btn_page);
		assertEquals("1 / 5", label(result));
		for (int page = 2; page <= 5; page++) {
			next(result, 2, page + " / 5");
		}
		assertTrue(shown(result), shown(result).contains("Order 100002"));
		next(result, 1, "4 / 5");
		assertTrue(shown(result), shown(result).contains("Order 100003"));
		shadowOf(result).clickMenuItem(5);
		enterPassword("agent123");
		waitUntil(() -> shown(result).contains("*** VOID ***"));
	}

	@Test
	public void smsSearchTakesTheNumberOfAPickedContact() throws Exception {
		BetActivity bet = BetTest.openBet("agent", "agent123");
		((Spinner) bet.findViewById(R.id.cbb_user)).setSelection(1);
		BetResultActivity receipt = open(BetTest.placeBet(bet));
		assertEquals(receipt.getString(R.string.message_sms_sent), alertMessage());
		BetHistoryActivity history = openFromMenu("agent", "agent123", BetHistoryActivity.class);
		history.findViewById(R.id.btn_sms).performClick();
		assertEquals(history.getString(R.string.error_empty_sms), alertMessage());

		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		history.findViewById(R.id.imgBtnSms).performClick();
		Intent pick = startedForResult(history, Intent.ACTION_PICK);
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
		assertEquals("1234#10#5", started(result).getStringArrayListExtra("orderEntryList").get(2));
	}

	@Test
	public void voidHistoryPagesThroughVoidedReceiptsAndShares() throws Exception {
		for (int i = 0; i < 5; i++) {
			BetResultActivity receipt = open(BetTest.placeBet(BetTest.openBet("agent", "agent123")));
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
		shadowOf(result).clickMenuItem(5);
		Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Order 100003"));
	}
}
