/*
 * Lets the user pick a draw date and a member (the logged-in user or one of their sub-members),
 * sends both to the server's hlJackpotWinning endpoint and opens HLJackpotWinningResultActivity
 * with the returned text. onCreate runs initComponent, which finds the views, before
 * initComponentListener, which attaches listeners to them. On submit, setData copies the date and
 * member into fields on the UI thread. A background thread then runs performSearch, which reads
 * those fields, stores the response text in displayResult and posts a Message to
 * hlJackpotWinningHandler. The handler either starts the result screen or shows an alert.
 */
package com.sk.activity.hlJackpotWinning;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cm99.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.MenuActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.DateUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;
import com.sk.vo.OptionVO;
import com.sk.vo.SubMemberVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HLJackpotWinningActivity extends BaseActivity {

    private static final String TAG = "HLJackpotWinningActivity";

    private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
    private static final int OPTION_MENU_ITEM_MENU = 1;
    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;

    private EditText txtDrawDate;
    private Spinner cbbUser;
    private Button btnSubmit;
    private DatePickerDialog.OnDateSetListener drawDateSetListener = null;

    /**
     * Starts at the current date and time and is the single source for the dialog's initial
     * values, the label text and the request date.
     */
    private Calendar drawDate = Calendar.getInstance();
    /**
     * Written by the background thread in performSearch and read by the handler only after the
     * message it posts is delivered.
     */
    private String displayResult;
    private String searchDrawDate;
    private String selectedUsername;
    /**
     * Set by setData. When non-null, initComponent reselects this entry in the spinner.
     */
    private OptionVO selectedUserOptionVO;

    private void initComponent() {
        List<OptionVO> usernameList = new ArrayList<OptionVO>();
        // The logged-in user is always the first entry, keyed by getUserId. Sub-members follow
        // in list order. The value of the chosen entry becomes the "pid" parameter.
        usernameList.add(new OptionVO(ApplicationData.getInstance().getUserId(), ApplicationData.getInstance().getUsername()));
        List<SubMemberVO> subMemberObjectList = ApplicationData.getInstance().getSubMemberObjectList();
        if (subMemberObjectList != null) {
            for (SubMemberVO subMemberObject : subMemberObjectList) {
                usernameList.add(new OptionVO(subMemberObject.getId(), subMemberObject.getDisplaySubMemberInfo(false)));
            }
        }

        ArrayAdapter<OptionVO> memberAdapter = new ArrayAdapter<OptionVO>(HLJackpotWinningActivity.this, android.R.layout.simple_spinner_item, usernameList);
        memberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbbUser = (Spinner) findViewById(R.id.cbb_user);
        cbbUser.setAdapter(memberAdapter);
        // Matches by value rather than object identity, because the adapter holds newly built
        // OptionVO objects. With no match the index stays 0, the logged-in user.
        if (selectedUserOptionVO != null) {
            int index = 0;
            int count = memberAdapter.getCount();
            for (int i = 0; i < count; i++) {
                OptionVO choice = memberAdapter.getItem(i);
                String choiceValue = choice.getValue();
                if (choiceValue.equals(selectedUserOptionVO.getValue())) {
                    index = i;
                    break;
                }
            }
            cbbUser.setSelection(index);
        }

        List<OptionVO> currencyList = new ArrayList<OptionVO>();
        List<String> availableCurrencies = ApplicationData.getInstance().getAvailableCurrencies();
        if (availableCurrencies != null) {
            currencyList.add(new OptionVO("", getResources().getString(R.string.label_all)));
            for (String currency : availableCurrencies) {
                currencyList.add(new OptionVO(currency, currency));
            }
        }
        txtDrawDate = (EditText) findViewById(R.id.txt_drawBetDate);
        btnSubmit = (Button) findViewById(R.id.btn_submit);

        // Must follow the findViewById for txtDrawDate, since updateDrawDateLabel writes into that
        // view.
        updateDrawDateLabel();
        initActionBar();
    }

    private void initComponentListener() {
        // The picker's month is zero-based like Calendar.MONTH, so it is set directly. The
        // time-of-day fields keep their values from when drawDate was created.
        drawDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                drawDate.set(Calendar.YEAR, year);
                drawDate.set(Calendar.MONTH, month);
                drawDate.set(Calendar.DAY_OF_MONTH, day);
                Log.d(TAG, "startDate : " + drawDate.getTime());

                updateDrawDateLabel();
            }
        };
        this.txtDrawDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The dialog opens only on ACTION_DOWN, so the ACTION_UP of the same tap does not
                // open a second one. Returning true consumes every touch, so the field's own touch
                // handling never runs.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    DatePickerDialog drawDateDialog = new DatePickerDialog(HLJackpotWinningActivity.this, drawDateSetListener,
                            drawDate.get(Calendar.YEAR), drawDate.get(Calendar.MONTH),
                            drawDate.get(Calendar.DAY_OF_MONTH));
                    // Passing the dialog itself as the button listener lets DatePickerDialog's own
                    // click handling report the picked date to drawDateSetListener when OK is
                    // pressed.
                    drawDateDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.button_ok), drawDateDialog);
                    drawDateDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.button_cancel), drawDateDialog);
                    drawDateDialog.show();
                }
                return true;
            }
        });
        this.btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must run here, on the UI thread and before the thread starts, because it reads
                // the spinner, and performSearch only sees the fields it fills.
                setData();

                ProgressDialogUtil.show(HLJackpotWinningActivity.this, "", getResources().getString(R.string.label_waiting));
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        performSearch();
                        // Runs after performSearch has already posted its result message.
                        ProgressDialogUtil.hide();
                    }
                });
                thread.start();
            }
        });


    }

    /**
     * Sends "dd" (encoded draw date) and "pid" (member id) to the process URL, then turns the
     * semicolon-split reply into either displayResult or an error text for the handler.
     */
    private void performSearch() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("dd", searchDrawDate);
        params.put("pid", selectedUsername);


        String errorMsg = null;
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();

        String result;
        try {
            result = NetworkManager.connect(ApplicationData.getInstance().getProcessUrl() + "/cm/mobile/hlJackpotWinning", params);

            Log.d(TAG, "result : " + result);

            List<String> resultList = StringUtil.parseToList(result, ";");
            // For example, "1;a;b" sets displayResult to "b", and "0;msg" sets errorMsg to "msg".
            // An empty list or any other first token gives the network-failure text. Any exception
            // in this block, including an index past the end of the list, is caught below and
            // gives the same text.
            if (resultList.size() > 0 && (resultList.get(0).equals("1") || resultList.get(0).equals("0"))) {
                if ("1".equals(resultList.get(0))) {
                    this.displayResult = resultList.get(2);
                } else {
                    errorMsg = resultList.get(1);
                }
            } else {
                errorMsg = getResources().getString(R.string.error_network_fail);
            }
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);

            errorMsg = getResources().getString(R.string.error_network_fail);
        }

        // On success msg.what stays 0, as Message.obtain hands out a cleared message, and the
        // handler treats 0 as success. The bundle is attached even when it is empty.
        if (errorMsg != null) {
            msg.what = 1;
            bundle.putString("errorMsg", errorMsg);
        }
        msg.setData(bundle);

        hlJackpotWinningHandler.sendMessage(msg);
    }

    private void setData() {
        // For example, Calendar month 2 and day 5 give "…-03-05", which is then URL-encoded before
        // performSearch puts it in the parameters.
        this.searchDrawDate = StringUtil.urlEncode(DateUtil.convertDateToString(drawDate.getTime(), "yyyy-MM-dd"));

        selectedUserOptionVO = (OptionVO) cbbUser.getSelectedItem();
        // With no spinner selection, selectedUsername keeps its previous value, which is null
        // before the first search.
        if (selectedUserOptionVO != null) {
            selectedUsername = selectedUserOptionVO.getValue();
        }
    }

    private void updateDrawDateLabel() {
        Log.d(TAG, "txtStartDate : " + this.txtDrawDate);
        // Uses the one-argument convertDateToString, separate from the yyyy-MM-dd pattern used for
        // the request.
        String draw = DateUtil.convertDateToString(drawDate.getTime());
        this.txtDrawDate.setText(draw);
    }

    /**
     * Built during field initialisation on the thread that constructs the activity. handleMessage
     * therefore runs on that thread and can show dialogs and start activities.
     */
    private Handler hlJackpotWinningHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Log.d(TAG, "Report Activity Handler");

            if (msg.what == 0) {
                Intent i = new Intent(HLJackpotWinningActivity.this, HLJackpotWinningResultActivity.class);
                i.putExtra("displayResult", displayResult);
                startActivity(i);
            } else {
                Bundle bundle = msg.getData();
                showAlertDialog(HLJackpotWinningActivity.this, R.string.alert_dialog_title, bundle.getString("errorMsg"));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hl_jackpot_winning);
        setTitle(R.string.view_hlJackpotWinning);

        initComponent();
        initComponentListener();
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        menu.clear();

        // Submenu id 0 holds the visible items. onKeyUp opens it by that id.
        com.actionbarsherlock.view.SubMenu overviewMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, Menu.NONE, getResources().getString(R.string.menu_title_exit));

        overviewMenu.add(Menu.NONE, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);

        initOverflowMenu(overviewMenu);

        this.optionsMenu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        // for the Overflow Menu (3 dots)
        if (keyCode == KeyEvent.KEYCODE_MENU && this.optionsMenu != null) {
            this.optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
            handled = true;
        }

        if (!handled) {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }

    // actionbarsherlock
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every id, including ones not matched here.
        switch (item.getItemId()) {
            case OPTION_MENU_ITEM_MENU: {
                Intent i = new Intent(HLJackpotWinningActivity.this, MenuActivity.class);
                startActivity(i);
                // Finishing here drops this screen from the back stack once the menu screen is
                // started.
                finish();
                break;
            }
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
