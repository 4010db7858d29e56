/*
 * Runs the search form for past orders: the user picks themselves or a sub-member, a currency and
 * a draw or bet date, then enters either a page number or a number. Submitting validates the form
 * on the UI thread, then performSubmitButtonClicked sends the request on a worker thread and
 * parses the semicolon-separated reply. It passes the outcome as a Message to reprintHandler,
 * which runs on the UI thread and opens a number list, a page list or a single-order result
 * screen. The order fields and selectedUsername are written on the worker thread and read by the
 * handler when it builds the Intent, so they must be set before the message is sent.
 */
package com.sk.activity.reprint;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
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
import com.sk.activity.BaseActivity;
import com.sk.activity.MenuActivity;
import com.sk.activity.bet.VoidResultActivity;
import com.sk.activity.model.NumberHistory;
import com.sk.activity.model.PageHistory;
import com.sk.utils.ApplicationData;
import com.sk.utils.DateUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;
import com.sk.vo.OptionVO;
import com.sk.vo.SubMemberVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ReprintActivity extends BaseActivity {

	private static final String TAG = "ReprintActivity";
	/**
	 * Key used twice: for the parsed list in the worker's Message bundle and for the same list in
	 * the Intent extra sent to the number list screen.
	 */
	public static final String NUMBER_HISTORY_HOLDER = "ReprintActivity.numberHistoryHolder";
	/**
	 * Same dual use as NUMBER_HISTORY_HOLDER, but for page results sent to the page list screen.
	 */
	public static final String PAGE_HISTORY_HOLDER = "ReprintActivity.pageHistoryHolder";
	private RadioGroup radioDrawBetDateGroup;
	private Spinner cbbUser, cbbCurrency;
	private EditText txtDrawBetDate, txtPage, txtNumber;
	private Button btnSubmit;
	private OptionVO selectedUserOptionVO, selectedCurrencyOptionVO;
	/**
	 * Created in initComponentListener and handed to each new DatePickerDialog; it writes the
	 * picked day into drawBetDate and refreshes the text field.
	 */
	private DatePickerDialog.OnDateSetListener drawBetDateSetListener = null;
	/**
	 * The one date source for the label, the picker's start value and the request, whichever of
	 * draw or bet date is chosen; it starts at the current time.
	 */
	private Calendar drawBetDate = Calendar.getInstance();
	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0; 
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_MENU = 1;
	/**
	 * Filled by performSubmitButtonClicked on the worker thread; orderId, orderEntry and
	 * orderStatus change only when a page search returns exactly one entry.
	 */
	private String selectedUsername, orderId, orderEntry, orderStatus;
	private String displayResult = null;
	private String orderCurrency;
	/**
	 * Picks the single-result screen in reprintHandler: VoidResultActivity when true,
	 * ReprintResultActivity otherwise.
	 */
	private boolean isVoidActivity = false;

	public boolean isVoidActivity() {
		return isVoidActivity;
	}

	public void setVoidActivity(boolean isVoidActivity) {
		this.isVoidActivity = isVoidActivity;
	}

	private String getSelectedDrawBetDate() {
		// The checked button's position in the group decides the mode: index 0 gives "DRAW_DATE"
		// and any other index gives "BET_DATE".
		return radioDrawBetDateGroup.indexOfChild(findViewById(radioDrawBetDateGroup.getCheckedRadioButtonId())) == 0 ? "DRAW_DATE" : "BET_DATE";
	}
	
	private void initComponent() {
		radioDrawBetDateGroup = (RadioGroup)findViewById(R.id.radio_group_draw_bet_date);
		// default draw date
		if (radioDrawBetDateGroup.getCheckedRadioButtonId() < 0) {
			radioDrawBetDateGroup.check(radioDrawBetDateGroup.getChildAt(0).getId());
		}
		List<OptionVO> userOptionList = new ArrayList<OptionVO>();
		// The logged-in user always comes first, with the user id as value, so spinner position 0
		// means "me" and sub-members follow in list order.
		userOptionList.add(new OptionVO(ApplicationData.getInstance().getUserId(), ApplicationData.getInstance().getUsername()));
		List<SubMemberVO> subMemberObjectList = ApplicationData.getInstance().getSubMemberObjectList();
		if (subMemberObjectList != null) {
			for (SubMemberVO subMemberVO : subMemberObjectList) {
				userOptionList.add(new OptionVO(subMemberVO.getId(), subMemberVO.getDisplaySubMemberInfo(false)));
			}
		}
		// Spinner (Dropdown) for user
		ArrayAdapter<OptionVO> userArrayAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, userOptionList);
		userArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cbbUser = (Spinner)findViewById(R.id.cbb_user);
		cbbUser.setAdapter(userArrayAdapter);
		if (selectedUserOptionVO != null) {
			int totalAdapterCount = userArrayAdapter.getCount();
			int selectedIndex = 0;
			for (int index = 0; index < totalAdapterCount; index++) {
				// Matches by option value, not by object; if no value matches, selectedIndex stays
				// 0 and the logged-in user is shown.
				if (userArrayAdapter.getItem(index).getValue().equals(selectedUserOptionVO.getValue())) {
					selectedIndex = index;
					break;
				}
			}
			cbbUser.setSelection(selectedIndex);
		}
		// Spinner (Dropdown) for currency
		List<OptionVO> currencyOptionList = new ArrayList<OptionVO>();
		List<String> availableCurrencyList = ApplicationData.getInstance().getAvailableCurrencies();
		// With no currency list the spinner stays empty, getSelectedItem returns null and the
		// request sends an empty currency, just as the [All] option does with its "" value.
		if (availableCurrencyList != null) {
			// Add [All] option
			currencyOptionList.add(new OptionVO("", getResources().getString(R.string.label_all)));
			// Add other currency
			for (String currency : availableCurrencyList) {
				currencyOptionList.add(new OptionVO(currency, currency));
			}
		}
		ArrayAdapter<OptionVO> currencyArrayAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, currencyOptionList);
		currencyArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cbbCurrency = (Spinner)findViewById(R.id.cbb_currency);
		cbbCurrency.setAdapter(currencyArrayAdapter);
		if (selectedCurrencyOptionVO != null) {
			int totalAdapterCount = currencyArrayAdapter.getCount();
			int selectedIndex = 0;
			for (int index = 0; index < totalAdapterCount; index++) {
				if (currencyArrayAdapter.getItem(index).getValue().equals(selectedCurrencyOptionVO.getValue())) {
					selectedIndex = index;
					break;
				}
			}
			cbbCurrency.setSelection(selectedIndex);
		}
		txtDrawBetDate = (EditText)findViewById(R.id.txt_drawbet_date);
		txtPage = (EditText)findViewById(R.id.txt_page);
		txtNumber = (EditText)findViewById(R.id.txt_number);
		txtPage.setText(ApplicationData.getInstance().getLastestPageNo());
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		// Must follow the findViewById for txtDrawBetDate, since the label is written into that
		// field.
		updateDrawBetDateLabel();
		// Refresh
		initActionBar();
	}
	
	private void initComponentListener() {
		drawBetDateSetListener = new DatePickerDialog.OnDateSetListener() {
		    @Override
		    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		        drawBetDate.set(Calendar.YEAR, year);
		        drawBetDate.set(Calendar.MONTH, monthOfYear);
		        drawBetDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		        Log.d(TAG, "drawBetDate : " + drawBetDate.getTime());
		        // Update label
		        updateDrawBetDateLabel();
		    }
		};
		// Returning true consumes every touch, so the field itself never handles the touch; only
		// ACTION_DOWN opens the picker.
		txtDrawBetDate.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// The picker opens on the date already held in drawBetDate.
					DatePickerDialog datePickerDialog = new DatePickerDialog(ReprintActivity.this, drawBetDateSetListener, 
							drawBetDate.get(Calendar.YEAR),
							drawBetDate.get(Calendar.MONTH),
							drawBetDate.get(Calendar.DAY_OF_MONTH)
					) {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							super.onClick(dialog, which);
							// This clears only the visible text; drawBetDate keeps its value and
							// the request still sends that date.
							if (which == DatePickerDialog.BUTTON_NEUTRAL) {
								txtDrawBetDate.setText("");
							}
						}
					};
					// The dialog is its own click listener, so both buttons reach the overridden
					// onClick; its super call lets the platform dialog pass the chosen date to
					// drawBetDateSetListener on the positive button.
					datePickerDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, getResources().getString(R.string.button_ok), datePickerDialog);
					datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getResources().getString(R.string.button_cancel), datePickerDialog);
					datePickerDialog.show();
				}
				return true;
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation runs on the UI thread. The request runs on a new thread, and the
				// progress dialog is hidden only after performSubmitButtonClicked has sent its
				// message.
				if (validate()) {
					// Show progress dialog
					ProgressDialogUtil.show(ReprintActivity.this, "", getResources().getString(R.string.label_waiting));
					new Thread (new Runnable() {
						@Override
						public void run() {
							performSubmitButtonClicked();
							ProgressDialogUtil.hide();
						}
					}).start();
				}
			}
		});
	}
	
	/**
	 * Fills this search form from the form that a subclass shows instead (the void screen's): its
	 * user position (the same list order), date and page.
	 */
	protected void setSearchForm(int userPosition, Calendar date, String pageNo) {
		// The caller's Calendar replaces drawBetDate, so later picks and the request read and
		// write that object.
		cbbUser.setSelection(userPosition);
		drawBetDate = date;
		txtPage.setText(pageNo);
	}

	private void updateDrawBetDateLabel() {
		Log.d(TAG, "update drawBetDate label");
		txtDrawBetDate.setText(DateUtil.convertDateToString(drawBetDate.getTime()));
	}
	
	/**
	 * Accepts exactly one filled field. For example, page "3" with an empty number passes, but
	 * page " " with number "12" fails the second check, because isNotEmpty counts whitespace as
	 * filled although isBlank does not.
	 */
	private boolean validate() {
		boolean validated = true;
		String pageNo = txtPage.getText().toString();
		String number = txtNumber.getText().toString();
		if (StringUtils.isBlank(pageNo) && StringUtils.isBlank(number)) {
			validated = false;
			showAlertDialog(this, R.string.alert_dialog_title, R.string.error_empty_page_number);
		}
		if (validated) {
			if (StringUtils.isNotEmpty(pageNo) && StringUtils.isNotEmpty(number)) {
				validated = false;
				showAlertDialog(this, R.string.alert_dialog_title, R.string.error_empty_either_page_number);
			}
		}
		return validated;
	}
	
	/**
	 * Created while the activity is built on the UI thread, so messages from the worker are
	 * handled there; what 0 means success and any other value carries "errorMsg".
	 */
	private Handler reprintHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				ArrayList<NumberHistory> numberHistoryList = msg.getData().getParcelableArrayList(NUMBER_HISTORY_HOLDER);
				ArrayList<PageHistory> pageHistoryList = msg.getData().getParcelableArrayList(PAGE_HISTORY_HOLDER);
				Intent intent = null;
				// A number list wins over a page list; with neither, the single order saved in the
				// fields is shown.
				if (numberHistoryList != null) {
					intent = new Intent(ReprintActivity.this, OrderSummaryListActivity.class);
					intent.putExtra(NUMBER_HISTORY_HOLDER, numberHistoryList);
					intent.putExtra("selectedUsername", selectedUsername);
				} else if (pageHistoryList != null) {
					intent = new Intent(ReprintActivity.this, PageSummaryListActivity.class);
					intent.putExtra(PAGE_HISTORY_HOLDER, pageHistoryList);
					intent.putExtra("selectedUsername", selectedUsername);
				} else {
					if (isVoidActivity) {
						intent = new Intent(ReprintActivity.this, VoidResultActivity.class);
						intent.putExtra("viewTitle", R.string.view_void);
					} else {
						intent = new Intent(ReprintActivity.this, ReprintResultActivity.class);
						intent.putExtra("viewTitle", R.string.view_reprint);
					}
					intent.putExtra("orderId", orderId);
					intent.putExtra("receiptContent", displayResult);
					intent.putExtra("orderEntry", orderEntry);
					intent.putExtra("orderStatus", orderStatus);
					intent.putExtra("currency", orderCurrency);
					intent.putExtra("selectedUsername", selectedUsername);
				}
				// Every success path sends selectedUsername along, so the next screen knows whose
				// orders these are.
				startActivity(intent);
			} else {
				String errorMsg = msg.getData().getString("errorMsg");
				showAlertDialog(ReprintActivity.this, R.string.alert_dialog_title, errorMsg);
			}
		};
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reprint);
        setTitle(R.string.view_bet_history);
    	// Init components and its values
    	initComponent();
    	// Init listener
    	initComponentListener();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Add overflow SubMenu for exit 
    	SubMenu overflowSubMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, Menu.NONE, getResources().getString(R.string.menu_title_exit));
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
            // Group id 0 is used as an item id here; it equals OPTION_MENU_ITEM_OVERFLOW_MENU, so
            // the menu key opens the overflow submenu.
            optionsMenu.performIdentifierAction(OPTION_OVERFLOW_MENU_GROUP_ID, Menu.NONE);
            return true;
        }
        // Other default
        return super.onKeyUp(keyCode, event);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The menu item opens MenuActivity and closes this screen, and Home acts like Back; every
    	// item, known or not, is reported as handled.
    	switch(item.getItemId()) {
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
    
    /**
     * Runs on the worker thread started by the submit button and always ends by sending exactly
     * one message to reprintHandler.
     */
    public void performSubmitButtonClicked() {
    	String pageNo = txtPage.getText().toString();
		String number = txtNumber.getText().toString();
		// Default to search by page
		boolean isSearchByPage = true;
		// If page is empty and number has value, then it will search by number
		if (pageNo.equals("") && !number.equals("")) {
			isSearchByPage = false;
		}
		// Get selected user
		selectedUserOptionVO = (OptionVO)cbbUser.getSelectedItem();
		// Get selected currency
		selectedCurrencyOptionVO = (OptionVO)cbbCurrency.getSelectedItem();
		String selectedCurrency = selectedCurrencyOptionVO != null ? selectedCurrencyOptionVO.getValue() : "";
		// Set selectedUsername. If selectedUserOptionVO is null, then default to user "Me".
		if (selectedUserOptionVO == null || selectedUserOptionVO.getValue().equals(ApplicationData.getInstance().getUserId())) {
			selectedUsername = ApplicationData.getInstance().getUserId();
		} else {
			selectedUsername = selectedUserOptionVO.getValue();
		}
	    // Set params
		Map<String, String> params = new HashMap<String, String>();
		params.put("pid", selectedUsername);
		params.put("crc", StringUtils.defaultString(selectedCurrency, ""));
		// Exactly one of "bd" and "dd" carries the date, as a URL-encoded yyyy-MM-dd string, and
		// the other is sent empty.
		if ("DRAW_DATE".equals(getSelectedDrawBetDate())) {
			params.put("bd", "");
			params.put("dd", StringUtil.urlEncode(DateUtil.convertDateToString(drawBetDate.getTime(), "yyyy-MM-dd")));
		} else {
			params.put("bd", StringUtil.urlEncode(DateUtil.convertDateToString(drawBetDate.getTime(), "yyyy-MM-dd")));
			params.put("dd", "");
		}
		params.put("pn", pageNo);
		params.put("no", number);
		params.put("vr", "1");
		// Message
    	Message msg = Message.obtain();
    	Bundle bundel = new Bundle();
    	// Perform request
		String url = ApplicationData.getInstance().getProcessUrl() + "/cm/mobile/searchV2";
		// Stays null only on success; it is set from the server's reply, or to the generic network
		// error when the reply is malformed or any step throws.
		String errorMsg = null;
		try {
    		String connectResponseString = NetworkManager.connect(url, params);
    		List<String> resultResponseList = StringUtil.parseToList(connectResponseString, ";");
    		// Field 0 must be "1" (success) or "0" (server error). Otherwise, including an empty
    		// reply, the generic network error is shown.
    		if (resultResponseList.size() > 0 && (resultResponseList.get(0).equals("1") || resultResponseList.get(0).equals("0"))) {
    			String resultSign = resultResponseList.get(0);
    			// Valid result
				if ("1".equals(resultSign)) {
					// Search by number
					if (isSearchByPage == false) {
						// On success field 2 holds the number entries and field 1 the page
						// entries, each list joined by "@@"; blank pieces are skipped.
						List<String> numberHistoryResponseList = StringUtil.parseToList(resultResponseList.get(2), "@@");
						ArrayList<NumberHistory> numberHistoryHolder = new ArrayList<NumberHistory>();
						for (String numberHistoryResponse : numberHistoryResponseList) {
							if (numberHistoryResponse.trim().equals("")) {
								continue;
							}
							// Each number entry is split at its first "*" only, so the receipt keeps
							// its own "*"; an entry without "*" throws and ends in the generic
							// network error.
							String[] numberResponseList = numberHistoryResponse.split("\\*", 2);
							NumberHistory numberHistoryVO = new NumberHistory(numberResponseList[0], numberResponseList[1]);
							numberHistoryHolder.add(numberHistoryVO);
						}
						bundel.putParcelableArrayList(NUMBER_HISTORY_HOLDER, numberHistoryHolder);
					// Search by page
					} else {
						List<String> pageHistoryResponseList = StringUtil.parseToList(resultResponseList.get(1), "@@");
						ArrayList<PageHistory> pageHistoryHolder = new ArrayList<PageHistory>();
						for (String pageHistoryResponse : pageHistoryResponseList) {
							if (pageHistoryResponse.trim().equals("")) {
								continue;
							}
							// Each page entry must have at least six "|"-separated fields; fewer
							// make get throw, and the catch below turns that into the network
							// error.
							List<String> receiptResponseList = StringUtil.parseToList(pageHistoryResponse, "|");
							PageHistory pageHistoryVO = new PageHistory(
								receiptResponseList.get(0),
								receiptResponseList.get(1), 
								receiptResponseList.get(2),
								receiptResponseList.get(3),
								receiptResponseList.get(4),
								receiptResponseList.get(5));
							pageHistoryHolder.add(pageHistoryVO);
						}
						// A single entry goes straight to the result screen through the order
						// fields; none or several open the page list.
						if (pageHistoryHolder.size() == 1) {
							orderId = pageHistoryHolder.get(0).orderId;
							displayResult = pageHistoryHolder.get(0).displayResult;
							orderEntry = pageHistoryHolder.get(0).orderEntry;
							orderStatus = pageHistoryHolder.get(0).orderStatus;
							orderCurrency = pageHistoryHolder.get(0).orderCurrency;
						} else {
							bundel.putParcelableArrayList(PAGE_HISTORY_HOLDER, pageHistoryHolder);
						}
					}
				} else {
					// For a "0" reply, field 1 is shown to the user as the error text.
					errorMsg = resultResponseList.get(1);
				}
    		} else {
    			errorMsg = getResources().getString(R.string.error_network_fail);
    		}
    	} catch (Exception e) {
    		Log.e(TAG, e.getMessage(), e);
    		errorMsg = getResources().getString(R.string.error_network_fail);
    	}
		// Message.obtain starts with what 0, so success needs no assignment; only the error path
		// sets 1.
		if (errorMsg != null) {
			msg.what = 1;
			bundel.putString("errorMsg", errorMsg);
		}
		msg.setData(bundel);
    	// Sends a bundle holding a number list, a page list or nothing. An empty result still
    	// sends an empty list, so the list screen opens with no rows.
    	reprintHandler.sendMessage(msg);
    }
}
