/*
 * A settings screen picks the printer font size from a radio group and saves it when Submit is
 * pressed. On start it reads the current type from the ApplicationData singleton and checks the
 * matching button. Saving writes the value to shared preferences and to the singleton. An
 * action-bar overflow menu, which the hardware menu key also opens, leads to the main menu.
 */
package com.sk.activity.printer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.cm99.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.MenuActivity;
import com.sk.utils.ApplicationData;

public class PrinterFontActivity extends BaseActivity {
	
	private static final String TAG = "PrinterFontActivity";
	
	/**
	 * The sub-menu and its group share the value 0; the item inside it uses 1.
	 */
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
	private static final int OPTION_MENU_ITEM_MENU = 1;
	
	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
	
	private RadioGroup radioFontGroup;
	private Button btnSubmit;
	
	private void initComponents() {
		radioFontGroup = (RadioGroup) this.findViewById(R.id.rdg_font);
		int printerFontType = ApplicationData.getInstance().getPrinterFontType();
		
		// Types 0, 1 and 2 map to normal, double and super double; any other value leaves no
		// button checked.
		if (printerFontType == 0) {
			radioFontGroup.check(R.id.rd_normal);
		} else if (printerFontType == 1) {
			radioFontGroup.check(R.id.rd_double);
		} else if (printerFontType == 2) {
			radioFontGroup.check(R.id.rd_super_double);
		}
		
		btnSubmit = (Button) this.findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The saved type is the checked button's position among the group's children, so
				// it matches the 0/1/2 mapping only while the buttons stay in that order. With
				// nothing checked the id is -1, the lookup finds no view, and -1 is saved.
				final int selectedIndex = radioFontGroup.indexOfChild(findViewById(radioFontGroup.getCheckedRadioButtonId()));
				
				savePrinterFontSetting(selectedIndex);
				Log.d(TAG, "selectedIndex : " + selectedIndex);
				
				Toast.makeText(PrinterFontActivity.this, R.string.message_printer_font_saved, Toast.LENGTH_SHORT).show();
			}
		});
		initActionBar();
	}
	
	private void savePrinterFontSetting(int fontType) {
		SharedPreferences preferences = this.getSharedPreferences("cm99_1.0.0", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("printerFontType", fontType);
		edit.commit();
		
		ApplicationData.getInstance().setPrinterFontType(fontType);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.print_font_setting);
		this.setTitle(R.string.view_printerFont_setting);
		initComponents();
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	
		menu.clear();
		SubMenu overFlowMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, Menu.NONE, getResources().getString(R.string.menu_title_exit));
		overFlowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, 1, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);
		initOverflowMenu(overFlowMenu);
		// Kept so onKeyUp can open the sub-menu by its id.
		optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean isKeyUp = false;
		
		// The hardware menu key opens the overflow sub-menu
		if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
			optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
			isKeyUp = true;
		} else {
			isKeyUp = super.onKeyUp(keyCode, event);
		}

		return isKeyUp;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		final int menuItemId = item.getItemId();
		
		switch (menuItemId) {

		// Opens the main menu and finishes this screen so back does not return here.
		case OPTION_MENU_ITEM_MENU:
			startActivity(new Intent(this, MenuActivity.class));
			finish();
			break;

		case android.R.id.home:
			onBackPressed();
			break;
		}

		// Every item is reported as handled, including ids matched by no case.
		return true;
	}

}
