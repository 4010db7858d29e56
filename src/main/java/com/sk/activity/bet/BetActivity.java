/*
 * Provides a bet-entry screen: a column of BetEditText rows is edited through on-screen bet and
 * draw-type keyboards, a user is picked from a spinner, and the rows are posted to the server.
 * onCreate reads the currency, the preselected user and any prefilled entries from the intent,
 * then initComponent builds the spinner, fills the rows and starts a background balance request.
 * Each key press goes through BetInputOnKeyListener, which builds the candidate text and hands it
 * to BetEditText.setData together with the active keyboard. Submit and balance calls run on worker
 * threads and report back through Messages to the two Handlers, which update the UI. mKeyboard,
 * dtKeyboard and selectedUserOptionVO are shared mutable state that the listeners replace or
 * re-read on each event.
 */
package com.sk.activity.bet;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.cm99.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.MenuActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.BetEntryIds;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;
import com.sk.view.keyboard.BetKeyboard;
import com.sk.view.keyboard.DrawTypeKeyboard;
import com.sk.view.keyboard.VirtualKey;
import com.sk.vo.OptionVO;
import com.sk.vo.SubMemberVO;
import com.sk.widget.custom.BetEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class BetActivity extends BaseActivity {
	private static final String TAG = "BetActivity";
	/**
	 * Bundle key that carries the SMS number from performSubmitBetData to messageHandler; it is
	 * only present when the server reply has a non-blank fourth field.
	 */
	public static final String SMS_NO = "BetActivity.smsNo";
	/**
	 * Row 0 holds the draw date and row 1 the draw type. Both rows get end-of-text touch handling,
	 * and both get their prefix restored after delete or clear.
	 */
	public static final int DRAW_DATE_INDEX = 0;
	public static final int DRAW_TYPE_INDEX = 1;
	private String orderId;
	private String currency;
	private String selectedUsername;
	/**
	 * Entries passed in the intent under "orderEntryList". When this is null, initComponent builds
	 * the two prefix rows itself.
	 */
	private ArrayList<String> orderEntryList;
	/**
	 * One BetEditText per id from BetEntryIds.getBetEntries, in that order, so a row's position in
	 * this list equals its index.
	 */
	private List<BetEditText> editTextList;
	/**
	 * Both keyboards are replaced by new instances on focus changes and key presses, so code must
	 * read these fields at the moment of use rather than keep its own reference.
	 */
	private BetKeyboard mKeyboard;
	private DrawTypeKeyboard dtKeyboard;

	/**
	 * Re-read from the spinner at each focus change, key press and submit. initComponent only uses
	 * it to apply the preselection.
	 */
	private OptionVO selectedUserOptionVO;

	private EditText txtBalance;
	private Spinner cbbUser;
	
	/**
	 * Set only when no entry list was passed in. With buy format "#" they become "#<day>" and "+",
	 * otherwise "D" and "#".
	 */
	private String drawDatePrefix = null;
	private String drawTypePrefix = null;
	
	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_MENU = 1;

	/**
	 * Created during field initialisation on the activity's thread, so handleMessage runs there
	 * and may touch views. A what of 0 opens BetResultActivity with the receipt, order id and
	 * user, then finishes this screen. Any other value shows errorMsg in an alert.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			int status = msg.what;
			Bundle bundle = msg.getData();

			if (status == 0) {
				Intent betResultIntent = new Intent(BetActivity.this, BetResultActivity.class);
				betResultIntent.putExtra("receiptContent", bundle.getString("contentMsg"));
				betResultIntent.putExtra("orderId", orderId);
				betResultIntent.putExtra("selectedUsername", selectedUsername);
				betResultIntent.putExtra("viewTitle", R.string.view_bet_receipt);

				if (bundle.containsKey(SMS_NO)) {
					betResultIntent.putExtra("smsNo", bundle.getString(SMS_NO));
				}	
				
				startActivity(betResultIntent);
				finish();
			} else {
				showAlertDialog(BetActivity.this, R.string.alert_dialog_title, bundle.getString("errorMsg"));
			}
		}
	};

	/**
	 * what 0 means performGetBalance has already stored the balance in ApplicationData, so this
	 * only copies it into txtBalance.
	 */
	private Handler getBalanceHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			Bundle bundle = msg.getData();
			int status = msg.what;
			Log.d(TAG, "status : " + status);

			if (status == 0) {
				Log.d(TAG, "status is success");
				txtBalance.setText(ApplicationData.getInstance().getBalance());
			} else {
				showAlertDialog(BetActivity.this, R.string.alert_dialog_title, bundle.getString("errorMsg"));
			}
		}
	};

	/**
	 * Picks a keyboard when a row gains focus. Text starting with "#" gets a fresh draw-type
	 * keyboard restored from that text and the user's draw format. Other text gets a fresh bet
	 * keyboard. With buy format "#", row 0 starts with "#<day>", so it also gets the draw-type
	 * keyboard.
	 */
	private class BetOnFocus implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View view, boolean hasFocus) {
			if (hasFocus) {
				Log.d(TAG, "onFocusChange : ");
				
				String selectedUserId = null;
				
				BetEditText betEt = (BetEditText)view;
				int index = betEt.getIndex();
				final String etText = betEt.getText().toString();
				
				if (etText.startsWith("#")) {
					dtKeyboard = new DrawTypeKeyboard(BetActivity.this, R.xml.drawtypekeyboard);
					selectedUserOptionVO = (OptionVO)cbbUser.getSelectedItem();
					if(selectedUserOptionVO != null){
						selectedUserId = selectedUserOptionVO.getValue();
					}else{
						// With no spinner selection the draw format is looked up for an empty user
						// id.
						selectedUserId = "";
					}
					
					dtKeyboard.restoreKeyboardState(etText, getUserDrawFormat(selectedUserId));
					showHideKeyboard(false);
				} else {
					mKeyboard = new BetKeyboard(BetActivity.this, R.xml.keyboard);
					
					// Row 0 is skipped. For other rows the extracted bet number's length enables
					// one mode: "123" enables 3D, "1234" enables 4D, and 5 or 6 characters enable
					// 5D/6D. Any other length enables none.
					if(index != 0){
						String betNumber = betEt.extractBetNumber(betEt.getText().toString());
						if(betNumber.length() == 3){
							mKeyboard.setAllow3dBet(true);
						}else if(betNumber.length() == 4){
							mKeyboard.setAllow4dBet(true);
						}else if(betNumber.length() == 5 || betNumber.length() == 6){
							mKeyboard.setAllow5d6dBet(true);
						}
					}
					
					showHideKeyboard(true);
				}
			}
		}
		
	}

	/**
	 * Only afterTextChanged does work. Whenever the current bet keyboard reports it needs a
	 * refresh, it is swapped for a clone and shown.
	 */
	private class BetInputTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.i(TAG, "afterTextChanged : " + s.toString());
			boolean isRefreshKeyboard = mKeyboard.isRefreshKeyboard();

			if (isRefreshKeyboard) {
				mKeyboard = mKeyboard.clone();
				mKeyboard.show();
				Log.d(TAG, "SHOW NEW KEYBOARD!!!!");
			}
		}
	}

	/**
	 * Core of editing. On ACTION_DOWN it inserts the typed character at the cursor into a copy of
	 * the text, adjusts that copy according to the key code, passes it to setData and then places
	 * the cursor. Returning true for every event, including ACTION_UP, means the EditText never
	 * applies a key itself.
	 */
	private class BetInputOnKeyListener implements View.OnKeyListener {
		@Override
		public boolean onKey(View view, int keyCode, KeyEvent event) {
			Log.d(TAG, "BetInputOnKeyListener -> keyCode : " + keyCode);
			
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				BetEditText betEt = (BetEditText)view;
				int selectStart = betEt.getSelectionStart();
			
				String originalValue = betEt.getText().toString();
				String newValue = StringUtils.defaultString(originalValue, "");
				StringBuilder strBuff = new StringBuilder(newValue);
				String keyStr = "";
				boolean isAddingKey = false;
				
				// Maps digits and the *, # and + keys to characters. Any other key leaves keyStr
				// empty and isAddingKey false, and is handled by the branches below.
				switch (keyCode) {
					case KeyEvent.KEYCODE_0: 
						isAddingKey = true;
						keyStr = "0";
						break;
					case KeyEvent.KEYCODE_1: 
						isAddingKey = true;
						keyStr = "1";
						break;
					case KeyEvent.KEYCODE_2: 
						isAddingKey = true;
						keyStr = "2";
						break;
					case KeyEvent.KEYCODE_3: 
						isAddingKey = true;
						keyStr = "3";
						break;
					case KeyEvent.KEYCODE_4: 
						isAddingKey = true;
						keyStr = "4";
						break;
					case KeyEvent.KEYCODE_5: 
						isAddingKey = true;
						keyStr = "5";
						break;
					case KeyEvent.KEYCODE_6: 
						isAddingKey = true;
						keyStr = "6";
						break;
					case KeyEvent.KEYCODE_7: 
						isAddingKey = true;
						keyStr = "7";
						break;
					case KeyEvent.KEYCODE_8: 
						isAddingKey = true;
						keyStr = "8";
						break;
					case KeyEvent.KEYCODE_9: 
						isAddingKey = true;
						keyStr = "9";
						break;
					case KeyEvent.KEYCODE_STAR: 
						isAddingKey = true;
						keyStr = "*";
						break;
					case KeyEvent.KEYCODE_POUND: 
						isAddingKey = true;
						keyStr = "#";
						break;
					case KeyEvent.KEYCODE_PLUS: 
						isAddingKey = true;
						keyStr = "+";
						break;
				}
				
				// For non-character keys keyStr is "", so this insert leaves the buffer unchanged.
				strBuff.insert(selectStart, keyStr);
				
				
				selectedUserOptionVO = (OptionVO)cbbUser.getSelectedItem();
				String selectedUserId = "";
				if(selectedUserOptionVO != null){
					selectedUserId = selectedUserOptionVO.getValue();
				}
				
				// isSetData decides whether setData runs at all, and isBetKeyboard picks which
				// keyboard's setData overload is used.
				boolean isSetData = true;
				boolean isBetKeyboard = true;

				if (!isAddingKey) {
					// Rows below index 51 just move focus to the next row, which triggers
					// BetOnFocus there. From index 51 on, focus stays and setData runs with the
					// unchanged text.
					if (keyCode == VirtualKey.KEY_NEXT_LINE) {//move to next entry
						if (betEt.getIndex() < 51) {
							editTextList.get(betEt.getIndex() + 1).requestFocus();
							isSetData = false;
						} else {
							isSetData = true;
						}
					} else if (keyCode == KeyEvent.KEYCODE_DEL) {
						if (!"".equals(strBuff.toString())) {
							if(selectStart > 0){
								strBuff.deleteCharAt(selectStart - 1);
							}
							
							if("".equals(strBuff.toString())){
								if(!"#".equals(ApplicationData.getInstance().getBuyFormat())){
									if (betEt.getIndex() == BetActivity.DRAW_DATE_INDEX) {
										strBuff.append("D");
									}else if (betEt.getIndex() == BetActivity.DRAW_TYPE_INDEX) {
										strBuff.append("#");
									}
								}
							}
						
						}
					} else if (keyCode == VirtualKey.KEY_CLEAR_ALL) {//clear entry
						// Clear empties the row. The same prefix rule then puts "D" back in row 0
						// or "#" back in row 1 unless the buy format is "#".
						strBuff = new StringBuilder();
						if(betEt.getIndex() == BetActivity.DRAW_DATE_INDEX && !(ApplicationData.getInstance().getBuyFormat().equals("#"))){
							strBuff.append("D");
						}else if (betEt.getIndex() == BetActivity.DRAW_TYPE_INDEX&& !(ApplicationData.getInstance().getBuyFormat().equals("#"))) {
							strBuff.append("#");
						}
					} else if (keyCode == KeyEvent.KEYCODE_BACK) {
						finish();
					} else if (keyCode == VirtualKey.KEY_SUBMIT) {//SUBMIT
						ProgressDialogUtil.show(BetActivity.this,"", getResources().getString(R.string.label_waiting));
						
						new Thread(new Runnable(){ 
							@Override
							public void run() {
								performSubmitBetData();
								
								//close the progress dialog
								ProgressDialogUtil.hide();
							}
						}).start();
					} else if (keyCode == VirtualKey.KEY_SHOW_KEYBOARD_DRAW_TYPE) {//switch to draw type keyboard
						// Switches to the draw-type keyboard without changing the text.
						dtKeyboard = new DrawTypeKeyboard(BetActivity.this, R.xml.drawtypekeyboard);
						showHideKeyboard(false);
						isSetData = false;
						isBetKeyboard = true;
					} else if (keyCode == VirtualKey.KEY_BOX) {//BOX
						// Acts only when the box key's status is not -1; otherwise the key is
						// ignored.
						if (mKeyboard.mBoxKey.getStatus() != -1) {
							String boxFormatSymbol = null;

							// The box symbol comes from the chosen sub member when the selected
							// user is not the logged-in account and is found in the sub-member
							// list. In every other case the account-wide box format is used.
							if (!ApplicationData.getInstance().getUserId().equals(selectedUserId)) {
								SubMemberVO subMemberVO = getSelectedSubMember(selectedUserId);
								if (subMemberVO == null) {
									boxFormatSymbol = ApplicationData.getInstance().getBoxFormat();
								} else {
									boxFormatSymbol = subMemberVO.getBoxFormat();
								}
							} else {
								boxFormatSymbol = ApplicationData.getInstance().getBoxFormat();
							}

							System.out.println("BOX : " + boxFormatSymbol + "-");
							
							// Any existing "**" or "*" prefix is stripped before the new one is
							// added, so repeated presses never stack. With symbol "*", "**1234"
							// becomes "1234" and then "*1234"; with any other symbol it becomes
							// "**1234".
							if(StringUtils.startsWith(strBuff.toString(),"**")){
								strBuff = new StringBuilder(StringUtils.removeStart(strBuff.toString(), "**"));
							}else if(StringUtils.startsWith(strBuff.toString(),"*")){
								strBuff = new StringBuilder(StringUtils.removeStart(strBuff.toString(), "*"));
							}
							
							if(boxFormatSymbol.equals("*")){
								strBuff.insert(0,"*");
							}else{
								strBuff.insert(0, "**");
							}
						
						} else {
							isSetData = false;
						}
					} else if (keyCode == VirtualKey.KEY_IBOX) {//IBOX
						if (mKeyboard.mIBoxKey.getStatus() != -1) {
							String boxFormatSymbol = null;

							if (!ApplicationData.getInstance().getUserId().equals(selectedUserId)) {
								SubMemberVO subMemberVO = getSelectedSubMember(selectedUserId);
								if (subMemberVO == null) {
									boxFormatSymbol = ApplicationData.getInstance().getBoxFormat();
								} else {
									boxFormatSymbol = subMemberVO.getBoxFormat();
								}
							} else {
								boxFormatSymbol = ApplicationData.getInstance().getBoxFormat();
							}
							
							System.out.println("IBOX : " + boxFormatSymbol + "-");
							
							// Same strip as BOX, but with the prefix choice reversed. Symbol "*"
							// gives "**", and any other symbol gives "*".
							if(StringUtils.startsWith(strBuff.toString(),"**")){
								strBuff = new StringBuilder(StringUtils.removeStart(strBuff.toString(), "**"));
							}else if(StringUtils.startsWith(strBuff.toString(),"*")){
								strBuff = new StringBuilder(StringUtils.removeStart(strBuff.toString(), "*"));
							}
							
							if(boxFormatSymbol.equals("*")){
								strBuff.insert(0,"**");
							}else{
								strBuff.insert(0, "*");
							}
						} else {
							isSetData = false;
						}
					} else if (keyCode == VirtualKey.KEY_BIG || keyCode == VirtualKey.KEY_SMALL || keyCode == VirtualKey.KEY_4A || keyCode == VirtualKey.KEY_A || keyCode == VirtualKey.KEY_C) {
						Log.d(TAG, "on key mKeyboard.mBigKey.getStatus() : " + mKeyboard.mBigKey.getStatus());
						isSetData = false;
						isBetKeyboard = true;
					} else if (keyCode >= VirtualKey.KEY_MAGNUM && keyCode <= VirtualKey.KEY_NL) {//draw type keyboard keys
						isSetData = true;
						isBetKeyboard = false;
					}
				}

				if (isSetData) {
					if (isBetKeyboard) {
						betEt.setData(originalValue, strBuff.toString(), selectStart, keyStr, mKeyboard, selectedUserId);
					}
					else {
						Log.d(TAG, "userDrawFormat : " + getUserDrawFormat(selectedUserId));
						betEt.setData(originalValue, strBuff.toString(), selectStart, keyStr, dtKeyboard, selectedUserId, getUserDrawFormat(selectedUserId));
					}
				}
				
				// If the cursor was at the end, it stays at the end even when setData reformats
				// the text. Otherwise clear moves it to the end, delete moves it one left (not
				// below 0), and other accepted keys move it one right, within the text.
				if(originalValue.length() == selectStart){
					betEt.setSelection(betEt.getText().toString().length());
				}else{
					if(keyCode == VirtualKey.KEY_CLEAR_ALL){
						betEt.setSelection(betEt.getText().length());
					}else if(keyCode == KeyEvent.KEYCODE_DEL){
						if(selectStart > 0){
							betEt.setSelection(selectStart - 1);
						}else{
							betEt.setSelection(0);
						}
					}else if(isSetData){
						betEt.setSelection(Math.min(selectStart + 1, betEt.getText().length()));
					}
				}
			}
			// The event is consumed in every case, so the default EditText key handling never
			// runs.
			return true;
		}
	}

	/**
	 * Used for rows 2 and up. It puts the cursor at the touched character. The first touch on an
	 * unfocused row also focuses it and is consumed. A touch on an already focused row returns
	 * false, so the EditText handles it normally.
	 */
	private class BetNumberInputOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.d(TAG, "BetInputOnTouchListener -> onTouch : ");

			if (event.getAction() == MotionEvent.ACTION_DOWN && v instanceof EditText) {
				EditText edit = (EditText) v;
				Layout layout = edit.getLayout();
				float x = event.getX() + edit.getScrollX();
				int offset = layout.getOffsetForHorizontal(layout.getLineForVertical((int) (event.getY() + edit.getScrollY())), x);

				edit.setSelection(offset);
				
				if(!edit.hasFocus()){
					v.requestFocus();						
				}else{
					return false;
				}
			}

			EditText edittext = (EditText) v;
			Log.d(TAG, edittext.getText().toString());

			return true;
		}
	}
	
	/**
	 * Used for rows 0 and 1. Every touch moves the cursor to the end of the text and focuses the
	 * row, and is consumed, so touch cannot place the cursor inside these rows.
	 */
	private class BetInputOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			Log.d(TAG, "BetInputOnTouchListener -> onTouch : ");
			
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if(v instanceof EditText){
					EditText edit = (EditText)v;
					edit.setSelection(edit.getText().toString().length());
				}
				
				v.requestFocus();
			}

			EditText edittext = (EditText)v;
			Log.d(TAG, edittext.getText().toString());
			return true;
		}
	}

	/**
	 * Linear search of the sub-member list by id. Returns null for a blank id, a missing list or
	 * no match, and the callers then fall back to the account's box format.
	 */
	private SubMemberVO getSelectedSubMember(String selectedUserId) {
		SubMemberVO resultSubMemberVO = null;

		if (!StringUtils.isBlank(selectedUserId)) {
			
			List<SubMemberVO> subMemberList = ApplicationData.getInstance().getSubMemberObjectList();
			if (subMemberList != null) {
				for (SubMemberVO subMemberVO : subMemberList) {
					if (subMemberVO.getId().equals(selectedUserId)) {
						resultSubMemberVO = subMemberVO;
						break;
					}
				}
			}
		}
		return resultSubMemberVO;
	}

	/**
	 * Order matters here. The keyboards exist before the rows because the rows' listeners and
	 * refreshDrawTypeState use them. The spinner is set before refreshDrawTypeState because that
	 * method reads the spinner's selection.
	 */
	private void initComponent() {
		mKeyboard = new BetKeyboard(this, R.xml.keyboard);
		mKeyboard.show();

		dtKeyboard = new DrawTypeKeyboard(this, R.xml.drawtypekeyboard);

		txtBalance = (EditText)findViewById(R.id.txt_balance);

		List<OptionVO> cbbUserOptionVOList = new ArrayList<OptionVO>();

		// Only "PL" and "SP" users get their own account as an option, labelled with username and
		// bet format.
		if ("PL".equals(ApplicationData.getInstance().getCurrentUserType()) || "SP".equals(ApplicationData.getInstance().getCurrentUserType())) {
			OptionVO masterOptionVO = new OptionVO(ApplicationData.getInstance().getUserId(), ApplicationData.getInstance().getUsername() + " - ("
					+ ApplicationData.getInstance().getBetFormat() + ")");
			cbbUserOptionVOList.add(masterOptionVO);
		}

		List<SubMemberVO> subMemberList = ApplicationData.getInstance().getSubMemberObjectList();
		if (subMemberList != null) {
			for (SubMemberVO subMemberVO : subMemberList) {

				// Only sub members whose currencies include this screen's currency are offered,
				// which is why onCreate must set currency first.
				if (subMemberVO.getCurrencies().contains(currency)) {
					OptionVO subMemberOptionVO = new OptionVO(subMemberVO.getId(), subMemberVO.getDisplaySubMemberInfo());
					cbbUserOptionVOList.add(subMemberOptionVO);
				}
			}
		}

		// Select User 
		ArrayAdapter<OptionVO> adapter = new ArrayAdapter<OptionVO>(BetActivity.this, android.R.layout.simple_spinner_item, cbbUserOptionVOList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cbbUser = (Spinner) findViewById(R.id.cbb_user);
		cbbUser.setAdapter(adapter);

		// The preselection matches selectedUsername against each option's value, which is the user
		// id.
		if (selectedUserOptionVO == null && StringUtils.isNotBlank(selectedUsername)
				&& !cbbUserOptionVOList.isEmpty()) {
			for (OptionVO optionVO : cbbUserOptionVOList) {
				if (selectedUsername.equals(optionVO.getValue())) {
					this.selectedUserOptionVO = optionVO;
					break;
				}
			}
		}
		//Select the pre selected sub member
		if (selectedUserOptionVO != null) {
			// If the chosen option is not found in the adapter, index stays 0 and the first entry
			// is selected.
			int index = 0;
			int size = adapter.getCount();

			for (int i = 0; i < size; i++) {
				OptionVO optionVO = adapter.getItem(i);
				if (optionVO.getValue().equals(selectedUserOptionVO.getValue())) {
					index = i;
					break;
				}
			}
			cbbUser.setSelection(index);
		}

		List<String> entryListWithDate = new ArrayList<String>();

		ApplicationData appData = ApplicationData.getInstance();
		// entryListWithDate is a copy of the intent's list. Unless the buy format is "#", the first
		// entry gets a "D" prefix, so "12" becomes "D12".
		if (orderEntryList != null) {
			entryListWithDate = new ArrayList<String>(orderEntryList);
			if(!"#".equals(appData.getBuyFormat())){
				String drawTypeText = entryListWithDate.get(0);
				entryListWithDate.set(0, "D" + drawTypeText);
			}
		}else {

			Log.d(TAG, "appData.getBuyFormat() : " + appData.getBuyFormat());
			
			if("#".equals(appData.getBuyFormat())){				
				// Row 0 becomes "#" plus the day of month of the default draw date, so day 7 gives
				// "#7". Row 1 becomes "+".
				Calendar cal = Calendar.getInstance();
				cal.setTime(appData.getDefaultDrawDate());
				
				drawDatePrefix = "#" + cal.get(Calendar.DATE);
				drawTypePrefix = "+";
			}else{
				drawDatePrefix = "D";
				drawTypePrefix = "#";
			}
			
			entryListWithDate.add(drawDatePrefix);
			entryListWithDate.add(drawTypePrefix);
		}

		// The rows are filled before focus is requested, so BetOnFocus on row 0 sees its prefix
		// and picks the matching keyboard.
		editTextList = initEntryEditText(entryListWithDate);

		editTextList.get(0).requestFocus();

		refreshDrawTypeState();

		loadBalance();
	}

	/**
	 * Binds each entry id in order, sets its index and listeners, then fills it from
	 * inputValuesList where a value exists. Rows past the list's size keep their existing text.
	 * The listeners are attached before setText, so the text watcher already fires here and needs
	 * mKeyboard to exist.
	 */
	private List<BetEditText> initEntryEditText(List<String> inputValuesList) {
		int[] entries = BetEntryIds.getBetEntries();
		boolean isFirstField = false;
		editTextList = new ArrayList<BetEditText>();

		Log.d(TAG, "inputValuesList : " + inputValuesList);

		int index = 0;
		int entriesListSize = inputValuesList.size();
		for (int entry : entries) {
			BetEditText bet = (BetEditText) findViewById(entry);
			bet.setIndex(index);
			// Rows 0 and 1 get the end-of-text touch listener, and all later rows get the
			// touch-to-position listener.
			isFirstField = (index == 0) || (1 == index);

			if (isFirstField) {
				bet.setOnTouchListener(new BetInputOnTouchListener());
			} else {
				bet.setOnTouchListener(new BetNumberInputOnTouchListener());
			}
			bet.setOnKeyListener(new BetInputOnKeyListener());
			bet.setOnFocusChangeListener(new BetOnFocus());
			bet.addTextChangedListener(new BetInputTextWatcher());

			if (entriesListSize > index) {
				bet.setText(inputValuesList.get(index));
			}

			editTextList.add(bet);
			index++;
		}
		return editTextList;
	}

	/**
	 * The progress dialog is shown on the UI thread, and the worker hides it once the request
	 * finishes.
	 */
	private void loadBalance() {
		ProgressDialogUtil.show(BetActivity.this,"", getResources().getString(R.string.label_waiting));
		
		new Thread(new Runnable(){ 
			@Override
			public void run() {
				performGetBalance();
				
				//close the progress dialog
				ProgressDialogUtil.hide();
			}
		}).start();
	}

	/**
	 * Message.obtain starts with what 0, so success needs no explicit status. A status other than
	 * "1" passes on the server's errorMessage. Any exception, including bad JSON, becomes the
	 * network-fail text with what 1.
	 */
	private void performGetBalance() {
		Message msgObject = Message.obtain();
		Bundle b = new Bundle();
		String errMsg = null;

		try {
			HashMap<String, String> paramMap = new HashMap<String, String>();
			
			String url = ApplicationData.getInstance().getProcessUrl() + "/cm/api/getBalance";
			String responseStr = NetworkManager.connectApi(url, paramMap);
			
			Log.d(TAG, responseStr);
			
			JSONObject json = new JSONObject(responseStr);
			String status = json.getString("status");
			if ("1".equals(status)) {
				ApplicationData.getInstance().setBalance(json.getString("currentLimit"));
			} else {				
				errMsg = json.getString("errorMessage");
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errMsg = getResources().getString(R.string.error_network_fail);
		}

		if (errMsg != null) {
			msgObject.what = 1;
			b.putString("errorMsg", errMsg);
		} 
			msgObject.setData(b);
		getBalanceHandler.sendMessage(msgObject);
	}

	
	/**
	 * Joins the non-blank rows in row order, each followed by a newline and kept untrimmed. Rows
	 * "D12", "", "1234" give "D12\n1234\n".
	 */
	private String captureBetData() {
		StringBuffer sb = new StringBuffer();
		int index = 0;

		for (BetEditText editText : editTextList) {
			String inputEntry = editText.getText().toString();
			if (!editText.getText().toString().trim().equals("")) {
				sb.append(StringUtils.defaultString(inputEntry, "")).append("\n");
			}
			index++;
		}

		return sb.toString();
	}

	/**
	 * pid stays empty when the own account, or nothing, is selected, and holds the sub member's id
	 * otherwise. selectedUsername is updated so messageHandler can pass it to the result screen.
	 */
	private void performSubmitBetData() {
				String betData = captureBetData();
				Map<String, String> paramMap = new LinkedHashMap<String, String>();
				String pid = "";
				selectedUserOptionVO = (OptionVO)cbbUser.getSelectedItem();
				if (selectedUserOptionVO != null) {
					if (!selectedUserOptionVO.getValue().equals(ApplicationData.getInstance().getUserId())) {
						pid = selectedUserOptionVO.getValue();
						selectedUsername = pid;
					} else {
						selectedUsername = ApplicationData.getInstance().getUserId();
					}
				}else{
					selectedUsername = ApplicationData.getInstance().getUserId();
				}

				paramMap.put("crc", currency);
				paramMap.put("pid", pid);
				paramMap.put("ct", betData);
				
				Message msgObject = Message.obtain();
				Bundle b = new Bundle();
				String errMsg = null;

				try {
		    			String url = ApplicationData.getInstance().getProcessUrl() + "/cm/mobile/bet";
		    	        String responseStr = NetworkManager.connect(url, paramMap);
		    	        // The reply is split on ";". Field 0 equal to "1" means success with order
		    	        // id, receipt, optional SMS number and optional page number. Field 0 equal
		    	        // to "0" carries an error text in field 1. Anything else becomes the
		    	        // network-fail text.
		    	        List<String> responseList = StringUtil.parseToList(responseStr, ";");

		    	        int size = responseList.size();
		    	        //Success status = 1
		    	        if (size > 0 && (responseList.get(0).equals("1") || responseList.get(0).equals("0"))) {
		    	        	// 1;orderId;receipt;receiptSmsNo;pageNo
		    	        	String status = responseList.get(0);
		    	        	if ("1".equals(status)) {
		    	        		orderId = responseList.get(1);
		    	        		String contentMsg = responseList.get(2);

		    	        		// For "1;A1;text" the size is 3, so neither an SMS number nor a
		    	        		// page number is stored.
		    	        		if (size > 3) {
		    	        			if (responseList.get(3).trim().length() > 0) {
		    	        				b.putString(SMS_NO, responseList.get(3).trim());
		    	        			}
		    	        			
		    	        			if(size > 4){
		    	        				String pageNo = responseList.get(4);
		    	        				ApplicationData.getInstance().setLastestPageNo(pageNo);
		    	        			}
		    	        		} 
		    	        		b.putString("contentMsg", contentMsg);
		    	        	} else {
		    	        		// A bare "0" reply has no field 1, so this throws and is caught
		    	        		// below as a network failure.
		    	        		errMsg = responseList.get(1);
		    	        	}

		    	        } else {
		    	        	errMsg = getResources().getString(R.string.error_network_fail);
		    	        }
		    	    } catch (Exception e) {
		    	    	Log.e(TAG, e.getMessage(), e);
		    	    	errMsg = getResources().getString(R.string.error_network_fail);
		    	    }
	    			
	    	    	if (errMsg != null) {
	    	    		msgObject.what = 1;
	    	    		b.putString("errorMsg", errMsg);
	    	    	} 

	    	msgObject.setData(b);
	    	messageHandler.sendMessage(msgObject);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bet);

		// A non-empty currency from the intent is remembered as the last selected one. A missing
		// or empty value reuses the remembered one.
		currency = (String) getIntent().getSerializableExtra("currency");
		if (currency != null && !currency.equals("")) {
			ApplicationData.getInstance().setLastSelectedBetCurrency(currency);
		} else {
			currency = ApplicationData.getInstance().getLastSelectedBetCurrency();
		}

		setTitle(getResources().getText(R.string.view_bet) + " ("
				+ currency + ")");
		selectedUsername = (String) getIntent().getSerializableExtra("selectedUsername");
		orderEntryList = getIntent().getStringArrayListExtra("orderEntryList");

		// currency, selectedUsername and orderEntryList must all be set before this, because
		// initComponent reads all three.
		initComponent();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Builds one overflow submenu whose single item opens the main menu. The Menu is kept in
		// optionsMenu so that onKeyUp can open the submenu.
		SubMenu overFlowMenu = menu.addSubMenu(
				OPTION_OVERFLOW_MENU_GROUP_ID,
				OPTION_MENU_ITEM_OVERFLOW_MENU, 
				OPTION_MENU_ITEM_OVERFLOW_MENU, 
				getResources().getString(R.string.menu_title_exit));
		
		MenuItem menuMenuItem = overFlowMenu.add(
				OPTION_OVERFLOW_MENU_GROUP_ID,
				OPTION_MENU_ITEM_MENU,
				OPTION_MENU_ITEM_MENU,
				getResources().getString(R.string.menu_menu));
		
		menuMenuItem.setIcon(R.drawable.menu);
		
		initOverflowMenu(overFlowMenu);
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean status;
		// A hardware MENU key opens the overflow submenu; every other key goes to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
		
			optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
			status = true;
		}else{
			status = super.onKeyUp(keyCode, event);
		}
		return status;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch(item.getItemId()){
        	// Opens MenuActivity and closes this screen. The home item behaves like back. Every
        	// selection reports itself as handled.
        	case OPTION_MENU_ITEM_MENU:
        		
        		Intent menuIntent = new Intent(BetActivity.this, MenuActivity.class);
        		startActivity(menuIntent);
        		finish();
				
				break;
        	case android.R.id.home:
				onBackPressed();
				break;
	        default:
		        break;
	    }
	    return true;
	}

	/**
	 * Puts the draw-type keyboard's keys in the state of the draw type row (row 1), for the
	 * selected user's draw format.
	 */
	private void refreshDrawTypeState() {
		OptionVO selectedUserOptionVO = (OptionVO) cbbUser.getSelectedItem();
		// With no spinner selection the draw format is looked up for an empty user id, matching
		// what BetOnFocus does.
		String selectedUserId = selectedUserOptionVO != null ? selectedUserOptionVO.getValue() : "";
		dtKeyboard.restoreKeyboardState(editTextList.get(1).getText().toString(), getUserDrawFormat(selectedUserId));
	}

	private void showHideKeyboard(boolean isBetKeyboard) {
		Log.d(TAG, "showHideKeyboard : " + isBetKeyboard);

		// The other keyboard is hidden before this one is shown, so only one is visible at a time.
		if (isBetKeyboard) {
			dtKeyboard.hide();
			mKeyboard.show();
		} else {
			mKeyboard.hide();
			dtKeyboard.show();
		}
	}

}
