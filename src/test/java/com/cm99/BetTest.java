/*
 * Robolectric tests of the bet screen, each reaching it from login through the main menu's first
 * entry. Keys are typed by taking each keyboard view's action listener through reflection and
 * sending it press, key and release, so the screen gets the same calls a tap makes. placeBet and
 * keyIn build a bet, submit it with key 136 and return what started(bet) gives, which tests open
 * as the receipt screen. HistoryTest reuses openBet, placeBet and keyIn to create its data.
 */
package com.cm99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sk.activity.bet.BetActivity;
import com.sk.activity.bet.BetResultActivity;
import com.sk.utils.BetEntryIds;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class BetTest extends Screens {

	/** Taps a key of the bet keyboard or of the draw-type keyboard. */
	static void tap(Activity bet, int keyboardId, int code) throws Exception {
		// getOnKeyboardActionListener is protected on KeyboardView, so it is reached by
		// reflection; setAccessible must come before invoke.
		Method listener = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
		listener.setAccessible(true);
		KeyboardView.OnKeyboardActionListener keys = (KeyboardView.OnKeyboardActionListener) listener.invoke(bet.findViewById(keyboardId));
		// The order press, key, release is kept, and the codes array holds only the one code
		// tapped.
		keys.onPress(code);
		keys.onKey(code, new int[] { code });
		keys.onRelease(code);
		waitUntil(() -> true);
	}

	static String balance(BetActivity bet) {
		return ((TextView) bet.findViewById(R.id.txt_balance)).getText().toString();
	}

	static String row(Activity bet, int index) {
		// Index 2 is the first number row, the one placeBet checks.
		return ((EditText) bet.findViewById(BetEntryIds.getBetEntries()[index])).getText().toString();
	}

	/** From the start: login, the menu's bet entry, the balance shown. */
	static BetActivity openBet(String username, String password) throws Exception {
		Activity menu = open(login(username, password));
		shadowOf(MenuTest.list(menu)).performItemClick(0);
		BetActivity bet = open(shadowOf(menu).getNextStartedActivity());
		assertEquals("Bet (MYR)", bet.getTitle().toString());
		// The balance text is empty when the screen opens, so the wait holds until some text has
		// been shown.
		waitUntil(() -> ((TextView) bet.findViewById(R.id.txt_balance)).getText().length() > 0);
		return bet;
	}

	/** Keys in draw M and P (coded in the picked member's draw format), number 1234 with big 10 and small 5, and submits. */
	static Intent placeBet(BetActivity bet) throws Exception {
		return placeBet(bet, 151, 152);
	}

	/** The same bet, in the draws of those draw-type keys. */
	static Intent placeBet(BetActivity bet, int... drawKeys) throws Exception {
		// Key 134 is tapped on the bet keyboard before the draw keys and on the draw-type keyboard
		// after them.
		tap(bet, R.id.keyboard_view, 134);
		for (int drawKey : drawKeys) {
			tap(bet, R.id.draw_type_keyboard_view, drawKey);
		}
		tap(bet, R.id.draw_type_keyboard_view, 134);
		// These ten taps must leave the first number row as the text asserted below; key 136 then
		// submits.
		for (int code : new int[] { 8, 9, 10, 11, 0, 8, 7, 0, 1, 12 }) {
			tap(bet, R.id.keyboard_view, code);
		}
		assertEquals("1234#10#5", row(bet, 2));
		tap(bet, R.id.keyboard_view, 136);
		return started(bet);
	}

	/** Taps the keys, draw types (151 to 159) on the draw-type keyboard and the others on the bet keyboard, and submits. */
	static Intent keyIn(BetActivity bet, int... codes) throws Exception {
		for (int code : codes) {
			// Codes from 151 up go to the draw-type keyboard, all others, 134 and 137 included, to
			// the bet keyboard.
			tap(bet, code >= 151 ? R.id.draw_type_keyboard_view : R.id.keyboard_view, code);
		}
		tap(bet, R.id.keyboard_view, 136);
		return started(bet);
	}

	@Test
	public void placesABetAndShowsTheReceipt() throws Exception {
		// A balance of 5000.00 shows before the bet is placed.
		BetActivity bet = openBet("agent", "agent123");
		assertEquals("5000.00", balance(bet));
		BetResultActivity receipt = open(placeBet(bet));
		String text = receiptText(receipt);
		assertTrue(text, text.contains("player1 (Player One)"));
		assertTrue(text, text.contains("D #15"));
		// 30.00 fits big 10 plus small 5 in each of the two draws: (10 + 5) × 2.
		assertTrue(text, text.contains("1234=#10#5 30.00"));
	}

	@Test
	public void boxKeysFollowTheMembersBoxFormatAndClearKeepsTheDatePrefix() throws Exception {
		BetActivity bet = openBet("agent", "agent123");
		tap(bet, R.id.keyboard_view, 134);
		for (int code : new int[] { 151, 152, 152 }) {
			tap(bet, R.id.draw_type_keyboard_view, code);
		}
		assertEquals("#1", row(bet, 1));
		tap(bet, R.id.draw_type_keyboard_view, 134);
		for (int code : new int[] { 8, 9, 10, 11 }) {
			tap(bet, R.id.keyboard_view, code);
		}
		// Keys 131 and 132 rewrite the same row with two or one leading asterisks, and 133 then
		// empties it.
		tap(bet, R.id.keyboard_view, 131);
		assertEquals("**1234", row(bet, 2));
		tap(bet, R.id.keyboard_view, 132);
		assertEquals("*1234", row(bet, 2));
		tap(bet, R.id.keyboard_view, 133);
		assertEquals("", row(bet, 2));
		// On the date row, 133 clears what was typed but leaves the D prefix.
		bet.findViewById(BetEntryIds.getBetEntries()[0]).requestFocus();
		tap(bet, R.id.keyboard_view, 8);
		tap(bet, R.id.keyboard_view, 133);
		assertEquals("D", row(bet, 0));
		Keyboard.Key draw = ((KeyboardView) bet.findViewById(R.id.keyboard_view)).getKeyboard().getKeys().stream()
				.filter(key -> key.codes[0] == 137).findFirst().get();
		// The key with code 137 must end within the screen width.
		assertTrue(draw.x + draw.width <= bet.getResources().getDisplayMetrics().widthPixels);
	}

	@Test
	public void aDrawRowStartsANewDrawSection() throws Exception {
		BetActivity bet = openBet("agent", "agent123");
		// Key 137 between the two number groups, then draw key 152, gives the second number its
		// own draw section; two rows of 1 make the 2.00 total.
		String text = receiptText(open(keyIn(bet, 134, 151, 134, 8, 8, 8, 8, 0, 8, 0, 134, 137, 152, 134, 9, 9, 9, 9, 0, 8)));
		assertTrue(text, text.contains("#5\n2222=#1 1.00") && text.contains("Total MYR 2.00"));
	}

	@Test
	public void refusalShowsTheServersMessage() throws Exception {
		BetActivity bet = openBet("agent", "agent123");
		tap(bet, R.id.keyboard_view, 136);
		// With no rows, submitting shows the server's refusal text in the alert.
		assertEquals("Please enter at least one number", alertMessage());
	}

	@Test
	public void receiptGoesBySmsToTheMembersNumber() throws Exception {
		BetActivity bet = openBet("agent", "agent123");
		((Spinner) bet.findViewById(R.id.cbb_user)).setSelection(1);
		BetResultActivity receipt = open(placeBet(bet));
		assertEquals(receipt.getString(R.string.message_sms_sent), alertMessage());
		SmsManager sms = SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId());
		ShadowSmsManager.TextMultipartParams sent = shadowOf(sms).getLastSentMultipartTextMessageParams();
		assertEquals("0123456789", sent.getDestinationAddress());
		assertTrue(String.join("", sent.getParts()).contains("player2 (Player Two)"));
	}
}
