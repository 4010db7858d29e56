/*
 * Shows the result text received in the "displayResult" extra and offers print, share and a return
 * to the main menu through one overflow submenu. The text goes into the tw_receipt view in
 * initComponent, after onCreate has set the result layout. The print, share, overflow and action
 * bar helpers are all inherited. The menu item ids below are what onOptionsItemSelected dispatches
 * on.
 */
package com.sk.activity.result;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.cm99.R;
import com.sk.activity.MenuActivity;
import com.sk.activity.reprint.ReprintResultActivity;

public class DrawResult2Activity extends ReprintResultActivity {
    private static final String TAG = "DrawResult2Activity";

    /**
     * The submenu uses id and order 0, and its items use 1 to 3. The same constants serve as item
     * id and sort order, so items appear in id order.
     */
    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
    private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
    private static final int OPTION_MENU_ITEM_PRINT = 1;
    private static final int OPTION_MENU_ITEM_SHARE = 2;
    private static final int OPTION_MENU_ITEM_MENU = 3;

    private String displayContent;

    private TextView content;

    private void initComponent() {
        Log.i(TAG, "initComponent");
        content = (TextView) findViewById(R.id.tw_receipt);
        // DrawResultActivity's handler puts this extra in as a String, so the cast holds for that
        // caller.
        displayContent = (String) getIntent().getSerializableExtra("displayResult");

        Log.i(TAG, "displayContent : " + displayContent);
        content.setText(displayContent);
        Log.i(TAG, "Before init action bar : ");
        initActionBar();
        Log.i(TAG, "displayContent : " + displayContent);
    }

    private void initComponentListener() {
    }

    /**
     * The empty body means results returning to this activity are not passed on to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.result);
        setTitle(R.string.view_drawResult);

        initComponent();
        initComponentListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();

        SubMenu subMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, OPTION_MENU_ITEM_OVERFLOW_MENU, getResources().getString(R.string.menu_title_exit));
        subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PRINT, OPTION_MENU_ITEM_PRINT, getResources().getString(R.string.menu_print)).setIcon(R.drawable.print);
        subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_SHARE, OPTION_MENU_ITEM_SHARE, getResources().getString(R.string.menu_share)).setIcon(R.drawable.share);
        subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);
        initOverflowMenu(subMenu);
        // The menu is kept in the inherited optionsMenu field so other code can reach the submenu
        // after creation.
        this.optionsMenu = menu;

        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // Every key goes to the superclass. DrawResultActivity instead handles the menu key
        // itself.
        result = super.onKeyUp(keyCode, event);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case OPTION_MENU_ITEM_PRINT:
            // Print uses the stored string and share uses the TextView's current text. Both hold
            // the same value set in initComponent.
            print(this, displayContent);
            break;

        case android.R.id.home:
            onBackPressed();
            break;

        case OPTION_MENU_ITEM_SHARE:
            sendShare(content.getText().toString());
            break;

        case OPTION_MENU_ITEM_MENU:
            startActivity(new Intent(this, MenuActivity.class));
            finish();
            break;
        }

        // Returns true for every item, including ids not matched above, so no selection is passed
        // on.
        return true;
    }
}
