/*
 * Tests the reprint search and the void-by-page search against the stub server. A user and page,
 * or a number, lead either to one receipt or to a list to pick from, and the result screen's menu
 * voids, prints, shares or rebuys the order. betAndOpen places one bet, logs in again and opens
 * the wanted screen from the main menu. pick taps a list row and opens the screen that row starts.
 * On these result screens, menu item 3 voids, item 1 prints and item 4 rebuys, which is a
 * different order from the bet receipt screen.
 */
package com.cm99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.sk.activity.bet.BetActivity;
import com.sk.activity.bet.VoidActivity;
import com.sk.activity.bet.VoidResultActivity;
import com.sk.activity.reprint.OrderSummaryListActivity;
import com.sk.activity.reprint.PageSummaryListActivity;
import com.sk.activity.reprint.ReprintActivity;
import com.sk.activity.reprint.ReprintResultActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Reprint (job 5) and void by page (job 6). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiptTest.PrinterDevice.class)
public class ReprintTest extends Screens {

	/** Places a bet for player1 (page 1 of today), and opens the screen's search form as agent. */
	static <T extends Activity> T betAndOpen(Class<T> screen) throws Exception {
		// The bet is placed first so that the page search has an order for today to find.
		BetTest.placeBet(BetTest.openBet("agent", "agent123"));
		return openFromMenu("agent", "agent123", screen);
	}

	/**
	 * Uses the menu's list lookup, so it works on any list screen MenuTest.list can locate.
	 */
	static Activity pick(Activity list, int position) throws ClassNotFoundException {
		shadowOf(MenuTest.list(list)).performItemClick(position);
		return open(started(list));
	}

	@Test
	public void reprintsAPageThenVoidsAndRebuysIt() throws Exception {
		// A saved printer lets the print item reach the recorded socket.
		ReceiptTest.savePrinter("00:11:22:33:44:55");
		ReprintActivity reprint = betAndOpen(ReprintActivity.class);
		((Spinner) reprint.findViewById(R.id.cbb_user)).setSelection(1);
		// Page 1 of the user picked above holds a single order, so the search opens a result
		// screen directly.
		type(reprint, R.id.txt_page, "1");
		ReprintResultActivity result = submit(reprint, R.id.btn_submit);
		// The receipt text is passed as the failure message so a mismatch shows what was found.
		assertTrue(receiptText(result), receiptText(result).contains("1234=#10#5 30.00"));
		shadowOf(result).clickMenuItem(3);
		enterPassword("agent123");
		// The void is confirmed by the server, so the marker is polled for rather than checked
		// once.
		waitUntil(() -> receiptText(result).contains("*** VOID ***"));
		shadowOf(result).clickMenuItem(1);
		assertTrue(ReceiptTest.printed().contains("*** VOID ***"));
		// Rebuy starts the bet screen with the order's entries; the third entry is the bet line
		// without the equals sign that the receipt shows.
		shadowOf(result).clickMenuItem(4);
		Intent rebuy = started(result);
		assertEquals(BetActivity.class.getName(), rebuy.getComponent().getClassName());
		assertEquals("1234#10#5", rebuy.getStringArrayListExtra("orderEntryList").get(2));
		assertEquals("MYR", rebuy.getStringExtra("currency"));
		// Recreating the bet screen, as a configuration change does, must keep the date shown in
		// its first row.
		ActivityController<BetActivity> bet = Robolectric.buildActivity(BetActivity.class, rebuy).setup();
		String date = BetTest.row(bet.get(), 0);
		assertEquals(date, BetTest.row(bet.recreate().get(), 0));
	}

	@Test
	public void severalPagesAndNumberSearchesOpenTheirLists() throws Exception {
		BetActivity bet = BetTest.openBet("agent", "agent123");
		((Spinner) bet.findViewById(R.id.cbb_user)).setSelection(1);
		BetTest.keyIn(bet, 134, 151, 134, 14, 14, 14, 14, 131, 0, 8, 0, 1, 8);
		Activity menu = open(login("agent", "agent123"));
		// Menu position 1 starts a bet screen, and the bet placed there is a further order.
		shadowOf(MenuTest.list(menu)).performItemClick(1);
		BetTest.placeBet(open(shadowOf(menu).getNextStartedActivity()));
		ReprintActivity reprint = betAndOpen(ReprintActivity.class);
		type(reprint, R.id.txt_page, "1");
		// With the default user, page 1 has no order, and the server's message appears as an
		// alert.
		reprint.findViewById(R.id.btn_submit).performClick();
		assertEquals("No record found", alertMessage());
		((Spinner) reprint.findViewById(R.id.cbb_user)).setSelection(2);
		// User index 2 has more than one page, so a page list opens instead of a receipt.
		PageSummaryListActivity pages = submit(reprint, R.id.btn_submit);
		assertTrue(receiptText(pick(pages, 1)).contains("player2 (Player Two)"));
		// The page is cleared because a search takes exactly one of page and number.
		type(reprint, R.id.txt_page, "");
		type(reprint, R.id.txt_number, "7777");
		OrderSummaryListActivity numbers = submit(reprint, R.id.btn_submit);
		// Row 0 of the order list is the order that holds the searched number.
		ReprintResultActivity result = (ReprintResultActivity) pick(numbers, 0);
		assertTrue(receiptText(result), receiptText(result).contains("*7777=#1#1 2.00"));
		shadowOf(result).clickMenuItem(3);
		enterPassword("agent123");
		waitUntil(() -> receiptText(result).contains("*** VOID ***"));
		shadowOf(result).clickMenuItem(4);
		Intent rebuy = started(result);
		assertEquals("*7777#1#1", rebuy.getStringArrayListExtra("orderEntryList").get(2));
		// The rebuy keeps the user that the order belonged to.
		assertEquals("3", rebuy.getStringExtra("selectedUsername"));
	}

	@Test
	public void searchNeedsExactlyOneOfPageAndNumber() throws Exception {
		ReprintActivity reprint = openFromMenu("agent", "agent123", ReprintActivity.class);
		// With neither page nor number filled, the empty-page alert shows; filling both shows the
		// other alert.
		type(reprint, R.id.txt_page, "");
		reprint.findViewById(R.id.btn_submit).performClick();
		assertEquals(reprint.getString(R.string.error_empty_page_number), alertMessage());
		type(reprint, R.id.txt_page, "1");
		type(reprint, R.id.txt_number, "1234");
		reprint.findViewById(R.id.btn_submit).performClick();
		assertEquals(reprint.getString(R.string.error_empty_either_page_number), alertMessage());
	}

	@Test
	public void voidScreenFindsThePageEnteredAndVoidsIt() throws Exception {
		ReceiptTest.savePrinter("00:11:22:33:44:55");
		VoidActivity voidScreen = betAndOpen(VoidActivity.class);
		((Spinner) voidScreen.findViewById(R.id.cbb_user)).setSelection(1);
		type(voidScreen, R.id.txt_page, "1");
		// The void screen uses the same user and page search as reprint, but opens its own result
		// screen.
		VoidResultActivity result = submit(voidScreen, R.id.btn_submit);
		assertTrue(receiptText(result).contains("1234=#10#5 30.00"));
		shadowOf(result).clickMenuItem(3);
		enterPassword("agent123");
		waitUntil(() -> receiptText(result).contains("*** VOID ***"));
		shadowOf(result).clickMenuItem(1);
		assertTrue(ReceiptTest.printed().contains("*** VOID ***"));
		// Menu item 2 shares, and the shared text must equal the receipt text exactly.
		shadowOf(result).clickMenuItem(2);
		Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(receiptText(result), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void drawnOrderCannotBeVoidedButCanBeRebought() throws Exception {
		VoidActivity voidScreen = openFromMenu("agent", "agent123", VoidActivity.class);
		((Spinner) voidScreen.findViewById(R.id.cbb_user)).setSelection(1);
		// An order dated yesterday is already drawn, so voiding it is refused with an alert while
		// rebuy still works.
		pickDate(voidScreen, R.id.txt_drawBetDate, LocalDate.now().minusDays(1));
		type(voidScreen, R.id.txt_page, "1");
		VoidResultActivity result = submit(voidScreen, R.id.btn_submit);
		shadowOf(result).clickMenuItem(3);
		assertEquals(result.getString(R.string.error_cannot_void), alertMessage());
		shadowOf(result).clickMenuItem(4);
		assertEquals("5678#1#1", started(result).getStringArrayListExtra("orderEntryList").get(2));
	}
}
