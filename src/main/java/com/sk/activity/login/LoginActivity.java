/*
 * Runs the sign-in screen: it restores saved fields from SharedPreferences into the shared
 * ApplicationData singleton, builds the form, and on a valid tap of the login button posts the
 * username and password on a worker thread. The reply is a ";"-separated list whose first element
 * is "1" for accepted or "0" for refused. An accepted reply is unpacked by position into
 * ApplicationData. The worker reports back through a Message whose what is 0 for success and 1 for
 * error. The main-thread handler then either starts MenuActivity or shows the error text in an
 * alert.
 */
package com.sk.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cm99.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.MenuActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;
import com.sk.vo.SubMemberVO;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LoginActivity extends BaseActivity {
	private static final String TAG = "LoginActivity";
		
	/**
	 * The no-argument Handler constructor binds to the Looper of the thread running field
	 * initialisation, the main thread here, so handleMessage runs on the UI thread even though the
	 * worker thread sends the message.
	 */
	private Handler messageHandler = new Myhandler(LoginActivity.this);
    
    private EditText txtUsername;
    private EditText txtPassword;
    private EditText txtPin;
    private EditText txtUrl;
    private Button btnLogin;
    private RadioGroup radioLangGroup;
    /**
     * Filled from the "url" preference in onCreate before initComponents copies it into txtUrl, so
     * it must be set first.
     */
    private String loginUrl;
     
    /**
     * Prefers Settings.Secure.ANDROID_ID and falls back to the telephony device id only when that
     * value is null, empty or whitespace.
     */
    private String getDeviceUniqueId(){
    	String deviceId = android.provider.Settings.Secure.getString(LoginActivity.this.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

    	Log.d(TAG, "1. deviceId : " + deviceId);
    	
        if(StringUtils.isBlank(deviceId)){
	        TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
	        deviceId = telephonyManager.getDeviceId();
	    	Log.d(TAG, "2. deviceId : " + deviceId);
        }
    	return deviceId;
    }
    
    /**
     * Picks the server host for the login request. A non-blank PIN always wins over the URL field.
     * Three fixed PINs map to fixed hosts, and any other PIN becomes the trimmed PIN followed by a
     * fixed tenant domain, so PIN "7" yields "7" plus that suffix. With a blank PIN the trimmed
     * URL field is used, and with both blank the result is null.
     */
    private String getInitialUrl(){
    	String pin = txtPin.getText().toString();
    	String url = txtUrl.getText().toString();
    	String returnVal = null;
    	if(!StringUtils.isBlank(pin)) {
    		if("123".equals(pin)) {			
				returnVal = "192.168.1.105:8090";
    		} else if("4444".equals(pin)) {
    			returnVal = "uat.gateway.example";
    		} else if("5555".equals(pin)) {
    			returnVal = "live.gateway.example";
		} else {
			if(pin.length()==2) {
				returnVal = pin.trim()+".tenant.example";
			}else {
				returnVal = pin.trim()+".tenant.example";
			}
		}
    	} else if(!StringUtils.isBlank(url)){
    		returnVal = url.trim();
    	}
    	return returnVal;
    }
    
    /**
     * Index 0 in the radio group gives "0", and any other index gives "1". This is the same code
     * initComponents reads back to pick rd_zh or rd_en.
     */
    private String getSelectedLanguage() {
    	int selectedId = radioLangGroup.getCheckedRadioButtonId();
        RadioButton radioLangButton = (RadioButton) findViewById(selectedId);
        return radioLangGroup.indexOfChild(radioLangButton)==0 ? "0" : "1";
    }
    
    /**
     * Uses the same index rule as getSelectedLanguage: the first button gives Chinese and any
     * other gives English.
     */
    private Locale getSelectedLocale() {
    	int selectedId = radioLangGroup.getCheckedRadioButtonId();
        RadioButton radioLangButton = (RadioButton) findViewById(selectedId);
        return radioLangGroup.indexOfChild(radioLangButton)==0 ? Locale.CHINESE : Locale.ENGLISH;
    }
    
    private void initComponents() { 
        btnLogin = (Button) findViewById(R.id.login);
        txtUsername = (EditText) findViewById(R.id.username);
        txtPassword = (EditText) findViewById(R.id.password);
        txtPin = (EditText) findViewById(R.id.pin);
        txtUrl = (EditText) findViewById(R.id.url);
        radioLangGroup = (RadioGroup) findViewById(R.id.rdg_lang);
        
        Log.d(TAG, "radioLangGroup : " + radioLangGroup);
        Log.d(TAG, "txtPassword : " + txtPassword);
        
        // These values were loaded from preferences in onCreate, so the form reopens with the last
        // username and PIN.
        txtUsername.setText(ApplicationData.getInstance().getUsername());
        txtPin.setText(ApplicationData.getInstance().getPin());
        txtUrl.setText(loginUrl);
        // An empty username, the default when nothing is saved, puts focus on the username field,
        // otherwise focus goes to the password.
        if("".equals(ApplicationData.getInstance().getUsername())) {
        	txtUsername.requestFocus();
        } else {
        	txtPassword.requestFocus();
        }
        if("0".equals(ApplicationData.getInstance().getLanguage())) {
        	radioLangGroup.check(R.id.rd_zh);
        } else {
        	radioLangGroup.check(R.id.rd_en);
        }
    }
    
    private void initListeners() {    	
    	// Validation and the progress dialog run on the UI thread, while the blocking network call
    	// runs on a new thread so the UI stays responsive.
    	btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Local validation
                if (validate()) {
	                ProgressDialogUtil.show(LoginActivity.this, "", getResources().getString(R.string.label_waiting));
	                
	            	new Thread(new Runnable() {
		                public void run() {
		                	performLoginButtonClicked();
	                    	ProgressDialogUtil.hide();
		                }
	            	}).start();
                }
            }
        });
    	
        radioLangGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {				
				// The new locale is set as the default and pushed into the base context's resource
				// configuration. The hints and button text are then set again by resource id so
				// they reload in the newly chosen language.
				Locale locale = getSelectedLocale(); 
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
				
				Log.d(TAG, "locale : " + locale);
				txtUsername.setHint(R.string.text_username);
				txtPassword.setHint(R.string.text_password);
				txtPin.setHint(R.string.text_pin);
				txtUrl.setHint(R.string.text_url);
				btnLogin.setText(R.string.button_login);
			}
        });
    }
    
    /**
     * Reads the reply by fixed position and needs at least 19 elements, indices 0 to 18. A shorter
     * list throws IndexOutOfBoundsException, which performLoginButtonClicked catches and reports
     * as a network failure.
     */
    private ApplicationData parseLoginData(List<String> results){
    	ApplicationData appData = ApplicationData.getInstance();
        
        appData.setUsername(txtUsername.getText().toString());
        appData.setCurrentUserStatus(results.get(1)); 				//status
        appData.setCompanyId(results.get(2));			   	 		//currentCompanyId
        appData.setUserId(results.get(3));				   	 		//currentUserId
        appData.setCurrentUserType(results.get(4));				 	//currentUserType
        appData.setCurrentUserName(results.get(5));				 	//currentUserName
        
        // The user's own name is inserted at index 0, so the sub-member entries from the server
        // start at index 1, which is where the loop begins.
        List<String> subList = StringUtil.parseToList(results.get(6), ",");	//subMemberList, Separator: ,
        subList.add(0, appData.getUsername());
        appData.setSubMemberList(subList);
        
        List<SubMemberVO> subMemberList = new ArrayList<SubMemberVO>();
        if(subList.size()>1){
        	for(int i=1; i<subList.size(); i++){
        		// Each entry must split on " - " into at least seven parts: id, user name, full
        		// name, bet format, draw format, box format and currencies. For example, "9 - u1 -
        		// Name - F - D - B - X@@Y" gives id "9" and currencies [X, Y]. Fewer parts throw
        		// ArrayIndexOutOfBoundsException.
        		String[] temp = StringUtils.splitByWholeSeparator(subList.get(i), " - ");
        		SubMemberVO sm = new SubMemberVO();
        		sm.setId((StringUtils.defaultIfBlank(temp[0],"")).trim());
        		sm.setUserName((StringUtils.defaultIfBlank(temp[1],"")).trim());
        		sm.setUserFullName((StringUtils.defaultIfBlank(temp[2],"")).trim());
        		sm.setBetFormat((StringUtils.defaultIfBlank(temp[3],"")).trim());
        		sm.setDrawFormat((StringUtils.defaultIfBlank(temp[4],"")).trim());
        		String boxfmt = (StringUtils.defaultIfBlank(temp[5],"")).trim();
        		// Arrays.asList gives a fixed-size list, so callers cannot add or remove
        		// currencies on it.
        		List<String> currencies = Arrays.asList((StringUtils.defaultIfBlank(temp[6],"")).trim().split("@@"));		//currency, Separator: @@
        		sm.setBoxFormat(boxfmt);
        		sm.setCurrencies(currencies);
        		subMemberList.add(sm);
        	}
        }
        appData.setSubMemberObjectList(subMemberList);
        
        appData.setDefaultDrawDate(results.get(7));  	 			//dfltDrawDate
        appData.setBuyFormat(results.get(8));  	 					//buyFormat
        appData.setBetMethod(results.get(9));  	 					//betMethod
        appData.setBetFormat(results.get(10));
        appData.setBoxFormat(results.get(11));
        appData.setAvailableCurrencies(StringUtil.parseToList(results.get(12), ",")); //company_currencies, Separator: ,
        appData.setUrl(results.get(13)); 				 			//server
        appData.setNumOfLine(results.get(14));
        appData.setToken(results.get(15));
        appData.setScrollingMsg(results.get(16));  	 				//scrollmsg
        appData.setNews(results.get(17));
        appData.setDrawFormat(results.get(18));
    	
    	Log.d(TAG, "results count : " + results.size());
    	
    	return appData;
    }
    
    /**
     * Runs on the worker thread. It clears ApplicationData, saves the form to preferences, then
     * sends the request. Every path ends by sending exactly one Message to messageHandler.
     */
    private void performLoginButtonClicked() {
    	ApplicationData.getInstance().resetData();
    	Map<String, String> params = new LinkedHashMap<String, String>();
        
        String username = txtUsername.getText().toString();
        String pwd = txtPassword.getText().toString();
        String pin = txtPin.getText().toString();
        
        // A LinkedHashMap keeps the parameters in insertion order, "u" first and then "p".
        params.put("u", username);
        params.put("p", pwd);
        Message message = Message.obtain();
        Bundle b = new Bundle();
        try {
        	savePreferences();
			// validate has already required a non-blank PIN or URL, so getInitialUrl returns a
			// host here instead of null.
			String url = "http://" + getInitialUrl() + "/cm/" + "mobile/login";
			String result = NetworkManager.connect(url, params);
        	
            List<String> results = StringUtil.parseToList(result, ";");

            // Any first element other than "1" or "0", or an empty reply, is treated as a network
            // failure rather than a refusal.
            if(results.size()>0 && (results.get(0).equals("1") || results.get(0).equals("0"))){
            	if("1".equals(results.get(0))) {
                	// Login accepted; message.what stays 0 so the handler opens the menu
            		ApplicationData appData = parseLoginData(results);
                    // A parsed status of "-1" turns an accepted login into the account-closed
                    // error, and the session fields below are not filled in.
                    if("-1".equals(appData.getCurrentUserStatus())){
                        message.what = 1;
                        b.putString("errorMsg", getResources().getString(R.string.error_account_closed));
                    }else{
                    	Log.d(TAG, "Going to Menu / Bet Screen");
                    	appData.setUsername(username);
                    	appData.setPassword(pwd);
                    	appData.setPin(pin);
                    	// The server host returned at index 13 becomes the base address for later
                    	// requests.
                    	appData.setProcessUrl("http://" + appData.getUrl());
                    	appData.setLanguage(getSelectedLanguage());
                    }
            	}else {
            		// For a refusal the server supplies its own error text as the second element.
            		message.what = 1;
            		b.putString("errorMsg", results.get(1));
            	}
        	}else{
        		message.what = 1;
        		b.putString("errorMsg", getResources().getString(R.string.error_network_fail));
        	}
        	Log.d(TAG, "result received");
        } catch (Exception e) {
        	e.printStackTrace();
        	message.what = 1; //Error
    		b.putString("errorMsg", getResources().getString(R.string.error_network_fail));
        }
        message.setData(b);
        messageHandler.sendMessage(message);
    }
                                    
   /**
    * Writes to the same preferences file that onCreate reads. commit writes synchronously, which
    * is acceptable because this runs on the worker thread.
    */
   private void savePreferences() {
	   SharedPreferences sharedPref = LoginActivity.this.getSharedPreferences(
			   	"cm99_1.0.0", 
	            Context.MODE_PRIVATE);
       SharedPreferences.Editor editor = sharedPref.edit();
       editor.putString("username", txtUsername.getText().toString());
       editor.putString("pin", txtPin.getText().toString());
       editor.putString("url", txtUrl.getText().toString());
       editor.putString("language", getSelectedLanguage());
       editor.commit();
   	   Log.d(TAG, "New Value saved !!!!");
   }

    /**
     * Checks run in order and only the first failure is shown. Whitespace-only input counts as
     * empty, and at least one of PIN or URL is required.
     */
    private boolean validate(){
    	boolean result = false;
    	//username
    	if(txtUsername.getText().toString().trim().equals("")){
        	showAlertDialog(LoginActivity.this, R.string.alert_dialog_title, R.string.error_empty_username);
        }//password
        else if(txtPassword.getText().toString().trim().equals("")){
        	showAlertDialog(LoginActivity.this, R.string.alert_dialog_title, R.string.error_empty_password);
        }//pin/url
        else if(txtPin.getText().toString().trim().equals("") && txtUrl.getText().toString().trim().equals("")){
        	showAlertDialog(LoginActivity.this, R.string.alert_dialog_title, R.string.error_empty_url);
        }else{
        	result = true;
        }
    	return result;
    }
    
    /**
     * Keeps only a weak reference so a pending message does not keep a finished activity alive.
     */
    private static final class Myhandler extends Handler{
    	private final WeakReference<LoginActivity> mActivity;
        public Myhandler(LoginActivity activity) {
        	 mActivity = new WeakReference<LoginActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // 0 is the default what of an obtained Message, so success needs no explicit
            // assignment in the worker.
            if(msg.what == 0){
            	Intent intent = new Intent(mActivity.get(), MenuActivity.class);
                mActivity.get().startActivity(intent);
            }else{
            	mActivity.get().showAlertDialog(mActivity.get(), R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Refreshes the stored device id after any returning activity, whatever the request or
	    // result code.
	    ApplicationData.getInstance().setBluetoothId(getDeviceUniqueId());
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The saved values are copied into ApplicationData before super.onCreate, so they are
    	// already in place when initComponents reads them. Missing keys fall back to the given
    	// defaults, for example language "0" for Chinese.
    	SharedPreferences sharedPref = LoginActivity.this.getSharedPreferences("cm99_1.0.0", Context.MODE_PRIVATE);
    	ApplicationData.getInstance().setUsername(sharedPref.getString("username", ""));
    	ApplicationData.getInstance().setPassword(sharedPref.getString("password", ""));
    	ApplicationData.getInstance().setPin(sharedPref.getString("pin", ""));
    	ApplicationData.getInstance().setPrinterAddress(sharedPref.getString("printerAddress", ""));
    	ApplicationData.getInstance().setPrinterName(sharedPref.getString("printerName", ""));
    	ApplicationData.getInstance().setPrinterFontType(sharedPref.getInt("printerFontType", 0));
    	ApplicationData.getInstance().setLanguage(sharedPref.getString("language", "0"));
    	ApplicationData.getInstance().setEnableVoidSingleBetNumber(sharedPref.getString("enabledVoidSingleBetNumber", "1"));

        super.onCreate(savedInstanceState);
        
        // An intent carrying "app.exit" set to true closes this activity at once without building
        // the login UI.
        if(getIntent().getBooleanExtra("app.exit", false)){
        	finish();
        }else{
    	    ApplicationData.getInstance().setBluetoothId(getDeviceUniqueId());
        	setContentView(R.layout.login);
        	loginUrl = sharedPref.getString("url", "");
        	initComponents();
        	initListeners();		
          	Log.d("SK", "android_id");
        }
   }
}
