/*
 * Shows the bet statistics report text that BetStatisticActivity passes in under the displayResult
 * extra, and offers print, share and back-to-menu actions through an overflow submenu. No network
 * call is made here. The text is read once in initComponent, kept in displayContent for printing
 * and put into the TextView, which is what sharing reads.
 */
package com.sk.activity.statistic;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.cm99.R;
import com.sk.activity.MenuActivity;
import com.sk.activity.ResultActivity;

public class BetStatisticResultActivity extends ResultActivity {
	private static final int	OPTION_MENU_ITEM_OVERFLOW_MENU	= 0;
	private static final int	OPTION_MENU_ITEM_MENU			= 3;
	private static final int	OPTION_OVERFLOW_MENU_GROUP_ID	= 0;
	private static final int	OPTION_MENU_ITEM_PRINT			= 1;
	private static final int	OPTION_MENU_ITEM_SHARE			= 2;
	
	private TextView			content;
	private String				displayContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		setTitle(R.string.view_bet_statistic);
		initComponent();
		initComponentListener();
	}
	
	private void initComponent() {
		content = ((TextView) findViewById(R.id.tw_receipt));
		// The extra is put as a String, so reading it through getSerializableExtra and casting
		// back gives the same text; it is null if the extra is absent.
		displayContent = (String) getIntent().getSerializableExtra("displayResult");
		content.setText(displayContent);
		initActionBar();
	}
	
	private void initComponentListener() {
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
			// The Menu key opens the overflow submenu once onCreateOptionsMenu has stored
			// optionsMenu, and otherwise falls through to the default handling.
			optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cleared first so a rebuilt menu does not repeat the submenu; the item ids also fix the
		// order of print, share and menu.
		menu.clear();
		SubMenu overflowMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, OPTION_MENU_ITEM_OVERFLOW_MENU, getResources()
				.getString(R.string.menu_title_exit));
		overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PRINT, OPTION_MENU_ITEM_PRINT, getResources().getString(R.string.menu_print)).setIcon(
				R.drawable.print);
		overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_SHARE, OPTION_MENU_ITEM_SHARE, getResources().getString(R.string.menu_share)).setIcon(
				R.drawable.share);
		overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU, getResources().getString(R.string.menu_menu)).setIcon(
				R.drawable.menu);
		initOverflowMenu(overflowMenu);
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Print uses the text read from the intent, share uses the TextView, and every id returns
		// true, so unmatched items count as handled.
		switch (item.getItemId()) {
			case OPTION_MENU_ITEM_PRINT:
				print(this, displayContent);
				break;
			case OPTION_MENU_ITEM_SHARE:
				sendShare(content.getText().toString());
				break;
			case OPTION_MENU_ITEM_MENU:
				Intent intent = new Intent(this, MenuActivity.class);
				startActivity(intent);
				finish();
				break;
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return true;
	}
	
	/**
	 * Empty and without a call to super, so any result delivered here is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
