/*
 * Shows a withdrawal screen that first asks the server whether a security PIN exists, then shows
 * either a set-PIN form or a withdrawal form with a bank list. Each network call runs on a new
 * background thread and reports back through a Handler message: what 0 means success, what 1 means
 * failure, with the text under "errorMsg". The handlers run on the main thread, where they swap
 * the layout, wire the submit button and show alerts or toasts. Field values are copied from the
 * views on the main thread before each worker thread starts, and the worker then reads those
 * fields.
 */
package com.sk.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.cm99.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.MenuActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.connection.NetworkManager;
import com.sk.vo.OptionVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WithdrawalActivity extends BaseActivity {

	public static final String SIMPLE_CLASS_NAME = "WithdrawalActivity";
	private static final String TAG = "CashTransferActivity";

	/**
	 * Key given to initComponentListener to pick the set-PIN listener; any other value picks the
	 * withdrawal listener.
	 */
	private static final String VIEW_SET_PIN = "SP";
	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;

	/**
	 * Id of the overflow submenu, which onKeyUp opens when the hardware menu key is pressed.
	 */
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_MENU = 1;

	private Spinner cbbBank;
	private OptionVO selectedBankOptionVO;
	private EditText txtName;
	private EditText txtAccountNo;
	private EditText txtAmount;
	private EditText txtSecurityPin;
	private EditText txtPin;
	private EditText txtConfirmPin;
	private Button btnSubmit;

	/**
	 * Filled on the worker thread in performCheckPinExistOrNot. It is read in
	 * initWithdrawalComponents only after the handler receives the message sent once filling ends.
	 */
	private List<OptionVO> bankOptionVOList;
	/**
	 * These hold what the user typed. The click listener sets them on the main thread before
	 * starting the worker that sends them.
	 */
	private String bankCode;
	private String name;
	private String accountNo;
	private String amount;
	private String securityPin;
	private String newPin;
	private String confirmPin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		// Must run after initActionBar, because the handler it reaches later calls setContentView and
		// findViewById on this activity.
		execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		SubMenu subExit = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID,
				OPTION_MENU_ITEM_OVERFLOW_MENU, 0, getResources()
						.getString(R.string.menu_title_exit));

		MenuItem menuItem = subExit.add(OPTION_OVERFLOW_MENU_GROUP_ID,
				OPTION_MENU_ITEM_MENU, 1,
				getResources().getString(R.string.menu_menu));
		menuItem.setIcon(R.drawable.menu);

		initOverflowMenu(subExit);

		// kept in the inherited field so the hardware menu key can open the overflow
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean handled = false;
		// optionsMenu stays null until onCreateOptionsMenu has run, so an earlier menu key press
		// falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
			optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
			handled = true;
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case OPTION_MENU_ITEM_MENU:
			// Finishing this activity keeps Back in MenuActivity from returning to this screen.
			startActivity(new Intent(this, MenuActivity.class));
			finish();
			break;
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		// Returns true for every id, including ones not matched above.
		return true;
	}

	/**
	 * The worker calls ProgressDialogUtil.hide after the perform method has already sent its
	 * message, so the handler may run before or after the dialog closes.
	 */
	private void execute() {
		ProgressDialogUtil.show(this, "", getResources().getString(
				R.string.label_waiting));
		new Thread(new Runnable() {

			@Override
			public void run() {
				performCheckPinExistOrNot();
				ProgressDialogUtil.hide();
			}
		}).start();
	}

	/**
	 * Replaces the submit button's listener for whichever layout was just inflated, so btnSubmit
	 * must already point into that layout.
	 */
	private void initComponentListener(String viewId) {
		if (VIEW_SET_PIN.equals(viewId)) {
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					newPin = txtPin.getText().toString();
					confirmPin = txtConfirmPin.getText().toString();

					// The first alert needs both fields to be blank after trimming. Equality is
					// checked on the untrimmed text, so "1234 " and "1234" give the mismatch
					// alert, and "1234" with "" also gives the mismatch alert.
					if (newPin.trim().equals("")
							&& confirmPin.trim().equals("")) {
						showAlertDialog(WithdrawalActivity.this,
								R.string.alert_dialog_title,
								R.string.error_newPassword_empty);
					} else if (!newPin.equals(confirmPin)) {
						showAlertDialog(WithdrawalActivity.this,
								R.string.alert_dialog_title,
								R.string.error_newPassword_not_match);
					} else {
						ProgressDialogUtil.show(WithdrawalActivity.this, "",
								getResources()
										.getString(R.string.label_waiting));
						new Thread(new Runnable() {

							@Override
							public void run() {
								performUpdatePinSubmitButtonClicked();
								ProgressDialogUtil.hide();
							}
						}).start();
					}
				}
			});
		} else {
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// getSelectedItem gives null when the spinner has no items, for example an
					// empty bank list. bankCode then becomes "" and the empty-bank alert shows.
					selectedBankOptionVO = (OptionVO) cbbBank
							.getSelectedItem();
					bankCode = selectedBankOptionVO != null ? selectedBankOptionVO.getValue() : "";
					name = txtName.getText().toString();
					accountNo = txtAccountNo.getText().toString();
					amount = txtAmount.getText().toString();
					securityPin = txtSecurityPin.getText().toString();

					// Fields are checked in order, and the first one that is blank after trimming
					// shows its alert. Values that pass are sent untrimmed.
					if (bankCode.trim().equals("") && bankCode.trim().equals("")) {
						showAlertDialog(WithdrawalActivity.this,
								R.string.alert_dialog_title,
								R.string.error_empty_bank);
					} else if (name.trim().equals("")
							&& name.trim().equals("")) {
						showAlertDialog(WithdrawalActivity.this,
								R.string.alert_dialog_title,
								R.string.error_empty_name);
					} else if (accountNo.trim().equals("") && accountNo.trim().equals("")) {
						showAlertDialog(WithdrawalActivity.this,
								R.string.alert_dialog_title,
								R.string.error_empty_accountNo);
					} else if (amount.trim().equals("") && amount.trim().equals("")) {
						showAlertDialog(WithdrawalActivity.this,
								R.string.alert_dialog_title,
								R.string.error_empty_amount);
					} else if (securityPin.trim().equals("") && securityPin.trim().equals("")) {
						showAlertDialog(WithdrawalActivity.this,
								R.string.alert_dialog_title,
								R.string.error_empty_securityPin);
					} else {
						ProgressDialogUtil.show(WithdrawalActivity.this, "",
								getResources()
										.getString(R.string.label_waiting));
						new Thread(new Runnable() {

							@Override
							public void run() {
								performWithdrawalSubmitButtonClicked();
								ProgressDialogUtil.hide();
							}
						}).start();
					}
				}
			});
		}
	}

	/**
	 * findViewById searches the current content view, so the set_pin layout must be set before
	 * this runs.
	 */
	private void initSetPinComponents() {
		txtPin = (EditText) findViewById(R.id.txt_pin);
		txtConfirmPin = (EditText) findViewById(R.id.txt_confirm_pin);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		initComponentListener(VIEW_SET_PIN);
	}

	/**
	 * ArrayAdapter shows each OptionVO through its toString. An empty list leaves the spinner with
	 * no selection.
	 */
	private void initWithdrawalComponents() {

		ArrayAdapter<OptionVO> arrayAdapter = new ArrayAdapter<OptionVO>(this,
				android.R.layout.simple_spinner_item, bankOptionVOList);
		arrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		cbbBank = (Spinner) findViewById(R.id.cbb_bank);
		cbbBank.setAdapter(arrayAdapter);

		txtName = (EditText) findViewById(R.id.txt_name);
		txtAccountNo = (EditText) findViewById(R.id.txt_account_no);
		txtAmount = (EditText) findViewById(R.id.txt_amount);
		txtSecurityPin = (EditText) findViewById(R.id.txt_security_pin);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		initComponentListener("");
	}

	/**
	 * Created in a field initializer while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views. A missing "contentMsg" reads as false and
	 * shows the withdrawal form. The success message from performUpdatePinSubmitButtonClicked has
	 * no such key, so a saved PIN leads straight to the withdrawal form.
	 */
	private Handler checkSecurityPinHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle bundle = msg.getData();
			int status = msg.what;
			Log.d(TAG, "status : " + status);
			if (status == 0) {
				Log.d(TAG, "status is success");
				if (bundle.getBoolean("contentMsg")) {
					setContentView(R.layout.set_pin);
					setTitle(R.string.view_security_pin);
					initSetPinComponents();

				} else {
					setContentView(R.layout.withdrawal);
					setTitle(R.string.view_withdrawal);
					initWithdrawalComponents();
				}
			} else {
				// No layout is set on this path, so the view stays as it was before the message.
				showAlertDialog(WithdrawalActivity.this,
						R.string.alert_dialog_title,
						bundle.getString("errorMsg"));
			}
		}
	};

	/**
	 * On success it only logs. On failure it shows the error text from the message.
	 */
	private Handler loadWithdrawalBankHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Bundle bundle = msg.getData();
			int status = msg.what;
			Log.d(TAG, "status : " + status);
			if (status == 0) {
				Log.d(TAG, "status is success");

			} else {
				showAlertDialog(WithdrawalActivity.this,
						R.string.alert_dialog_title,
						bundle.getString("errorMsg"));
			}
		}
	};

	/**
	 * Success clears the four text fields but keeps the bank selection, so the user can submit
	 * again to the same bank.
	 */
	private Handler saveWithdrawalHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int status = msg.what;
			if (status == 0) {
				txtName.setText("");
				txtAccountNo.setText("");
				txtAmount.setText("");
				txtSecurityPin.setText("");
				Toast.makeText(WithdrawalActivity.this,
						R.string.message_withdrawal_saved,
						Toast.LENGTH_SHORT).show();
				
			} else {
				showAlertDialog(WithdrawalActivity.this,
						R.string.alert_dialog_title, msg.getData().getString(
								"errorMsg"));
			}
		}
	};

	/**
	 * A status of "1" turns each bankList entry into a code/name OptionVO and puts them in the
	 * spinner. Any other status takes the server's errorMessage. Any exception gives the
	 * network-failure text.
	 */
	private void loadBankList() {
		Message message = Message.obtain();
		Bundle messageBundle = new Bundle();
		String errorMsg = null;
		try {
			Map<String, String> parameters = new HashMap<String, String>();
			String urlString = ApplicationData.getInstance().getProcessUrl()
					+ "/cm/api/loadWithdrawalBanks";
			String response = NetworkManager.connectApi(urlString, parameters);
			Log.d(TAG, "response : " + response);

			JSONObject jsonObject = new JSONObject(response);
			String status = jsonObject.getString("status");
			if ("1".equals(status)) {
				JSONArray valueArray = jsonObject.getJSONArray("bankList");
				List<OptionVO> bankList = new ArrayList<OptionVO>();
				if (valueArray != null && valueArray.length() != 0) {
					for (int i = 0; i < valueArray.length(); i++) {
						JSONObject obj = valueArray.getJSONObject(i);
						bankList.add(new OptionVO(obj.getString("code"), obj
								.getString("name")));
					}
				}

				ArrayAdapter<OptionVO> arrayAdapter = new ArrayAdapter<OptionVO>(
						this, android.R.layout.simple_spinner_item, bankList);
				arrayAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				cbbBank = (Spinner) findViewById(R.id.cbb_bank);
				cbbBank.setAdapter(arrayAdapter);
			} else {
				errorMsg = jsonObject.getString("errorMessage");
			}

		} catch (Exception exc) {
			Log.e(TAG, exc.getMessage(), exc);
			errorMsg = getResources().getString(R.string.error_network_fail);
		}

		if (errorMsg != null) {
			message.what = 1;
			messageBundle.putString("errorMsg", errorMsg);
		} else {
			messageBundle.putBoolean("contentMsg", false);
		}
		message.setData(messageBundle);
		loadWithdrawalBankHandler.sendMessage(message);
	}

	/**
	 * Runs on a worker thread. Asking for returnWithdrawalBanks makes the same reply carry the
	 * bank list, so the withdrawal form needs no second request. If exist is false, show is true
	 * and the set-PIN form appears. If exist is true, show is false and the withdrawal form
	 * appears.
	 */
	private void performCheckPinExistOrNot() {
		Message message = Message.obtain();
		Bundle messageBundle = new Bundle();
		String errorMsg = null;
		boolean show = false;
		try {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("returnWithdrawalBanks", "true");
			String urlString = ApplicationData.getInstance().getProcessUrl()
					+ "/cm/api/isSecurityPinExist";
			String response = NetworkManager.connectApi(urlString, parameters);
			Log.d(TAG, response);

			JSONObject jsonObject = new JSONObject(response);
			String status = jsonObject.getString("status");
			if ("1".equals(status)) {
				boolean exist = jsonObject.getBoolean("exist");
				Log.d(TAG, "exist : " + exist);
				show = !exist;

				JSONArray valueArray = jsonObject.getJSONArray("bankList");
				bankOptionVOList = new ArrayList<OptionVO>();
				// An empty array leaves bankOptionVOList as an empty list rather than null. A
				// missing bankList key throws and ends in the catch below.
				if (valueArray != null && valueArray.length() != 0) {
					for (int i = 0; i < valueArray.length(); i++) {
						JSONObject obj = valueArray.getJSONObject(i);
						bankOptionVOList.add(new OptionVO(obj
								.getString("code"), obj.getString("name")));
					}
				}
			} else {
				errorMsg = jsonObject.getString("errorMessage");
			}
		} catch (Exception exc) {
			// Any failure here, whether network, malformed JSON or a missing key, is reported as
			// the same network-failure text.
			Log.e(TAG, exc.getMessage(), exc);
			errorMsg = getResources().getString(R.string.error_network_fail);
		}
		// Message.obtain starts with what 0, so only the error path has to set it.
		if (errorMsg != null) {
			message.what = 1;
			messageBundle.putString("errorMsg", errorMsg);
		} else {
			messageBundle.putBoolean("contentMsg", show);
		}
		message.setData(messageBundle);
		checkSecurityPinHandler.sendMessage(message);
	}

	/**
	 * Sends only the new PIN; the confirmation was already compared in the click listener. It
	 * reports through checkSecurityPinHandler, so success swaps the screen to the withdrawal form
	 * instead of showing a toast.
	 */
	public void performUpdatePinSubmitButtonClicked() {
		Message message = Message.obtain();
		Bundle messageBundle = new Bundle();
		String errorMsg = null;
		try {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("securityPin", newPin);
			String urlString = ApplicationData.getInstance().getProcessUrl()
					+ "/cm/api/updateSecurityPin";
			String response = NetworkManager.connectApi(urlString, parameters);
			Log.d(TAG, response);

			JSONObject jsonObject = new JSONObject(response);
			String status = jsonObject.getString("status");
			// Any status other than "1" takes the server's errorMessage.
			if (!"1".equals(status)) {
				errorMsg = jsonObject.getString("errorMessage");
			}
		} catch (Exception exc) {
			Log.e(TAG, exc.getMessage(), exc);
			errorMsg = getResources().getString(R.string.error_network_fail);
		}

		if (errorMsg != null) {
			message.what = 1;
			messageBundle.putString("errorMsg", errorMsg);
		}
		message.setData(messageBundle);
		checkSecurityPinHandler.sendMessage(message);
	}

	/**
	 * Sends the five values the click listener copied, exactly as typed. A status other than "1"
	 * takes the server's errorMessage, and an exception takes the network-failure text.
	 */
	private void performWithdrawalSubmitButtonClicked() {
		Message message = Message.obtain();
		Bundle messageBundle = new Bundle();
		String errorMsg = null;
		try {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("bankCode", bankCode);
			parameters.put("accountName", name);
			parameters.put("accountNumber", accountNo);
			parameters.put("amount", amount);
			parameters.put("securityPin", securityPin);
			String urlString = ApplicationData.getInstance().getProcessUrl()
					+ "/cm/api/saveWithdrawal";
			String response = NetworkManager.connectApi(urlString, parameters);
			Log.d(TAG, response);

			JSONObject jsonObject = new JSONObject(response);
			String status = jsonObject.getString("status");
			if (!"1".equals(status)) {
				errorMsg = jsonObject.getString("errorMessage");
			}

		} catch (Exception exc) {
			Log.e(TAG, exc.getMessage(), exc);
			errorMsg = getResources().getString(R.string.error_network_fail);
		}

		if (errorMsg != null) {
			message.what = 1;
			messageBundle.putString("errorMsg", errorMsg);
		}
		message.setData(messageBundle);
		// saveWithdrawalHandler clears the form on success, so a later submit needs new input.
		saveWithdrawalHandler.sendMessage(message);
	}
}
