/*
 * Robolectric tests that the main menu and the settings and wallet submenus list their entries in
 * order, and that each entry opens its screen. list takes a menu's list as the first child of its
 * content view, and opened clicks every row and reads the short class name of each activity
 * started. Home from a screen must lead back to the main menu.
 */
package com.cm99;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.sk.activity.MenuActivity;
import com.sk.activity.SettingMenuActivity;
import com.sk.activity.TransferMenuActivity;
import com.sk.activity.about.AboutActivity;
import com.sk.activity.profile.MemberActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest extends Screens {

	static ListView list(Activity menu) {
		// The list must be the first child of android.R.id.content, or this cast fails.
		return (ListView) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Taps each entry and returns the simple names of the screens they open. */
	static List<String> opened(Activity menu) {
		ListView list = list(menu);
		String[] names = new String[list.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			shadowOf(list).performItemClick(i);
			// The started activity is read right after each click; the regex drops everything up
			// to the last dot, leaving the simple class name.
			names[i] = shadowOf(menu).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", "");
		}
		return Arrays.asList(names);
	}

	@Test
	public void mainMenuListsAndOpensTheTopLevelScreens() throws Exception {
		MenuActivity menu = open(login("agent", "agent123"));
		// The main menu shows no Up arrow: its DISPLAY_HOME_AS_UP bit is clear.
		assertEquals(0, menu.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		ListView list = list(menu);
		// populateItems lays out the rows, so getChildAt(0) has a row view to read.
		shadowOf(list).populateItems();
		assertEquals("Bet (MYR)", ((TextView) list.getChildAt(0).findViewById(R.id.lbl_menu_title)).getText().toString());
		// Nineteen entries, of which the first two both open BetActivity.
		assertEquals(Arrays.asList("BetActivity", "BetActivity", "VoidActivity", "ReprintActivity", "BetHistoryActivity", "VoidHistoryActivity",
				"ReportActivity", "BetStatisticActivity", "AccountStatisticResultActivity", "DrawResultActivity",
				"AdvanceDrawResultActivity", "WinningActivity", "HLJackpotWinningActivity", "TransferMemberActivity",
				"TransferMenuActivity", "DepositActivity", "QrCodeActivity", "SettingMenuActivity", "AboutActivity"), opened(menu));
	}

	@Test
	public void submenusOpenTheirScreens() {
		// The submenus are built directly, without a login first.
		SettingMenuActivity settings = Robolectric.buildActivity(SettingMenuActivity.class).setup().get();
		assertEquals(Arrays.asList("DiscoverDevicesActivity", "PrinterFontActivity", "ChangePasswordActivity", "MemberActivity",
				"MemberActivity", "UserSettingActivity"), opened(settings));
		// Rows 3 and 4 both open MemberActivity; row 4 is told apart by its TARGET_PROCESS extra,
		// with -1 if the extra is missing.
		shadowOf(list(settings)).performItemClick(4);
		assertEquals(MemberActivity.TARGET_ACCOUNT_MANAGEMENT, shadowOf(settings).getNextStartedActivity().getIntExtra(MemberActivity.TARGET_PROCESS, -1));
		TransferMenuActivity wallet = Robolectric.buildActivity(TransferMenuActivity.class).setup().get();
		assertEquals(Arrays.asList("CashTransferActivity", "WithdrawalActivity", "TrxHistoryActivity"), opened(wallet));
	}

	@Test
	public void homeReturnsToTheMainMenu() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// Tapping android.R.id.home on the About screen must start MenuActivity.
		shadowOf(about).clickMenuItem(android.R.id.home);
		Intent next = shadowOf(about).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
	}
}
