/*
 * Shows the app version and release date from fixed constants under localized labels, with an OK
 * button that returns to the main menu. onCreate sets the layout and title, fills the views, then
 * wires the button. The button starts a worker thread that only posts an empty message to
 * aboutHandler, and the handler opens MenuActivity. The action-bar home item also opens
 * MenuActivity but, unlike the button, finishes this screen.
 */
package com.sk.activity.about;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.cm99.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.MenuActivity;
import com.sk.utils.Constants;
import com.sk.utils.ProgressDialogUtil;

public class AboutActivity extends BaseActivity {

	private TextView txtViewVersion;
	private TextView txtViewReleaseDate;
	private Button btnOk;
	
	private void initComponent() {
		txtViewVersion = (TextView) findViewById(R.id.textViewVersion);
		txtViewReleaseDate = (TextView) findViewById(R.id.textViewReleaseDate);
		
		// Version and release date are fixed text appended after the localized labels.
		txtViewVersion.setText(getResources().getString(R.string.label_version)+" : " + Constants.APP_VERSION);
		txtViewReleaseDate.setText(getResources().getString(R.string.label_releaseDate)+" : " + Constants.APP_RELEASE_DATE);
		
		btnOk = (Button) findViewById(R.id.btn_ok);
			
		initActionBar();
	}
	
	private void initComponentListener() {
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The waiting dialog is shown before the thread starts, and the thread hides it
				// right after posting, so it can close before the menu appears.
				ProgressDialogUtil.show(AboutActivity.this, "", getResources().getString(R.string.label_waiting));
				new Thread(new Runnable() {
					public void run() {	
						aboutHandler.sendEmptyMessage(0);
						ProgressDialogUtil.hide();
					}
				}).start();
			}
		});					
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 		
		setContentView(R.layout.about); 
		setTitle(R.string.view_about);
		
		initComponent();

		initComponentListener();	
		
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.startActivity(new Intent(this, MenuActivity.class));
			finish();
			break;
		}
		return true;
	}
	
	/**
	 * Created while the activity is being built on the UI thread, so it runs there. Any message,
	 * whatever its what value, opens MenuActivity without finishing this screen.
	 */
	private Handler aboutHandler = new Handler(){
		    
		@Override
       public void handleMessage(Message msg) {
           super.handleMessage(msg);
           Intent intent = new Intent(AboutActivity.this, MenuActivity.class);
       	   startActivity(intent);
       }
   };	
}
