/*
 * Lets the user pick a member (themselves or a sub-member), a currency and a draw or bet date,
 * then searches void history and opens VoidHistoryResultActivity with the results. The submit
 * click copies the widget values into the inherited search fields via setData on the UI thread. A
 * worker thread then sends them through performHistoryRequest, and the reply reaches
 * voidHistoryHandler. That handler builds a ReceiptMasterVO from the search criteria and the raw
 * reply. The options menu and the menu key lead back to MenuActivity.
 */
package com.sk.activity.voidhistory;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.cm99.R;
import com.sk.activity.MenuActivity;
import com.sk.transformer.ReceiptResultTransformer;
import com.sk.utils.ApplicationData;
import com.sk.utils.DateUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.vo.OptionVO;
import com.sk.vo.ReceiptMasterVO;
import com.sk.vo.SubMemberVO;
import com.sk.vo.VoidHistorySearchCriteriaVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoidHistoryActivity extends HistoryActivity {
	private static final String TAG = "VoidHistoryActivity";
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_MENU = 1;
	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
	
	private Spinner cbbUser;
	private RadioGroup radioDrawBetDateGroup;
	private Spinner cbbCurrency;
	private EditText txtDrawBetDate;
	private Button btnSubmit;
	
	private Calendar drawBetDate = Calendar.getInstance();
	private OptionVO selectedUserOptionVO;
	private OptionVO selectedCurrencyOptionVO;
	private DatePickerDialog.OnDateSetListener dateSetListener = null;
	
	/**
	 * Builds the request map: pid is the selected user id, and the date goes under "dd" in
	 * draw-date mode or "bd" otherwise. crc is the currency ("" for all), idx is the page number,
	 * and vr is fixed at "1".
	 */
	private Map<String, String> constructPerformSearchParam() {
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("pid", selectedUserId);
		if("DRAW_DATE".equals(drawBetDateMode))
			params.put("dd", StringUtil.urlEncode(encodedDrawBetDate));
		else
			params.put("bd", StringUtil.urlEncode(encodedDrawBetDate));
		params.put("crc", selectedCurrency);
		params.put("idx", String.valueOf(pageIndex));
		params.put("vr", "1");
		return params;
	}
	
	private String getSelectedDrawBetDate() {
		// Index 0 gives DRAW_DATE and any other index gives BET_DATE. With nothing checked, the id
		// is -1, findViewById returns null and indexOfChild returns -1, so the result is BET_DATE.
		int radioButtonID = radioDrawBetDateGroup.getCheckedRadioButtonId();
		View radioButton = findViewById(radioButtonID);
		int idx = radioDrawBetDateGroup.indexOfChild(radioButton);
		String result;
		if(idx == 0)
			result = "DRAW_DATE";
		else
			result = "BET_DATE";
		return result;
	}
	
	private void initComponent() {
		radioDrawBetDateGroup = (RadioGroup) findViewById(R.id.radio_group_draw_bet_date);
		int radioButtonID = radioDrawBetDateGroup.getCheckedRadioButtonId();
		// Checking the first button when none is checked makes draw date the default mode.
		if (radioButtonID < 0)
			radioDrawBetDateGroup.check(radioDrawBetDateGroup.getChildAt(0).getId());
		
		// voidHistoryHandler is a field initializer, so it already exists here even though it is
		// declared further down.
		setHistoryHandler(voidHistoryHandler);
		
		// Prepare Data
		List<OptionVO> userList = new ArrayList<OptionVO>();
		// The logged-in user comes first, so index 0 is the fallback selection below.
		userList.add(new OptionVO(ApplicationData.getInstance().getUserId(), ApplicationData.getInstance().getUsername()));
		
		List<SubMemberVO> subMemberList = ApplicationData.getInstance().getSubMemberObjectList();
		if(subMemberList != null) {
			for (SubMemberVO subMember : subMemberList) {
				userList.add(new OptionVO(subMember.getId(), subMember.getDisplaySubMemberInfo(false)));
			}
		}
		// End Prepare Data
		
		ArrayAdapter<OptionVO> userAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, userList);
		userAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		cbbUser = (Spinner) findViewById(R.id.cbb_user);
		cbbUser.setAdapter(userAdapter);
		
		// Restores an earlier choice by comparing values; if no item matches, i ends equal to the
		// count and falls back to 0, e.g. three items with no match give i = 3, then 0.
		if(selectedUserOptionVO != null) {
			int numberOfCount = userAdapter.getCount();
			int i = 0;
			for(i=0; i<numberOfCount; i++) {
				OptionVO item = userAdapter.getItem(i);
				if(item.getValue().equals(selectedUserOptionVO.getValue()))
					break;
			}
			if(i == numberOfCount)
				i = 0;
			cbbUser.setSelection(i);
		}
		
		// Prepare Data
		List<String> rawCurrencies = ApplicationData.getInstance().getAvailableCurrencies();
		List<OptionVO> currencies = new ArrayList<OptionVO>();
		// The "All" entry with an empty value is added only when currencies exist; with none, the
		// spinner is empty and setData sends an empty currency anyway.
		if(rawCurrencies != null && !rawCurrencies.isEmpty()) {
			currencies.add(new OptionVO("", getResources().getString(R.string.label_all)));
			for(String currency : rawCurrencies)
				currencies.add(new OptionVO(currency, currency));
		}
		// End Prepare Data
		
		ArrayAdapter<OptionVO> currencyAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, currencies);
		currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		cbbCurrency = (Spinner) findViewById(R.id.cbb_currency);
		cbbCurrency.setAdapter(currencyAdapter);
		
		if(selectedCurrencyOptionVO != null) {
			int numberOfCount = currencyAdapter.getCount();
			int i = 0;
			for(i=0; i<numberOfCount; i++) {
				OptionVO item = currencyAdapter.getItem(i);
				if(item.getValue().equals(selectedCurrencyOptionVO.getValue()))
					break;
			}
			if(i == numberOfCount)
				i = 0;
			cbbCurrency.setSelection(i);
		}
		
		txtDrawBetDate = (EditText) findViewById(R.id.txt_drawbet_date);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		
		updateLabel();
		initActionBar();
	}
	
	private void initComponentListener() {
		// The picker's monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged,
		// and the label is refreshed after each pick.
		dateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
				drawBetDate.set(Calendar.YEAR, year);
				drawBetDate.set(Calendar.MONTH, monthOfYear);
				drawBetDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
				Log.d(TAG, "drawBetDate : " + drawBetDate.getTime());
				
				updateLabel();
			}
		};
		
		txtDrawBetDate.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The dialog opens on ACTION_DOWN only, so one tap opens one dialog; returning
				// true for every event consumes the touch, so the field itself does not take focus
				// or show the keyboard.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Catch the ACTION_DOWN event one time here.
					DatePickerDialog datePickerDialog = new DatePickerDialog(VoidHistoryActivity.this, dateSetListener, drawBetDate.get(Calendar.YEAR), drawBetDate.get(Calendar.MONTH), drawBetDate.get(Calendar.DAY_OF_MONTH));
					// The dialog is its own click listener, so these calls only relabel the
					// buttons with the app's strings and keep the usual set and cancel handling.
					datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, VoidHistoryActivity.this.getResources().getString(R.string.button_ok), datePickerDialog);
					datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, VoidHistoryActivity.this.getResources().getString(R.string.button_cancel), datePickerDialog);
					datePickerDialog.show();
				}
				
				return true;
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setData reads the spinners and the radio group, so it runs here on the UI thread
				// before the worker thread starts.
				setData();
				
				ProgressDialogUtil.show(VoidHistoryActivity.this, "", VoidHistoryActivity.this.getResources().getString(R.string.label_waiting));
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						performHistoryRequest(constructPerformSearchParam());
						ProgressDialogUtil.hide();
					}
				}).start();
			}
		});
	}
	
	private void setData() {
		selectedUserOptionVO = (OptionVO)cbbUser.getSelectedItem();
		if(selectedUserOptionVO != null)
			selectedUserId = selectedUserOptionVO.getValue();
		// The date is formatted as yyyy-MM-dd (four-digit year, two-digit month and day) and then
		// URL-encoded.
		encodedDrawBetDate = StringUtil.urlEncode(DateUtil.convertDateToString(drawBetDate.getTime(), "yyyy-MM-dd"));
		// Each new search starts again from server page 1.
		pageIndex = 1;
		searchRequested = true;
		
		selectedCurrencyOptionVO = (OptionVO)cbbCurrency.getSelectedItem();
		if(selectedCurrencyOptionVO == null)
			selectedCurrency = "";
		else
			selectedCurrency = selectedCurrencyOptionVO.getValue();
		
		this.drawBetDateMode = this.getSelectedDrawBetDate();
	}
	
	private void updateLabel() {
		if(drawBetDate != null)
			txtDrawBetDate.setText(DateUtil.convertDateToString(drawBetDate.getTime()));
	}
	
	private Handler voidHistoryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(TAG, "Void History Activity Handler");
			// On success the search criteria and page index go into the ReceiptMasterVO with the
			// record cursor at 0, and ReceiptResultTransformer fills the same object from
			// resultData before it is passed as an extra.
			if (msg.what == 0) {
				Intent intent = new Intent(VoidHistoryActivity.this, VoidHistoryResultActivity.class);
				ReceiptMasterVO receiptMaster = new ReceiptMasterVO();
				VoidHistorySearchCriteriaVO searchCriteria = new VoidHistorySearchCriteriaVO();
				
				searchCriteria.setSelectedUserName(selectedUserId);
				searchCriteria.setSelectedCurrency(selectedCurrency);
				searchCriteria.setSelectedDrawBetDate(encodedDrawBetDate);
				searchCriteria.setSelectedDrawBetDateMode(drawBetDateMode);
				
				receiptMaster.setSearchCriteriaVO(searchCriteria);
				receiptMaster.setCurrentRecIndex(0);
				receiptMaster.setCurrentServerPageIndex(pageIndex);
				
				ReceiptResultTransformer transformer = new ReceiptResultTransformer();
				transformer.parseResult(receiptMaster, resultData);
				intent.putExtra("receiptMasterVO", receiptMaster);
				startActivity(intent);
			} else
				showAlertDialog(VoidHistoryActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
		}
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.void_history);
		setTitle(R.string.view_void_history);
		
		initComponent();
		initComponentListener();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();
		// The submenu's item id is OPTION_OVERFLOW_MENU_GROUP_ID, which has the same value, 0, as
		// OPTION_MENU_ITEM_OVERFLOW_MENU, so onKeyUp can open the submenu by that id.
		SubMenu sub = menu.addSubMenu(OPTION_MENU_ITEM_OVERFLOW_MENU, OPTION_OVERFLOW_MENU_GROUP_ID, 0, getResources().getString(R.string.menu_title_exit));
		sub.add(OPTION_MENU_ITEM_OVERFLOW_MENU, OPTION_MENU_ITEM_MENU, 1, getResources().getString(R.string.menu_menu))
		.setIcon(R.drawable.menu);
		initOverflowMenu(sub);
		this.optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		// Once the menu exists, the hardware menu key opens the overflow submenu instead of the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
			optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
			result = true;
		}
		else
			result = super.onKeyUp(keyCode, event);
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int optionMenuItemId = item.getItemId();
		// Both the home button and the menu item go to MenuActivity and close this screen; every
		// item returns true, so any selection is treated as handled.
		if(android.R.id.home == optionMenuItemId || OPTION_MENU_ITEM_MENU == optionMenuItemId) {
			Intent intent = new Intent(VoidHistoryActivity.this, MenuActivity.class);
			startActivity(intent);
			finish();
		}
		return true;
	}
}
