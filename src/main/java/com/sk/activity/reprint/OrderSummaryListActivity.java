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
import com.sk.activity.model.NumberHistory;

import java.util.ArrayList;

/**
 * The orders a reprint search by number found; a pick opens that order's receipt.
 */
public class OrderSummaryListActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.view_reprint);
		final ArrayList<NumberHistory> numberHistoryList = getIntent().getParcelableArrayListExtra(ReprintActivity.NUMBER_HISTORY_HOLDER);
		final String selectedUsername = getIntent().getStringExtra("selectedUsername");
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<NumberHistory>(this, android.R.layout.simple_list_item_1, numberHistoryList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NumberHistory numberHistory = numberHistoryList.get(position);
				Intent intent = new Intent(OrderSummaryListActivity.this, ReprintResultActivity.class);
				intent.putExtra("orderId", numberHistory.orderId);
				intent.putExtra("receiptContent", numberHistory.displayResult);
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
		return true;
	}
}
