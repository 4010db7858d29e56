/*
 * Replaces the overflow submenu of the inherited order result screen with print, share, void,
 * rebuy and menu items, and routes those items. The receipt view, the order status and the order
 * data used here all come from ReprintResultActivity. A void is refused for one order status and
 * otherwise goes through the password prompt. Rebuy runs on a worker thread behind a waiting
 * dialog.
 */
package com.sk.activity.bet;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.cm99.R;
import com.sk.activity.MenuActivity;
import com.sk.activity.reprint.ReprintResultActivity;
import com.sk.utils.AlertDialogUtil;
import com.sk.utils.ProgressDialogUtil;

public class VoidResultActivity extends ReprintResultActivity {

    private static final String TAG = "VoidResultActivity";
    
    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;

    private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = Menu.NONE;
    private static final int OPTION_MENU_ITEM_PRINT = Menu.NONE + 1;
    private static final int OPTION_MENU_ITEM_SHARE = Menu.NONE + 2;
    private static final int OPTION_MENU_ITEM_VOID = Menu.NONE + 3;
    private static final int OPTION_MENU_ITEM_REBUY = Menu.NONE + 4;
    private static final int OPTION_MENU_ITEM_MENU = Menu.NONE + 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Inside Void Result");
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clears anything already in the menu and returns true without calling super, so only
        // these five items appear under the submenu.
        menu.clear();
        
        SubMenu overflowMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, Menu.NONE, getResources().getString(R.string.menu_title_exit));
        overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PRINT, Menu.NONE + 1, getResources().getString(R.string.menu_print)).setIcon(R.drawable.print);
        overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_SHARE, Menu.NONE + 2, getResources().getString(R.string.menu_share)).setIcon(R.drawable.share);       
        overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_VOID, Menu.NONE + 3, getResources().getString(R.string.menu_void)).setIcon(R.drawable.trash_can);
        overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_REBUY, Menu.NONE + 4, getResources().getString(R.string.menu_rebuy)).setIcon(R.drawable.rebuy);
        overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, Menu.NONE + 5, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);
        initOverflowMenu(overflowMenu);
        
        optionsMenu = menu;
        
        return true;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key, including the menu key, is handled by the parent.
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case OPTION_MENU_ITEM_REBUY:
        	performRebuy();
        	break;
        case OPTION_MENU_ITEM_PRINT:
        	print(this, content.getText().toString());
        	break;
        case OPTION_MENU_ITEM_SHARE:
        	sendShare(content.getText().toString());
        	break;
        case OPTION_MENU_ITEM_VOID:
        	// A status of "3", ignoring surrounding spaces, shows an error instead of the prompt.
        	// A null status goes on to the password prompt.
        	if (orderStatus!=null && orderStatus.trim().equals("3"))
        	{
        		AlertDialogUtil.showAlertDialog(this, R.string.alert_dialog_title, R.string.error_cannot_void);
        	}
        	else
        	{
        		// On a correct password, VoidPromtDialog calls performVoid through its
        		// ReprintResultActivity branch.
        		VoidPromtDialog voidPromptDialog = new VoidPromtDialog(this, R.string.confirm_dialog_title,
                        R.string.label_confirm_void_order);
        		voidPromptDialog.show();
        	}
        	
        	break;
        case OPTION_MENU_ITEM_MENU:
        	startActivity(new Intent(this, MenuActivity.class));
        	finish();
        	break;
        case android.R.id.home:
            this.onBackPressed();
            break;
        }
        return true;
    }

	/**
	 * Overrides the parent's no-argument rebuy so that the inherited four-argument version runs
	 * off the UI thread. It uses the order entry and currency held by the parent.
	 */
	@Override
	public void performRebuy() {
		ProgressDialogUtil.show(this, "",
				getResources().getString(R.string.label_waiting));
		new Thread(new Runnable() {
			public void run() {
				performRebuy(VoidResultActivity.this, selectedUsername, orderEntry, orderCurrency);
				ProgressDialogUtil.hide();
			}
		}).start();
	}
}
