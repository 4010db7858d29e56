/*
 * Shows the text passed in the "displayResult" extra and offers print, share and back-to-menu
 * actions from an overflow submenu. onCreate sets the layout before initComponent, which reads the
 * extra into displayContent and the TextView. Print uses displayContent and share uses the
 * TextView text, which hold the same string. The menu key opens the submenu through optionsMenu,
 * stored when the menu is created.
 */
package com.sk.activity.hlJackpotWinning;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.cm99.R;
import com.sk.activity.MenuActivity;
import com.sk.activity.ResultActivity;

public class HLJackpotWinningResultActivity extends ResultActivity {
    private TextView content;
    private String displayContent;

    private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
    /**
     * Item ids also serve as order values, so the submenu lists print (1), share (2), then menu
     * (3). Id 0 is the submenu itself.
     */
    private static final int OPTION_MENU_ITEM_MENU = 3;
    private static final int OPTION_MENU_ITEM_PRINT = 1;
    private static final int OPTION_MENU_ITEM_SHARE = 2;
    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;

    private void initComponent() {
        content = (TextView) findViewById(R.id.tw_receipt);

        Intent i = getIntent();
        // The sender stored a String, which is Serializable, so the cast holds. If the extra is
        // missing the result is null, and the TextView shows nothing.
        displayContent = (String) i.getSerializableExtra("displayResult");
        content.setText(displayContent);

        initActionBar();

    }

    private void initComponentListener() {
    }

    /**
     * Results from activities started here are not handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.result);
        setTitle(R.string.view_hlJackpotWinning);

        initComponent();
        initComponentListener();
    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        menu.clear();

        com.actionbarsherlock.view.SubMenu overviewMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, Menu.NONE, getResources().getString(R.string.menu_title_exit));

        overviewMenu.add(Menu.NONE, OPTION_MENU_ITEM_PRINT, OPTION_MENU_ITEM_PRINT, getResources().getString(R.string.menu_print)).setIcon(R.drawable.print);

        overviewMenu.add(Menu.NONE, OPTION_MENU_ITEM_SHARE, OPTION_MENU_ITEM_SHARE, getResources().getString(R.string.menu_share)).setIcon(R.drawable.share);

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
            case OPTION_MENU_ITEM_PRINT: {
                print(HLJackpotWinningResultActivity.this, displayContent);
                break;
            }
            case OPTION_MENU_ITEM_SHARE: {
                sendShare(content.getText().toString());
                break;
            }
            case OPTION_MENU_ITEM_MENU: {
                Intent i = new Intent(HLJackpotWinningResultActivity.this, MenuActivity.class);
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
