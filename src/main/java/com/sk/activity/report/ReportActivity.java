/*
 * Collects a start date, an end date and a currency, asks the server for a report on a worker
 * thread, and opens ReportResultActivity with the returned text or shows an alert with the error.
 * The startDate and endDate Calendars are shared by the date picker listeners, the label updaters
 * and setData. On each submit, setData runs first on the UI thread to fill searchStartDate,
 * searchEndDate and currency, and the worker then reads them in performSearch. performSearch
 * reports back through reportHandler: what 0 carries success through displayResult, and what 1
 * carries an errorMsg.
 */
package com.sk.activity.report;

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
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.cm99.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.MenuActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.DateUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;
import com.sk.vo.OptionVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportActivity extends BaseActivity {

	private static final String TAG = "ReportActivity";

	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_MENU = 1;

	private EditText txtStartDate;
	private EditText txtEndDate;
	private Spinner cbbCurrency;
	private Button btnSubmit;

	private DatePickerDialog.OnDateSetListener startDateSetListener = null;
	private DatePickerDialog.OnDateSetListener endDateSetListener = null;

	/**
	 * Both start at the current date and time; the pickers change only year, month and day, so the
	 * time of day stays as it was at creation.
	 */
	private Calendar startDate = Calendar.getInstance();
	private Calendar endDate = Calendar.getInstance();

	/**
	 * URL-encoded year-month-day strings written by setData on the UI thread and read by
	 * performSearch on the worker thread.
	 */
	private String searchStartDate;
	private String searchEndDate;
	private String currency;
	/**
	 * Written by the worker in performSearch and read by reportHandler when what is 0.
	 */
	private String displayResult;
	/**
	 * Used to reselect the same currency, matched by value, when initComponent rebuilds the
	 * spinner.
	 */
	private OptionVO selectedCurrencyOptionVO;

	/**
	 * Anonymous handler on the main looper: what 0 starts the result screen with displayResult,
	 * and any other value shows the errorMsg from the message bundle in an alert.
	 */
	private Handler reportHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(TAG, "Report Activity Handler");
			if (msg.what == 0) {
				Intent intent = new Intent(ReportActivity.this, ReportResultActivity.class);
				intent.putExtra("displayResult", displayResult);
				ReportActivity.this.startActivity(intent);
			} else {
				showAlertDialog(ReportActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
			}
		}
	};

	private void initComponent() {
		List<String> availableCurrencies = ApplicationData.getInstance().getAvailableCurrencies();
		List<OptionVO> availableCurrencyOptions = new ArrayList<OptionVO>();
		// The "All" option, with an empty value, is added first and only when at least one
		// currency exists. For example ["USD","EUR"] gives All(""), USD, EUR, and an empty list
		// leaves the spinner empty.
		if (availableCurrencies != null && !availableCurrencies.isEmpty()) {
			availableCurrencyOptions.add(new OptionVO("", ReportActivity.this.getResources().getString(R.string.label_all)));
			for (String currency : availableCurrencies) {
				availableCurrencyOptions.add(new OptionVO(currency, currency));
			}
		}

		ArrayAdapter<OptionVO> adapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, availableCurrencyOptions);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		cbbCurrency = (Spinner) findViewById(R.id.cbb_currency);
		cbbCurrency.setAdapter(adapter);
		if (selectedCurrencyOptionVO != null) {
			int count = adapter.getCount();
			// falls back to the first entry when the previous selection is no longer available
			int selectedIndex = 0;
			// Compares values and not object identity, because the adapter always holds newly
			// built OptionVO instances.
			for (int i = 0; i < count; i++) {
				if (adapter.getItem(i).getValue().equals(selectedCurrencyOptionVO.getValue())) {
					selectedIndex = i;
					break;
				}
			}
			cbbCurrency.setSelection(selectedIndex);
		}

		txtStartDate = (EditText) findViewById(R.id.txt_start_date);
		txtEndDate = (EditText) findViewById(R.id.txt_end_date);
		btnSubmit = (Button) findViewById(R.id.btn_submit);

		// Must run after both EditTexts are looked up, since the label updaters write into them.
		updateStartDateLabel();
		updateEndDateLabel();

		initActionBar();
	}

	private void initComponentListener() {
		// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged.
		startDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				startDate.set(Calendar.YEAR, year);
				startDate.set(Calendar.MONTH, monthOfYear);
				startDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				Log.d(TAG, "startDate : " + startDate.getTime());

				updateStartDateLabel();
			}

		};

		endDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				endDate.set(Calendar.YEAR, year);
				endDate.set(Calendar.MONTH, monthOfYear);
				endDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				Log.d(TAG, "endDate : " + endDate.getTime());

				updateEndDateLabel();
			}

		};

		// Opens the picker only on ACTION_DOWN, so each tap gives one dialog; returning true for
		// every event stops the EditText's own touch handling, so the date is edited only through
		// the dialog.
		txtStartDate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DatePickerDialog dialog = new DatePickerDialog(ReportActivity.this,
							startDateSetListener,
							startDate.get(Calendar.YEAR),
							startDate.get(Calendar.MONTH),
							startDate.get(Calendar.DAY_OF_MONTH));

					// Both buttons are relabelled from resources and use the dialog as their click
					// listener, so the dialog's own OK and cancel handling still applies.
					dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, ReportActivity.this.getResources()
							.getString(R.string.button_ok), dialog);

					dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, ReportActivity.this.getResources()
							.getString(R.string.button_cancel), dialog);

					dialog.show();
				}

				return true;
			}

		});

		// Same as the start-date field, but reading and writing endDate.
		txtEndDate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DatePickerDialog dialog = new DatePickerDialog(ReportActivity.this,
							endDateSetListener,
							endDate.get(Calendar.YEAR),
							endDate.get(Calendar.MONTH),
							endDate.get(Calendar.DAY_OF_MONTH));

					dialog.setButton(DatePickerDialog.BUTTON_POSITIVE, ReportActivity.this.getResources()
							.getString(R.string.button_ok), dialog);

					dialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, ReportActivity.this.getResources()
							.getString(R.string.button_cancel), dialog);

					dialog.show();
				}
				return true;
			}

		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Runs on the UI thread before the worker starts, so the spinner and calendars are
				// read there and the worker sees finished values.
				setData();

				ProgressDialogUtil.show(ReportActivity.this, "", getResources().getString(R.string.label_waiting));
				new Thread(new Runnable() {
					public void run() {
						performSearch();
						ProgressDialogUtil.hide();
					}
				}).start();
			}
		});
	}

	/**
	 * Sends dates, currency and user id to the report URL and splits the reply on ";". If the list
	 * is ["1", text], text becomes displayResult. If it is ["0", text], text becomes the error.
	 * Any other first token, an empty list, or any exception gives the network-failure message. A
	 * reply holding only "1" fails at get(1) and is caught below as a network failure.
	 */
	private void performSearch() {
		String errorMsg = null;

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("sd", searchStartDate);
		requestParams.put("ed", searchEndDate);
		requestParams.put("crc", currency);
		requestParams.put("pid", ApplicationData.getInstance().getUserId());

		// A message from obtain has what 0, so the success path sends what 0 without setting it.
		Message message = Message.obtain();
		Bundle data = new Bundle();

		try {
			String url = ApplicationData.getInstance().getProcessUrl() + "/cm/mobile/report";
			String response = NetworkManager.connect(url, requestParams);
			List<String> results = StringUtil.parseToList(response, ";");
			// Both checks use results.get(0) only after size() > 0 has been confirmed.
			if (results.size() > 0 && (results.get(0).equals("1") || results.get(0).equals("0"))) {
				if ("1".equals(results.get(0))) {
					displayResult = results.get(1);
				} else {
					errorMsg = results.get(1);
				}
			} else {
				errorMsg = ReportActivity.this.getResources().getString(R.string.error_network_fail);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMsg = ReportActivity.this.getResources().getString(R.string.error_network_fail);
		}

		if (errorMsg != null) {
			message.what = 1;
			data.putString("errorMsg", errorMsg);
		}

		message.setData(data);
		reportHandler.sendMessage(message);
	}

	private void setData() {
		// The server gets yyyy-MM-dd, while the labels use DateUtil's default format.
		searchStartDate = StringUtil.urlEncode(DateUtil.convertDateToString(startDate.getTime(), "yyyy-MM-dd"));
		searchEndDate = StringUtil.urlEncode(DateUtil.convertDateToString(endDate.getTime(), "yyyy-MM-dd"));

		selectedCurrencyOptionVO = (OptionVO) cbbCurrency.getSelectedItem();
		// Null when the adapter is empty; it then sends "", the same value as the "All" option.
		if (selectedCurrencyOptionVO == null) {
			currency = "";
		} else {
			currency = selectedCurrencyOptionVO.getValue();
		}
	}

	private void updateEndDateLabel() {
		String dateStr = DateUtil.convertDateToString(endDate.getTime());
		txtEndDate.setText(dateStr);
	}

	private void updateStartDateLabel() {
		Log.d(TAG, "startDate : " + startDate);
		Log.d(TAG, "txtStartDate : " + txtStartDate);

		String dateStr = DateUtil.convertDateToString(startDate.getTime());
		txtStartDate.setText(dateStr);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.report);
		setTitle(R.string.view_report);

		initComponent();
		initComponentListener();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Cleared first so that a repeated call does not add the submenu twice.
		menu.clear();

		SubMenu subMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU,
				OPTION_MENU_ITEM_OVERFLOW_MENU, getResources().getString(R.string.menu_title_exit));
		subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU,
				getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);

		initOverflowMenu(subMenu);

		this.optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && this.optionsMenu != null) {
			this.optionsMenu.performIdentifierAction(OPTION_OVERFLOW_MENU_GROUP_ID,
					OPTION_MENU_ITEM_OVERFLOW_MENU);

			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case OPTION_MENU_ITEM_MENU:
				Intent intent = new Intent(this, MenuActivity.class);
				this.startActivity(intent);
				finish();
				break;
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				break;
		}

		// Returns true for every item, including ids not handled above.
		return true;
	}

}
