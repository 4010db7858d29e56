/*
 * Base for history screens that run a server search and hand the outcome to a subclass handler.
 * performSearch picks an endpoint by search mode, sends the parameters, splits the reply on ";"
 * and posts a Message: what 0 on success, with the reply saved in searchResult, or what 1 with
 * "errorMsg" in its data. A subclass must call setHandler before searching. The network call
 * blocks, so subclasses call performSearch from background threads.
 */
package com.sk.activity.history;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cm99.R;
import com.sk.activity.ResultActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;

import java.util.List;
import java.util.Map;

public class HistoryActivity extends ResultActivity {
	
	private static final String TAG = "HistoryActivity";
	
	public static final String PAGE_SEARCH_MODE = "PAGE_SEARCH_MODE";
	public static final String BET_DETAIL_SEARCH_MODE = "BET_DETAIL_SEARCH_MODE";
	public static final String VIEW_BET_DETAIL_MODE = "VIEW_BET_DETAIL_MODE";
	public static final String SMS_SEARCH_MODE = "SMS_SEARCH_MODE";
	
	protected String drawDate;	
	protected String startDate;
	protected String endDate;	
	protected String searchText;	
	protected String currency;
	protected String searchMode;
	
	protected String searchResult;

	// Search form values BetHistoryActivity keeps beside currency and searchText
	protected String selectedUserId, drawBetDateMode, encodedDrawBetDate;
	
	protected int currentPage = 1;

	protected Handler handler;
	
	protected void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	
	protected Handler getHandler() {
		return this.handler;
	}
	
	/**
	 * Page mode goes to lastTicketV2, bet-detail mode to searchBetDetailV2, and any other mode,
	 * null included, to searchBySmsV2.
	 */
	public void performSearch(String searchMode, Map<String, String> parameters) {
		
		this.searchMode = searchMode;
		String url = null;

		if (PAGE_SEARCH_MODE.equals(searchMode)) {
			url = "/cm/mobile/lastTicketV2";
		} else if (BET_DETAIL_SEARCH_MODE.equals(searchMode)) {
			url = "/cm/mobile/searchBetDetailV2";
		} else {
			url = "/cm/mobile/searchBySmsV2";
		}

		String errorMsg = null;
		// what stays at its obtained value of 0 unless an error sets it to 1 below.
		Message message = Message.obtain();

		Bundle bundle = new Bundle();

		try {
			String response = NetworkManager.connect(ApplicationData.getInstance().getProcessUrl() + url, parameters);

			List<String> data = StringUtil.parseToList(response, ";");

			// A first field of "1" means success; "0" means failure, and the second field is the
			// message, so "0;Bad date" gives "Bad date". Any other reply gets the generic network
			// error.
			if (data.size() > 0 && (data.get(0).equals("1") || data.get(0).equals("0"))) {
				if ("1".equals(data.get(0))) {
					// Only a successful response replaces the stored search result
					searchResult = response;
					errorMsg = null;
				} else {
					errorMsg = data.get(1);
				}
			} else {
				errorMsg = getResources().getString(R.string.error_network_fail);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMsg = getResources().getString(R.string.error_network_fail);
		}

		if (errorMsg != null) {
			message.what = 1;
			bundle.putString("errorMsg", errorMsg);
		}

		message.setData(bundle);
		// Needs a handler set through setHandler; the message is delivered on that handler's
		// thread.
		getHandler().sendMessage(message);

	}


}
