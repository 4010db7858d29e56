/*
 * Shows a bet receipt built from intent extras and offers void, print, share and a return to the
 * menu through an overflow submenu. initComponent reads the extras and renders them with the
 * inherited showReceipt. When an SMS number came with the intent, onCreate also sends the receipt
 * by SMS on a worker thread behind a waiting dialog. A void goes through VoidPromtDialog, which
 * checks the password and then calls performVoid here. The network work then runs off the UI
 * thread and updates the same receipt TextView.
 */
package com.sk.activity.bet;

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
import com.sk.utils.ProgressDialogUtil;
import com.sk.vo.ReceiptHolderVO;

import org.apache.commons.lang3.StringUtils;

public class BetResultActivity extends ResultActivity {
    
    private String selectedUsername;
    private ReceiptHolderVO receiptHolderVO;

    private String orderId;
    private String smsNo;
    
    private TextView content;
    
    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = Menu.NONE;
	private static final int OPTION_MENU_ITEM_VOID = Menu.NONE + 1;
	private static final int OPTION_MENU_ITEM_PRINT = Menu.NONE + 2;
	private static final int OPTION_MENU_ITEM_SHARE = Menu.NONE + 3;
    private static final int OPTION_MENU_ITEM_MENU = Menu.NONE + 4;

    private void initComponent() {
        content = (TextView) findViewById(R.id.tw_receipt);
        Intent intent = getIntent();
        // The raw receipt string is wrapped once. Print and share use the TextView text as rendered
        // by showReceipt and updated by a void.
        receiptHolderVO = new ReceiptHolderVO((String) intent.getSerializableExtra("receiptContent"));
        orderId = (String) intent.getSerializableExtra("orderId");
        selectedUsername = (String) intent.getSerializableExtra("selectedUsername");
        smsNo = (String) intent.getSerializableExtra("smsNo");
        showReceipt(receiptHolderVO, content, selectedUsername, orderId);
        initActionBar();
    }

    private void initComponentListener() {
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result);
        // A missing viewTitle extra falls back to 0, which is then passed to setTitle as the
        // resource id.
        setTitle(getIntent().getIntExtra("viewTitle", 0));

        initComponent();

        initComponentListener();
        
        // isNotBlank rejects null, empty and whitespace-only numbers, so the SMS is attempted only
        // when a real number was supplied.
        if (StringUtils.isNotBlank(smsNo)) {
        	 ProgressDialogUtil.show(this, "", getResources().getString(R.string.label_waiting));
             new Thread(new Runnable() {
         		public void run() { 
         			// Sends the display form held by receiptHolderVO, not the text currently shown
         			// in the TextView.
         			sendSms(BetResultActivity.this, smsNo, orderId, receiptHolderVO.getDisplayReceiptContent());
         			ProgressDialogUtil.hide();
        			 }
        		 }).start();
		}
    }
    
    @Override
    public void onBackPressed() {
        // Unlike the home item, Back reopens BetActivity without the selectedUsername extra.
        startActivity(new Intent(this, BetActivity.class));
        finish();
    }
    
    /**
     * Left empty, so a result from an activity started by this screen is not handled here or
     * passed on to ResultActivity.
     */
    @Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data){
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		SubMenu overflowMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, Menu.NONE, getResources().getString(R.string.menu_title_exit));
		overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_VOID, Menu.NONE + 1, getResources().getString(R.string.menu_void)).setIcon(R.drawable.trash_can);
		overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PRINT, Menu.NONE + 2, getResources().getString(R.string.menu_print)).setIcon(R.drawable.print);
        overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_SHARE, Menu.NONE + 3, getResources().getString(R.string.menu_share)).setIcon(R.drawable.share);
        overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, Menu.NONE + 4, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);
		
		initOverflowMenu(overflowMenu);
		optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		// The hardware menu key opens the overflow submenu and is consumed; every other key goes
		// to the parent.
		if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
			optionsMenu.performIdentifierAction(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU);
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		
		switch (itemId) {			
		case android.R.id.home:
			Intent intent = new Intent(this, BetActivity.class);
			intent.putExtra("selectedUsername", selectedUsername);
			startActivity(intent); 
			finish();
			break;
		case OPTION_MENU_ITEM_VOID:
			VoidPromtDialog voidDialog = new VoidPromtDialog(this, R.string.confirm_dialog_title,
                    R.string.label_confirm_void_order);
			voidDialog.show();
			break;
		case OPTION_MENU_ITEM_PRINT:
			print(this, content.getText().toString());
			break;
		case OPTION_MENU_ITEM_SHARE:
			sendShare(content.getText().toString());
			break;
		case OPTION_MENU_ITEM_MENU:
			Intent menuIntent = new Intent(this, MenuActivity.class);
			startActivity(menuIntent); 
			finish();
			break;
		}
		return true;
	}
	
	/**
	 * Called by VoidPromtDialog on the UI thread once the password has matched. The inherited
	 * four-argument performVoid then runs on a worker thread, and the waiting dialog is hidden
	 * when it returns.
	 */
	public void performVoid() {
		ProgressDialogUtil.show(this, "", getResources().getString(R.string.label_waiting));
		new Thread(new Runnable() {
			public void run() {
				performVoid(BetResultActivity.this, content, selectedUsername, orderId);
				ProgressDialogUtil.hide();
			}
		}).start();
	}

}
