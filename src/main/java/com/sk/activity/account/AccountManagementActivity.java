/*
 * Lets a user change a chosen member's password and account status. The member arrives as a
 * parcelable extra. initComponent shows the member's label and preselects the status spinner. The
 * submit button runs performSubmitButtonClicked on a worker thread, and that method posts the
 * outcome to updateMemberHandler on the UI thread. getStatusCode and getStatusDropDownIndex
 * translate between spinner positions and server status codes, so they must keep the order of the
 * three labels added in initComponent. Back and the home item both return to MemberActivity with
 * target process 1.
 */
package com.sk.activity.account;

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
import com.sk.activity.model.MemberStatus;
import com.sk.activity.profile.MemberActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountManagementActivity extends BaseActivity {

	private static final String TAG = "AccountManagementActivity";
	
	public static final String SIMPLE_CLASS_NAME = "AccountManagementActivity";
	
    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = Menu.NONE;
    private static final int OPTION_MENU_ITEM_MENU = Menu.NONE + 1;  
    
	private EditText txtUsername;
	private EditText txtNewPassword;
	private Spinner cbbAccountStatus;
	private Button btnSubmit;
	private MemberStatus memberStatus;
	private String selectedUsername;
	private String newPassword;
	private String accountStatus;
	
	/**
	 * Maps a spinner position to a server code: 0 (active label) gives "1", 1 (suspended) gives
	 * "0" and 2 (closed) gives "-1". Any other position, such as -1 when nothing is selected,
	 * gives the empty string.
	 */
	private String getStatusCode(int dropDownIndex){
		String status = "";
		if(dropDownIndex ==0){
			status="1";
		} else if(dropDownIndex ==1){
			status="0";
		} else if(dropDownIndex ==2){
			status="-1";
		}
		return status;
	}
	
	/**
	 * Inverse of getStatusCode, so "0" gives 1, "1" gives 0 and "-1" gives 2. A null or
	 * unrecognised status gives -1.
	 */
	private int getStatusDropDownIndex(String status){
		int index=-1;
		if("0".equals(status)){
			index=1;
		}else if("1".equals(status)){
			index=0;
		}else if("-1".equals(status)){
			index=2;
		}
		return index;
	}
	
	private void initComponent() {
		// Fails if the activity is started without extras. The member is read once here and later
		// supplies the user id on submit.
		memberStatus = (MemberStatus) getIntent().getExtras().getParcelable("MemberActivity.selectedMember");		
		
		txtUsername = (EditText) findViewById(R.id.txt_username);
		txtUsername.setText(memberStatus.getDisplayUserLabel());
		txtNewPassword = (EditText) findViewById(R.id.txt_new_password);
		
		
		// The order of these three labels fixes the spinner positions that both status mapping
		// methods depend on.
		List<String> accStatusList = new ArrayList<String>();
		accStatusList.add(getResources().getString(R.string.label_status_active));
		accStatusList.add(getResources().getString(R.string.label_status_suspended));
		accStatusList.add(getResources().getString(R.string.label_status_closed));
		ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, accStatusList);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cbbAccountStatus = (Spinner) findViewById(R.id.cbb_account_status);
		cbbAccountStatus.setAdapter(statusAdapter);
		cbbAccountStatus.setSelection(getStatusDropDownIndex(memberStatus.getStatus()));
		
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		
		initActionBar();
	}
	
	private void initComponentListener() {
			
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				ProgressDialogUtil.show(AccountManagementActivity.this, "", getResources().getString(R.string.label_waiting));
        		new Thread(new Runnable() {
        			public void run() {
        				performSubmitButtonClicked();
        				ProgressDialogUtil.hide();
	    			}
	    		 }).start();
				
			}		
		});		
	}
	
	/**
	 * Runs on a worker thread, and results reach the UI only through updateMemberHandler. Password
	 * and status are sent as entered. An empty password field is still sent.
	 */
	public void performSubmitButtonClicked() {
		
		// The member's user id identifies the account; the display label shown in txtUsername is
		// not what gets sent.
		selectedUsername = memberStatus.getUserId();
		newPassword = txtNewPassword.getText().toString();
		accountStatus = getStatusCode(cbbAccountStatus.getSelectedItemPosition());
		 
		Map<String, String> data = new HashMap<String, String>();
		data.put("pid", selectedUsername);
		data.put("npw", newPassword);
		data.put("ns", accountStatus);
		
		// A freshly obtained Message has what 0. Success leaves it that way, and the handler reads
		// 0 as saved.
		Message msg = Message.obtain();
		Bundle bundle = new Bundle();
		String exception = null;
		
		try {
			String rtn = NetworkManager.connect(ApplicationData.getInstance()
					.getProcessUrl() + "/cm/mobile/updateMember", data);
	
			// The reply is split on semicolons. A first field of "1" means saved, and "0" means
			// refused with the server's text in the second field. Anything else, including an
			// empty reply, is reported as a network failure.
			List<String> result = StringUtil.parseToList(rtn, ";");
	
			if (result.size() > 0 && (result.get(0).equals("1") || result.get(0).equals("0"))) {
				if ("1".equals(result.get(0))) {// success
				} else { // failed
					exception = result.get(1);
				}
			} else {// connection fail
				exception = getResources().getString(R.string.error_network_fail);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			exception = getResources().getString(R.string.error_network_fail);
		}
		
		if (exception != null) {
			msg.what = 1;
			bundle.putString("errorMsg", exception);
		}
		msg.setData(bundle);
		// Posted from the worker thread; the handler then changes views on the UI thread.
		updateMemberHandler.sendMessage(msg);
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		setTitle(R.string.view_account_management);		
		
		initComponent();

		initComponentListener();	
	}
	
	@Override
	public void onBackPressed() {
		// Go back to the member management page
		Intent intent = new Intent(this, MemberActivity.class);
		intent.putExtra("MemberActivity.targetProcess", 1);
		startActivity(intent);
		finish();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Init Exit Menu
		SubMenu overflowMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, Menu.NONE, getResources().getString(R.string.menu_title_exit));
		overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, Menu.NONE + 1, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);
			
		initOverflowMenu(overflowMenu);
		
		// Kept so that onKeyUp can open this submenu when the hardware menu key is released.
		optionsMenu = menu;
		
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
			// Opens the overflow submenu as if its action-bar item had been tapped, and consumes
			// the key.
			optionsMenu.performIdentifierAction(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU);
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}

		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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
	
	
	private Handler updateMemberHandler = new Handler(){
		
        @Override
       public void handleMessage(Message msg) {
           super.handleMessage(msg);
           if(msg.what==0){
        	   //clear the cache
        	   ApplicationData.getInstance().setMemberStatusList(null);
        	   // Only the password box is cleared; the spinner keeps the status that was just
        	   // saved.
        	   txtNewPassword.setText("");
        	   Toast.makeText(AccountManagementActivity.this, R.string.message_memberAccount_saved, Toast.LENGTH_SHORT).show();	        	   
           } else {
        	   // Any what other than 0 is treated as an error whose text travels under errorMsg.
        	   String errorMsg=msg.getData().getString("errorMsg");
        	   showAlertDialog(AccountManagementActivity.this, R.string.alert_dialog_title, errorMsg);
           }            
       }
   };
}
