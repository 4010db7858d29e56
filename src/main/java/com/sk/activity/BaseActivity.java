package com.sk.activity;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.sk.utils.AlertDialogUtil;
import com.sk.utils.ApplicationData;
import com.sk.utils.Printer;
import com.sk.vo.SubMemberVO;

/**
 * Base of every screen: the action bar, the overflow menu, alerts, printing and the draw format
 * of a user.
 */
public class BaseActivity extends SherlockActivity {

	/** The options menu the screen built last; the hardware menu key opens its overflow. */
	protected Menu optionsMenu;

	public void showAlertDialog(Activity activity, int titleId, int messageId) {
		AlertDialogUtil.showAlertDialog(activity, titleId, messageId);
	}

	public void showAlertDialog(Activity activity, int titleId, String message) {
		AlertDialogUtil.showAlertDialog(activity, titleId, message);
	}

	/**
	 * Shows the up button, which each screen handles as android.R.id.home.
	 */
	protected void initActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
	}

	/**
	 * Puts the overflow submenu on the action bar, with the overflow icon.
	 */
	protected void initOverflowMenu(SubMenu subMenu) {
		MenuItem overflowItem = subMenu.getItem();
		overflowItem.setIcon(android.R.drawable.ic_menu_more);
		overflowItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	/**
	 * Prints the text on the saved Bluetooth printer, off the UI thread.
	 */
	public void print(Activity activity, final String text) {
		final Printer printer = new Printer(activity, ApplicationData.getInstance().getPrinterAddress());
		new Thread(new Runnable() {
			public void run() {
				printer.print(text);
			}
		}).start();
	}

	/**
	 * The draw format (MPTSBKWHE or MTKBPWSHE) of the logged-in user, or of the sub-member with
	 * that id.
	 */
	public String getUserDrawFormat(String userId) {
		ApplicationData appData = ApplicationData.getInstance();
		if (appData.getSubMemberObjectList() != null) {
			for (SubMemberVO subMember : appData.getSubMemberObjectList()) {
				if (subMember.getId().equals(userId)) {
					return subMember.getDrawFormat();
				}
			}
		}
		return appData.getDrawFormat();
	}
}
