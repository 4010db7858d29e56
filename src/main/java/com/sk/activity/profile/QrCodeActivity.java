/*
 * Shows the user's QR code image and its URL, with a button that copies the URL to the clipboard.
 * onCreate looks up the views and calls execute, which shows a progress dialog and runs loadQrCode
 * on a worker thread. loadQrCode reads JSON from the qrCodeUrl API, downloads and decodes the
 * image and posts it to the ImageView with runOnUiThread. It then messages loadQrCodeHandler,
 * which on the main thread sets the URL label or shows an error. The worker writes qrCodeUrl, and
 * the handler and the copy button read it.
 */
package com.sk.activity.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.cm99.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.MenuActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.connection.NetworkManager;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class QrCodeActivity extends BaseActivity {

    private static final String TAG = "QrCodeActivity";
    /**
     * Has the same value as TAG and is exposed publicly.
     */
    public static final String SIMPLE_CLASS_NAME = TAG;

    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
    private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
    private static final int OPTION_MENU_ITEM_MENU = 1;
    
    private ImageView image;
    private TextView lblQrCodeUrl;

    private String imagePath;
    private String qrCodeUrl;
    
    private Button btnCopy;
    private Bitmap qrCode;
    
    /**
     * Runs on the main thread. For what 0 it shows the qrCodeUrl field, which the worker set
     * before sending; for anything else it shows the errorMsg string in an alert.
     */
    private Handler loadQrCodeHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();

            int status = msg.what;
            Log.d(TAG, "status : " + status);
            
            if (status == 0) {
                Log.d(TAG, "status is success");
                Log.d(TAG, "TAG : " + qrCodeUrl);
                lblQrCodeUrl.setText(qrCodeUrl);
                
            } else {
                String alertMessage = data.getString("errorMsg");
                showAlertDialog(QrCodeActivity.this, R.string.alert_dialog_title, alertMessage);
            }
        }

    };
    
    /**
     * Shows the waiting dialog first, then fetches on a worker thread and hides the dialog once
     * loadQrCode has sent its message.
     */
    private void execute() {
        ProgressDialogUtil.show(this, "", getResources().getString(R.string.label_waiting));

        new Thread(new Runnable() {

             @Override
             public void run() {
                 loadQrCode();
                ProgressDialogUtil.hide();
            }
            
        }).start();
    }

    private void initComponentListener() {
        btnCopy.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever qrCodeUrl holds when the button is tapped, so before the load
                // finishes this is the field's current value.
                setClipboard(QrCodeActivity.this, qrCodeUrl);
            }
        });
    }

    private void initComponents() {
        btnCopy = (Button) findViewById(R.id.btn_copy);
    }
    
    private void loadQrCode() {

        String errorMessage = null;

        Message msg = Message.obtain();
        Bundle data = new Bundle();

        InputStream is;
        
        try {
            Map<String, String> params = new HashMap<String, String>();

            String result = NetworkManager.connectApi(ApplicationData.getInstance().getProcessUrl() + "/cm/api/qrCodeUrl", params);
            Log.d(TAG, result);
            
            JSONObject resultObject = new JSONObject(result);

            String status = resultObject.getString("status");

            // if success
            if ("1".equals(status)) {
                imagePath = resultObject.getString("imagePath");
                qrCodeUrl = resultObject.getString("qrCodeUrl");

                try {
                    Log.d(TAG, "imagePath : " + "http://" + ApplicationData.getInstance().getUrl() + imagePath);
                    URL url = new URL("http://" + ApplicationData.getInstance().getUrl() + "/" + imagePath);
                    Log.d(TAG, "url : " + url);
                    is = new BufferedInputStream(url.openStream());
                    
                    Log.d(TAG, "is : " + is);
                    Log.d(TAG, "image : " + image);
                    // BitmapFactory.decodeStream returns null when the data cannot be decoded, and
                    // setting a null bitmap leaves the ImageView empty.
                    qrCode = BitmapFactory.decodeStream(is);
                    is.close();
                    // Views may only be touched on the UI thread
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                 image.setImageBitmap(qrCode);
                            } catch (Exception e) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                        }

                    });
                    
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                errorMessage = resultObject.getString("errorMessage");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            errorMessage = getResources().getString(R.string.error_network_fail);
        }

        if (errorMessage != null) {
            msg.what = 1;
            data.putString("errorMsg", errorMessage);
        } else {
            data.putString("contentMsg", imagePath);
        }
        msg.setData(data);
        loadQrCodeHandler.sendMessage(msg);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode);

        setTitle(R.string.view_qr_code);

        // Init Menu under action bar
        initActionBar();

        // These views must be assigned before execute, because the worker and the handler write
        // into them.
        image = (ImageView) findViewById(R.id.imgQrCode);
        lblQrCodeUrl = (TextView) findViewById(R.id.lblQrCodeUrl);

        execute();
        // btnCopy is needed only by the click listener, so looking it up after the load has
        // started is enough.
        initComponents();
        initComponentListener();
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /** Options Menu */
    @Override
    public boolean onCreateOptionsMenu(Menu mMenu) {

        // Same overflow-menu setup as MemberActivity: a submenu with id 0 holding the "menu" item
        // with id 1, with the root menu kept in optionsMenu.
        int sId = 0;
        SubMenu sMenu = mMenu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, sId++, getResources().getString(R.string.menu_title_exit));

        // Menu
        sMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, sId++, getResources().getString(R.string.menu_menu)).setIcon(
                R.drawable.menu);

        initOverflowMenu(sMenu);

        this.optionsMenu = mMenu;

        return super.onCreateOptionsMenu(mMenu);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;

        // The hardware menu key opens the overflow submenu; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
            optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent i;
        // The menu item goes to MenuActivity and finishes this screen, and home acts as Back; the
        // method returns true in every case.
        switch (item.getItemId()) {

        case OPTION_MENU_ITEM_MENU:
            i = new Intent(this, MenuActivity.class);
            startActivity(i);
            finish();
            break;

        case android.R.id.home:
            this.onBackPressed();
        }

        return true;
    }
    
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void setClipboard(Context context, String text) {
        // Before API 11 it uses the older android.text.ClipboardManager; from API 11 on it stores
        // a plain-text ClipData labelled "Copied Text". The toast is shown on both paths.
        if(Build.VERSION.SDK_INT < 11) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
            clipboard.setPrimaryClip(clip);
        }
        
        Toast.makeText(getApplicationContext(), "Copied to Clipboard!", Toast.LENGTH_SHORT).show();
        
    }

}
