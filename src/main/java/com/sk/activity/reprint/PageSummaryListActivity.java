/*
 * Lists the receipts a reprint search by page passed in and, on a tap, opens that receipt with the
 * fields the list item already carries, with no server call; each row shows page number and order
 * id through PageHistory.toString.
 */
package com.sk.activity.reprint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.cm99.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.model.PageHistory;

import java.util.ArrayList;

/**
 * The receipts a reprint search by page found; a pick opens that receipt.
 */
public class PageSummaryListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.view_reprint);
		// Final so the click listener can read the item at the tapped position.
		final ArrayList<PageHistory> pageHistoryList = getIntent().getParcelableArrayListExtra(ReprintActivity.PAGE_HISTORY_HOLDER);
		final String selectedUsername = getIntent().getStringExtra("selectedUsername");
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<PageHistory>(this, android.R.layout.simple_list_item_1, pageHistoryList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PageHistory pageHistory = pageHistoryList.get(position);
				// Same extra keys that OrderSummaryListActivity puts in its bundle, so the receipt
				// screen gets the same fields from either list.
				Intent intent = new Intent(PageSummaryListActivity.this, ReprintResultActivity.class);
				intent.putExtra("orderId", pageHistory.orderId);
				intent.putExtra("receiptContent", pageHistory.displayResult);
				intent.putExtra("orderEntry", pageHistory.orderEntry);
				intent.putExtra("orderStatus", pageHistory.orderStatus);
				intent.putExtra("currency", pageHistory.orderCurrency);
				// The username the search ran for is passed on unchanged.
				intent.putExtra("selectedUsername", selectedUsername);
				startActivity(intent);
			}
		});
		setContentView(listView);
		initActionBar();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		// Returns true for every item, so every selection counts as handled.
		return true;
	}
}
