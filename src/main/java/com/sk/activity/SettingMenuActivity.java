/*
 * Defines the settings menu screen, which sets its title and then builds the menu from six
 * entries. Each entry is a MenuModel of title, description, icon and target activity. The targets
 * are printer discovery, printer font, password change, bet customizing, account management and
 * user settings.
 */
package com.sk.activity;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.cm99.R;
import com.sk.activity.account.AccountManagementActivity;
import com.sk.activity.model.MenuModel;
import com.sk.activity.printer.DiscoverDevicesActivity;
import com.sk.activity.printer.PrinterFontActivity;
import com.sk.activity.profile.BetCustomizeActivity;
import com.sk.activity.profile.ChangePasswordActivity;
import com.sk.activity.profile.UserSettingActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingMenuActivity extends MenuActivity {

	/**
	 * Returns a new list on each call, with string resources resolved at call time under the
	 * current configuration.
	 */
	@Override
	protected List<MenuModel> createMenuItems() {
		List<MenuModel> menuItemList = new ArrayList<MenuModel>();
		
		menuItemList.add(new MenuModel(getResources().getString(R.string.submenu_title_printerSetting), getResources().getString(R.string.submenu_desc_printerSetting), R.drawable.printer, DiscoverDevicesActivity.class));
		menuItemList.add(new MenuModel(getResources().getString(R.string.submenu_title_printer_fontSetting), getResources().getString(R.string.submenu_desc_printer_fontSetting), R.drawable.printer_1, PrinterFontActivity.class));
		menuItemList.add(new MenuModel(getResources().getString(R.string.submenu_title_change_password), getResources().getString(R.string.submenu_desc_change_password), R.drawable.lock, ChangePasswordActivity.class));
		menuItemList.add(new MenuModel(getResources().getString(R.string.submenu_title_betCustomize), getResources().getString(R.string.submenu_desc_betCustomize), R.drawable.save, BetCustomizeActivity.class));
		menuItemList.add(new MenuModel(getResources().getString(R.string.submenu_title_account_management), getResources().getString(R.string.submenu_desc_account_management), R.drawable.smile, AccountManagementActivity.class));
		menuItemList.add(new MenuModel(getResources().getString(R.string.submenu_title_user_settting), getResources().getString(R.string.submenu_desc_user_settting), R.drawable.user_settings, UserSettingActivity.class));

		
		return menuItemList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.view_setting_menu); 
		
		// The menu is built only after the base onCreate and setTitle have run.
		initMenu();
	}
	
	/**
	 * The home button opens MenuActivity and finishes this screen, which removes it from the back
	 * stack. Every item returns true, so each selection counts as handled, even one with no
	 * matching case.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
    		case android.R.id.home:
    				Intent i = new Intent(this, MenuActivity.class);
    				startActivity(i);
    				finish();
    	        	break;
        	default:
        			break;
		}
		return true;
	}
}
