/*
 * Records a bank deposit together with a proof picture. onCreate sets the deposit layout and
 * starts a background load of bank accounts. On success, loadDepositBanksHandler binds the views
 * and fills the spinner. Tapping the image opens a picker, and onActivityResult loads the chosen
 * picture into photo and the preview. Submit checks the bank, amount and picture, and then a
 * worker thread posts them to the server, with saveDepositHandler reporting the result. Workers
 * report through Messages with what 0 for success or 1 with an "errorMsg" string.
 */
package com.sk.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.cm99.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.MenuActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.connection.NetworkManager;
import com.sk.vo.OptionVO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DepositActivity extends BaseActivity {
	
	public static final String SIMPLE_CLASS_NAME = "DepositActivity";
	private static final String TAG = "CashTransferActivity";
	private List<OptionVO> bankOptionVOList;
	private OptionVO selectedBankOptionVO;
	private EditText txtAmount;
	private String bankAccountId,amount;
	private Button btnSubmit;
	public static int TAKE_PICTURE = 1;
	/**
	 * Request code that onActivityResult matches to recognise the picker's answer.
	 */
	private static final int SELECT_PICTURE = 1;
	private Spinner cbbBank;
	private ImageView image;
	/**
	 * The bitmap sent on submit. It stays null until a picture is picked, and while it is null
	 * submit is blocked.
	 */
	private Bitmap photo;
	private File selectedFile;
	
    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
    private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
    private static final int OPTION_MENU_ITEM_MENU = 1;
	
	/**
	 * initComponents reads bankOptionVOList, which the worker sets before it posts the success
	 * message.
	 */
	private Handler loadDepositBanksHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			int status = msg.what;
			Log.d(TAG, "status : " + status);
			if (status == 0) {
				Log.d(TAG, "status is success");
				initComponents();
			} else {
				String errorMsg = bundle.getString("errorMsg");
				showAlertDialog(DepositActivity.this,
						R.string.alert_dialog_title, errorMsg);
			}
		}
	};
	
	private Handler saveDepositHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int status = msg.what;
			Bundle bundle = msg.getData();
			
			// The amount and the preview image are reset. The photo field and the bank selection
			// keep their values.
			if (status == 0) {
				txtAmount.setText("");
				image.setImageResource(R.drawable.camera);
				showAlertDialog(DepositActivity.this,
						R.string.view_deposit, R.string.message_withdrawal_saved);
			} else {
				String errorMsg = bundle.getString("errorMsg");
				showAlertDialog(DepositActivity.this,
						R.string.alert_dialog_title, errorMsg);
			}
		}
	};
	
	/**
	 * The waiting dialog is shown before the worker starts, and the worker hides it after it has
	 * posted its result.
	 */
	private void execute() {
		ProgressDialogUtil.show(DepositActivity.this, "",
				getResources().getString(R.string.label_waiting));
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				loadDepositBanks();
				ProgressDialogUtil.hide();
			}
		}).start();
	}
	
	private void initComponentListener() {
		
		// ACTION_GET_CONTENT with an image type opens a chooser, and its result comes back to
		// onActivityResult under SELECT_PICTURE.
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,"Select Picture"), SELECT_PICTURE);
			}
		});
				
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// getSelectedItem returns null when the bank list is empty, so bankAccountId
				// becomes "" and the first alert is shown.
				selectedBankOptionVO = (OptionVO) cbbBank.getSelectedItem();
				bankAccountId = selectedBankOptionVO != null ? selectedBankOptionVO.getValue() : "";
				amount = txtAmount.getText().toString();
				if (bankAccountId.trim().equals("") && bankAccountId.trim().equals("")) {
					showAlertDialog(DepositActivity.this,
							R.string.alert_dialog_title,
							R.string.error_empty_name);
				} else if (amount.trim().equals("") && amount.trim().equals("")) {
					showAlertDialog(DepositActivity.this,
							R.string.alert_dialog_title,
							R.string.error_empty_amount);
				} else if (photo == null) {
					showAlertDialog(DepositActivity.this,
							R.string.alert_dialog_title,
							R.string.error_empty_picture);
				} else {
					ProgressDialogUtil.show(DepositActivity.this, "",
							getResources().getString(R.string.label_waiting));
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							performDepositSubmitButtonClicked();
							ProgressDialogUtil.hide();
						}
					}).start();
				}
			}
		});
	}
	
	private void initComponents() {
		// ArrayAdapter shows each OptionVO through its toString.
		ArrayAdapter<OptionVO> adapter = new ArrayAdapter<OptionVO>(this,
				android.R.layout.simple_spinner_item, bankOptionVOList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cbbBank = (Spinner)findViewById(R.id.cbb_bank);
		cbbBank.setAdapter(adapter);
		txtAmount = (EditText)findViewById(R.id.txt_amount);
		image = (ImageView)findViewById(R.id.imageButton);
		btnSubmit = (Button)findViewById(R.id.btn_submit);
		initComponentListener();
	}
	
	/**
	 * Runs off the UI thread. It builds the bank list from each entry's id and accountNo in the
	 * "banks" array. An empty array gives an empty list, and a missing array throws, which ends in
	 * the network error.
	 */
	private void loadDepositBanks() {
		
		String errorMsg = null;
		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			String result = NetworkManager.connectApi(
					ApplicationData.getInstance().getProcessUrl()
							+ "/cm/api/loadDepositBanks", params);
			Log.d(TAG, result);
			JSONObject object = new JSONObject(result);
			String status = object.getString("status");
			if ("1".equals(status)) {
				JSONArray banks = object.getJSONArray("banks");
				bankOptionVOList = new ArrayList<OptionVO>();
				if (banks != null && banks.length() != 0) {
					for (int j = 0; j < banks.length(); j++) {
						object = banks.getJSONObject(j);
						OptionVO bankOptionVO = new OptionVO(
								object.getString("id"),
								object.getString("accountNo"));
						bankOptionVOList.add(bankOptionVO);
					}
				}
			} else {
				errorMsg = object.getString("errorMessage");
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMsg = getResources().getString(R.string.error_network_fail);
		}
		
		if (errorMsg != null) {
			message.what = 1;
			bundle.putString("errorMsg", errorMsg);

		} else {
			// The handler does not read this value; it looks only at what.
			bundle.putBoolean("contentMsg", false);
		}
		message.setData(bundle);
		loadDepositBanksHandler.sendMessage(message);
	}
	
	/**
	 * Posts the deposit, with the picked picture as base64 JPEG, and answers through
	 * saveDepositHandler like the other wallet saves.
	 */
	private void performDepositSubmitButtonClicked() {
		String errorMsg = null;
		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		// The picture is sent as JPEG at quality 50, Base64-encoded with NO_WRAP so the form value
		// has no line breaks.
		try {
			ByteArrayOutputStream picture = new ByteArrayOutputStream();
			photo.compress(Bitmap.CompressFormat.JPEG, 50, picture);
			Map<String, String> params = new HashMap<String, String>();
			params.put("bankAccountId", bankAccountId);
			params.put("amount", amount);
			params.put("picture", Base64.encodeToString(picture.toByteArray(), Base64.NO_WRAP));
			String result = NetworkManager.connectApi(
					ApplicationData.getInstance().getProcessUrl()
							+ "/cm/api/saveDeposit", params);
			JSONObject object = new JSONObject(result);
			if (!"1".equals(object.getString("status"))) {
				errorMsg = object.getString("errorMessage");
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMsg = getResources().getString(R.string.error_network_fail);
		}
		if (errorMsg != null) {
			message.what = 1;
			bundle.putString("errorMsg", errorMsg);
		}
		message.setData(bundle);
		saveDepositHandler.sendMessage(message);
	}
	
	/**
	 * Asks the content resolver for the "_data" column of the URI. It returns "Not found" when the
	 * cursor is null, empty or holds a null value, and the cursor is closed in every case.
	 */
	public static String getPath(Context context, Uri uri) {
	    String selection = null;
	    String[] selectionArgs = null;
	    final String column = "_data";
	    final String[] projection = {
	            column
	    };

	    Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
	    String path = null;
	    try {
	        if (cursor != null && cursor.moveToFirst()) {
	            int column_index = cursor.getColumnIndexOrThrow(column);
	            path =  cursor.getString(column_index);
	        }
	    } finally {
	        if (cursor != null)
	            cursor.close();
	    }
	    return path == null ? "Not found" : path;
	}
	
	/**
	 * Writes a JPEG copy named "tmp_" plus the file name next to the source file and leaves the
	 * source untouched. Each pass decodes the source again and overwrites the same copy. Starting
	 * from 4 and 50, the passes run 8 and 12, then 16 and 3, then 32 and 0. Exceptions are printed
	 * and swallowed.
	 */
	public void compressBitmap(File f, int scale, int quality) {
		try {
	        // Decode the image downsampled by the given scale
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inSampleSize = scale;
	        FileInputStream fis = new FileInputStream(f);
	        Bitmap b = BitmapFactory.decodeStream(fis, null, o);
	        fis.close();
	        File tmp = new File(f.getParent(), "tmp_"+f.getName());
	        Log.d(TAG, "tmp file : " + tmp.getPath());
	        FileOutputStream fos = new FileOutputStream(tmp);
	        b.compress(Bitmap.CompressFormat.JPEG, quality, fos);
	        fos.close();
			// The size of the copy just written decides another pass. The division is done on longs
			// before widening, so the fraction is lost. For example, 1,049,599 bytes gives 1024 and
			// does not count as over the limit.
			double size = tmp.length()/1024;
	        if (size > 1024) {
	        	compressBitmap(f, scale*2, quality/4);
	        }
	        b.recycle();
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both the request code and RESULT_OK must match, so a cancelled pick changes nothing.
		if (requestCode == SELECT_PICTURE && resultCode == RESULT_OK) {
	        if (null != data) {
	        	try {
	        		Log.d(TAG, "File path : "+getPath(this,data.getData()));
	        		// The resolved path is used for the compressed copy and the size log. The
	        		// photo itself is decoded straight from the content URI.
	        		selectedFile = new File(getPath(this,data.getData()));
	        		compressBitmap(selectedFile, 4, 50);
	        		Log.d(TAG, "File Size : " + selectedFile.length());
	        		photo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
					image.setImageBitmap(photo);
					image.setVisibility(View.VISIBLE);
				} catch (IOException e) {
					e.printStackTrace();
					// A failed read shows the missing-picture alert and leaves photo as it was.
					showAlertDialog(this, R.string.alert_dialog_title, R.string.error_empty_picture);
				}
	        }
	    }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before the load starts, so initComponents can find the views when the
		// handler runs.
		setContentView(R.layout.deposit);
		setTitle(R.string.view_deposit);
		initActionBar();
    	execute();
	}
	
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
    	final SubMenu overflowMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, Menu.NONE, Menu.NONE,getResources().getString(R.string.menu_title_exit));
    	overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, 1, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);
        initOverflowMenu(overflowMenu);
    	// Kept so onKeyUp can open the overflow submenu.
    	this.optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		// The menu item opens MenuActivity and closes this screen, and home acts like back. True
		// is returned for every item.
		switch (item.getItemId()) {
		        case OPTION_MENU_ITEM_MENU: {
		               Intent i = new Intent(this, MenuActivity.class);
		               startActivity(i);
		               finish();
		               break;
		         }
		        case android.R.id.home: {
		        	onBackPressed();
		            break;
		         }
		}
		return true;
	}
    
	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		boolean result = true;
		// Item id 0 is the overflow submenu's id, which addSubMenu received as Menu.NONE.
		if (keyCode == KeyEvent.KEYCODE_MENU && this.optionsMenu != null) {
			this.optionsMenu.performIdentifierAction(OPTION_OVERFLOW_MENU_GROUP_ID, 0);
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
}
