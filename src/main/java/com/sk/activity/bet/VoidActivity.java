/*
 * Collects the search criteria for an order to void: a sub-member, a bet date and a page number.
 * It reuses ReprintActivity, which setVoidActivity switches into void mode before the views are
 * set up. The submit button stores the form through setSearchForm on the UI thread. It then runs
 * the inherited performSubmitButtonClicked on a worker thread behind a waiting dialog. The chosen
 * date lives in the betDate Calendar, which the date picker writes and updateLabel copies into the
 * text field.
 */
package com.sk.activity.bet;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.actionbarsherlock.view.SubMenu;
import com.cm99.R;
import com.sk.activity.MenuActivity;
import com.sk.activity.reprint.ReprintActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.DateUtil;
import com.sk.utils.ProgressDialogUtil;

import java.util.Calendar;

public class VoidActivity extends ReprintActivity {
    
    private static final String TAG = "VoidActivity";
    
    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
    private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = Menu.NONE;
    private static final int OPTION_MENU_ITEM_MENU = Menu.NONE + 1;
    
    private Spinner cbbUser;
    private EditText txtBetDate;
    private EditText txtPage;
    private Button btnSubmit;
    private DatePickerDialog.OnDateSetListener dateSetListener = null;
    /**
     * Starts at the current date and time; the picker changes only its year, month and day.
     */
    private Calendar betDate = Calendar.getInstance();

    private void initComponent() {
        ArrayAdapter<String> memberAdapter = 
        	new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ApplicationData.getInstance().getSubMemberList());
        memberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cbbUser = (Spinner) findViewById(R.id.cbb_user);
        cbbUser.setAdapter(memberAdapter);

        txtBetDate = (EditText) findViewById(R.id.txt_drawBetDate);

        txtPage = (EditText) findViewById(R.id.txt_page);
        //pre-fill with lastest page no
        txtPage.setText(ApplicationData.getInstance().getLastestPageNo());        

        btnSubmit = (Button) findViewById(R.id.btn_submit);

        // Shows today's date in the field before the user picks anything.
        updateLabel();
        
        initActionBar();
    }
    
    private void updateLabel() {
        txtBetDate.setText(DateUtil.convertDateToString(betDate.getTime()));
    }

    private void initComponentListener() {        
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            // The month arrives zero-based, the same base Calendar.MONTH uses, so it is stored
            // unchanged. The time of day already in betDate is kept.
            public void onDateSet(DatePicker view, int year, int month,
                    int day) {
                betDate.set(Calendar.YEAR, year);
                betDate.set(Calendar.MONTH, month);
                betDate.set(Calendar.DATE, day);
                updateLabel();
            }
        };

        // Returning true consumes every touch, so the field is never edited by typing. The date
        // changes only through the picker, which opens on each press.
        txtBetDate.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                {
                    // The picker opens on the date currently held, so reopening it shows the last
                    // choice.
                    DatePickerDialog datePickerDialog =new DatePickerDialog(VoidActivity.this, dateSetListener, 
                            betDate.get(Calendar.YEAR), betDate.get(Calendar.MONTH), betDate.get(Calendar.DATE));
                    datePickerDialog.show();
                }
                    break;
                default:
                    break;
                }
                return true;
            }
        });
        
        btnSubmit.setOnClickListener(new View.OnClickListener() {   
            public void onClick(View v) {
                // The views are read here on the UI thread, before the worker starts. The page is
                // passed as the raw typed text, which may be empty.
                setSearchForm(cbbUser.getSelectedItemPosition(), betDate, txtPage.getText().toString());
                ProgressDialogUtil.show(VoidActivity.this, "", getResources().getString(R.string.label_waiting));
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.void_bet);
        // Switches the inherited search into void mode; it is set once, before any view is set up
        // or submitted.
        setVoidActivity(true);
        initComponent();

        initComponentListener();    
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Init Exit Menu
        SubMenu overflowMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID,
                OPTION_MENU_ITEM_OVERFLOW_MENU, Menu.NONE, getResources()
                        .getString(R.string.menu_title_exit));
        overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU,
                Menu.NONE + 1, getResources().getString(R.string.menu_menu))
                .setIcon(R.drawable.menu);
            
        initOverflowMenu(overflowMenu);
        
        // Kept for onKeyUp, which opens this submenu when the hardware menu key is released.
        optionsMenu = menu;
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
            optionsMenu.performIdentifierAction(
                    OPTION_OVERFLOW_MENU_GROUP_ID,
                    OPTION_MENU_ITEM_OVERFLOW_MENU);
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
            this.startActivity(new Intent(this, MenuActivity.class));
            finish();
            break;
        // The home item behaves exactly like Back.
        case android.R.id.home:
            this.onBackPressed();
            break;
        }
        return true;
    }
}
