/*
 * Collects a transfer amount and the user's password for one member passed in from the member
 * list, then sends the transfer. The submit click checks the input on the UI thread, shows a
 * progress dialog and starts a worker thread. That thread runs performSubmitButtonClicked, which
 * posts the request and hands a Message to transferHandler. The handler shows a toast on success
 * or an alert carrying the error text.
 */
package com.sk.activity.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cm99.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.model.MemberBalance;
import com.sk.utils.ApplicationData;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;

import java.util.List;

public class TransferActivity extends BaseActivity {
	private static final String TAG = "TransferActivity";
	public static final String SIMPLE_CLASS_NAME = "AccountManagementActivity";
		
	private EditText txtUsername;
	private String selectedUsername;
	private EditText txtBalance;
	private EditText txtAmount;
	private EditText txtPassword;
	private Button btnSubmit;
	
	private String amount;
	private String password;
	
	private MemberBalance memberBalance;
	
	private void initComponent() {
		// The extra key must match the one TransferMemberActivity puts in when a row is tapped;
		// the username and balance fields are filled from this object, so the screen expects it to
		// be present.
		memberBalance = (MemberBalance) getIntent().getExtras().getParcelable("MemberActivity.selectedMember");
		
		txtUsername = (EditText) findViewById(R.id.txt_username);
		txtUsername.setText(memberBalance.getUserId());
		txtBalance = (EditText) findViewById(R.id.txt_balance);
		txtBalance.setText(memberBalance.getBalance());
		txtAmount = (EditText) findViewById(R.id.txt_amount);
		txtPassword = (EditText) findViewById(R.id.txt_password);
		// Plain text input plus a password transformation keeps the typed characters masked while
		// using the normal text keyboard.
		txtPassword.setInputType(InputType.TYPE_CLASS_TEXT);
		txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		txtAmount.requestFocus();
	}
	
	private void initComponentListener() {
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				amount = txtAmount.getText().toString();
				password = txtPassword.getText().toString();
				if("".equals(amount))
					showAlertDialog(TransferActivity.this, R.string.alert_dialog_title, R.string.error_empty_amount);
				else {
					try {
						// Only checks that the text parses as a double, so values like "12.5" or
						// "-3" pass; the original text, not the parsed number, is what goes into
						// the request.
						Double.parseDouble(amount);
					} catch (Exception e) {
						showAlertDialog(TransferActivity.this, R.string.alert_dialog_title, R.string.error_invalid_amount);
						return;
					}
					
					// The typed password is compared with the one held in ApplicationData, and a
					// mismatch stops before any request is sent.
					if(!ApplicationData.getInstance().getPassword().equals(password)) {
						showAlertDialog(TransferActivity.this, R.string.alert_dialog_title, R.string.error_invalid_password);
						return;
					}
					
					ProgressDialogUtil.show(TransferActivity.this, "", TransferActivity.this.getResources().getString(R.string.label_waiting));
					// The network call runs off the UI thread; the dialog shown just above is
					// dismissed from this thread once performSubmitButtonClicked returns, whatever
					// its outcome.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							performSubmitButtonClicked();
							ProgressDialogUtil.hide();
						}
					}).start();
				}
			}
		});
	}
	
	public void performSubmitButtonClicked(){
		selectedUsername = txtUsername.getText().toString();
		// Builds the form body, e.g. username "u1" and amount "50" give "id=u1&transfer=50".
		StringBuffer datasb = new StringBuffer();
		datasb.append("id="+selectedUsername);
		datasb.append("&transfer="+amount);
		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		String errorMessage = null;
		try {
			String result = NetworkManager.connect(ApplicationData.getInstance().getProcessUrl() + "/cm/mobile/transfer.aspx", datasb.toString());
			// The reply is split on ";" with the status first: "1" means success, "0" means
			// failure with the message in the second part, and anything else, including an empty
			// reply, counts as a network failure.
			List<String> resultList = StringUtil.parseToList(result, ";");
			if(resultList.size() > 0 && (resultList.get(0).equals("1") || resultList.get(0).equals("0"))) {
				if("1".equals(resultList.get(0))) {
					// Clear existing data
					ApplicationData.getInstance().setTransferMemberList(null);
				} else {
					errorMessage = resultList.get(1);
				}
			} else 
				errorMessage = getResources().getString(R.string.error_network_fail);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMessage = getResources().getString(R.string.error_network_fail);
		}
		
		// what stays 0 from Message.obtain when there is no error, which the handler treats as
		// success; an error sets it to 1 and carries the text under "errorMsg".
		if (errorMessage != null) {
			message.what = 1;
			bundle.putString("errorMsg", errorMessage);
		}
		
		message.setData(bundle);
		transferHandler.sendMessage(message);
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so messages sent from the
	 * worker thread are handled on the main thread, where toasts and dialogs can be shown.
	 */
	private Handler transferHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				ApplicationData.getInstance().setMemberStatusList(null);
				Toast.makeText(TransferActivity.this, R.string.message_transfer_saved, Toast.LENGTH_SHORT).show();
			}else {
				showAlertDialog(TransferActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
			}
		}
    };
	
	@Override
	public void onBackPressed() {
		// Back rebuilds the member list instead of relying on the back stack, because
		// TransferMemberActivity finishes itself when it opens this screen.
		Intent intent = new Intent(TransferActivity.this, TransferMemberActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transfer);
		setTitle(R.string.view_transfer);
		
		initComponent();
		initComponentListener();
	}
}
