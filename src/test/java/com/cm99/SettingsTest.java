/*
 * Covers the settings menu and its screens: printer choice, printer font, password change, bet
 * customize, member account management, the single-number void switch, plus the about screen and
 * member credit transfer. openSetting logs in as the agent and opens a settings entry by its
 * position in the list; pickRow waits for a loaded list and opens the row with the given text.
 * Many tests save a setting, then open the screen again or log in again to show that the change
 * took effect. The font test also prints, so only that test installs the printer shadow.
 */
package com.cm99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.sk.activity.MenuActivity;
import com.sk.activity.SettingMenuActivity;
import com.sk.activity.about.AboutActivity;
import com.sk.activity.bet.BetResultActivity;
import com.sk.activity.printer.DiscoverDevicesActivity;
import com.sk.activity.printer.PrinterFontActivity;
import com.sk.activity.profile.ChangePasswordActivity;
import com.sk.activity.profile.UserSettingActivity;
import com.sk.activity.transfer.TransferActivity;
import com.sk.activity.transfer.TransferMemberActivity;
import com.sk.widget.custom.ReceiptClickableSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Settings, members, member credit transfer and about (jobs 16 to 23). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends Screens {

	/**
	 * Positions of the entries in the settings menu list, in the form openSetting takes them.
	 */
	static final int PRINTER = 0, FONT = 1, PASSWORD = 2, BET_CUSTOMIZE = 3, ACCOUNT = 4, USER = 5;

	/** Opens the settings menu's entry at that position (logged in as agent). */
	static <T extends Activity> T openSetting(int position) throws ClassNotFoundException {
		SettingMenuActivity settings = openFromMenu("agent", "agent123", SettingMenuActivity.class);
		shadowOf(MenuTest.list(settings)).performItemClick(position);
		return open(shadowOf(settings).getNextStartedActivity());
	}

	static ListView list(Activity screen) {
		// Screens whose list has Android's standard list id use it; the others fall back to the
		// menu's list lookup.
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		return list != null ? list : MenuTest.list(screen);
	}

	/** Waits for the list a screen loads, and picks the row with that text. */
	static <T extends Activity> T pickRow(Activity screen, String text) throws ClassNotFoundException {
		// The adapter is set only once the server has answered.
		waitUntil(() -> list(screen).getAdapter() != null);
		// Rows are built so that their text views can be read.
		shadowOf(list(screen)).populateItems();
		for (int i = 0; i < list(screen).getChildCount(); i++) {
			// Each row is compared by its text1 view; if no row matches, the loop ends and the
			// helper throws.
			if (((TextView) list(screen).getChildAt(i).findViewById(android.R.id.text1)).getText().toString().equals(text)) {
				shadowOf(list(screen)).performItemClick(i);
				return open(started(screen));
			}
		}
		throw new AssertionError("no row " + text);
	}

	@Test
	public void printerSettingListsPairedAndFoundDevicesAndSavesTheChecked() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// A single bonded device fills the first row.
		shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(adapter.getRemoteDevice("00:11:22:33:44:55")));
		DiscoverDevicesActivity setting = openSetting(PRINTER);
		// The found broadcast adds a second device, which should appear as the second row.
		setting.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE,
				adapter.getRemoteDevice("66:77:88:99:AA:BB")));
		waitUntil(() -> list(setting).getAdapter().getCount() == 2);
		shadowOf(list(setting)).populateItems();
		((CheckBox) list(setting).getChildAt(1).findViewById(R.id.chk_status)).setChecked(true);
		assertEquals(setting.getString(R.string.message_printer_saved), ShadowToast.getTextOfLatestToast());
		// The choice is stored in the app's shared preferences under printerAddress.
		assertEquals("66:77:88:99:AA:BB", RuntimeEnvironment.getApplication().getSharedPreferences("cm99_1.0.0", Context.MODE_PRIVATE)
				.getString("printerAddress", ""));
		// After the rows are rebuilt, the bonded device is no longer checked, so one printer is
		// checked at a time.
		shadowOf(list(setting)).populateItems();
		assertFalse(((CheckBox) list(setting).getChildAt(0).findViewById(R.id.chk_status)).isChecked());
	}

	/**
	 * This test prints, so it installs the printer shadow for itself alone.
	 */
	@Test
	@Config(shadows = ReceiptTest.PrinterDevice.class)
	public void printerFontIsSavedAndShownCheckedNextTime() throws Exception {
		PrinterFontActivity font = openSetting(FONT);
		((RadioGroup) font.findViewById(R.id.rdg_font)).check(R.id.rd_double);
		font.findViewById(R.id.btn_submit).performClick();
		toast(font, R.string.message_printer_font_saved);
		PrinterFontActivity again = openSetting(FONT);
		// The font saved before shows as checked when the screen opens again.
		assertEquals(R.id.rd_double, ((RadioGroup) again.findViewById(R.id.rdg_font)).getCheckedRadioButtonId());
		ReceiptTest.savePrinter("00:11:22:33:44:55");
		BetResultActivity receipt = open(BetTest.placeBet(BetTest.openBet("agent", "agent123")));
		shadowOf(receipt).clickMenuItem(2);
		// The printout must contain the escape sequence that the test expects for the saved font.
		assertTrue(ReceiptTest.printed().contains("\u001b@\u001b!\u0010"));
	}

	@Test
	public void changedPasswordIsTheOneTheNextLoginNeeds() throws Exception {
		ChangePasswordActivity change = openSetting(PASSWORD);
		type(change, R.id.txt_current_password, "wrong");
		change.findViewById(R.id.btn_submit).performClick();
		// A wrong current password is rejected before anything else is checked.
		assertEquals(change.getString(R.string.error_invalid_password), alertMessage());
		type(change, R.id.txt_current_password, "agent123");
		type(change, R.id.txt_new_password, "agent456");
		type(change, R.id.txt_confirm_password, "agent789");
		change.findViewById(R.id.btn_submit).performClick();
		// A confirmation that differs from the new password gets its own alert.
		assertEquals(change.getString(R.string.error_newPassword_not_match), alertMessage());
		type(change, R.id.txt_confirm_password, "agent456");
		change.findViewById(R.id.btn_submit).performClick();
		toast(change, R.string.message_newPassword_saved);
		// After the change, the old password must fail at login.
		submitLogin("agent", "agent123");
		assertEquals("Invalid username or password", alertMessage());
		// The new password leads to the main menu.
		assertEquals(MenuActivity.class.getName(), login("agent", "agent456").getComponent().getClassName());
	}

	@Test
	public void betCustomizeSavesTheMembersSettingsAfterThePassword() throws Exception {
		Activity customize = pickRow(openSetting(BET_CUSTOMIZE), "player1 (Player One)");
		// The member's saved format shows before any change.
		assertEquals("B-S-4A-A-C", ((Spinner) customize.findViewById(R.id.cbb_bet_format)).getSelectedItem().toString());
		((Spinner) customize.findViewById(R.id.cbb_bet_format)).setSelection(0);
		((Spinner) customize.findViewById(R.id.cbb_box_format)).setSelection(0);
		type(customize, R.id.txt_password, "wrong");
		customize.findViewById(R.id.btn_submit).performClick();
		// Saving needs the agent's password; a wrong one raises an alert and saves nothing.
		assertEquals(customize.getString(R.string.error_invalid_password), alertMessage());
		type(customize, R.id.txt_password, "agent123");
		customize.findViewById(R.id.btn_submit).performClick();
		toast(customize, R.string.message_betCustomize_saved);
		Activity again = pickRow(openSetting(BET_CUSTOMIZE), "player1 (Player One)");
		// Reopening shows the saved format, so the earlier save reached the server.
		assertEquals("B-S-4A-C-A", ((Spinner) again.findViewById(R.id.cbb_bet_format)).getSelectedItem().toString());
		// Only the first character of the box format is compared.
		assertEquals("*", ((Spinner) again.findViewById(R.id.cbb_box_format)).getSelectedItem().toString().substring(0, 1));
	}

	@Test
	public void accountManagementClosesAMemberAndChangesItsPassword() throws Exception {
		Activity account = pickRow(openSetting(ACCOUNT), "player2 (Player Two)");
		((Spinner) account.findViewById(R.id.cbb_account_status)).setSelection(2);
		type(account, R.id.txt_new_password, "new234");
		account.findViewById(R.id.btn_submit).performClick();
		toast(account, R.string.message_memberAccount_saved);
		Activity again = pickRow(openSetting(ACCOUNT), "player2 (Player Two)");
		// Reopening shows the saved status.
		assertEquals(2, ((Spinner) again.findViewById(R.id.cbb_account_status)).getSelectedItemPosition());
		submitLogin("player2", "new234");
		// Logging in with the new password is refused because the account is closed.
		assertEquals(again.getString(R.string.error_account_closed), alertMessage());
	}

	@Test
	public void receiptsFollowTheSingleNumberVoidSwitch() throws Exception {
		UserSettingActivity user = openSetting(USER);
		((CheckBox) user.findViewById(R.id.chkBox_enableVoidSingleBetNumber)).setChecked(false);
		user.findViewById(R.id.btn_submit).performClick();
		toast(user, R.string.message_userSetting_saved);
		BetResultActivity receipt = open(BetTest.placeBet(BetTest.openBet("agent", "agent123")));
		TextView content = (TextView) receipt.findViewById(R.id.tw_receipt);
		// The receipt of a new bet then carries no void links.
		assertEquals(0, ((Spanned) content.getText()).getSpans(0, content.length(), ReceiptClickableSpan.class).length);
	}

	@Test
	public void aboutShowsTheVersionAndOkReturnsToTheMenu() throws Exception {
		AboutActivity about = openFromMenu("agent", "agent123", AboutActivity.class);
		assertEquals("Version : 3.0.21", ((TextView) about.findViewById(R.id.textViewVersion)).getText().toString());
		assertEquals("Release date : 18/01/2023", ((TextView) about.findViewById(R.id.textViewReleaseDate)).getText().toString());
		about.findViewById(R.id.btn_ok).performClick();
		// OK starts the main menu.
		assertEquals(MenuActivity.class.getName(), started(about).getComponent().getClassName());
	}

	@Test
	public void memberCreditTransferChangesBothBalances() throws Exception {
		TransferMemberActivity members = openFromMenu("agent", "agent123", TransferMemberActivity.class);
		// Each row shows the member and balance.
		TransferActivity transfer = pickRow(members, "player1 - 1000.00");
		type(transfer, R.id.txt_amount, "100");
		// The password is typed as one key event per character, mapped through the virtual
		// keyboard, instead of being set as text.
		for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents("agent123".toCharArray())) {
			transfer.findViewById(R.id.txt_password).dispatchKeyEvent(key);
		}
		transfer.findViewById(R.id.btn_submit).performClick();
		toast(transfer, R.string.message_transfer_saved);
		// Back starts the member list again, and its rows reload from the server.
		transfer.onBackPressed();
		TransferMemberActivity after = open(shadowOf(transfer).getNextStartedActivity());
		// The member's balance rises by the amount: 1000.00 + 100 = 1100.00.
		pickRow(after, "player1 - 1100.00");
		// The agent's balance falls by the same amount: 5000.00 - 100 = 4900.00.
		assertEquals("4900.00", BetTest.balance(BetTest.openBet("agent", "agent123")));
	}
}
