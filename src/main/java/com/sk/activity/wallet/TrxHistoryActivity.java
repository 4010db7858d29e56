/*
 * Shows the signed-in user's wallet transaction history as a list. onCreate reads the username and
 * calls execute, which shows a progress dialog and runs loadTrxHistories on a background thread.
 * That method calls the transferTransactions API, parses the JSON "details" array into modelList,
 * and posts a Message to loadTrxHistoriesHandler: what 0 for success, or 1 with an error text. The
 * handler then either binds modelList to the list through TrxHistoryArrayAdapter or shows an
 * alert. The adapter turns each record's status and type codes into a label, a sign and a colour,
 * comparing transfer senders with currentUsername.
 */
package com.sk.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.cm99.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.TransferMenuActivity;
import com.sk.activity.model.TrxHistoryModel;
import com.sk.utils.ApplicationData;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.connection.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrxHistoryActivity extends BaseActivity {
    private static final String TAG = "TrxHistoryActivity";
    
    /**
     * Status codes as they arrive in each record's "status" field; getView gives S and R their own
     * labels and shows every other value, N and P included, as pending.
     */
    public static final String TRX_STATUS_NEW = "N";
    public static final String TRX_STATUS_PENDING = "P";
    public static final String TRX_STATUS_SUCCESS = "S";
    public static final String TRX_STATUS_REJECTED = "R";
    
    /**
     * Type codes from each record's "type" field; getView picks the row title, the amount sign and
     * whether the status is shown from these.
     */
    public static final String DEPOSIT = "D";
    public static final String WITHDRAWAL = "W";
    public static final String ADUSTMENT = "A";
    public static final String OUTSTANDING = "O";
    public static final String TRANSFER = "T";
    public static final String CURRENT_LIMIT = "C";

    /**
     * Filled by loadTrxHistories on the worker thread and read by initComponents on the activity's
     * thread, but only after the handler has received the success message.
     */
    private List<TrxHistoryModel> modelList = null;
    private ListView listView;
    /**
     * Read once in onCreate; getView compares each transfer's sender with it using
     * equalsIgnoreCase, so a null value would throw on the first transfer row.
     */
    private String currentUsername = null;

    /**
     * Created while the activity is being built, so handleMessage runs on the activity's thread
     * and may touch views. A what of 0 means success; any other value carries an "errorMsg" string
     * in the bundle.
     */
    private Handler loadTrxHistoriesHandler = new Handler() {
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

                showAlertDialog(TrxHistoryActivity.this,
                        R.string.alert_dialog_title, errorMsg);
            }
        }
    };

    /**
     * The dialog is shown before the thread starts. The worker calls hide only after
     * loadTrxHistories has already posted its message, so the handler may run before the dialog is
     * hidden.
     */
    private void execute() {
        // Start lengthy operation in a background thread
        ProgressDialogUtil.show(TrxHistoryActivity.this, "", getResources()
                .getString(R.string.label_waiting));

        new Thread(new Runnable() {
            public void run() {
                loadTrxHistories();
                
                ProgressDialogUtil.hide();
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trx_history);
        setTitle(R.string.view_trx_history);

        initActionBar();

        // Must be set before execute starts the load, because the rows drawn afterwards use it to
        // tell outgoing transfers from incoming ones.
        currentUsername = ApplicationData.getInstance().getUsername();
        
        execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Home opens the transfer menu and finishes this screen. The method returns true for every
        // item, so it consumes all menu selections.
        case android.R.id.home:
            startActivity(new Intent(this, TransferMenuActivity.class));
            finish();

            break;
        default:
            break;
        }

        return true;
    }

    private void initComponents() {
        // Reached only on the success path. A success response with no details gives an empty list
        // here, not null.
        listView = (ListView) findViewById(android.R.id.list);
        Log.d(TAG, "modelList : " + modelList);

        TrxHistoryArrayAdapter adapter = new TrxHistoryArrayAdapter(this, modelList);
        listView.setAdapter(adapter);
    }

    private void loadTrxHistories() {
        String errorMsg = null;
        // Message.obtain starts with what set to 0, so the success path never has to set it.
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();

        try {
            // The request is sent with an empty parameter map.
            Map<String, String> map = new HashMap<String, String>();

            String processUrl = ApplicationData.getInstance().getProcessUrl();
            String contents = NetworkManager.connectApi(processUrl
                    + "/cm/api/transferTransactions", map);
            Log.d(TAG, contents);

            JSONObject json = new JSONObject(contents);
            modelList = new ArrayList<TrxHistoryModel>();

            // A status of "1" means success; any other value uses the server's errorMessage as the
            // alert text.
            if ("1".equals(json.getString("status"))) {
                JSONArray historyArray = json.getJSONArray("details");

                // getJSONArray throws rather than returning null when "details" is missing, so
                // that case ends up in the catch block.
                if (historyArray != null && historyArray.length() != 0) {
                    for (int i = 0; i < historyArray.length(); i++) {
                        JSONObject itemDetail = historyArray.getJSONObject(i);

                        // Every field is read with getString, which throws on a missing key. A
                        // single incomplete record therefore fails the whole load, and the rows
                        // parsed before it are never shown.
                        TrxHistoryModel m = new TrxHistoryModel();
                        m.setType(itemDetail.getString("type"));
                        m.setFromUsername(itemDetail.getString("fromUsername"));
                        m.setFromName(itemDetail.getString("fromName"));
                        m.setToUsername(itemDetail.getString("toUsername"));
                        m.setToName(itemDetail.getString("toName"));
                        m.setTrxDate(itemDetail.getString("trxDate"));
                        m.setCurrency(itemDetail.getString("currency"));
                        m.setAmount(itemDetail.getString("amount"));
                        m.setStatus(itemDetail.getString("status"));
                        modelList.add(m);
                    }
                }
            } else {
                errorMsg = json.getString("errorMessage");
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            errorMsg = getResources().getString(R.string.error_network_fail);
        }

        if (errorMsg != null) {
            msg.what = 1;
            bundle.putString("errorMsg", errorMsg);
        } else {
            bundle.putBoolean("contentMsg", false);
        }

        msg.setData(bundle);

        loadTrxHistoriesHandler.sendMessage(msg);
    }

    /**
     * Because super is never called, the back key never closes this screen; the only way out is
     * the home item.
     */
    @Override
    public void onBackPressed() {
        // Do nothing.
    }

    /**
     * Builds one row per TrxHistoryModel in the list it is given, reusing recycled row views
     * together with their ViewHolder.
     */
    private class TrxHistoryArrayAdapter extends ArrayAdapter<TrxHistoryModel> {
        private final Context context;
        private final java.util.List<TrxHistoryModel> trxModelList;

        public TrxHistoryArrayAdapter(Context context,
                List<TrxHistoryModel> trxModelList) {
            // Rows are inflated from trx_history_list in getView. The layout id passed to super
            // matters only to ArrayAdapter's own getView, which this class overrides.
            super(context, R.layout.menu_list, trxModelList);
            this.context = context;
            this.trxModelList = trxModelList;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            // A recycled row already carries its ViewHolder as its tag. Only new rows are inflated
            // and tagged, so the getTag call below always returns a holder.
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rowView = inflater.inflate(R.layout.trx_history_list, null);

                ViewHolder viewHolder = new ViewHolder(rowView);
                rowView.setTag(viewHolder);
            }

            TrxHistoryModel model = trxModelList.get(position);

            ViewHolder holder = (ViewHolder) rowView.getTag();
            
            String status = "";
            boolean isNegativeAmount = false;
            
            // Only S and R get their own labels; any other status, including null, shows as
            // pending.
            if (TRX_STATUS_SUCCESS.equals(model.getStatus())) {
                status = getResources().getString(R.string.label_success);
            } else if (TRX_STATUS_REJECTED.equals(model.getStatus())) {
                status = getResources().getString(R.string.label_rejected);
            } else {
                status = getResources().getString(R.string.label_pending);
            }

            String title = "";
            String amount = model.getAmount();
            
            // For example, a withdrawal of "50.00" shows "-50.00" in red. An adjustment of "-20"
            // is left as it is and turns red, while "20" stays green. A deposit is always green.
            // Type O is red with no sign added and no status, C is green with no status, and an
            // unknown type gets an empty title and an unchanged green amount.
            if (DEPOSIT.equals(model.getType())) {
                title = getResources().getString(R.string.label_deposit);
            } else if (WITHDRAWAL.equals(model.getType())) {
                title = getResources().getString(R.string.label_withdrawal);
                
                // Negative amount
                amount = "-" + amount;
                isNegativeAmount = true;
            } else if (ADUSTMENT.equals(model.getType())) {
                title = getResources().getString(R.string.label_adjustment);

                if (amount.startsWith("-")) {
                    isNegativeAmount = true;
                }
            } else if (TRANSFER.equals(model.getType())) {
                title = getResources().getString(R.string.label_transfer);

                Log.d(TAG, "currentUsername : " + currentUsername + ", model.getFromUsername() : "
                        + model.getFromUsername() + "currentUsername.equalsIgnoreCase(model.getFromUsername()) : "
                        + currentUsername.equalsIgnoreCase(model.getFromUsername()));
                
                // For example, with currentUsername "u1", fromUsername "U1" and toUsername "u2",
                // the title becomes the transfer label followed by " [u2]" and "100" becomes
                // "-100" in red. An incoming transfer keeps the plain label and stays green.
                if (currentUsername.equalsIgnoreCase(model.getFromUsername())) {
                    // Is fromUsername, transfer out, red color
                    title = title + " [" + model.getToUsername() + "]";
                    amount = "-" + amount;
                    isNegativeAmount = true;
                }
            } else if (OUTSTANDING.equals(model.getType())) {
                title = getResources().getString(R.string.label_outstanding);
                isNegativeAmount = true;
                // No status
                status = "";
            } else if (CURRENT_LIMIT.equals(model.getType())) {
                title = getResources().getString(R.string.label_current_limit);
                // No status
                status = "";
            }
            
            holder.getTitle().setText(title);
            holder.getDesc().setText(model.getTrxDate());
            holder.getAmount().setText(amount);
            holder.getStatus().setText(status);
            
            Log.d(TAG, "After isNegativeAmount : " + isNegativeAmount);
            
            // The colour is set on every bind because a recycled row would otherwise keep the
            // colour of the record it showed before.
            if (isNegativeAmount) {
                holder.getAmount().setTextColor(Color.RED);
            } else {
                holder.getAmount().setTextColor(Color.GREEN);
            }

            return rowView;
        }

    }

    /**
     * Caches a row's text views; each getter looks its view up on first use and returns the same
     * view on every later bind of that row.
     */
    private class ViewHolder {
        protected TextView titleView;
        protected TextView descView;
        protected TextView amountView;
        protected TextView statusView;
        protected ImageView imageView = null;
        protected View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public TextView getAmount() {
            if (amountView == null) {
                amountView = (TextView) itemView.findViewById(R.id.lbl_amount);
            }
            return amountView;
        }

        public TextView getDesc() {
            if (descView == null) {
                descView = (TextView) itemView
                        .findViewById(R.id.lbl_menu_detail);
            }
            return descView;
        }

        public TextView getStatus() {
            if (statusView == null) {
                statusView = (TextView) itemView.findViewById(R.id.lbl_status);
            }
            return statusView;
        }

        public TextView getTitle() {
            if (titleView == null) {
                titleView = (TextView) itemView
                        .findViewById(R.id.lbl_menu_title);
            }
            return titleView;
        }
    }
}
