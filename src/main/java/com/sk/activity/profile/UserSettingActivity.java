/*
 * Shows one checkbox for the void-single-bet-number setting and saves its state when Submit is
 * pressed. The checkbox starts from the value held by ApplicationData. Submit shows a progress
 * dialog and saves on a new thread. The save stores "1" or "0" in private shared preferences,
 * copies it into ApplicationData, then posts a message to a main-thread handler that shows a
 * "saved" toast. The overflow menu has one Menu item, which opens MenuActivity and finishes this
 * screen, and the hardware menu key opens that overflow.
 */
package com.sk.activity.profile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.cm99.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.MenuActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.ProgressDialogUtil;

import java.lang.ref.WeakReference;

public class UserSettingActivity extends BaseActivity {

	private static final String TAG = "UserSettingActivity";

	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_MENU = 1;

	private CheckBox chkBox_enableVoidSingleBetNumber;
	private Button btnSubmit;

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity; messages posted from the worker thread are handled there, which lets the toast
	 * be shown from handleMessage.
	 */
	private Handler userSettingHandler = new UserSettingHandler(this);

	/**
	 * Holds the activity through a WeakReference so that queued messages do not keep it reachable;
	 * every message shows the same toast, whatever its what or data.
	 */
	private static class UserSettingHandler extends Handler {
		private final WeakReference<UserSettingActivity> mActivity;

		public UserSettingHandler(UserSettingActivity activity) {
			mActivity = new WeakReference<UserSettingActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(mActivity.get(), R.string.message_userSetting_saved, Toast.LENGTH_SHORT).show();
		}
	}

	private void initComponent() {
		chkBox_enableVoidSingleBetNumber = (CheckBox) findViewById(R.id.chkBox_enableVoidSingleBetNumber);
		String enabledVoidSingleBetNumber = ApplicationData.getInstance().getEnableVoidSingleBetNumber();

		// Only the exact string "0" leaves the box unchecked: a null value gives
		// !"0".equals(null), which is true, so null and "1" both check it.
		chkBox_enableVoidSingleBetNumber.setChecked(!"0".equals(enabledVoidSingleBetNumber));

		btnSubmit = (Button) findViewById(R.id.btn_submit);

		initActionBar();
	}

	private void initComponentListener() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is shown on the UI thread before the worker starts; the worker hides
				// it once the save and the message post are done.
				ProgressDialogUtil.show(UserSettingActivity.this, "", getResources().getString(R.string.label_waiting));
				new Thread(new Runnable() {
					public void run() {
						performSubmitButtonClicked();
						ProgressDialogUtil.hide();
					}
				}).start();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The submenu itself has item id 0; onKeyUp opens it by passing 0 to
		// performIdentifierAction.
		SubMenu subMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU,
				OPTION_MENU_ITEM_OVERFLOW_MENU, getResources().getString(R.string.menu_title_exit));
		subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU,
				getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);

		initOverflowMenu(subMenu);

		// Kept so onKeyUp can open the overflow; until this runs the field is null and the menu
		// key falls through to super.
		this.optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && this.optionsMenu != null) {
			// force the overflow menu to show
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
				Intent intent = new Intent(UserSettingActivity.this, MenuActivity.class);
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_settings);
		setTitle(R.string.view_setting_menu);

		initComponent();
		initComponentListener();
	}

	public void performSubmitButtonClicked() {
		chkBox_enableVoidSingleBetNumber = (CheckBox) findViewById(R.id.chkBox_enableVoidSingleBetNumber);

		// Stored as "1" when checked and "0" otherwise, the same strings initComponent tests.
		String enabledVoidSingleBetNumber = "0";
		if (chkBox_enableVoidSingleBetNumber.isChecked()) {
			enabledVoidSingleBetNumber = "1";
		}

		this.saveUserSetting(enabledVoidSingleBetNumber);

		// The handler reads neither what nor the empty bundle; the message only signals that the
		// save finished.
		Message message = Message.obtain();
		Bundle data = new Bundle();
		message.what = 0;

		message.setData(data);

		userSettingHandler.sendMessage(message);
	}

	/**
	 * commit writes the key synchronously before the in-memory copy in ApplicationData is changed,
	 * so both end up with the same value.
	 */
	public void saveUserSetting(String enableVoidSingleBetNumber) {
		SharedPreferences pref = getSharedPreferences("cm99_1.0.0", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("enabledVoidSingleBetNumber", enableVoidSingleBetNumber);
		editor.commit();

		ApplicationData.getInstance().setEnableVoidSingleBetNumber(enableVoidSingleBetNumber);
	}
}
