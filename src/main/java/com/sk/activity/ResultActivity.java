/*
 * Sends order actions for a shown receipt to the server and reports the outcome: voiding a whole
 * order, voiding one bet number, rebuying, and sending the receipt by SMS or share. Each perform
 * or send method builds a Bundle tagged with an activityCode and parses the server's
 * semicolon-separated reply. On failure it sets what to 1 and adds errorMsg, then posts the
 * Message to messageHandler. The handler branches on activityCode to redraw receipt views, open
 * BetActivity, or show an alert or toast. The caller, content, layoutTextView and receiptVO fields
 * are written before posting and read by the handler, so a newer call overwrites what a pending
 * message will use.
 */
package com.sk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.cm99.R;
import com.sk.activity.bet.BetActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.HtmlUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;
import com.sk.utils.sms.SMSManager;
import com.sk.vo.ReceiptHolderVO;
import com.sk.vo.ReceiptHolderVO.PositionReceiptHolderVO;
import com.sk.vo.ReceiptVO;
import com.sk.widget.custom.ReceiptClickableSpan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ResultActivity extends BaseActivity {
	/**
	 * Activity codes stored under "activityCode" in each result Bundle; messageHandler uses them
	 * to tell which operation produced a message.
	 */
	private static final int ACTIVITY_REBUY = 3;
	
	private static final int ACTIVITY_SMS = 4;
	
	private static final int ACTIVITY_VOID = 1;
	
	private static final int ACTIVITY_VOID_NUMBER = 5;
	
	private static final int ACTIVITY_VOID_VO = 2;
	
	private static final String TAG = "ResultActivity";
	
	/**
	 * Context for the handler's toasts, dialogs and rebuy Intent; every sending method sets it
	 * before posting.
	 */
	private Activity caller;
	
	/**
	 * View that shows the whole-order void result; set by the TextView overload of performVoid.
	 */
	private TextView content;
	
	/**
	 * Cleared by the handler after a whole-order void succeeds.
	 */
	private boolean isEnableVoidMenu = false;
	
	/**
	 * Receipt view redrawn for ACTIVITY_VOID_VO and ACTIVITY_VOID_NUMBER results.
	 */
	private TextView layoutTextView;
	
	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that creates the activity. handleMessage runs there even when the message comes from the
	 * worker thread in performVoidSingleBetNumber. A what of 0 means success; any other value
	 * means failure, with the text under errorMsg.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);			
			
			Bundle bundle 		= msg.getData();
			int msgCode 		= msg.what;
			int activityCode	= bundle.getInt("activityCode");
			
			Log.d(TAG, msg.what+" : activityCode : "+activityCode);
			
			if (msgCode == 0) {				
				if(ACTIVITY_VOID == activityCode){
					content.setTextColor(Color.parseColor(getResources().getString(R.color.red)));
					content.setText(bundle.getString("contentMsg"));
					
					// The flag is cleared before the menu is invalidated, so it already holds
					// false when the options menu is rebuilt.
					setEnableVoidMenu(false);
					
					 ResultActivity.this.supportInvalidateOptionsMenu();
					Toast.makeText(caller, R.string.message_order_voided, Toast.LENGTH_SHORT).show();
				}else if(ACTIVITY_VOID_VO == activityCode){
					// Depends on receiptVO and layoutTextView having been set by the ReceiptVO
					// overload of performVoid.
					receiptVO.setVoided(true);
					receiptVO.setReceiptContent(bundle.getString("contentMsg"));
										
					// stripStart with null strips leading whitespace before the content is parsed,
					// so the voided receipt is drawn in red without it.
					ReceiptHolderVO receiptHolderVO = new ReceiptHolderVO(StringUtils.stripStart(receiptVO.getReceiptContent(), null));
					layoutTextView.setTextColor(Color.RED);
					layoutTextView.setText(receiptHolderVO.getDisplayReceiptContent());
					layoutTextView.refreshDrawableState();
										
					ResultActivity.this.supportInvalidateOptionsMenu();
					Toast.makeText(caller, R.string.message_order_voided, Toast.LENGTH_SHORT).show();
				}else if(ACTIVITY_SMS == activityCode){
					showAlertDialog(caller, R.string.alert_dialog_title, getResources().getString(R.string.message_sms_sent));	
				}else if(ACTIVITY_REBUY == activityCode){
					
					// The Bundle carries the currency as orderCurrency, but BetActivity receives
					// it under the extra name currency.
					Intent intent = new Intent(caller, BetActivity.class);
					intent.putStringArrayListExtra("orderEntryList", bundle.getStringArrayList("orderEntryList"));
					intent.putExtra("selectedUsername", bundle.getString("selectedUsername"));
					intent.putExtra("currency", bundle.getString("orderCurrency"));
					startActivity(intent);
				}else if(ACTIVITY_VOID_NUMBER == activityCode){					
					String selectedUserName = bundle.getString("selectedUserName");
					String orderId = bundle.getString("orderId");
					// The server returns the whole updated receipt, so the view is rebuilt from it
					// with fresh void links. When a receiptVO is present, its content is then
					// updated to match the view.
					ReceiptHolderVO receiptHolderVO = new ReceiptHolderVO(bundle.getString("contentMsg"));
					
					showReceiptWithVoidLinks(receiptHolderVO, receiptVO, layoutTextView, selectedUserName, orderId);
					if(receiptVO != null){
						receiptVO.setReceiptContent(bundle.getString("contentMsg"));
					}
					
					Toast.makeText(caller, R.string.message_number_voided, Toast.LENGTH_SHORT).show();
				}else{
					Log.w(TAG, "No Activity Found for Activity Code : "+activityCode);
				}
			} else {
				showAlertDialog(caller, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
			}
		}
	};
	
	/**
	 * Receipt whose voided flag and content the handler updates; null when a number is voided
	 * without a ReceiptVO.
	 */
	private ReceiptVO receiptVO;
	
	/**
	 * Runs on the worker thread started by performVoidSingleBetNumber and posts pid, oi and vrp to
	 * /cm/mobile/voidNumber. A reply of "1;x;content" sends the third field as contentMsg, and
	 * "0;message" reports the second field. Any other reply, or any exception, reports
	 * error_network_fail.
	 */
	private void performVoidSingleBetNumberOperation(TextView layoutTextView, PositionReceiptHolderVO positionReceiptHolderVO, ReceiptVO receiptVO, String selectedUsername, String orderId){
		String errorMsg 				= null;
		Message msg						= null;

		// The view's Context must be an Activity, or this cast throws before any request is sent.
		caller = (Activity) layoutTextView.getContext();
						
		// These fields are stored before posting because messageHandler reads them when it handles
		// the result.
		this.layoutTextView 	= layoutTextView;
		this.receiptVO 			= receiptVO;
				
		Map<String, String> postDataParamMap = new HashMap<String, String>();
		postDataParamMap.put("pid", selectedUsername);
		postDataParamMap.put("oi", orderId);
		postDataParamMap.put("vrp", positionReceiptHolderVO.getServerReceiptLineContent());
		
		msg = Message.obtain();
		Bundle bundle 		= new Bundle();
		
		bundle.putInt("activityCode", ACTIVITY_VOID_NUMBER);
		bundle.putString("selectedUserName", selectedUsername);
		bundle.putString("orderId", orderId);
		
		try {
			String urlToConnect = ApplicationData.getInstance().getProcessUrl() + "/cm/mobile/voidNumber";
			String result 	= NetworkManager.connect(urlToConnect, postDataParamMap);
			
			List<String> resultList = StringUtil.parseToList(result, ";");
			
			Log.d(TAG, "resultList : "+resultList);
			
			// A "1" reply with fewer than three fields throws IndexOutOfBoundsException, which the
			// catch below reports as a network failure.
			if(resultList.size() > 0 && (resultList.get(0).equals("1") || resultList.get(0).equals("0"))){//  resultList.get(0).equals("1") - success, 0 - fail
				if("1".equals(resultList.get(0))){
					bundle.putString("contentMsg", resultList.get(2));
				}else{
					errorMsg = resultList.get(1);
				}
			}else{
				errorMsg = getResources().getString(R.string.error_network_fail);
			}
			
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
			errorMsg = getResources().getString(R.string.error_network_fail);
		}
		
		
		// what stays 0 from Message.obtain unless an error was recorded.
		if(errorMsg != null){
			msg.what  = 1;
			bundle.putString("errorMsg", errorMsg);
		}
		
		msg.setData(bundle);
		
		messageHandler.sendMessage(msg);
	}
		
	/**
	 * Passes no ReceiptVO, so a later single-number void from this view redraws the view only.
	 */
	protected void showReceipt(ReceiptHolderVO receiptHolderVO, TextView receiptTextView, String selectedUsername, String orderId){
		showReceiptWithVoidLinks(receiptHolderVO, null, receiptTextView, selectedUsername, orderId);
	}
	
	/**
	 * Builds a spannable copy of the display text and walks each position. It adds a
	 * ReceiptClickableSpan over the position's void-link range when the position may be cancelled
	 * and the enableVoidSingleBetNumber setting is anything but "0"; a null setting counts as
	 * enabled. It adds a red span over the text range when the position is flagged. Every range
	 * must lie inside the display text, or setSpan throws.
	 */
	protected void showReceiptWithVoidLinks(ReceiptHolderVO receiptHolderVO, ReceiptVO receiptVO, TextView layoutTextView, String selectedUsername, String orderId){
        SpannableString ss 				= new SpannableString(receiptHolderVO.getDisplayReceiptContent());
        ReceiptHolderVO.PositionReceiptHolderVO positionReceiptHolderVO = null;
        boolean isVoidSingleBetNumber 	= !("0".equals(ApplicationData.getInstance().getEnableVoidSingleBetNumber())); 
        
        for(Iterator<PositionReceiptHolderVO> it = receiptHolderVO.getPositionReceiptHolderVOList().iterator(); it.hasNext();){
        	positionReceiptHolderVO = it.next();
        	
        	if(positionReceiptHolderVO.isAllowedToCancelNumber() && isVoidSingleBetNumber){
        		ss.setSpan(new ReceiptClickableSpan(positionReceiptHolderVO, receiptVO, selectedUsername, orderId), positionReceiptHolderVO.getVoidLinkStartPos(), positionReceiptHolderVO.getVoidLinkEndPos(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        	}
        	if(positionReceiptHolderVO.isDisplayFontInRed()){
        		ss.setSpan(new ForegroundColorSpan(Color.RED), positionReceiptHolderVO.getStartPos(), positionReceiptHolderVO.getEndPos(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        	}
        }
                    
        layoutTextView.setText(ss, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod delivers taps to the clickable spans; without it the void links would
        // not respond.
        layoutTextView.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	protected String formatReceiptContent(String receiptContent){
		return HtmlUtil.convertToHtmlLineBreak(receiptContent);
	}
	
	public boolean isEnableVoidMenu() {
		return isEnableVoidMenu;
	}
	
	/**
	 * Rewrites the first line of the order, its draw date, and passes all lines to BetActivity
	 * through messageHandler. A first line starting with "#" becomes "#" plus the default draw
	 * date's day of month when buyFormat is "#", so a default date on the 7th gives "#7";
	 * otherwise it becomes "1". Any other first line goes through StringUtil.replace with "D" and
	 * "". Any exception, such as substring on an empty first line, posts error_rebuy_failed.
	 */
	public void performRebuy(Activity caller, String selectedUsername,  String orderNumber, String orderCurrency){
		this.caller = caller;
		String errorMsg 		= null;
		
		Message msg = Message.obtain();
		Bundle bundle 		= new Bundle();

		bundle.putInt("activityCode", ACTIVITY_REBUY);

		try{
			// putStringArrayList needs an ArrayList, so the cast fails into the catch if
			// parseToList returns another List type.
			ArrayList<String> list = (ArrayList<String>) StringUtil.parseToList(orderNumber, "\n");
			
			String tmpDrawDate = list.get(0).trim();
			
			StringBuffer resultDrawDate = new StringBuffer();
			String buyFormat = ApplicationData.getInstance().getBuyFormat();
						
			if(tmpDrawDate.substring(0, 1).equals("#")){
				
				if(buyFormat.equals("#")){
					Calendar cal = Calendar.getInstance();
					cal.setTime(ApplicationData.getInstance().getDefaultDrawDate());
					resultDrawDate = resultDrawDate.append("#").append(cal.get(Calendar.DAY_OF_MONTH));
				}else{
					resultDrawDate = resultDrawDate.append("1");
				}
			}else{
				resultDrawDate = resultDrawDate.append(StringUtil.replace(tmpDrawDate, "D", ""));
			}
			
			list.set(0, resultDrawDate.toString());
			
			bundle.putStringArrayList("orderEntryList", list);
			bundle.putString("selectedUsername", selectedUsername);
			bundle.putString("orderCurrency", orderCurrency);
			
			
			Log.d(TAG, "orderEntryList : "+list);
			
		}catch (Exception e) {
			e.printStackTrace();
			msg.what  = 1;
			errorMsg = getResources().getString(R.string.error_rebuy_failed);
			bundle.putString("errorMsg", errorMsg);
		}  
		
		
		msg.setData(bundle);
		messageHandler.sendMessage(msg);			
	}
	
		
	/**
	 * Voids a whole order on the calling thread by posting pid and oi to /cm/mobile/void. On a "1"
	 * reply, the third field, with special receipt symbols removed, becomes contentMsg for
	 * ACTIVITY_VOID. On a "0" reply, the second field is reported. Any other reply, or any
	 * exception, reports error_network_fail.
	 */
	public void performVoid(Activity caller, TextView content, String selectedUsername, String orderId){
		this.caller = caller;
		String errorMsg 		= null;
		String successContent 	= null;
		
		this.content = content;
		
		Map<String, String> postDataParamMap = new HashMap<String, String>();
		postDataParamMap.put("pid", selectedUsername);
		postDataParamMap.put("oi", orderId);
		
		Message msg = Message.obtain();
		Bundle bundle 		= new Bundle();

		bundle.putInt("activityCode", ACTIVITY_VOID);
			
		try {
			String urlToConnect = ApplicationData.getInstance().getProcessUrl() + "/cm/mobile/void";
			String result 	= NetworkManager.connect(urlToConnect, postDataParamMap);
			
			List<String> resultList = StringUtil.parseToList(result, ";");
			
			Log.d(TAG, "resultList : "+resultList);
			
			if(resultList.size() > 0 && (resultList.get(0).equals("1") || resultList.get(0).equals("0"))){//  resultList.get(0).equals("1") - success, 0 - fail
				if("1".equals(resultList.get(0))){
					successContent 	= resultList.get(1);
					
					bundle.putString("contentMsg", StringUtil.removeSpecialReceiptSymbol(resultList.get(2)));
				}else{
					errorMsg = resultList.get(1);
				}
			}else{
				errorMsg = getResources().getString(R.string.error_network_fail);
			}
			
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
			errorMsg = getResources().getString(R.string.error_network_fail);
		}

		
		
		if(errorMsg != null){
			msg.what  = 1;
			bundle.putString("errorMsg", errorMsg);
		}
		
		msg.setData(bundle);
		messageHandler.sendMessage(msg);	
	}
	
	/**
	 * Uses the same request and reply handling as the TextView overload, but is tagged
	 * ACTIVITY_VOID_VO. The handler then marks receiptVO voided, stores the new content in it and
	 * redraws layoutTextView.
	 */
	public void performVoid(final Activity caller, ReceiptVO receiptVO, final TextView layoutTextView, String selectedUsername, String orderId){
		this.caller = caller;
		String errorMsg 		= null;
		String successContent 	= null;
		
		this.receiptVO	= receiptVO;
		this.layoutTextView = layoutTextView;
		
		Map<String, String> postDataParamMap = new HashMap<String, String>();
		postDataParamMap.put("pid", selectedUsername);
		postDataParamMap.put("oi", orderId);
		
		Message msg = Message.obtain();
		Bundle bundle 		= new Bundle();

		bundle.putInt("activityCode", ACTIVITY_VOID_VO);
			
		try {
			String urlToConnect = ApplicationData.getInstance().getProcessUrl() + "/cm/mobile/void";
			String result 	= NetworkManager.connect(urlToConnect, postDataParamMap);
			
			List<String> resultList = StringUtil.parseToList(result, ";");
			
			Log.d(TAG, "resultList : "+resultList);
			
			if(resultList.size() > 0 && (resultList.get(0).equals("1") || resultList.get(0).equals("0"))){//  resultList.get(0).equals("1") - success, 0 - fail
				if("1".equals(resultList.get(0))){
					successContent 	= resultList.get(1);
					
					bundle.putString("contentMsg", StringUtil.removeSpecialReceiptSymbol(resultList.get(2)));
				}else{
					errorMsg = resultList.get(1);
				}
			}else{
				errorMsg = getResources().getString(R.string.error_network_fail);
			}
			
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
			errorMsg = getResources().getString(R.string.error_network_fail);
		}

		
		
		if(errorMsg != null){
			msg.what  = 1;
			bundle.putString("errorMsg", errorMsg);
		}
		
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}
	
	/**
	 * Shows a waiting dialog on the view's Activity, then runs the request on a new thread so the
	 * network call stays off the UI thread. The result reaches the UI through messageHandler, and
	 * the dialog is hidden once the operation returns.
	 */
	public void performVoidSingleBetNumber(final TextView layoutTextView, final PositionReceiptHolderVO positionReceiptHolderVO, final ReceiptVO receiptVO, final String selectedUsername, final String orderId){
		ProgressDialogUtil.show((Activity) layoutTextView.getContext(), "", getResources().getString(R.string.label_waiting));
		
		Thread voidSingleBetNumberThread = new Thread(new Runnable() {
			@Override
			public void run() {
				performVoidSingleBetNumberOperation(layoutTextView, positionReceiptHolderVO, receiptVO, selectedUsername, orderId);
				
				ProgressDialogUtil.hide();
			}
		});
		
		voidSingleBetNumberThread.start();
	}
	
	/**
	 * Overload without a ReceiptVO; the handler then redraws the view without updating any receipt
	 * object.
	 */
	public void performVoidSingleBetNumber(TextView layoutTextView, PositionReceiptHolderVO positionReceiptHolderVO, String selectedUsername, String orderId){
		performVoidSingleBetNumber(layoutTextView, positionReceiptHolderVO, null, selectedUsername, orderId);
	}
	
	/**
	 * Opens the system chooser to share the body as plain text; nothing is posted to
	 * messageHandler.
	 */
	public void sendShare(String body){
		Intent share = new Intent();
		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_TEXT, body);
		share.setType("text/plain");
		startActivity(Intent.createChooser(share, getResources().getString(R.string.label_share_via)));
	}
	
	/**
	 * Sends the body with special receipt symbols removed. SMSManager returning "1" is reported as
	 * error_sms_failed, and any other value shows the sent alert.
	 */
	public void sendSms(Activity caller, String phoneNumber, String body){
		this.caller = caller;
		String errorMsg = null;
				
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();

		bundle.putInt("activityCode", ACTIVITY_SMS);
			
		String msgResult = SMSManager.sendSms(phoneNumber, StringUtil.removeSpecialReceiptSymbol(body));
		
		if("1".equals(msgResult)){
			errorMsg = getResources().getString(R.string.error_sms_failed);
			msg.what = 1;
			bundle.putString("errorMsg", errorMsg);
		}
		
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}

	/**
	 * Unlike the three-argument overload, this sends the body unchanged and, on success, records
	 * the send with oi and so at /cm/mobile/sms.
	 */
	public void sendSms(Activity caller, String phoneNumber, String orderId, String body){
		
		this.caller = caller;
		String errorMsg = null;
				
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();

		bundle.putInt("activityCode", ACTIVITY_SMS);
			
		String msgResult = SMSManager.sendSms(phoneNumber, body);
		
		if("1".equals(msgResult)){
			errorMsg = getResources().getString(R.string.error_sms_failed);
			msg.what = 1;
			bundle.putString("errorMsg", errorMsg);
		}else{
			try{
				/* Record the sms sent */
				Map<String, String> postDataParamMap = new HashMap<String, String>();
				postDataParamMap.put("oi", orderId);
				postDataParamMap.put("so", phoneNumber);
				
				String urlToConnect 	= ApplicationData.getInstance().getProcessUrl() + "/cm/mobile/sms";
				// The reply is ignored and any exception is only logged, so the user still sees
				// the sent alert when recording fails.
				NetworkManager.connect(urlToConnect, postDataParamMap);
			}catch(Exception e){
				Log.e(TAG, e.getMessage(), e);
			}
		}
		
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}
	
	public void setEnableVoidMenu(boolean isEnableVoidMenu) {
		this.isEnableVoidMenu = isEnableVoidMenu;
	}
	
	
}
