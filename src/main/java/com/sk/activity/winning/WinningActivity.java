/*
 * Builds a search form for winning results from three spinners (user, currency, draw type) and a
 * draw date. On submit, setData copies the current choices into fields, and performSearch then
 * reads only those fields on a background thread. The outcome goes back through winningHandler. On
 * success (message what 0) the text saved in displayResult is passed to WinningResultActivity; on
 * failure an alert shows the "errorMsg" string from the message bundle. The draw date lives in the
 * shared drawDate Calendar, which the date picker writes and both the label and the search read.
 */
package com.sk.activity.winning;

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

/**
 * Search form for winning results by user, currency, draw type and draw date.
 */
public class WinningActivity extends BaseActivity {

	private static final String TAG = "WinningActivity";

	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;

	/**
	 * Item id of the overflow submenu; onKeyUp opens the submenu by this id when the Menu key is
	 * released.
	 */
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = Menu.NONE;
	private static final int OPTION_MENU_ITEM_MENU = Menu.FIRST;

	private Button btnSubmit;
	private EditText txtDrawDate;
	private Spinner cbbUser;
	private Spinner cbbCurrency;
	private Spinner cbbDrawType;
	private DatePickerDialog.OnDateSetListener drawDateSetListener = null;
	private Calendar drawDate = Calendar.getInstance();
	/**
	 * Set by setData from the spinners; when not null, initComponent reselects the spinner entry
	 * whose value matches.
	 */
	private OptionVO selectedUserOptionVO;
	private OptionVO selectedCurrencyOptionVO;
	private OptionVO selectedDrawTypeOptionVO;
	private String searchDrawDate;
	private String selectedUsername;
	private String currency;
	private String selectedDrawType;
	/**
	 * Written by performSearch on the worker thread and read by winningHandler on the UI thread,
	 * but only after a what-0 message is sent.
	 */
	private String displayResult;

	/**
	 * Must run before initComponentListener, which attaches listeners to txtDrawDate and
	 * btnSubmit, both assigned here.
	 */
	private void initComponent() {

		// user
		List<OptionVO> userOptionVOs = new ArrayList<OptionVO>();
		// The logged-in user is always entry 0, followed by any sub-members, so the spinner never
		// starts empty.
		userOptionVOs.add(new OptionVO(
				ApplicationData.getInstance().getUserId(),
				ApplicationData.getInstance().getUsername()));

		List<SubMemberVO> subMemberVOs = ApplicationData.getInstance()
				.getSubMemberObjectList();
		if (subMemberVOs != null) {
			for (SubMemberVO vo : subMemberVOs) {
				userOptionVOs.add(new OptionVO(vo.getId(), vo
						.getDisplaySubMemberInfo(false)));
			}
		}

		// render spinner content
		ArrayAdapter<OptionVO> userSpinnerArrayAdapter = new ArrayAdapter<OptionVO>(
				this, android.R.layout.simple_spinner_item, userOptionVOs);
		userSpinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cbbUser = (Spinner) findViewById(R.id.cbb_user);
		cbbUser.setAdapter(userSpinnerArrayAdapter);
		// Restores the earlier choice by matching option values; if no entry matches, the
		// selection stays at index 0.
		if (selectedUserOptionVO != null) {
			int selection = 0;
			for (int i = 0, size = userSpinnerArrayAdapter.getCount(); i < size; i++) {
				if (userSpinnerArrayAdapter.getItem(i).getValue()
						.equals(selectedUserOptionVO.getValue())) {
					selection = i;
					break;
				}
			}
			cbbUser.setSelection(selection);
		}
		// end of user

		// currency
		List<OptionVO> currencyOptionVOs = new ArrayList<OptionVO>();
		List<String> availableCurrencies = ApplicationData.getInstance()
				.getAvailableCurrencies();
		// The "All" entry (empty value) is added only when a currency list exists; with a null
		// list the spinner is empty, and setData then falls back to an empty currency.
		if (availableCurrencies != null) {
			currencyOptionVOs.add(new OptionVO("", getResources().getString(
					R.string.label_all)));
			for (String currency : availableCurrencies) {
				currencyOptionVOs.add(new OptionVO(currency, currency));
			}
		}

		// render spinner content
		ArrayAdapter<OptionVO> currencySpinnerArrayAdapter = new ArrayAdapter<OptionVO>(
				this, android.R.layout.simple_spinner_item, currencyOptionVOs);
		currencySpinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cbbCurrency = (Spinner) findViewById(R.id.cbb_currency);
		cbbCurrency.setAdapter(currencySpinnerArrayAdapter);
		if (selectedCurrencyOptionVO != null) {
			int selection = 0;
			for (int i = 0, size = currencySpinnerArrayAdapter.getCount(); i < size; i++) {
				if (currencySpinnerArrayAdapter.getItem(i).getValue()
						.equals(selectedCurrencyOptionVO.getValue())) {
					selection = i;
					break;
				}
			}
			cbbCurrency.setSelection(selection);
		}
		// end of currency

		// draw type
		List<OptionVO> drawTypeOptionVOs = new ArrayList<OptionVO>();
		// The empty value means all draw types; the chosen letter is later combined with the
		// user's draw format in DrawTypeUtil.getDrawType.
		drawTypeOptionVOs.add(new OptionVO("", getResources().getString(
				R.string.label_all)));
		drawTypeOptionVOs.add(new OptionVO("M", getResources().getString(
				R.string.label_drawType_mg)));
		drawTypeOptionVOs.add(new OptionVO("P", getResources().getString(
				R.string.label_drawType_pm)));
		drawTypeOptionVOs.add(new OptionVO("T", getResources().getString(
				R.string.label_drawType_toto)));
		drawTypeOptionVOs.add(new OptionVO("S", getResources().getString(
				R.string.label_drawType_s4)));
		drawTypeOptionVOs.add(new OptionVO("B", getResources().getString(
				R.string.label_drawType_l4)));
		drawTypeOptionVOs.add(new OptionVO("K", getResources().getString(
				R.string.label_drawType_st)));
		drawTypeOptionVOs.add(new OptionVO("W", getResources().getString(
				R.string.label_drawType_sc)));
		drawTypeOptionVOs.add(new OptionVO("H", getResources().getString(
				R.string.label_drawType_hl)));
		drawTypeOptionVOs.add(new OptionVO("E", getResources().getString(
				R.string.label_drawType_nl)));

		// render spinner content
		ArrayAdapter<OptionVO> drawTypeSpinnerArrayAdapter = new ArrayAdapter<OptionVO>(
				this, android.R.layout.simple_spinner_item, drawTypeOptionVOs);
		drawTypeSpinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cbbDrawType = (Spinner) findViewById(R.id.cbb_drawType);
		cbbDrawType.setAdapter(drawTypeSpinnerArrayAdapter);
		if (selectedDrawTypeOptionVO != null) {
			int selection = 0;
			for (int i = 0, size = drawTypeSpinnerArrayAdapter.getCount(); i < size; i++) {
				if (drawTypeSpinnerArrayAdapter.getItem(i).getValue()
						.equals(selectedDrawTypeOptionVO.getValue())) {
					selection = i;
					break;
				}
			}
			cbbDrawType.setSelection(selection);
		}
		// end of draw type

		txtDrawDate = (EditText) findViewById(R.id.txt_drawBetDate);

		btnSubmit = (Button) findViewById(R.id.btn_submit);

		// Needs txtDrawDate assigned above; it shows the initial drawDate, which is the current
		// date.
		updateDrawDateLabel();
		initActionBar();
	}

	private void initComponentListener() {

		// monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged; for example,
		// picking March 5 sets MONTH to 2.
		drawDateSetListener = new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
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
				// The picker opens only on ACTION_DOWN. Returning true for every event stops the
				// EditText's own touch handling, so the field is edited only through the dialog.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DatePickerDialog dialog = new DatePickerDialog(
							WinningActivity.this, drawDateSetListener,
							drawDate.get(Calendar.YEAR),
							drawDate.get(Calendar.MONTH),
							drawDate.get(Calendar.DAY_OF_MONTH));

					// Both buttons use the dialog itself as their click handler, so it keeps its
					// normal set/cancel behaviour and only the labels change.
					dialog.setButton(
							DatePickerDialog.BUTTON_POSITIVE,
							getResources()
									.getString(R.string.button_ok),
							dialog);
					dialog.setButton(
							DatePickerDialog.BUTTON_NEGATIVE,
							getResources().getString(
									R.string.button_cancel), dialog);

					dialog.show();
				}
				return true;

			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the spinners on the UI thread before the worker starts; the worker touches
				// only the fields set here.
				setData();

				ProgressDialogUtil
						.show(WinningActivity.this,
								"",
								getResources().getString(
										R.string.label_waiting));
				new Thread(new Runnable() {
					public void run() {
						performSearch();
						// Runs on every path, because performSearch catches its own exceptions and
						// always sends a message.
						ProgressDialogUtil.hide();
					}
				}).start();
			}
		});
	}

	/**
	 * Sends dd (date), dt (draw type code), crc (currency, empty for all) and pid (user value) to
	 * the winning endpoint.
	 */
	private void performSearch() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("dd", searchDrawDate);
		param.put(
				"dt",
				DrawTypeUtil.getDrawType(getUserDrawFormat(selectedUsername),
						selectedDrawType));
		param.put("crc", currency);
		param.put("pid", selectedUsername);

		Message msgToMainUI = Message.obtain();
		Bundle b = new Bundle();

		String displayErrorMessage = null;

		try {
			String responseString = NetworkManager.connect(ApplicationData
					.getInstance().getProcessUrl() + "/cm/mobile/winning", param);

			// The response is split on ";". A first field of "1" means success, with the result
			// text at index 2; "0" means failure, with the message at index 1. For example,
			// "1;x;text" gives displayResult "text".
			List<String> resultList = StringUtil.parseToList(responseString,
					";");

			if ((resultList.size() > 0)
					&& (resultList.get(0).equals("1") || resultList.get(0)
							.equals("0"))) {
				if ("1".equals(String.valueOf(resultList.get(0)))) {
					displayResult = resultList.get(2);
				} else {
					displayErrorMessage = resultList.get(1);
				}
			} else {
				// An empty response or any other first field is reported as a network failure.
				displayErrorMessage = getResources().getString(
						R.string.error_network_fail);
			}

		} catch (Exception e) {
			// Any exception, including a reply too short for the expected index, becomes the
			// network failure message.
			Log.e(TAG, e.getMessage(), e);
			displayErrorMessage = getResources().getString(
					R.string.error_network_fail);
		}

		// what stays 0 on success, 1 signals an error
		if (displayErrorMessage != null) {
			msgToMainUI.what = 1;
			b.putString("errorMsg", displayErrorMessage);
		}

		msgToMainUI.setData(b);

		// winningHandler was created on the UI thread, so handleMessage runs there and may start
		// activities or show dialogs.
		winningHandler.sendMessage(msgToMainUI);
	}

	/**
	 * The date is formatted as yyyy-MM-dd and URL-encoded for the request. If no user is selected,
	 * selectedUsername keeps its previous value, while currency and draw type fall back to "".
	 */
	private void setData() {
		searchDrawDate = StringUtil.urlEncode(DateUtil.convertDateToString(
				drawDate.getTime(), "yyyy-MM-dd"));

		selectedUserOptionVO = (OptionVO) cbbUser.getSelectedItem();
		if (selectedUserOptionVO != null) {
			selectedUsername = selectedUserOptionVO.getValue();
		}

		selectedCurrencyOptionVO = (OptionVO) cbbCurrency.getSelectedItem();
		if (selectedCurrencyOptionVO != null) {
			currency = selectedCurrencyOptionVO.getValue();
		} else {
			currency = "";
		}

		selectedDrawTypeOptionVO = (OptionVO) cbbDrawType.getSelectedItem();
		if (selectedDrawTypeOptionVO != null) {
			selectedDrawType = selectedDrawTypeOptionVO.getValue();
		} else {
			selectedDrawType = "";
		}
	}

	/**
	 * The label uses DateUtil's default format, which can differ from the yyyy-MM-dd string that
	 * is sent.
	 */
	private void updateDrawDateLabel() {
		Log.d(TAG, "txtStartDate : " + txtDrawDate);
		txtDrawDate.setText(DateUtil.convertDateToString(drawDate.getTime()));
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.winning);
		setTitle(R.string.view_winning);

		initComponent();
		initComponentListener();
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Clears the menu first so that rebuilding it does not add duplicate items.
		menu.clear();
		SubMenu subMenu = menu
				.addSubMenu(
						OPTION_OVERFLOW_MENU_GROUP_ID,
						OPTION_MENU_ITEM_OVERFLOW_MENU,
						Menu.NONE,
						getResources().getString(
								R.string.menu_title_exit));
		MenuItem menuItem = subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID,
				OPTION_MENU_ITEM_MENU, Menu.FIRST,
				getResources().getString(R.string.menu_menu));
		menuItem.setIcon(R.drawable.menu);

		initOverflowMenu(subMenu);

		// Saved so that onKeyUp can open the overflow submenu from the hardware Menu key.
		this.optionsMenu = menu;

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean superResult = false;
		// The Menu key opens the overflow submenu and is consumed here; other keys go to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU && this.optionsMenu != null) {
			this.optionsMenu.performIdentifierAction(
					OPTION_OVERFLOW_MENU_GROUP_ID,
					OPTION_MENU_ITEM_OVERFLOW_MENU);
			superResult = true;
		} else {
			superResult = super.onKeyUp(keyCode, event);
		}

		return superResult;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home behaves like back. The menu item opens MenuActivity and finishes this screen, so
		// back does not return here. Every item reports as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case OPTION_MENU_ITEM_MENU:
			Intent menuIntent = new Intent(WinningActivity.this,
					MenuActivity.class);
			startActivity(menuIntent);
			finish();
			break;
		}

		return true;
	}

	/**
	 * Created as a field initializer, so it binds to the looper of the thread that builds the
	 * activity, which is the main thread.
	 */
	private Handler winningHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Log.d(TAG, "Report Activity Handler");

			switch (msg.what) {

			// Success: starts the result screen with the text that performSearch saved before
			// sending the message.
			case 0: {
				Intent intent = new Intent(WinningActivity.this,
						WinningResultActivity.class);
				intent.putExtra("displayResult", displayResult);
				startActivity(intent);
				break;
			}

			default:
				showAlertDialog(WinningActivity.this,
						R.string.alert_dialog_title, msg.getData().getString(
								"errorMsg"));
				break;
			}

		}
	};
}
