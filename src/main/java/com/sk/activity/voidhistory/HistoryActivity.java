/*
 * Base for history screens: holds the current search state and sends the history request, passing
 * the outcome to a Handler chosen by the subclass. Subclasses call setHistoryHandler before
 * performHistoryRequest, run the request on a worker thread, and read resultData in their handler
 * when what is 0.
 */
package com.sk.activity.voidhistory;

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
	
	/**
	 * Server page number, starting at 1.
	 */
	protected int pageIndex = 1;
	protected String selectedUserId;
	protected String encodedDrawBetDate;
	protected String drawBetDateMode;
	protected String selectedCurrency;
	protected boolean searchRequested = false;
	protected boolean resultLoaded = false;
	protected String resultData;
	
	private Handler historyHandler;
	
	protected void setHistoryHandler(Handler historyHandler) {
		this.historyHandler = historyHandler;
	}
	
	protected void performHistoryRequest(Map<String, String> params) {
		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		String errorMessage = null;
		try {			
			String result = NetworkManager.connect(ApplicationData.getInstance().getProcessUrl() + "/cm/mobile/voidHistoryV2", params);
			List<String> resultList = StringUtil.parseToList(result, ";");
			if(resultList.size() > 0 && (resultList.get(0).equals("1") || resultList.get(0).equals("0"))) {
				if("1".equals(resultList.get(0))) {
					// The whole raw reply is kept, status included, for the subclass to parse.
					resultData = result;
				} else {
					errorMessage = resultList.get(1);
				}
			} else 
				errorMessage = getResources().getString(R.string.error_network_fail);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMessage = getResources().getString(R.string.error_network_fail);
		}
		
		// what 1 with "errorMsg" marks failure; otherwise what stays 0 from Message.obtain and the
		// handler treats it as success.
		if (errorMessage != null) {
			message.what = 1;
			bundle.putString("errorMsg", errorMessage);
		}
		
		message.setData(bundle);
		getHistoryHandler().sendMessage(message);
	}
	
	protected Handler getHistoryHandler() {
		return this.historyHandler;
	}
}
