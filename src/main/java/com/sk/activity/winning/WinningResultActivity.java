/*
 * Shows the result text that the search screen passes under the "displayResult" extra. An overflow
 * submenu offers print, share and return-to-menu actions. Printing uses the stored displayContent
 * string, while sharing reads the TextView's current text; print and sendShare are inherited.
 */
package com.sk.activity.winning;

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

/**
 * Shows the winning search result with print and share options.
 */
public class WinningResultActivity extends ResultActivity {

	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;

	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = Menu.NONE;
	/**
	 * These ids double as the item order in onCreateOptionsMenu, so the items appear as print,
	 * share, menu.
	 */
	private static final int OPTION_MENU_ITEM_PRINT = Menu.FIRST;
	private static final int OPTION_MENU_ITEM_SHARE = Menu.FIRST + 1;
	private static final int OPTION_MENU_ITEM_MENU = Menu.FIRST + 2;

	private TextView content;
	private String displayContent;

	private void initComponent() {
		content = (TextView) findViewById(R.id.tw_receipt);
		// The sender stores a String with putExtra, so the cast holds; a missing extra gives null,
		// which sets empty text.
		displayContent = (String) getIntent().getSerializableExtra(
				"displayResult");
		content.setText(displayContent);

		initActionBar();
	}

	private void initComponentListener() {

	}

	/**
	 * Left empty on purpose and does not call super, so results from any started activity are
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		setTitle(R.string.view_winning);

		initComponent();
		initComponentListener();
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		menu.clear();
		SubMenu subMenu = menu
				.addSubMenu(
						OPTION_OVERFLOW_MENU_GROUP_ID,
						OPTION_MENU_ITEM_OVERFLOW_MENU,
						Menu.NONE,
						getResources().getString(
								R.string.menu_title_exit));
		MenuItem menuItem = subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID,
				OPTION_MENU_ITEM_PRINT, Menu.FIRST, getResources()
						.getString(R.string.menu_print));
		menuItem.setIcon(R.drawable.print);
		menuItem = subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID,
				OPTION_MENU_ITEM_SHARE, Menu.FIRST + 1, getResources()
						.getString(R.string.menu_share));
		menuItem.setIcon(R.drawable.share);
		menuItem = subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID,
				OPTION_MENU_ITEM_MENU, Menu.FIRST + 2,
				getResources().getString(R.string.menu_menu));
		menuItem.setIcon(R.drawable.menu);

		initOverflowMenu(subMenu);

		// Saved for onKeyUp, which opens the overflow submenu from the hardware Menu key.
		this.optionsMenu = menu;

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean superResult = false;
		if (keyCode == KeyEvent.KEYCODE_MENU && this.optionsMenu != null) {
			this.optionsMenu.performIdentifierAction(
					OPTION_OVERFLOW_MENU_GROUP_ID,
					OPTION_MENU_ITEM_OVERFLOW_MENU);
			superResult = true;
		} else {
			superResult = super.onKeyUp(keyCode, event);
		}

		return superResult;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home acts as back, and the menu item finishes this screen after opening MenuActivity.
		// Every item, handled or not, returns true.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case OPTION_MENU_ITEM_PRINT:
			print(this, displayContent);
			break;
		case OPTION_MENU_ITEM_SHARE:
			sendShare(content.getText().toString());
			break;
		case OPTION_MENU_ITEM_MENU:
			Intent menuIntent = new Intent(WinningResultActivity.this,
					MenuActivity.class);
			startActivity(menuIntent);
			finish();
			break;
		}

		return true;
	}
}
