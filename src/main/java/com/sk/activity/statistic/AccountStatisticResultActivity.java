/*
 * Fetches the account statistics report from the server as soon as the screen opens and shows it
 * as text, with print, share and back-to-menu actions in an overflow submenu. onCreate loads the
 * layout and calls execute, which shows a progress dialog and runs performSearch on a new thread.
 * performSearch parses the reply and hands the outcome to statisticHandler as a Message whose what
 * is 0 for success or 1 for an error. The handler, created in the constructor, puts the text into
 * content or shows an alert, and displayContent keeps the fetched text for printing.
 */
package com.sk.activity.statistic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.cm99.R;
import com.sk.activity.MenuActivity;
import com.sk.activity.ResultActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountStatisticResultActivity extends ResultActivity {
	private static final String		TAG				= "AccountStatisticResultActivity";
	private static final int		OPTION_MENU_ITEM_OVERFLOW_MENU	= 0;
	private static final int		OPTION_MENU_ITEM_MENU			= 3;
	private static final int		OPTION_OVERFLOW_MENU_GROUP_ID	= 0;
	private static final int		OPTION_MENU_ITEM_PRINT			= 1;
	private static final int		OPTION_MENU_ITEM_SHARE			= 2;
	
	/**
	 * Built in the constructor on the thread that creates the activity, so handleMessage runs on
	 * that thread's looper; this is how performSearch, running on a worker thread, gets its result
	 * onto the TextView.
	 */
	private Handler					statisticHandler;
	private TextView				content;
	private String					displayContent;
	
	public AccountStatisticResultActivity() {
		statisticHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
				// what stays 0 only when performSearch recorded no error, and the text comes from
				// the contentMsg key it filled.
				if (msg.what == 0) {
					content.setText(data.getString("contentMsg"));
				} else {
					showAlertDialog(AccountStatisticResultActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
				}
			}
		};
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		setTitle(R.string.view_account_statistic);
		initComponent();
		initComponentListener();
		execute();
	}
	
	private void initComponent() {
		content = ((TextView) findViewById(R.id.tw_receipt));
		initActionBar();
	}
	
	private void initComponentListener() {
		
	}
	
	/**
	 * The network call must stay off the UI thread; the worker hides the dialog once performSearch
	 * returns, which also happens on failure because performSearch catches its own exceptions.
	 */
	private void execute() {
		ProgressDialogUtil.show(AccountStatisticResultActivity.this, "", getResources().getString(R.string.label_waiting));
		new Thread(new Runnable() {
			@Override
			public void run() {
				performSearch();
				ProgressDialogUtil.hide();
			}
		}).start();
	}
	
	private void performSearch() {
		String errMsg = null;
		// Sent empty: this request carries no parameters.
		Map<String, String> params = new HashMap<String, String>();
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		
		try {
			String url = ApplicationData.getInstance().getProcessUrl() + "/cm/mobile/accountStatistics";
			
			String result = NetworkManager.connect(url, params);
			// The reply is a ';'-separated list where a first entry of 1 means success with the
			// report in the third entry and 0 means failure with the message in the second. For
			// example [1, x, report] sets displayContent to report and [0, denied] sets errMsg to
			// denied. Any other first entry, or an empty list, counts as a network failure.
			List<String> resultContent = StringUtil.parseToList(result, ";");
			if (resultContent.size() > 0 && (resultContent.get(0).equals("1") || resultContent.get(0).equals("0"))) {
				String resultFlag = resultContent.get(0);
				if ("1".equals(resultFlag)) {
					// A success reply with fewer than three entries throws here, and the catch
					// below turns that into the network-failure message.
					displayContent = resultContent.get(2);
					data.putString("contentMsg", displayContent);
				} else {
					errMsg = resultContent.get(1);
				}
			} else {
				errMsg = getResources().getString(R.string.error_network_fail);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errMsg = getResources().getString(R.string.error_network_fail);
		}
		// Message.obtain starts with what 0, so only a recorded error changes it to 1, which is
		// the value the handler branches on.
		if (errMsg != null) {
			msg.what = 1;
			data.putString("errorMsg", errMsg);
		}
		msg.setData(data);
		statisticHandler.sendMessage(msg);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		// optionsMenu is stored by onCreateOptionsMenu, so until the menu exists the Menu key gets
		// the default handling; afterwards it opens the overflow submenu by its id.
		if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
			optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cleared first so that rebuilding the menu does not add the submenu a second time.
		menu.clear();
		// Item ids double as the display order, so print, share and menu appear in that order.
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
		// Print uses the stored displayContent, which stays null until a search succeeds, while
		// share reads whatever the TextView currently shows. Every id, including unmatched ones,
		// is reported as handled by returning true.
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
	 * Empty and without a call to super, so any result delivered to this activity is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
