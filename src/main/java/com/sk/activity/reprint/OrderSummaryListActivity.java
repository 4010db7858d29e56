/*
 * Lists the orders a reprint search by number passed in; a tap fetches that order's currency,
 * status and bet entries from the server, then opens the receipt screen. The list and the selected
 * username come as intent extras. Each tap starts a background thread running performSearch, which
 * touches no views: it packs the outcome into a Message for orderHandler. orderHandler is built
 * with the activity on the main thread, so it runs there and either opens ReprintResultActivity or
 * shows an alert.
 */
package com.sk.activity.reprint;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.cm99.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.model.NumberHistory;
import com.sk.utils.ApplicationData;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The orders a reprint search by number found; a pick fetches that order's record and opens its
 * receipt.
 */
public class OrderSummaryListActivity extends BaseActivity {
	private static final String TAG = "OrderSummaryListActivity";

	/**
	 * Stored so the worker thread's request and the handler's Intent both use the same username.
	 */
	private String selectedUsername;

	/**
	 * Opens the picked receipt with the order's fields that performSearch put in the message, or
	 * shows the server's error.
	 */
	private Handler orderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what stays 0 from Message.obtain unless performSearch set it to 1 on an error.
			if (msg.what == 0) {
				Intent intent = new Intent(OrderSummaryListActivity.this, ReprintResultActivity.class);
				// Copies every field performSearch put in the bundle into the Intent.
				intent.putExtras(msg.getData());
				intent.putExtra("selectedUsername", selectedUsername);
				startActivity(intent);
			} else {
				showAlertDialog(OrderSummaryListActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.view_reprint);
		// Final so the click listener can read the item at the tapped position.
		final ArrayList<NumberHistory> numberHistoryList = getIntent().getParcelableArrayListExtra(ReprintActivity.NUMBER_HISTORY_HOLDER);
		selectedUsername = getIntent().getStringExtra("selectedUsername");
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<NumberHistory>(this, android.R.layout.simple_list_item_1, numberHistoryList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final NumberHistory numberHistory = numberHistoryList.get(position);
				// The network call runs off the UI thread; each tap starts its own thread, so two
				// taps open two receipt screens.
				new Thread(new Runnable() {
					public void run() {
						performSearch(numberHistory);
					}
				}).start();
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

	/**
	 * Fetches the order's record, "orderId|username|currency|status|betContent|receiptContent",
	 * through viewBetDetail as the bet detail list does, and posts the receipt's extras to
	 * orderHandler.
	 */
	private void performSearch(NumberHistory numberHistory) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pid", selectedUsername);
		params.put("crc", StringUtils.EMPTY);
		params.put("orderId", numberHistory.orderId);
		params.put("idx", StringUtils.EMPTY);
		String url = ApplicationData.getInstance().getProcessUrl() + "/cm/mobile/viewBetDetail";
		// Stays null on success; a non-null value at the end turns the message into an error.
		String errorMessage = null;
		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		try {
			List<String> resultList = StringUtil.parseToList(NetworkManager.connect(url, params), ";");
			// The first token decides the case: "1" is success, "0" is a server error whose text
			// is the second token, and an empty answer or any other first token gets the generic
			// network failure text.
			if (resultList.size() <= 0 || (!resultList.get(0).equals("1") && !resultList.get(0).equals("0"))) {
				errorMessage = getResources().getString(R.string.error_network_fail);
			} else if ("1".equals(resultList.get(0))) {
				// splitPreserveAllTokens keeps empty fields, so the indexes stay fixed:
				// "A1|u||0|E|R" gives currency "" at index 2, status "0" at index 3 and entry "E"
				// at index 4.
				String[] record = StringUtils.splitPreserveAllTokens(resultList.get(1), '|');
				bundle.putString("orderId", numberHistory.orderId);
				// The receipt text comes from the tapped list item, not from the fetched record.
				bundle.putString("receiptContent", numberHistory.displayResult);
				bundle.putString("currency", record[2]);
				bundle.putString("orderStatus", record[3]);
				bundle.putString("orderEntry", record[4]);
			} else {
				// The server's own message is shown as is.
				errorMessage = resultList.get(1);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMessage = getResources().getString(R.string.error_network_fail);
		}
		if (errorMessage != null) {
			// 1 makes orderHandler show an alert instead of opening the receipt.
			message.what = 1;
			bundle.putString("errorMsg", errorMessage);
		}
		// The bundle is attached in both cases; on error the handler only reads errorMsg from it.
		message.setData(bundle);
		orderHandler.sendMessage(message);
	}
}
