/*
 * Shows the report text passed in the "displayResult" extra and offers overflow actions to print
 * it, share it, or return to the main menu. The hardware menu key opens that overflow, as on the
 * report screen.
 */
package com.sk.activity.report;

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

public class ReportResultActivity extends ResultActivity {

	private TextView content;
	private String displayContent;

	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_PRINT = 1;
	private static final int OPTION_MENU_ITEM_SHARE = 2;
	private static final int OPTION_MENU_ITEM_MENU = 3;

	private void initComponent() {
		content = (TextView) findViewById(R.id.tw_receipt);
		// Read with getSerializableExtra and cast to String; ReportActivity puts a String under
		// this key, so the cast matches that caller.
		displayContent = (String) getIntent().getSerializableExtra("displayResult");
		content.setText(displayContent);

		initActionBar();
	}

	private void initComponentListener() {
	}

	/**
	 * Results returned to this activity are ignored here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.result);
		setTitle(R.string.view_report);

		initComponent();
		initComponentListener();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();

		// The submenu has item id 0, which onKeyUp passes to performIdentifierAction; its items
		// use ids 1 to 3, and the ids also set their order.
		SubMenu subMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU,
				OPTION_MENU_ITEM_OVERFLOW_MENU, getResources().getString(R.string.menu_title_exit));
		subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PRINT, OPTION_MENU_ITEM_PRINT,
				getResources().getString(R.string.menu_print)).setIcon(R.drawable.print);
		subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_SHARE, OPTION_MENU_ITEM_SHARE,
				getResources().getString(R.string.menu_share)).setIcon(R.drawable.share);
		subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU,
				getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);

		initOverflowMenu(subMenu);

		this.optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && this.optionsMenu != null) {
			this.optionsMenu.performIdentifierAction(OPTION_OVERFLOW_MENU_GROUP_ID,
					OPTION_MENU_ITEM_OVERFLOW_MENU);

			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case OPTION_MENU_ITEM_PRINT:
				// Print uses the stored string and share uses the TextView text; both hold the
				// same text, since the view is set only in initComponent.
				print(this, displayContent);
				break;
			case OPTION_MENU_ITEM_SHARE:
				sendShare(content.getText().toString());
				break;
			case OPTION_MENU_ITEM_MENU:
				Intent intent = new Intent(this, MenuActivity.class);
				this.startActivity(intent);
				finish();
				break;
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				break;
		}

		// Returns true for every item, including ids not handled above.
		return true;
	}

}
