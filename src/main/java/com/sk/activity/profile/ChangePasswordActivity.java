/*
 * Changes the logged-in user's password. initComponent fills the user spinner with one entry, the
 * current user from ApplicationData, and preselects a remembered user when one matches. The submit
 * listener validates the three password fields and then runs performSubmitButtonClicked on a
 * worker thread. That method posts the user id and new password to the changePassword endpoint and
 * stores the new password in ApplicationData when the server answers "1". It passes success or an
 * error text to passwordHandler, which clears the fields or shows an alert on the UI thread.
 */
package com.sk.activity.profile;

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
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;
import com.sk.vo.OptionVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ChangePasswordActivity extends BaseActivity {
	private static final String TAG = "ChangePasswordActivity";

	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_MENU = 1;

	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;

	/**
	 * selectedUsername and selectedUserOptionVO remember the chosen user between initComponent,
	 * the click listener and performSubmitButtonClicked.
	 */
	private String selectedUsername;
	private OptionVO selectedUserOptionVO;
	private EditText txtCurrentPassword;
	private EditText txtNewPassword;
	private EditText txtConfirmPassword;
	private Spinner cbbUser;
	private Button btnSubmit;

	/**
	 * Filled on the UI thread at click time and read later by the worker thread; newPassword is
	 * both sent and stored on success.
	 */
	String currentPassword;
	String newPassword;
	String confirmPassword;

	private void initComponent() {
		ApplicationData appData = ApplicationData.getInstance();

		List<OptionVO> userOptionVOList = new ArrayList<OptionVO>();
		// The spinner only ever lists the logged-in user, with the user id as value and the
		// username as label.
		userOptionVOList.add(new OptionVO(appData.getUserId(), appData.getUsername()));

		ArrayAdapter<OptionVO> dataAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, userOptionVOList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		cbbUser = (Spinner) findViewById(R.id.cbb_user);
		cbbUser.setAdapter(dataAdapter);

		// On a fresh instance both selection fields are still null, so this search and the
		// selection below are skipped and the spinner stays on its only entry.
		if (selectedUserOptionVO == null && StringUtils.isNotBlank(selectedUsername) && (!userOptionVOList.isEmpty())) {
			for (OptionVO optionVO : userOptionVOList) {
				if (selectedUsername.equals(optionVO.getValue())) {
					selectedUserOptionVO = optionVO;
					break;
				}
			}
		}
		// Finds the adapter position whose value equals the remembered user's value, falling back
		// to position 0 when none matches.
		if (selectedUserOptionVO != null) {
			int count = dataAdapter.getCount();
			int targetIndex = 0;
			for (int i = 0; i < count; i++) {
				OptionVO optionVO = dataAdapter.getItem(i);
				if (optionVO.getValue().equals(selectedUserOptionVO.getValue())) {
					targetIndex = i;
					break;
				}
			}
			cbbUser.setSelection(targetIndex);
		}

		txtCurrentPassword = (EditText) findViewById(R.id.txt_current_password);
		txtNewPassword = (EditText) findViewById(R.id.txt_new_password);
		txtConfirmPassword = (EditText) findViewById(R.id.txt_confirm_password);

		btnSubmit = (Button) findViewById(R.id.btn_submit);

		initActionBar();
	}

	private void initComponentListener() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				currentPassword = txtCurrentPassword.getText().toString();
				newPassword = txtNewPassword.getText().toString();
				confirmPassword = txtConfirmPassword.getText().toString();
				// Takes the spinner item's toString text; performSubmitButtonClicked replaces
				// selectedUsername with the item's value before anything is sent.
				selectedUsername = cbbUser.getSelectedItem().toString();

				// Checks run in order and the first failure shows an alert: wrong current
				// password, then both new fields blank, then new and confirm differing; for
				// example new "abc" with an empty confirm passes the blank check and fails the
				// match check.
				if (!currentPassword.equals(ApplicationData.getInstance().getPassword())) {
					showAlertDialog(ChangePasswordActivity.this, R.string.alert_dialog_title, R.string.error_invalid_password);
				} else if (newPassword.trim().equals("") && confirmPassword.trim().equals("")) {
					showAlertDialog(ChangePasswordActivity.this, R.string.alert_dialog_title, R.string.error_newPassword_empty);
				} else if (!newPassword.equals(confirmPassword)) {
					showAlertDialog(ChangePasswordActivity.this, R.string.alert_dialog_title, R.string.error_newPassword_not_match);
				} else {
					// Only when every check passes is the progress dialog shown and the request
					// started on a new thread.
					ProgressDialogUtil.show(ChangePasswordActivity.this, "", getResources().getString(R.string.label_waiting));
					Thread connectThread = new Thread(new Runnable() {
						@Override
						public void run() {
							performSubmitButtonClicked();
							ProgressDialogUtil.hide();
						}
					});

					connectThread.start();
				}

			}
		});
	}

	public void performSubmitButtonClicked() {
		Map<String, String> parameters = new HashMap<String, String>();

		selectedUserOptionVO = (OptionVO) cbbUser.getSelectedItem();
		// Sends the selected item's value when it differs from the logged-in id; a null selection
		// or the logged-in user both send ApplicationData's user id.
		if ((selectedUserOptionVO != null) && !selectedUserOptionVO.getValue().equals(ApplicationData.getInstance().getUserId())) {
			selectedUsername = selectedUserOptionVO.getValue();
		} else {
			selectedUsername = ApplicationData.getInstance().getUserId();
		}

		parameters.put("pid", selectedUsername);
		parameters.put("npw", newPassword);

		Message message = Message.obtain();
		Bundle data = new Bundle();
		String errorMsg = null;

		try {
			String response = NetworkManager.connect(ApplicationData.getInstance().getProcessUrl() + "/cm/mobile/changePassword", parameters);
			// First field "1" is success and "0" carries the error text in the second field; any
			// other reply, or any exception in the try, becomes the network failure message.
			List<String> responseData = StringUtil.parseToList(response, ";");

			if (responseData.size() > 0 && (responseData.get(0).equals("1") || responseData.get(0).equals("0"))) {
				if ("1".equals(responseData.get(0))) {
					// UPDATE THE NEW PASSWORD INTO APPLICATION DATA
					ApplicationData appData = ApplicationData.getInstance();
					// The cached password is replaced on the worker thread right after a
					// successful reply, so later checks against ApplicationData compare with the
					// new password.
					appData.setPassword(newPassword);
					errorMsg = null;
				} else {
					errorMsg = responseData.get(1);
				}
			} else {
				errorMsg = this.getResources().getString(R.string.error_network_fail);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMsg = this.getResources().getString(R.string.error_network_fail);
		}

		// what stays 0 from Message.obtain() on success; 1 marks an error whose text goes in the
		// bundle.
		if (errorMsg != null) {
			message.what = 1;
			data.putString("errorMsg", errorMsg);
		}

		message.setData(data);
		passwordHandler.sendMessage(message);
	}

	/**
	 * Built while the activity is constructed on the UI thread, so it runs there; success clears
	 * all three password fields and failure shows the message in an alert.
	 */
	private Handler passwordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				txtCurrentPassword.setText("");
				txtNewPassword.setText("");
				txtConfirmPassword.setText("");
				Toast.makeText(ChangePasswordActivity.this, R.string.message_newPassword_saved, Toast.LENGTH_SHORT).show();
			} else {
				showAlertDialog(ChangePasswordActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The overflow submenu is kept in optionsMenu so onKeyUp can open it with the hardware
		// menu key.
		SubMenu overFlowMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, 0, this.getResources().getString(R.string.menu_title_exit));
		MenuItem menuItem = overFlowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, 1, this.getResources().getString(R.string.menu_menu));
		menuItem.setIcon(R.drawable.menu);

		initOverflowMenu(overFlowMenu);

		this.optionsMenu = menu;

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && this.optionsMenu != null) {
			this.optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home calls onBackPressed; the menu entry opens MenuActivity and finishes this screen.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case OPTION_MENU_ITEM_MENU:
			Intent intent = new Intent(this, MenuActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		setTitle(R.string.view_change_password);
		// initComponent creates btnSubmit, so it must run before initComponentListener.
		initComponent();
		initComponentListener();
	}

}
