/*
 * Shows the receipt of one order, read from the Intent extras that ReprintActivity sends. An order
 * with status "1" is shown in red from the receipt holder's display text; any other status is
 * shown in black through the inherited showReceipt. Only status "0" enables the void menu entry,
 * and the options menu is rebuilt from that flag. Print and share send the TextView's current
 * text, while rebuy and void run the inherited network helpers on worker threads behind a progress
 * dialog.
 */
package com.sk.activity.reprint;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.cm99.R;
import com.sk.activity.MenuActivity;
import com.sk.activity.ResultActivity;
import com.sk.activity.bet.VoidPromtDialog;
import com.sk.utils.AlertDialogUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.vo.ReceiptHolderVO;

public class ReprintResultActivity extends ResultActivity {
	/**
	 * Protected so subclasses can read the order data that initComponent loads from the Intent.
	 */
	protected String orderCurrency;
	protected String orderEntry;
	protected String selectedUsername;
	protected TextView content;
	protected String orderId, orderStatus;
	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0; 
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_PRINT = 1;
	private static final int OPTION_MENU_ITEM_SHARE = 2;
	private static final int OPTION_MENU_ITEM_VOID = 3;
	private static final int OPTION_MENU_ITEM_REBUY = 4;
	private static final int OPTION_MENU_ITEM_MENU = 5;
	private String receipt; 
	private ReceiptHolderVO receiptHolderVO;
	
	
	private void initComponent() {
		content = (TextView)findViewById(R.id.tw_receipt);
		// Each extra is read with getSerializableExtra and cast to String; the keys match what
		// ReprintActivity puts, with orderCurrency stored under "currency".
		receipt = (String)getIntent().getSerializableExtra("receiptContent");
		selectedUsername = (String)getIntent().getSerializableExtra("selectedUsername");
		orderId = (String)getIntent().getSerializableExtra("orderId");
		orderEntry = (String)getIntent().getSerializableExtra("orderEntry");
		orderStatus = (String)getIntent().getSerializableExtra("orderStatus");
		orderCurrency = (String)getIntent().getSerializableExtra("currency");
		// The holder is built even when receipt is null, but the text is set only for a non-null
		// receipt, so the view stays empty otherwise.
		receiptHolderVO = new ReceiptHolderVO(receipt);
		if (receipt != null) {
			// Add void receipt shown
			if ("1".equals(orderStatus)) {
				content.setTextColor(Color.parseColor(getResources().getString(R.color.red)));
				content.setText(receiptHolderVO.getDisplayReceiptContent());
			} else {
				content.setTextColor(Color.parseColor(getResources().getString(R.color.black)));
				showReceipt(receiptHolderVO, content, selectedUsername, orderId);
			}
		}
		// Set void menu
		if ("0".equals(orderStatus)) {
			// Set before initActionBar so the menu built afterwards reads the right flag.
			setEnableVoidMenu(true);
		} else {
			setEnableVoidMenu(false);
		}
		// Refresh
		initActionBar();
	}
	
	private void initComponentListener() {
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result);
        setTitle(R.string.view_reprint);
    	// Init components and its values
    	initComponent();
    	// Init listener
    	initComponentListener();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Cleared first because this runs again on rebuild, and the void item is added only while
    	// isEnableVoidMenu is true.
    	menu.clear();
    	// Add overflow SubMenu for exit, print and sending
    	SubMenu overflowSubMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, Menu.NONE, getResources().getString(R.string.menu_title_exit));
    	overflowSubMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PRINT, OPTION_MENU_ITEM_PRINT, getResources().getString(R.string.menu_print))  // Print
    		.setIcon(R.drawable.print);
    	overflowSubMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_SHARE, OPTION_MENU_ITEM_SHARE, getResources().getString(R.string.menu_share))  // Share
    		.setIcon(R.drawable.share);
    	if (isEnableVoidMenu()) {
    		overflowSubMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_VOID, OPTION_MENU_ITEM_VOID, getResources().getString(R.string.menu_void))  // Void
    			.setIcon(R.drawable.trash_can);
    	}
    	overflowSubMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_REBUY, OPTION_MENU_ITEM_REBUY, getResources().getString(R.string.menu_rebuy))  // Rebuy
			.setIcon(R.drawable.rebuy);
    	overflowSubMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU, getResources().getString(R.string.menu_menu))  // Menu
    		.setIcon(R.drawable.menu);
    	// Configure menu
    	initOverflowMenu(overflowSubMenu);
    	// Make it as class' option menu
    	this.optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Just show the OverflowMenu button
        if ((keyCode == KeyEvent.KEYCODE_MENU) && (optionsMenu != null)) {
            // Group id 0 is used as an item id; it equals OPTION_MENU_ITEM_OVERFLOW_MENU, so the
            // menu key opens the overflow submenu.
            optionsMenu.performIdentifierAction(OPTION_OVERFLOW_MENU_GROUP_ID, Menu.NONE);
            return true;
        }
        // Other default
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()) {
    		case OPTION_MENU_ITEM_PRINT: // Print
    			// Print, like share below, sends the TextView's current text.
    			print(this, content.getText().toString());
    			break;
    		case OPTION_MENU_ITEM_SHARE: // Share 
    			sendShare(content.getText().toString());
    			break;
    		case OPTION_MENU_ITEM_REBUY: // Rebuy
    			performRebuy();
    			break;
    		case OPTION_MENU_ITEM_VOID: // Void
    			// Checked again here, so a void request for a non-voidable order shows an alert
    			// instead of the confirm dialog.
    			if (isEnableVoidMenu()) {
    				VoidPromtDialog voidPromtDialog = new VoidPromtDialog(ReprintResultActivity.this,
        							R.string.confirm_dialog_title,
        							R.string.label_confirm_void_order);
	    			voidPromtDialog.show();
    			} else {
    				AlertDialogUtil.showAlertDialog(this, R.string.alert_dialog_title, R.string.error_cannot_void);
    			}
    			break;
    		case OPTION_MENU_ITEM_MENU: // Menu
    			Intent intent = new Intent(this, MenuActivity.class);
    			startActivity(intent);
    			this.finish();
    			break;
    		case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                onBackPressed();
                return true;
    	}
    	return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	
    }
    
    /**
     * Shows the progress dialog on the UI thread, then runs the inherited four-argument
     * performRebuy on a worker thread and hides the dialog once it returns.
     */
    public void performRebuy() {
    	ProgressDialogUtil.show(this, "", getResources().getString(R.string.label_waiting));
    	new Thread (new Runnable() {
			@Override
			public void run() {
				performRebuy(ReprintResultActivity.this, selectedUsername, orderEntry, orderCurrency);
				ProgressDialogUtil.hide();
			}
		}).start();
    }
    
    /**
     * Not called in this class; like performRebuy, it runs the inherited void request on a worker
     * thread with the receipt view, username and order id.
     */
    public void performVoid() {
    	ProgressDialogUtil.show(this, "", getResources().getString(R.string.label_waiting));
    	new Thread (new Runnable() {
			@Override
			public void run() {
				performVoid(ReprintResultActivity.this, content, selectedUsername, orderId);
				ProgressDialogUtil.hide();
			}
		}).start();
    }
}
