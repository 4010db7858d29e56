/*
 * Walks the user through a wallet transfer across three screens that are swapped into one activity
 * with setContentView. On create, a background thread asks the server whether a security PIN
 * exists. checkSecurityPinHandler then shows either the set-PIN screen or the recipient search. A
 * successful search shows the transfer form, and submitting that form posts the recipient, amount
 * and PIN. Each network call runs on a new thread and reports back by sending a Message to a
 * handler: what 0 means success, and what 1 comes with an "errorMsg" string. The listeners, worker
 * threads and handlers share the view fields and the username, name, amount and PIN strings.
 */
package com.sk.activity.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class CashTransferActivity extends BaseActivity {
	
	public static final String SIMPLE_CLASS_NAME = "CashTransferActivity";
	private static final String TAG = "CashTransferActivity";
	/**
	 * username holds the text typed in the search and is read back from the disabled field on the
	 * transfer form; name is filled from the search response.
	 */
	private String username,name,amount,securityPin;
	private String newPin,confirmPin;
	private Button btnSubmit,btnSearch;
	private EditText txtPin,txtConfirmPin;
	private EditText txtUsername,txtName,txtAmount,txtSecurityPin;
	/**
	 * The view keys tell initComponentListener which screen's buttons to wire.
	 */
	private static final String VIEW_SET_PIN = "SP";
	private static final String VIEW_SEARCH_USER = "SU";
	private static final String VIEW_TRANSFER_AMOUNT = "TA";
	 /**
	  * 0 is also the item id the overflow submenu gets from Menu.NONE, which is why onKeyUp can
	  * open it through this constant.
	  */
	 private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
     private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
     private static final int OPTION_MENU_ITEM_MENU = 1;

    
	/**
	 * Built on the main thread during construction, so handleMessage runs on the UI thread even
	 * though the messages come from worker threads. It answers both the PIN check and the PIN
	 * update.
	 */
	private Handler checkSecurityPinHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			int status = msg.what;
			Log.d(TAG, "status : " + status);
			if (status == 0) {
				Log.d(TAG, "status is success");
				// True means a PIN still has to be set. A message without "contentMsg", as sent
				// after a successful PIN update, reads as false and leads to the search screen.
				boolean isNotExist = bundle.getBoolean("contentMsg");
				if (isNotExist) {
					setContentView(R.layout.set_pin);
					setTitle(R.string.view_security_pin);
					initSetPinComponents();
				} else {
					setContentView(R.layout.search_username);
					setTitle(R.string.view_transfer);
					initSearchComponents();
				}
			} else {
				// On failure the current screen stays as it is and only the alert is shown.
				String errorMsg = bundle.getString("errorMsg");
				showAlertDialog(CashTransferActivity.this,
						R.string.alert_dialog_title, errorMsg);
			}
		}
	};
	
	private Handler searchTransferUserHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int status = msg.what;
			Bundle bundle = msg.getData();
			
			if (status == 0) {
				// Replacing the layout drops the old views, so initTransferComponents has to bind
				// the fields again and copy in username and name.
				setContentView(R.layout.cash_transfer);
				setTitle(R.string.view_transfer);
				initTransferComponents();
			} else {
				String errorMsg = bundle.getString("errorMsg");
				showAlertDialog(CashTransferActivity.this,
						R.string.alert_dialog_title, errorMsg);
			}
		}
	};
	
	private Handler saveTransferHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int status = msg.what;
			Bundle bundle = msg.getData();
			
			if (status == 0) {
				// Only the amount and PIN are cleared, so the same recipient stays on screen for
				// another transfer.
				txtAmount.setText("");
				txtSecurityPin.setText("");
				Toast.makeText(CashTransferActivity.this, R.string.message_transfer_saved, Toast.LENGTH_SHORT).show();
			} else {
				String errorMsg = bundle.getString("errorMsg");
				showAlertDialog(CashTransferActivity.this,
						R.string.alert_dialog_title, errorMsg);
			}
		}
	};
	
	/**
	 * The waiting dialog is shown on the UI thread before the worker starts, and the worker's call
	 * to hide runs after the result has been posted to the handler.
	 */
	private void execute() {
		ProgressDialogUtil.show(CashTransferActivity.this, "",
				getResources().getString(R.string.label_waiting));
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				performCheckPinExistOrNot();
				ProgressDialogUtil.hide();
			}
		}).start();
	}
	
	/**
	 * Must be called after the matching layout is set and its fields are bound, because the
	 * listeners use those fields. An unknown view type wires nothing.
	 */
	private void initComponentListener(String viewType) {
		
		if (VIEW_SET_PIN.equals(viewType)) {
			
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					newPin = txtPin.getText().toString();
					confirmPin = txtConfirmPin.getText().toString();
					
					// The empty error shows only when both entries are blank after trimming. For
					// example, "12" and "" skip this branch and fail the equality check below,
					// while "  " and "" both trim to empty and get the empty error.
					if (newPin.trim().equals("") && confirmPin.trim().equals("")) {
						showAlertDialog(CashTransferActivity.this,
								R.string.alert_dialog_title,
								R.string.error_newPassword_empty);
					} else if (!newPin.equals(confirmPin)) {
						showAlertDialog(CashTransferActivity.this,
								R.string.alert_dialog_title,
								R.string.error_newPassword_not_match);
					} else {
						ProgressDialogUtil.show(CashTransferActivity.this, "",
								getResources().getString(R.string.label_waiting));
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
		} else if (VIEW_SEARCH_USER.equals(viewType)) {
			
			btnSearch.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Kept in the field because the worker thread reads it when it builds the
					// request.
					username = txtUsername.getText().toString();
					if (username.trim().equals("")) {
						showAlertDialog(CashTransferActivity.this,
								R.string.alert_dialog_title,
								R.string.error_empty_username);
					} else {
						ProgressDialogUtil.show(CashTransferActivity.this, "",
								getResources().getString(R.string.label_waiting));
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								performSearchTransferUserButtonClicked();
								ProgressDialogUtil.hide();
							}
						}).start();
					}
				}
			});
		} else if (VIEW_TRANSFER_AMOUNT.equals(viewType)) {
			
			btnSubmit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Read back from the disabled field, which initTransferComponents filled with
					// the confirmed search value.
					username = txtUsername.getText().toString();
					amount = txtAmount.getText().toString();
					securityPin = txtSecurityPin.getText().toString();
					
					// isBlank treats null, empty and whitespace-only text as blank. Other amounts
					// are sent exactly as typed, with no number check here.
					if (StringUtils.isBlank(amount)) {
						showAlertDialog(CashTransferActivity.this,
								R.string.alert_dialog_title,
								R.string.error_empty_amount);
					} else if (StringUtils.isBlank(securityPin)) {
						showAlertDialog(CashTransferActivity.this,
								R.string.alert_dialog_title,
								R.string.error_empty_securityPin);
					} else {
						ProgressDialogUtil.show(CashTransferActivity.this, "",
								getResources().getString(R.string.label_waiting));
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								performTransferButtonClicked();
								ProgressDialogUtil.hide();
							}
						}).start();
					}
				}
			});
		}
	}
	
	private void initSearchComponents() {
		txtUsername = (EditText)findViewById(R.id.txt_username);
		btnSearch = (Button)findViewById(R.id.btn_search);
		initComponentListener(VIEW_SEARCH_USER);
	}
		
	private void initSetPinComponents() {
		txtPin = (EditText)findViewById(R.id.txt_pin);
		txtConfirmPin = (EditText)findViewById(R.id.txt_confirm_pin);
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		initComponentListener(VIEW_SET_PIN);
	}
	
	private void initTransferComponents() {
		txtUsername = (EditText)findViewById(R.id.txt_username);
		txtName = (EditText)findViewById(R.id.txt_name);
		txtAmount = (EditText)findViewById(R.id.txt_amount);
		txtSecurityPin = (EditText)findViewById(R.id.txt_security_pin);
		// Disabled so the recipient confirmed by the server cannot be edited before the transfer
		// is posted.
		txtUsername.setEnabled(false);
		txtName.setEnabled(false);
		txtUsername.setText(username);
		txtName.setText(name);
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		initComponentListener(VIEW_TRANSFER_AMOUNT);
	}
	
	/**
	 * Runs off the UI thread. A status of "1" is success. Any exception, such as a non-JSON body
	 * or a missing key, becomes the generic network error.
	 */
	private void performCheckPinExistOrNot() {
		
		String errorMsg = null;
		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		boolean isPinExist = false;
		
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			String result = NetworkManager.connectApi(
					ApplicationData.getInstance().getProcessUrl()
							+ "/cm/api/isSecurityPinExist", params);
			Log.d(TAG, result);
			JSONObject object = new JSONObject(result);
			String status = object.getString("status");
			if ("1".equals(status)) {
				isPinExist = object.getBoolean("exist");
				Log.d(TAG, "exist : " + isPinExist);
				// The handler expects true when a PIN still has to be set
				isPinExist = !isPinExist;
			} else {
				errorMsg = object.getString("errorMessage");
			}
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMsg = getResources().getString(R.string.error_network_fail);
		}
		
		// Message.obtain returns a message whose what is 0, so only the failure case sets it.
		if (errorMsg != null) {
			message.what = 1;
			bundle.putString("errorMsg", errorMsg);

		} else {
			bundle.putBoolean("contentMsg", isPinExist);
		}
		message.setData(bundle);
		checkSecurityPinHandler.sendMessage(message);
	}
	
	/**
	 * Reads the username field set by the search click. On success it stores name before posting,
	 * so the handler can show it on the transfer form.
	 */
	public void performSearchTransferUserButtonClicked() {
		
		String errorMsg = null;
		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("username", username);
			String result = NetworkManager.connectApi(
					ApplicationData.getInstance().getProcessUrl()
							+ "/cm/api/searchTransferUser", params);
			Log.d(TAG, result);
			JSONObject object = new JSONObject(result);
			String status = object.getString("status");
			if ("1".equals(status)) {
				name = object.getString("name");
			} else {
				errorMsg = object.getString("errorMessage");
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMsg = getResources().getString(R.string.error_network_fail);
		}
		
		if (errorMsg != null) {
			message.what = 1;
			bundle.putString("errorMsg", errorMsg);
			
		} 
		
		message.setData(bundle);
		searchTransferUserHandler.sendMessage(message);
		
	}
	
	/**
	 * Posts newPin and reports to checkSecurityPinHandler. Because the bundle never has
	 * "contentMsg", a success moves the user on to the search screen.
	 */
	public void performUpdatePinSubmitButtonClicked() {
		
		String errorMsg = null;
		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("securityPin", newPin);
			String result = NetworkManager.connectApi(
					ApplicationData.getInstance().getProcessUrl()
							+ "/cm/api/updateSecurityPin", params);
			Log.d(TAG, result);
			JSONObject object = new JSONObject(result);
			String status = object.getString("status");
			if (!"1".equals(status)) {
				errorMsg = object.getString("errorMessage");
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMsg = getResources().getString(R.string.error_network_fail);
		}
		
		if (errorMsg != null) {
			message.what = 1;
			bundle.putString("errorMsg", errorMsg);
			
		} 
		message.setData(bundle);
		checkSecurityPinHandler.sendMessage(message);	
	}
	
	/**
	 * Sends the three fields captured by the transfer click listener. saveTransferHandler treats
	 * anything but status "1" as a failure carrying the server's errorMessage.
	 */
	private void performTransferButtonClicked() {
		
		String errorMsg = null;
		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", username);
			params.put("amount", amount);
			params.put("securityPin", securityPin);
			String result = NetworkManager.connectApi(
					ApplicationData.getInstance().getProcessUrl()
							+ "/cm/api/saveTransfer", params);
			Log.d(TAG, result);
			JSONObject object = new JSONObject(result);
			String status = object.getString("status");
			if (!"1".equals(status)) {
				errorMsg = object.getString("errorMessage");
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMsg = getResources().getString(R.string.error_network_fail);
		}
		
		if (errorMsg != null) {
			message.what = 1;
			bundle.putString("errorMsg", errorMsg);
			
		} 
		message.setData(bundle);
		saveTransferHandler.sendMessage(message);	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		// No layout is set here. The first screen appears only when checkSecurityPinHandler
		// receives the PIN check result.
		execute();
	}

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
    	final SubMenu overflowMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, Menu.NONE, Menu.NONE,getResources().getString(R.string.menu_title_exit));
    	overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, 1, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);
        initOverflowMenu(overflowMenu);
    	// Kept so onKeyUp can open the overflow submenu from the hardware menu key.
    	this.optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// The menu item opens MenuActivity and closes this screen, and home acts like back. True
		// is returned for every item, including ones not handled here.
		switch (item.getItemId()) {
		        case OPTION_MENU_ITEM_MENU: {
		               Intent i = new Intent(this, MenuActivity.class);
		               startActivity(i);
		               finish();
		               break;
		         }
		        case android.R.id.home: {
		        	onBackPressed();
		            break;
		         }
		}
		return true;
	}
    
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		boolean result = true;
		// With no menu built yet, the key falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && this.optionsMenu != null) {
			this.optionsMenu.performIdentifierAction(OPTION_OVERFLOW_MENU_GROUP_ID, 0);
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
}
