/*
 * Checks the report, bet statistics, account statistics, draw result, advance draw result, winning
 * and jackpot winning screens against the stub server. Most tests place a bet, open a screen from
 * the main menu as the agent, choose spinner entries by index, submit, and match lines in the
 * result screen's receipt text. When a match fails, the full receipt text is the failure message.
 * The account statistics screen is filled when it opens, so that test only polls.
 */
package com.cm99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.sk.activity.hlJackpotWinning.HLJackpotWinningActivity;
import com.sk.activity.report.ReportActivity;
import com.sk.activity.result.AdvanceDrawResultActivity;
import com.sk.activity.result.DrawResultActivity;
import com.sk.activity.statistic.AccountStatisticResultActivity;
import com.sk.activity.statistic.BetStatisticActivity;
import com.sk.activity.winning.WinningActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Report, statistics, draw results and winnings (jobs 9 to 15). */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest extends Screens {

	@Test
	public void reportSumsTheBetsOfTheRangeAndShares() throws Exception {
		// The bet placed first is what the report totals.
		BetTest.placeBet(BetTest.openBet("agent", "agent123"));
		ReportActivity report = openFromMenu("agent", "agent123", ReportActivity.class);
		Activity result = submit(report, R.id.btn_submit);
		// With the default date range the report covers today's single order: its sales and no
		// voids.
		assertTrue(receiptText(result), receiptText(result).contains("MYR Orders 1 Sales 30.00 Void 0.00"));
		// Menu item 2 shares, and the shared text must equal the receipt text.
		shadowOf(result).clickMenuItem(2);
		Intent share = shadowOf(result).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(receiptText(result), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void betStatisticsSumTheNumbersOfTheDrawType() throws Exception {
		BetTest.placeBet(BetTest.openBet("agent", "agent123"));
		BetStatisticActivity statistic = openFromMenu("agent", "agent123", BetStatisticActivity.class);
		((Spinner) statistic.findViewById(R.id.cbb_user)).setSelection(1);
		((Spinner) statistic.findViewById(R.id.cbb_drawType)).setSelection(1);
		// The result lists each number of the chosen user and draw type with its total.
		Activity result = submit(statistic, R.id.btn_submit);
		assertTrue(receiptText(result), receiptText(result).contains("1234 15.00"));
	}

	@Test
	public void accountStatisticsAreFetchedOnOpen() throws Exception {
		AccountStatisticResultActivity result = openFromMenu("agent", "agent123", AccountStatisticResultActivity.class);
		// The screen asks the server when it opens, so there is no submit and the test only waits
		// for the text.
		waitUntil(() -> receiptText(result).contains("agent (Agent One) Balance 5000.00"));
	}

	@Test
	public void drawResultsOfTheCheckedTypesAndNoneCheckedAlerts() throws Exception {
		DrawResultActivity draw = openFromMenu("agent", "agent123", DrawResultActivity.class);
		int[] boxes = { R.id.chk_box_magnum, R.id.chk_box_pm, R.id.chk_box_toto, R.id.chk_box_s4, R.id.chk_box_l4, R.id.chk_box_st,
				R.id.chk_box_sc, R.id.chk_box_hl, R.id.chk_box_nl };
		// All nine draw type boxes are unchecked, so submitting must raise the empty-type alert.
		for (int box : boxes) {
			((CheckBox) draw.findViewById(box)).setChecked(false);
		}
		draw.findViewById(R.id.btn_submit).performClick();
		assertEquals(draw.getString(R.string.error_empty_drawType), alertMessage());
		((CheckBox) draw.findViewById(R.id.chk_box_magnum)).setChecked(true);
		// With only one type checked, the search opens a result screen.
		Activity result = submit(draw, R.id.btn_submit);
		assertTrue(receiptText(result), receiptText(result).contains("1st 1234 2nd 5678 3rd 9012"));
		// The result holds the checked type's prizes and leaves out 4321.
		assertTrue(receiptText(result), !receiptText(result).contains("4321"));
	}

	@Test
	public void advanceDrawResultShowsSixPagesWhoseButtonsAnswer() throws Exception {
		AdvanceDrawResultActivity advance = openFromMenu("agent", "agent123", AdvanceDrawResultActivity.class);
		ViewPager pager = (ViewPager) advance.findViewById(R.id.vpg_panel);
		// The pager's adapter holds six pages.
		assertEquals(6, pager.getAdapter().getCount());
		// Child 0 of the pager is its first page; the page's first two children are buttons that
		// each show a toast.
		ViewGroup page = (ViewGroup) pager.getChildAt(0);
		page.getChildAt(0).performClick();
		assertEquals("Far Left Button Clicked", ShadowToast.getTextOfLatestToast());
		page.getChildAt(1).performClick();
		assertEquals("Far Right Elephant Button Clicked", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void winningComesFromTheBetsAndTheResults() throws Exception {
		BetTest.placeBet(BetTest.openBet("agent", "agent123"));
		BetTest.keyIn(BetTest.openBet("agent", "agent123"), 134, 151, 134, 8, 9, 10, 11, 2, 8);
		// The member's bet format is changed through bet customize before the search; saving
		// requires the password.
		Activity customize = SettingsTest.pickRow(SettingsTest.openSetting(SettingsTest.BET_CUSTOMIZE), "player1 (Player One)");
		((Spinner) customize.findViewById(R.id.cbb_bet_format)).setSelection(3);
		type(customize, R.id.txt_password, "agent123");
		customize.findViewById(R.id.btn_submit).performClick();
		toast(customize, R.string.message_betCustomize_saved);
		WinningActivity winning = openFromMenu("agent", "agent123", WinningActivity.class);
		((Spinner) winning.findViewById(R.id.cbb_user)).setSelection(1);
		Activity result = submit(winning, R.id.btn_submit);
		// Each bet type in the order gives its own winning line with its amount.
		assertTrue(receiptText(result), receiptText(result).contains("M 1234 B 10 = MYR 25000.00"));
		assertTrue(receiptText(result), receiptText(result).contains("M 1234 S 5 = MYR 17500.00"));
		assertTrue(receiptText(result), receiptText(result).contains("M 1234 4A 1 = MYR 6000.00"));
	}

	@Test
	public void hlJackpotWinningSearchGivesTheJackpotWinnings() throws Exception {
		// The jackpot search finds the bet placed with this extra argument.
		BetTest.placeBet(BetTest.openBet("agent", "agent123"), 158);
		HLJackpotWinningActivity jackpot = openFromMenu("agent", "agent123", HLJackpotWinningActivity.class);
		((Spinner) jackpot.findViewById(R.id.cbb_user)).setSelection(1);
		Activity result = submit(jackpot, R.id.btn_submit);
		// The jackpot line follows the same layout as the winning lines.
		assertTrue(receiptText(result), receiptText(result).contains("H 1234 B 10 = MYR 250000.00"));
	}
}
