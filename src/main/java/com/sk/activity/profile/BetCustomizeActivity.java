/*
 * Lets the user change box format, bet method and bet format for one member profile passed in by
 * the intent, then posts the choice to the server. initComponent reads the ProfileSetting, fills
 * three spinners from fixed option lists and preselects the saved values. The submit listener
 * checks the typed password against the logged-in password and runs performSubmitButtonClicked on
 * a worker thread. That method calls the updateProfile endpoint and reports the result through
 * updateProfileSettingHandler, which on the UI thread writes the new values into ApplicationData.
 * The fields selectedUsername, boxFormat, betMethod and betFormat carry the sent values from the
 * worker to the handler.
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
import com.sk.activity.model.ProfileSetting;
import com.sk.utils.ApplicationData;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;
import com.sk.vo.OptionVO;
import com.sk.vo.SubMemberVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BetCustomizeActivity extends BaseActivity {
	public static final String SIMPLE_CLASS_NAME = "BetCustomizeActivity";

	private static final String TAG = "BetCustomizeActivity";

	/**
	 * Item ids for the overflow submenu and its single entry; onKeyUp opens the submenu by
	 * OPTION_MENU_ITEM_OVERFLOW_MENU, and onOptionsItemSelected reacts to OPTION_MENU_ITEM_MENU.
	 */
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_MENU = 1;

	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;



	private ProfileSetting profileSetting;

	private List<OptionVO> boxFormatList;
	private List<OptionVO> betMethodList;
	private List<OptionVO> betFormatList;

	private EditText txtUsername;
	private EditText txtPassword;
	private Spinner cbbBoxFormat;
	private Spinner cbbBetMethod;
	private Spinner cbbBetFormat;
	private Button btnSubmit;

	/**
	 * Spinner positions chosen in initComponent; each stays 0, the first option, when the saved
	 * value matches no option.
	 */
	private int selectedBoxFormat = 0;
	private int selectedBetMethod = 0;
	private int selectedBetFormat = 0;

	private String selectedUsername;

	/**
	 * Values sent by performSubmitButtonClicked and read back by the handler on success, kept in
	 * fields because the handler runs after the worker thread has finished.
	 */
	private String boxFormat;
	private String betMethod;
	private String betFormat;

	private void initComponent() {
		// The launching intent must carry a ProfileSetting parcel under this key; an intent with
		// no extras makes getExtras() return null and this line throws.
		profileSetting = (ProfileSetting) getIntent().getExtras().getParcelable("MemberActivity.selectedMember");

		txtUsername = (EditText) findViewById(R.id.txt_username);
		txtUsername.setText(profileSetting.getDisplayUserLabel());

		txtPassword = (EditText) findViewById(R.id.txt_password);

		// Box Format
		boxFormatList = new ArrayList<OptionVO>();
		// Each OptionVO holds the value sent to the server and a label; ArrayAdapter shows each
		// item's toString text in the spinner.
		boxFormatList.add(new OptionVO("*", "* - BOX, ** - IBOX"));
		boxFormatList.add(new OptionVO("**", "** - BOX, * - BOX"));

		ArrayAdapter<OptionVO> boxFormatDataAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, boxFormatList);
		boxFormatDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		cbbBoxFormat = (Spinner) findViewById(R.id.cbb_box_format);
		cbbBoxFormat.setAdapter(boxFormatDataAdapter);

		selectedBoxFormat = 0;
		// Linear search for the saved box format; for example a saved value of "**" matches index
		// 1, while null or an unknown value leaves index 0.
		for (int i = 0; i < boxFormatList.size(); i++) {
			if (boxFormatList.get(i).getValue().equals(profileSetting.getBoxFormat())) {
				selectedBoxFormat = i;
				break;
			}
		}
		cbbBoxFormat.setSelection(selectedBoxFormat);

		// Bet Method
		betMethodList = new ArrayList<OptionVO>();
		// The labels come from string resources, so only the wording follows the locale; the value
		// sent is just the leading symbol.
		betMethodList.add(new OptionVO("/", "/ - (" + this.getResources().getString(R.string.label_betMethod_divide) + ")"));
		betMethodList.add(new OptionVO("*", "* - (" + this.getResources().getString(R.string.label_betMethod_multiple) + ")"));

		ArrayAdapter<OptionVO> betMethodDataAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, betMethodList);
		betMethodDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		cbbBetMethod = (Spinner) findViewById(R.id.cbb_bet_method);
		cbbBetMethod.setAdapter(betMethodDataAdapter);

		selectedBetMethod = 0;
		for (int i = 0; i < betMethodList.size(); i++) {
			if (betMethodList.get(i).getValue().equals(profileSetting.getBetMethod())) {
				selectedBetMethod = i;
				break;
			}
		}
		cbbBetMethod.setSelection(selectedBetMethod);

		// Bet Format
		betFormatList = new ArrayList<OptionVO>();
		// Value and label are the same text, so the saved bet format must equal one of these four
		// strings exactly to be preselected.
		betFormatList.add(new OptionVO("B-S-4A-C-A", "B-S-4A-C-A"));
		betFormatList.add(new OptionVO("B-S-4A-A-C", "B-S-4A-A-C"));
		betFormatList.add(new OptionVO("B-S-A-C-4A", "B-S-A-C-4A"));
		betFormatList.add(new OptionVO("B-S-C-A-4A", "B-S-C-A-4A"));

		ArrayAdapter<OptionVO> betFormatDataAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, betFormatList);
		betFormatDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		cbbBetFormat = (Spinner) findViewById(R.id.cbb_bet_format);
		cbbBetFormat.setAdapter(betFormatDataAdapter);

		selectedBetFormat = 0;
		for (int i = 0; i < betFormatList.size(); i++) {
			if (betFormatList.get(i).getValue().equals(profileSetting.getBetFormat())) {
				selectedBetFormat = i;
				break;
			}
		}
		cbbBetFormat.setSelection(selectedBetFormat);

		btnSubmit = (Button) findViewById(R.id.btn_submit);

		initActionBar();
	}

	private void initComponentListener() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The typed password must equal the password held in ApplicationData; on a
				// mismatch an alert is shown and no request is made.
				if (!ApplicationData.getInstance().getPassword().equals(txtPassword.getText().toString())) {
					showAlertDialog(BetCustomizeActivity.this, R.string.alert_dialog_title, R.string.error_invalid_password);
					return;
				}
				ProgressDialogUtil.show(BetCustomizeActivity.this, "", getResources().getString(R.string.label_waiting));
				// The request runs on a new thread so the UI is not held while it waits; the
				// progress dialog is hidden once performSubmitButtonClicked returns.
				Thread connectThread = new Thread(new Runnable() {
					@Override
					public void run() {
						performSubmitButtonClicked();
						ProgressDialogUtil.hide();
					}
				});

				connectThread.start();
			}
		});
	}

	public void performSubmitButtonClicked() {
		// The pid sent is the profile's user id, not the label shown in txtUsername, and the
		// handler later matches on this same id.
		selectedUsername = profileSetting.getUserId();

		boxFormat = "";
		// A null selection sends an empty string for this setting instead of failing the cast.
		if (cbbBoxFormat.getSelectedItem() != null) {
			boxFormat = ((OptionVO) cbbBoxFormat.getSelectedItem()).getValue();
		}

		betMethod = "";
		if (cbbBetMethod.getSelectedItem() != null) {
			betMethod = ((OptionVO) cbbBetMethod.getSelectedItem()).getValue();
		}

		betFormat = "";
		if (cbbBetFormat.getSelectedItem() != null) {
			betFormat = ((OptionVO) cbbBetFormat.getSelectedItem()).getValue();
		}

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("pid", selectedUsername);
		parameters.put("boxFormat", boxFormat);
		parameters.put("betMethod", betMethod);
		parameters.put("betFormat", betFormat);
		parameters.put("ln", profileSetting.getNoOfLine());

		// Message.obtain() gives a message with what 0, so the handler treats it as success unless
		// an error sets what to 1 below.
		Message message = Message.obtain();
		Bundle data = new Bundle();
		String errorMsg = null;

		try {
			String response = NetworkManager.connect(ApplicationData.getInstance().getProcessUrl() + "/cm/mobile/updateProfile", parameters);
			// The reply is split on semicolons: first field "1" means saved, "0" means rejected
			// with the reason in the second field, and anything else counts as a network failure;
			// for example "0;Not allowed" yields errorMsg "Not allowed".
			List<String> responseData = StringUtil.parseToList(response, ";");

			if (responseData.size() > 0 && (responseData.get(0).equals("1") || responseData.get(0).equals("0"))) {
				if ("1".equals(responseData.get(0))) {
					errorMsg = null;
				} else {
					// A "0" reply with no second field throws here, inside the try, and ends up as
					// the network failure message.
					errorMsg = responseData.get(1);
				}
			} else {
				errorMsg = this.getResources().getString(R.string.error_network_fail);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMsg = this.getResources().getString(R.string.error_network_fail);
		}

		if (errorMsg != null) {
			message.what = 1;
			data.putString("errorMsg", errorMsg);
		}

		message.setData(data);
		// Sending to the handler moves the UI work back to the thread the handler belongs to.
		updateProfileSettingHandler.sendMessage(message);
	}

	/**
	 * Built with the no-argument constructor while the activity is constructed, so it is tied to
	 * the main looper and handleMessage runs on the UI thread.
	 */
	private Handler updateProfileSettingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 0) {
				ApplicationData appData = ApplicationData.getInstance();

				// Update Bet Format in Application Data
				if (appData.getUserId().equals(selectedUsername)) {
					appData.setBoxFormat(boxFormat);
					appData.setBetMethod(betMethod);
					appData.setBetFormat(betFormat);
				} else {
					List<SubMemberVO> subMemberList = appData.getSubMemberObjectList();
					if (subMemberList != null) {
						for (SubMemberVO subMemberVO : subMemberList) {
							if (subMemberVO.getId().equals(selectedUsername)) {
								// Update SubMember
								subMemberVO.setBetFormat(betFormat);
								subMemberVO.setBoxFormat(boxFormat);

								break;
							}
						}
					}
				}
				// The cached profile setting list is cleared after every successful save so it no
				// longer holds the old values.
				appData.setProfileSettingList(null);
				Toast.makeText(BetCustomizeActivity.this, R.string.message_betCustomize_saved, Toast.LENGTH_SHORT).show();

				// Reset Password
				txtPassword.setText("");
			} else {
				showAlertDialog(BetCustomizeActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bet_customize);
		setTitle(R.string.view_bet_customize);
		// initComponent must run first because initComponentListener attaches to the btnSubmit it
		// finds.
		initComponent();
		initComponentListener();
	}

	@Override
	public void onBackPressed() {
		// Back always opens MemberActivity with targetProcess 0 and finishes this screen rather
		// than just popping it.
		Intent intent = new Intent(this, MemberActivity.class);
		intent.putExtra("MemberActivity.targetProcess", 0);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu entry sits inside the overflow submenu, and the menu is kept in optionsMenu so
		// the hardware menu key can open it.
		SubMenu overFlowMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, 0, this.getResources().getString(R.string.menu_title_exit));
		MenuItem menuItem = overFlowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, 1, this.getResources().getString(R.string.menu_menu));
		menuItem.setIcon(R.drawable.menu);

		initOverflowMenu(overFlowMenu);

		this.optionsMenu = menu;

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Once the options menu exists, the hardware menu key opens the overflow submenu and the
		// key is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_MENU && this.optionsMenu != null) {
			this.optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home behaves like back, the menu entry opens MenuActivity and closes this screen, and
		// every item is reported as handled.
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
}
