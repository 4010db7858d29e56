/*
 * Lets the user choose a draw date and a set of draw types, fetches the matching draw result from
 * the server on a background thread, and opens DrawResult2Activity with the returned text. A
 * submit click runs setData to build the date and type strings, and validateInput rejects an empty
 * type set. A worker thread then runs performSearch, which posts a message to drawResultHandler.
 * That handler either starts the result screen or shows an alert. initComponent must run before
 * initComponentListener, because the listeners attach to views it looks up and read the drawDate
 * it creates.
 */
package com.sk.activity.result;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;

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

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DrawResultActivity extends BaseActivity {
	private static final String TAG = "DrawResultActivity";

	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_MENU = 1;

	private EditText txtDrawDate;
	private CheckBox chkBox_mg;
	private CheckBox chkBox_pm;
	private CheckBox chkBox_toto;
	private CheckBox chkBox_s4;
	private CheckBox chkBox_l4;
	private CheckBox chkBox_st;
	private CheckBox chkBox_sc;
	private CheckBox chkBox_hl;
	private CheckBox chkBox_nl;
	private Button btnSubmit;

	private String displayResult;
	private String searchDrawDate;
	private String searchDrawType;
	private DatePickerDialog.OnDateSetListener drawDateSetListener = null;
	private Calendar drawDate = null;
	/**
	 * Built during construction on the main thread, so UI work here runs there. performSearch
	 * writes displayResult on the worker thread before sending the message that this handler
	 * reads.
	 */
	private Handler drawResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(TAG, "Draw Result Activity Handler");

			int what = msg.what;

			if (what == 0) {
				Intent intent = new Intent(DrawResultActivity.this, DrawResult2Activity.class);
				intent.putExtra("displayResult", displayResult);
				startActivity(intent);
			} else {
				showAlertDialog(DrawResultActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
			}
		}
	};

	private void initComponent() {
		txtDrawDate = (EditText) findViewById(R.id.txt_drawbet_date);
		chkBox_mg = (CheckBox) findViewById(R.id.chk_box_magnum);
		chkBox_pm = (CheckBox) findViewById(R.id.chk_box_pm);
		chkBox_toto = (CheckBox) findViewById(R.id.chk_box_toto);
		chkBox_s4 = (CheckBox) findViewById(R.id.chk_box_s4);
		chkBox_l4 = (CheckBox) findViewById(R.id.chk_box_l4);
		chkBox_st = (CheckBox) findViewById(R.id.chk_box_st);
		chkBox_sc = (CheckBox) findViewById(R.id.chk_box_sc);
		chkBox_hl = (CheckBox) findViewById(R.id.chk_box_hl);
		chkBox_nl = (CheckBox) findViewById(R.id.chk_box_nl);
		// Every draw type starts ticked, so an untouched form searches all of them.
		chkBox_mg.setChecked(true);
		chkBox_pm.setChecked(true);
		chkBox_toto.setChecked(true);
		chkBox_s4.setChecked(true);
		chkBox_l4.setChecked(true);
		chkBox_st.setChecked(true);
		chkBox_sc.setChecked(true);
		chkBox_hl.setChecked(true);
		chkBox_nl.setChecked(true);
		btnSubmit = (Button) findViewById(R.id.btn_submit);

		drawDate = Calendar.getInstance();
		// The picker starts from the application's default draw date, not from today.
		drawDate.setTime(ApplicationData.getInstance().getDefaultDrawDate());

		updateDrawDateLabel();
		initActionBar();
	}

	private void initComponentListener() {
		drawDateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// The picker's monthOfYear is zero-based like Calendar.MONTH, so it is copied
				// without adjustment.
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
				// The dialog opens on ACTION_DOWN only. Returning true for every event keeps the
				// text field from handling touches, so the date changes only through the dialog.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DatePickerDialog popup = new DatePickerDialog(DrawResultActivity.this, drawDateSetListener, drawDate.get(Calendar.YEAR), drawDate.get(Calendar.MONTH), drawDate.get(Calendar.DAY_OF_MONTH));
					// The dialog itself is the click listener for both buttons, so its own button
					// handling decides when drawDateSetListener runs.
					popup.setButton(DatePickerDialog.BUTTON_POSITIVE, getResources().getString(R.string.button_ok), popup);
					popup.setButton(DatePickerDialog.BUTTON_NEGATIVE, getResources().getString(R.string.button_cancel), popup);
					popup.show();
				}
				return true;
			}
		});

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setData();

				if (validateInput()) {
					ProgressDialogUtil.show(DrawResultActivity.this, "", getResources().getString(R.string.label_waiting));
					// The network call runs off the main thread. performSearch sends its message
					// before the progress dialog is hidden.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							performSearch();
							ProgressDialogUtil.hide();
						}
					});
					thread.start();
				}
			}
		});
	}

	private void performSearch() {
		Map<String, String> params = new HashMap<String, String>();
		// The server keys are "dd" and "dt". The date is formatted with dashes and URL-encoded
		// before it is sent.
		params.put("dd", searchDrawDate);
		params.put("dt", searchDrawType);
		String errorMsg = null;
		Message msg = Message.obtain();
		Bundle bdl = new Bundle();

		try {
			// This request uses the process URL from ApplicationData and a parameter map.
			String result = NetworkManager.connect(ApplicationData.getInstance().getProcessUrl() + "/cm/mobile/result", params);

			// 1;abc;abcde
			List<String> tmp = StringUtil.parseToList(result, ";");

			// A success reply must have at least three fields. For example, "1;abc" makes
			// tmp.get(2) throw, and the catch below turns that into the network-failure text.
			// "0;msg" shows "msg".
			if (tmp.size() > 0 && (tmp.get(0).equals("1") || tmp.get(0).equals("0"))) {
				if ("1".equals(tmp.get(0))) {
					displayResult = tmp.get(2);
				} else {
					errorMsg = tmp.get(1);
				}
			} else {
				errorMsg = getResources().getString(R.string.error_network_fail);
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMsg = getResources().getString(R.string.error_network_fail);
		}

		// With no error, what stays 0 from Message.obtain, which the handler treats as success.
		if (errorMsg != null) {
			msg.what = 1;
			bdl.putString("errorMsg", errorMsg);
		}

		msg.setData(bdl);
		drawResultHandler.sendMessage(msg);
	}

	private void setData() {
		searchDrawDate = StringUtil.urlEncode(DateUtil.convertDateToString(drawDate.getTime(), "yyyy-MM-dd"));
		// Codes are appended in a fixed order, one per ticked box: M, P, T, S, B, K, W, H, E. Each
		// code goes through DrawTypeUtil with the format looked up for the current user id. If no
		// box is ticked, the string stays empty.
		StringBuilder drawType = new StringBuilder();

		if (chkBox_mg.isChecked()) {
			drawType.append(DrawTypeUtil.getDrawType(getUserDrawFormat(ApplicationData.getInstance().getUserId()), "M"));
		}

		if (chkBox_pm.isChecked()) {
			drawType.append(DrawTypeUtil.getDrawType(getUserDrawFormat(ApplicationData.getInstance().getUserId()), "P"));
		}

		if (chkBox_toto.isChecked()) {
			drawType.append(DrawTypeUtil.getDrawType(getUserDrawFormat(ApplicationData.getInstance().getUserId()), "T"));
		}

		if (chkBox_s4.isChecked()) {
			drawType.append(DrawTypeUtil.getDrawType(getUserDrawFormat(ApplicationData.getInstance().getUserId()), "S"));
		}

		if (chkBox_l4.isChecked()) {
			drawType.append(DrawTypeUtil.getDrawType(getUserDrawFormat(ApplicationData.getInstance().getUserId()), "B"));
		}

		if (chkBox_st.isChecked()) {
			drawType.append(DrawTypeUtil.getDrawType(getUserDrawFormat(ApplicationData.getInstance().getUserId()), "K"));
		}

		if (chkBox_sc.isChecked()) {
			drawType.append(DrawTypeUtil.getDrawType(getUserDrawFormat(ApplicationData.getInstance().getUserId()), "W"));
		}

		if (chkBox_hl.isChecked()) {
			drawType.append(DrawTypeUtil.getDrawType(getUserDrawFormat(ApplicationData.getInstance().getUserId()), "H"));
		}

		if (chkBox_nl.isChecked()) {
			drawType.append(DrawTypeUtil.getDrawType(getUserDrawFormat(ApplicationData.getInstance().getUserId()), "E"));
		}

		this.searchDrawType = drawType.toString();
	}

	private void updateDrawDateLabel() {
		txtDrawDate.setText(DateUtil.convertDateToString(drawDate.getTime()));
	}

	private boolean validateInput() {
		boolean valid = true;

		// isBlank rejects null, empty and whitespace-only type strings, so the empty string from
		// an all-unticked form stops the search.
		if (StringUtils.isBlank(searchDrawType)) {
			showAlertDialog(DrawResultActivity.this, R.string.alert_dialog_title, R.string.error_empty_drawType);
			valid = false;
		}

		return valid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_draw_result);
		setTitle(R.string.view_drawResult);

		initComponent();
		initComponentListener();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.clear();

		SubMenu subMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, OPTION_MENU_ITEM_OVERFLOW_MENU, getResources().getString(R.string.menu_title_exit));
		subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);
		initOverflowMenu(subMenu);
		this.optionsMenu = menu;

		// Unlike DrawResult2Activity, this passes the superclass's return value through.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;

		// The hardware menu key opens the overflow menu
		if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
			optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
			// Returning true keeps the superclass from also handling the menu key.
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
			
		case OPTION_MENU_ITEM_MENU:
			startActivity(new Intent(this, MenuActivity.class));
			finish();
			break;
		}

		// Every selection is reported as handled, including ids not listed above.
		return true;
	}
}
