/*
 * Collects bet-history search criteria (own account or sub-member, currency, draw or bet date,
 * free text) and runs one of three searches on a worker thread. Each search button goes through
 * startSearch. setData copies the form into fields inherited from HistoryActivity and
 * validateInput checks them. A thread then calls the inherited performSearch with the map from
 * constructPerformSearchParam. The outcome returns as a Message to betHistoryHandler, registered
 * through setHandler, which opens the bet-detail list, opens the receipt results or shows the
 * error. A contact picker can fill the search text with a phone number.
 */
package com.sk.activity.history;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.cm99.R;
import com.sk.activity.MenuActivity;
import com.sk.transformer.ReceiptResultTransformer;
import com.sk.utils.ApplicationData;
import com.sk.utils.DateUtil;
import com.sk.utils.PhoneNumberUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.vo.BetHistorySearchCriteriaVO;
import com.sk.vo.OptionVO;
import com.sk.vo.ReceiptMasterVO;
import com.sk.vo.SubMemberVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BetHistoryActivity extends HistoryActivity {
    private static final String TAG = "BetHistoryActivity";

    /**
     * The overflow submenu uses group 0 and item id 0; onKeyUp relies on item id 0 to open it from
     * the hardware menu key.
     */
    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;

    private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
    private static final int OPTION_MENU_ITEM_MENU = 1;

    private RadioGroup radioDrawBetDateGroup;
    private EditText txtDrawBetDate;
    private EditText txtSearch;
    private ImageButton imgBtnContact;
    private Button btnPage;

    private Spinner cbbUser;
    private Spinner cbbCurrency;

    private OptionVO selectedUserOptionVO;
    private OptionVO selectedCurrencyOptionVO;

    /**
     * Built in initComponentListener and shared by every date picker opened from the date field;
     * it writes the chosen day into drawBetDate.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = null;

    /**
     * Holds the picked date and starts at the current time. Its day is shown in the label and,
     * formatted as yyyy-MM-dd, goes into the request.
     */
    private Calendar drawBetDate = Calendar.getInstance();


    /**
     * Builds the request from the fields setData filled, so it must run after setData. The date
     * goes under "dd" in draw-date mode and "bd" otherwise. The search text goes under "pn" for
     * page and bet-detail searches and under "sms" for any other mode. For example, bet-date mode
     * with an SMS search yields the keys pid, bd, crc, idx and sms.
     */
    private Map<String, String> constructPerformSearchParam(String searchMode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("pid", selectedUserId);
        if ("DRAW_DATE".equals(drawBetDateMode)) {
            // encodedDrawBetDate already went through urlEncode in setData().
            params.put("dd", StringUtil.urlEncode(encodedDrawBetDate));
        } else {
            params.put("bd", StringUtil.urlEncode(encodedDrawBetDate));
        }
        params.put("crc", currency);
        // The page index is sent as its decimal string, so page 2 gives "2".
        params.put("idx", String.valueOf(currentPage));

        if ("PAGE_SEARCH_MODE".equals(searchMode)) {
            params.put("pn", searchText);
        } else if ("BET_DETAIL_SEARCH_MODE".equals(searchMode)) {
            params.put("pn", searchText);
        } else {
            params.put("sms", searchText);
        }


        return params;
    }

    /**
     * Maps the checked radio button to a mode: the first child gives DRAW_DATE and any other gives
     * BET_DATE. With nothing checked the id is -1, no view is found and indexOfChild returns -1,
     * so the result is BET_DATE; initComponent prevents that by checking the first button.
     */
    private String getSelectedDrawBetDate() {
        int radioBtnId = radioDrawBetDateGroup.getCheckedRadioButtonId();
        View radioButton = findViewById(radioBtnId);
        int idx = radioDrawBetDateGroup.indexOfChild(radioButton);

        if (idx == 0) {
            return "DRAW_DATE";
        } else {
            return "BET_DATE";
        }
    }

    /**
     * Binds the views and fills both spinners. It must run before initComponentListener, which
     * attaches listeners to the views found here.
     */
    private void initComponent() {
        radioDrawBetDateGroup = (RadioGroup) findViewById(R.id.radio_group_draw_bet_date);
        if (radioDrawBetDateGroup.getCheckedRadioButtonId() < 0) {
            radioDrawBetDateGroup.check(radioDrawBetDateGroup.getChildAt(0).getId());
        }

        // The logged-in user always comes first, followed by each sub-member in list order, so
        // index 0 is the user's own account.
        List<OptionVO> optionList = new ArrayList<OptionVO>();
        optionList.add(new OptionVO(ApplicationData.getInstance().getUserId(), ApplicationData.getInstance().getUsername()));
        List<SubMemberVO> subMemberObjList = ApplicationData.getInstance().getSubMemberObjectList();
        if (subMemberObjList != null) {
            for (SubMemberVO subMemberVO : subMemberObjList) {
                optionList.add(new OptionVO(subMemberVO.getId(), subMemberVO.getDisplaySubMemberInfo(false)));
            }
        }

        ArrayAdapter<OptionVO> userAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, optionList);
        userAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbbUser = (Spinner) findViewById(R.id.cbb_user);
        cbbUser.setAdapter(userAdapter);
        // Only setData sets selectedUserOptionVO, so on a fresh instance this block is skipped and
        // the spinner stays on index 0.
        if (selectedUserOptionVO != null) {
            int idx = 0;
            int userCount = userAdapter.getCount();
            // Linear search by value. When the loop ends without a break, idx equals userCount and
            // the next check turns it into 0. For example, with three entries and no match, idx
            // ends at 3 and the selection falls back to the logged-in user.
            for (idx = 0; idx < userCount; idx++) {
                OptionVO tempOptionVO = userAdapter.getItem(idx);
                if (tempOptionVO.getValue().equals(selectedUserOptionVO.getValue())) {
                    break;
                }
            }
            if (idx >= userCount) {
                // no matching user, fall back to the first entry
                idx = 0;
            }

            cbbUser.setSelection(idx);
        }

        List<String> currList = ApplicationData.getInstance().getAvailableCurrencies();
        List<OptionVO> currencyOptionList = new ArrayList<OptionVO>();
        // The "all" entry, with an empty value, is added only when there are currencies. With none
        // the spinner is empty, so setData sends an empty currency.
        if (currList != null && !currList.isEmpty()) {
            currencyOptionList.add(new OptionVO("", getResources().getString(R.string.label_all)));
            for (String curr : currList) {
                currencyOptionList.add(new OptionVO(curr, curr));
            }
        }

        ArrayAdapter<OptionVO> currencyAdapter = new ArrayAdapter<OptionVO>(this, android.R.layout.simple_spinner_item, currencyOptionList);
        currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cbbCurrency = (Spinner) findViewById(R.id.cbb_currency);
        cbbCurrency.setAdapter(currencyAdapter);

        // Unlike the user loop, idx starts at 0 and only changes on a match, so a currency that is
        // no longer offered selects the "all" entry.
        if (selectedCurrencyOptionVO != null) {
            int idx = 0;
            int currCount = currencyAdapter.getCount();
            for (int j = 0; j < currCount; j++) {
                OptionVO temp = currencyAdapter.getItem(j);
                if (temp.getValue().equals(selectedCurrencyOptionVO.getValue())) {
                    idx = j;
                    break;
                }
            }
            cbbCurrency.setSelection(idx);
        }

        txtDrawBetDate = (EditText) findViewById(R.id.txt_drawBetDate);
        txtSearch = (EditText) findViewById(R.id.txt_search);

        imgBtnContact = (ImageButton) findViewById(R.id.imgBtnSms);
        imgBtnContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Shows a waiting dialog, then opens the system contact picker.
                ProgressDialogUtil.show(BetHistoryActivity.this, StringUtils.EMPTY,
                        BetHistoryActivity.this.getResources().getString(R.string.label_waiting));

                new Thread(new Runnable() {
                    public void run() {
                        // Request code 1001 is what onActivityResult matches to read the picked
                        // contact.
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, 1001);
                        ProgressDialogUtil.hide();
                    }
                }).start();
            }
        });

        btnPage = (Button) findViewById(R.id.btn_page);

        // Needs txtDrawBetDate, so it must follow the view lookup above.
        updateLabel();

        // The field initializer has already assigned betHistoryHandler before onCreate runs, so a
        // non-null handler is registered here.
        setHandler(betHistoryHandler);

        initActionBar();
    }

    private void initComponentListener() {
        dateSetListener = new DatePickerDialog.OnDateSetListener() {

            // monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged before the
            // label is refreshed.
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                drawBetDate.set(Calendar.YEAR, year);
                drawBetDate.set(Calendar.MONTH, monthOfYear);
                drawBetDate.set(Calendar.DATE, dayOfMonth);

                Log.d(TAG, "drawBetDate : " + drawBetDate.getTime());

                updateLabel();
            }
        };

        // Opening a picker on touch down and returning true consumes every touch. The field's own
        // touch handling, such as placing a cursor, never runs, and the date only changes through
        // the picker.
        txtDrawBetDate.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The picker opens on the current drawBetDate. The dialog itself is passed as
                    // the listener of both buttons, whose OK and cancel labels come from
                    // resources.
                    DatePickerDialog dateDialog = new DatePickerDialog(BetHistoryActivity.this, dateSetListener, drawBetDate.get(Calendar.YEAR),
                            drawBetDate.get(Calendar.MONTH), drawBetDate.get(Calendar.DATE));
                    dateDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, BetHistoryActivity.this.getResources().getString(R.string.button_ok),
                            dateDialog);
                    dateDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, BetHistoryActivity.this.getResources()
                            .getString(R.string.button_cancel), dateDialog);

                    dateDialog.show();
                }
                return true;
            }
        });

        // Each of the three buttons starts the same flow with a different search mode.
        btnPage.setOnClickListener((new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startSearch(PAGE_SEARCH_MODE);
            }

        }));

        findViewById(R.id.btn_sms).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startSearch(SMS_SEARCH_MODE);
            }
        });
        findViewById(R.id.btn_bet_detail).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startSearch(BET_DETAIL_SEARCH_MODE);
            }
        });
    }

    /**
     * Copies the form into the inherited fields: the user value, the date mode, the URL-encoded
     * yyyy-MM-dd date, the currency value and the search text. With no user selected,
     * selectedUserId keeps its previous value.
     */
    private void setData() {
        selectedUserOptionVO = (OptionVO) cbbUser.getSelectedItem();
        if (selectedUserOptionVO != null) {
            selectedUserId = selectedUserOptionVO.getValue();
        }

        String drawBetDateStr = DateUtil.convertDateToString(drawBetDate.getTime(), "yyyy-MM-dd");
        encodedDrawBetDate = StringUtil.urlEncode(drawBetDateStr);

        selectedCurrencyOptionVO = (OptionVO) cbbCurrency.getSelectedItem();
        if (selectedCurrencyOptionVO == null) {
            currency = StringUtils.EMPTY;
        } else {
            currency = selectedCurrencyOptionVO.getValue();
        }

        drawBetDateMode = getSelectedDrawBetDate();

        // The raw text is stored here; the blank check for SMS searches happens afterwards in
        // validateInput.
        searchText = txtSearch.getEditableText().toString();
    }

    /**
     * Searches in that mode with the form's values once the input passes validateInput. Runs on
     * the UI thread before the worker starts: the spinners and text views are read there, and the
     * fields are filled before constructPerformSearchParam reads them.
     */
    private void startSearch(final String searchMode) {
        setData();
        if (!validateInput(searchMode)) {
            return;
        }
        ProgressDialogUtil.show(this, StringUtils.EMPTY, getResources().getString(R.string.label_waiting));
        new Thread(new Runnable() {
            public void run() {
                performSearch(searchMode, constructPerformSearchParam(searchMode));
                ProgressDialogUtil.hide();
            }
        }).start();
    }

    /**
     * Shows drawBetDate in DateUtil's default format; the request uses the yyyy-MM-dd form built
     * in setData instead.
     */
    private void updateLabel() {
        txtDrawBetDate.setText(DateUtil.convertDateToString(drawBetDate.getTime()));
    }

    /**
     * Only an SMS search has a rule: blank or whitespace-only text shows an alert and stops the
     * search. Page and bet-detail searches always pass.
     */
    private boolean validateInput(String searchMode) {
        boolean validate = true;

        if ("SMS_SEARCH_MODE".equals(searchMode) && StringUtils.isBlank(txtSearch.getText().toString())) {
            showAlertDialog(this, R.string.alert_dialog_title, R.string.error_empty_sms);
            validate = false;
        }

        return validate;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or any other result code leaves the search text unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1001:
                Uri uri = data.getData();
                // The picked contact's URI ends with its id, which selects whose mobile number is
                // looked up.
                String contactId = uri.getLastPathSegment();

                String phoneNumber = PhoneNumberUtil.getContactPhoneNumber(this, contactId,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                // A contact without a non-blank mobile number keeps the current search text.
                if (StringUtils.isNotBlank(phoneNumber)) {
                    txtSearch.setText(phoneNumber);
                }

                break;
            default:
                break;
            }
        }
    }

    /**
     * The order matters: the layout must be set before initComponent looks up views, and
     * initComponent must run before initComponentListener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bet_history);
        setTitle(R.string.view_bet_history);
        initComponent();
        initComponentListener();
    }

    /**
     * Rebuilds the menu from scratch as one overflow submenu holding the main-menu item, and keeps
     * it in optionsMenu for onKeyUp.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        SubMenu overflowMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, 0, getResources().getString(
                R.string.menu_title_exit));
        overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, 1, getResources().getString(R.string.menu_menu)).setIcon(
                R.drawable.menu);

        initOverflowMenu(overflowMenu);

        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * When a menu exists, the hardware menu key opens the overflow submenu and is reported as
     * handled; other keys go to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
            optionsMenu.performIdentifierAction(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU);
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    /**
     * Home acts as back, and the menu item opens MenuActivity and finishes this screen. Every
     * item, matched or not, is reported as handled.
     */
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
        return true;
    }

    /**
     * Bound to the looper of the thread that constructs the activity, so the worker's result
     * starts activities and shows dialogs from there. what 0 means success; any other value shows
     * the errorMsg string from the message data.
     */
    private Handler betHistoryHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "Bet History Activity Handler");
            if (msg.what == 0 && BET_DETAIL_SEARCH_MODE.equals(searchMode)) {
                // A bet-detail search answers the orders holding the number, listed on their own
                // screen; a pick there shows that order's receipt.
                ApplicationData.getInstance().setBetDetailList(null);
                // Clearing the cached list above makes the next screen parse this result instead
                // of reusing rows from an earlier search. It receives only the text after the
                // first ";" of searchResult, so "1;A@@B" passes "A@@B".
                Intent intent = new Intent(BetHistoryActivity.this, BetHistoryBetDetailResultActivity.class);
                intent.putExtra("displayResult", StringUtils.substringAfter(searchResult, ";"));
                intent.putExtra("selectedUsername", selectedUserId);
                intent.putExtra("selectedDrawBetDate", encodedDrawBetDate);
                intent.putExtra("currency", currency);
                intent.putExtra("searchText", searchText);
                startActivity(intent);
            } else if (msg.what == 0) {
                // Otherwise the results screen gets a ReceiptMasterVO. It carries the criteria for
                // later paging, starts at record 0 on the server page just fetched and holds the
                // parsed searchResult.
                Intent intent = new Intent(BetHistoryActivity.this, BetHistoryResultActivity.class);
                ReceiptMasterVO receiptMasterVO = new ReceiptMasterVO();
                BetHistorySearchCriteriaVO searchCriteriaVO = new BetHistorySearchCriteriaVO();
                searchCriteriaVO.setSelectedUserName(selectedUserId);
                searchCriteriaVO.setSelectedCurrency(currency);
                searchCriteriaVO.setSelectedDrawBetDate(encodedDrawBetDate);
                searchCriteriaVO.setSelectedDrawBetDateMode(drawBetDateMode);
                searchCriteriaVO.setSearchMode(searchMode);
                searchCriteriaVO.setSearchText(searchText);
                receiptMasterVO.setSearchCriteriaVO(searchCriteriaVO);
                receiptMasterVO.setCurrentRecIndex(0);
                receiptMasterVO.setCurrentServerPageIndex(currentPage);

                ReceiptResultTransformer receiptResultTransformer = new ReceiptResultTransformer();
                receiptResultTransformer.parseResult(receiptMasterVO, searchResult);
                intent.putExtra("receiptMasterVO", receiptMasterVO);

                BetHistoryActivity.this.startActivity(intent);
            } else {
                showAlertDialog(BetHistoryActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
            }
        }
    };

}
