/*
 * Lets the user pick a player (the current user or one of their sub-members), a currency, a draw
 * type and a draw date, then requests the bet statistics report and opens
 * BetStatisticResultActivity to show it. initComponent fills the three spinners and the date
 * field, and initComponentListener wires the date picker and the submit button. On submit, setData
 * copies the current choices into the search fields on the UI thread. performSearch then runs on a
 * worker thread and posts a Message to statisticHandler, which starts the result screen or shows
 * an error. displayResult carries the report text from the worker to the handler.
 */
package com.sk.activity.statistic;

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
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.cm99.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.MenuActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.DateUtil;
import com.sk.utils.DrawTypeUtil;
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

public class BetStatisticActivity extends BaseActivity {
	private static final int					OPTION_MENU_ITEM_OVERFLOW_MENU	= 0;
	private static final int					OPTION_MENU_ITEM_MENU			= 1;
	private static final String					TAG								= "BetStatisticActivity";
	private static final int					OPTION_OVERFLOW_MENU_GROUP_ID	= 0;
	
	/**
	 * URL-encoded yyyy-MM-dd form of drawDate, filled by setData just before each search.
	 */
	private String								searchDrawDate;
	private String								displayResult;
	private DatePickerDialog.OnDateSetListener	drawDateSetListener				= null;
	private EditText							txtDrawDate;
	private Button								btnSubmit;
	/**
	 * Starts at the current date and time, and the picker changes only its year, month and day.
	 */
	private Calendar							drawDate						= Calendar.getInstance();
	private Handler								statisticHandler;
	private Spinner								cbbUser;
	private Spinner								cbbCurrency;
	private Spinner								cbbDrawType;
	/**
	 * Last selections read by setData; when one of them is set, initComponent reselects the
	 * spinner entry with the same value.
	 */
	private OptionVO							selectedUserOptionVO;
	private OptionVO							selectedCurrencyOptionVO;
	private OptionVO							selectedDrawTypeOptionVO;
	private String								currency;
	private String								selectedUsername;
	private String								selectedDrawType;
	
	public BetStatisticActivity() {
		// Bound to the thread that constructs the activity, so the result screen is started and
		// alerts are shown from there rather than from the worker.
		statisticHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Log.d(TAG, "Report Activity Handler");
				// On success the form stays on the back stack beneath the result screen, because
				// this activity is not finished.
				if (msg.what == 0) {
					Intent intent = new Intent(BetStatisticActivity.this, BetStatisticResultActivity.class);
					intent.putExtra("displayResult", displayResult);
					startActivity(intent);
				} else {
					showAlertDialog(BetStatisticActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
				}
			}
		};
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bet_statistic);
		setTitle(R.string.view_bet_statistic);
		initComponent();
		initComponentListener();
	}
	
	private void initComponent() {
		// init user, currency and draw type spinners
		List<OptionVO> options = new ArrayList<OptionVO>();
		// The logged-in user is always the first entry, so the user spinner is never empty and
		// starts on the user's own account.
		options.add(new OptionVO(ApplicationData.getInstance().getUserId(), ApplicationData.getInstance().getUsername()));
		List<SubMemberVO> subMembers = ApplicationData.getInstance().getSubMemberObjectList();
		// The sub-member list may be null, in which case only the current user is offered.
		if (subMembers != null) {
			for (SubMemberVO s : subMembers) {
				options.add(new OptionVO(s.getId(), s.getDisplaySubMemberInfo(false)));
			}
		}
		ArrayAdapter<OptionVO> dataAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, options);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cbbUser = (Spinner) findViewById(R.id.cbb_user);
		cbbUser.setAdapter(dataAdapter);
		if (selectedUserOptionVO != null) {
			int selectIndex = 0;
			int adaptorLength = dataAdapter.getCount();
			// Selects the entry whose value equals the remembered one, and keeps index 0 when none
			// matches.
			for (int i = 0; i < adaptorLength; i++) {
				if (dataAdapter.getItem(i).getValue().equals(selectedUserOptionVO.getValue())) {
					selectIndex = i;
					break;
				}
			}
			cbbUser.setSelection(selectIndex);
		}
		
		List<OptionVO> currencyOptions = new ArrayList<OptionVO>();
		List<String> availableCurrencies = ApplicationData.getInstance().getAvailableCurrencies();
		// With no currency list the spinner stays empty and setData sends an empty currency;
		// otherwise an All entry with an empty value comes first.
		if (availableCurrencies != null) {
			currencyOptions.add(new OptionVO("", getResources().getString(R.string.label_all)));
			for (String s : availableCurrencies) {
				currencyOptions.add(new OptionVO(s, s));
			}
		}
		ArrayAdapter<OptionVO> currencydataAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, currencyOptions);
		currencydataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cbbCurrency = (Spinner) findViewById(R.id.cbb_currency);
		cbbCurrency.setAdapter(currencydataAdapter);
		if (selectedCurrencyOptionVO != null) {
			int selectIndex = 0;
			int adaptorLength = currencydataAdapter.getCount();
			for (int i = 0; i < adaptorLength; i++) {
				if (currencydataAdapter.getItem(i).getValue().equals(selectedCurrencyOptionVO.getValue())) {
					selectIndex = i;
					break;
				}
			}
			cbbCurrency.setSelection(selectIndex);
		}
		
		List<OptionVO> drawTypeOptions = new ArrayList<OptionVO>();
		// The empty value stands for all draw types, and the letter codes are what setData stores
		// and performSearch passes to DrawTypeUtil.
		drawTypeOptions.add(new OptionVO("", getResources().getString(R.string.label_all)));
		drawTypeOptions.add(new OptionVO("M", getResources().getString(R.string.label_drawType_mg)));
		drawTypeOptions.add(new OptionVO("P", getResources().getString(R.string.label_drawType_pm)));
		drawTypeOptions.add(new OptionVO("T", getResources().getString(R.string.label_drawType_toto)));
		drawTypeOptions.add(new OptionVO("S", getResources().getString(R.string.label_drawType_s4)));
		drawTypeOptions.add(new OptionVO("B", getResources().getString(R.string.label_drawType_l4)));
		drawTypeOptions.add(new OptionVO("K", getResources().getString(R.string.label_drawType_st)));
		drawTypeOptions.add(new OptionVO("W", getResources().getString(R.string.label_drawType_sc)));
		drawTypeOptions.add(new OptionVO("H", getResources().getString(R.string.label_drawType_hl)));
		drawTypeOptions.add(new OptionVO("E", getResources().getString(R.string.label_drawType_nl)));
		
		// Reuses the local adapter variable; the user spinner keeps the adapter it was given
		// above.
		dataAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, drawTypeOptions);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cbbDrawType = (Spinner) findViewById(R.id.cbb_drawType);
		cbbDrawType.setAdapter(dataAdapter);
		if (selectedDrawTypeOptionVO != null) {
			int selectIndex = 0;
			int adaptorLength = dataAdapter.getCount();
			for (int i = 0; i < adaptorLength; i++) {
				if (dataAdapter.getItem(i).getValue().equals(selectedDrawTypeOptionVO.getValue())) {
					selectIndex = i;
					break;
				}
			}
			cbbDrawType.setSelection(selectIndex);
		}
		
		txtDrawDate = (EditText) findViewById(R.id.txt_drawBetDate);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		
		// Must run after txtDrawDate is looked up, because it writes into that field.
		updateDrawDateLabel();
		initActionBar();
	}
	
	private void initComponentListener() {
		drawDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Only the date fields change, so the time of day taken from Calendar.getInstance
				// is kept.
				drawDate.set(Calendar.YEAR, year);
				drawDate.set(Calendar.MONTH, monthOfYear);
				drawDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				Log.d(TAG, "startDate : " + drawDate.getTime());
				updateDrawDateLabel();
			}
		};
		
		txtDrawDate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The dialog opens on the initial press, and returning true consumes every touch,
				// so the field's own touch handling never runs and the date can only be changed
				// through the picker.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DatePickerDialog dialog = new DatePickerDialog(BetStatisticActivity.this, drawDateSetListener, drawDate
							.get(Calendar.YEAR), drawDate.get(Calendar.MONTH), drawDate.get(Calendar.DAY_OF_MONTH));
					// Passing the dialog as its own click listener keeps its built-in handling, so
					// only the button labels change and OK still reports the date to
					// drawDateSetListener.
					dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.button_ok), dialog);
					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.button_cancel), dialog);
					dialog.show();
				}
				return true;
			}
		});
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs on the UI thread before the worker starts, so the worker reads fixed field
				// values instead of the spinners.
				setData();
				// send, get result
				ProgressDialogUtil.show(BetStatisticActivity.this, "", getResources().getString(R.string.label_waiting));
				// The worker hides the progress dialog after performSearch returns, whatever the
				// outcome.
				new Thread(new Runnable() {
					@Override
					public void run() {
						performSearch();
						ProgressDialogUtil.hide();
					}
				}).start();
			}
		});
	}
	
	private void performSearch() {
		String errMsg = null;
		Map<String, String> params = new HashMap<String, String>();
		// dd is already URL-encoded by setData, dt is derived from the chosen draw type code
		// together with the draw format of the selected user, and crc is empty when all currencies
		// are wanted.
		params.put("dd", searchDrawDate);
		params.put("dt", DrawTypeUtil.getDrawType(getUserDrawFormat(selectedUsername), selectedDrawType));
		params.put("crc", currency);
		params.put("pid", selectedUsername);
		
		Message msg = Message.obtain();
		Bundle data = new Bundle();
		
		try {
			String url = ApplicationData.getInstance().getProcessUrl() + "/cm/mobile/betStatistics";
			String result = NetworkManager.connect(url, params);
			List<String> resultContent = StringUtil.parseToList(result, ";");
			// Same reply layout as the account statistics: a first entry of 1 means success with
			// the report in the third entry, 0 means failure with the message in the second, and
			// anything else is a network failure. A success reply that is too short throws on
			// get(2) and is caught as a network failure.
			if (resultContent.size() > 0 && (resultContent.get(0).equals("1") || resultContent.get(0).equals("0"))) {
				String resultFlag = resultContent.get(0);
				if ("1".equals(resultFlag)) {
					// Kept in a field rather than in the Bundle; the handler reads it when it
					// builds the intent for the result screen.
					displayResult = resultContent.get(2);
				} else {
					errMsg = resultContent.get(1);
				}
			} else {
				errMsg = getResources().getString(R.string.error_network_fail);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errMsg = getResources().getString(R.string.error_network_fail);
		}
		// Message.obtain starts with what 0, so the handler sees success unless an error was
		// recorded here.
		if (errMsg != null) {
			msg.what = 1;
			data.putString("errorMsg", errMsg);
		}
		msg.setData(data);
		statisticHandler.sendMessage(msg);
	}
	
	private void setData() {
		// set date param
		searchDrawDate = StringUtil.urlEncode(DateUtil.convertDateToString(drawDate.getTime(), "yyyy-MM-dd"));
		
		// set user param
		selectedUserOptionVO = (OptionVO) cbbUser.getSelectedItem();
		// Left unchanged when nothing is selected, so the previous user value stays in use.
		if (selectedUserOptionVO != null) {
			selectedUsername = selectedUserOptionVO.getValue();
		}
		
		// set currency param
		selectedCurrencyOptionVO = (OptionVO) cbbCurrency.getSelectedItem();
		// A missing selection falls back to the empty value, the same as choosing All.
		if (selectedCurrencyOptionVO == null) {
			currency = "";
		} else {
			currency = selectedCurrencyOptionVO.getValue();
		}
		
		// set drawType param
		selectedDrawTypeOptionVO = (OptionVO) cbbDrawType.getSelectedItem();
		if (selectedDrawTypeOptionVO == null) {
			selectedDrawType = "";
		} else {
			selectedDrawType = selectedDrawTypeOptionVO.getValue();
		}
	}
	
	private void updateDrawDateLabel() {
		Log.d(TAG, "txtStartDate : " + txtDrawDate);
		// Called at start-up and after each date pick, so the field mirrors drawDate.
		txtDrawDate.setText(DateUtil.convertDateToString(drawDate.getTime()));
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		// optionsMenu is set in onCreateOptionsMenu; before that the key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
			optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Unlike the result screens, this menu is not cleared first, and its submenu holds only
		// the back-to-menu item.
		SubMenu overflowMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, OPTION_MENU_ITEM_OVERFLOW_MENU, getResources()
				.getString(R.string.menu_title_exit));
		overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, 1, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);
		initOverflowMenu(overflowMenu);
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every id, so unmatched items also count as handled.
		switch (item.getItemId()) {
			case OPTION_MENU_ITEM_MENU:
				Intent intent = new Intent(this, MenuActivity.class);
				startActivity(intent);
				finish();
				break;
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return true;
	}
}
