/*
 * Defines the wallet menu screen with three MenuModel entries for cash transfer, withdrawal and
 * transaction history. Each entry carries a title, description, icon and target activity.
 */
package com.sk.activity;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.cm99.R;
import com.sk.activity.model.MenuModel;
import com.sk.activity.wallet.CashTransferActivity;
import com.sk.activity.wallet.TrxHistoryActivity;
import com.sk.activity.wallet.WithdrawalActivity;

import java.util.ArrayList;
import java.util.List;

public class TransferMenuActivity extends MenuActivity {

	/**
	 * Returns a new three-item list on each call.
	 */
	@Override
	protected List<MenuModel> createMenuItems() {
		List<MenuModel> menuItemList = new ArrayList<MenuModel>();
		
		menuItemList.add(new MenuModel(getResources().getString(R.string.submenu_title_transfer), getResources().getString(R.string.submenu_desc_transfer), R.drawable.transfer, CashTransferActivity.class));
		menuItemList.add(new MenuModel(getResources().getString(R.string.submenu_title_withdrawal), getResources().getString(R.string.submenu_desc_withdrawal), R.drawable.withdrawal, WithdrawalActivity.class));
		menuItemList.add(new MenuModel(getResources().getString(R.string.submenu_title_trx_history), getResources().getString(R.string.submenu_desc_trx_history), R.drawable.transfer_history, TrxHistoryActivity.class));
		

		return menuItemList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.view_transfer_menu); 
		
		initMenu();
	}
	
	/**
	 * Home opens MenuActivity and finishes this screen; every item returns true, whether or not it
	 * matched a case.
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
