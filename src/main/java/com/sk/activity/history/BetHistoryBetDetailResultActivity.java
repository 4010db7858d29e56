/*
 * Lists the orders returned by a bet-detail search and, on a tap, fetches that order's detail and
 * opens it on the receipt result screen. onCreate reads the search criteria from the intent.
 * loadBetDetailList then builds BetDetail rows from the "@@"-separated result, or reuses the list
 * cached in ApplicationData, and binds them through BetDetailArrayAdapter. A tap runs
 * performSearch on a new thread. It posts a Message to betDetailHandler, which starts
 * BetHistoryResultActivity or shows an error dialog.
 */
package com.sk.activity.history;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.cm99.R;
import com.sk.activity.BaseActivity;
import com.sk.activity.MenuActivity;
import com.sk.activity.model.BetDetail;
import com.sk.utils.ApplicationData;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BetHistoryBetDetailResultActivity extends BaseActivity {
    private static final String TAG = "BetHistoryBetDetailResultActivity";

    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;

    private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;

    private static final int OPTION_MENU_ITEM_MENU = 1;

    /**
     * Caches the row's text view so that recycled rows skip findViewById; the lookup happens on
     * the first getTitle call.
     */
    protected class ViewHolder {
        protected View itemView;

        protected TextView title;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public TextView getTitle() {
            if (title == null) {
                title = (TextView) itemView.findViewById(android.R.id.text1);
            }

            return title;
        }
    }

    private class BetDetailArrayAdapter extends ArrayAdapter<BetDetail> {

        private final Context context;
        private final List<BetDetail> betDetailList;

        public BetDetailArrayAdapter(Context context, List<BetDetail> betDetailList) {
            super(context, android.R.layout.simple_list_item_1, betDetailList);
            this.context = context;
            this.betDetailList = betDetailList;
        }

        /**
         * Inflates simple_list_item_1 only when no recycled view is offered, and tags it with a
         * new ViewHolder. A recycled view already carries its holder, so the tag read below covers
         * both cases.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            ViewHolder mViewHolder = null;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(android.R.layout.simple_list_item_1, null);
                mViewHolder = new ViewHolder(view);
                view.setTag(mViewHolder);
            }

            BetDetail betDetail = betDetailList.get(position);

            mViewHolder = (ViewHolder) view.getTag();
            // Each row shows BetDetail.getDisplayInfo for its position in the list given to the
            // constructor.
            mViewHolder.getTitle().setText(betDetail.getDisplayInfo());

            return view;
        }

    }

    /**
     * Bound to the looper of the thread that constructs the activity, so the worker's result opens
     * the next screen from there; what 0 means success.
     */
    protected Handler betDetailHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "Bet Detail Activity Handler");

            // The message carries the tapped row and the server's detail payload, which is what
            // gets passed on.
            if (msg.what == 0) {
                BetDetail selectedBetDetail = (BetDetail) msg.getData().getSerializable("betDetailItem");
                Intent intent = new Intent(BetHistoryBetDetailResultActivity.this, BetHistoryResultActivity.class);

                intent.putExtra("displayResult", msg.getData().getString("displayResult"));
                // The result screen is told this is a single-order view, opened on record 1 of
                // display page 0, with the order id and the tapped row.
                intent.putExtra("searchMode", "VIEW_BET_DETAIL_MODE");
                intent.putExtra("selectedUsername", selectedUsername);
                intent.putExtra("selectedDrawBetDate", selectedDrawBetDate);
                intent.putExtra("drawDate", drawDate);
                intent.putExtra("currentIndex", 1);
                intent.putExtra("currentDisplayPageIndex", 0);
                intent.putExtra("currency", currency);
                intent.putExtra("orderId", selectedBetDetail.getOrderId());
                intent.putExtra("searchText", searchText);
                intent.putExtra("betDetailItem", selectedBetDetail);
                BetHistoryBetDetailResultActivity.this.startActivity(intent);
            } else {
                // On failure an alert shows the errorMsg text with a plain Ok button that only
                // closes it.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BetHistoryBetDetailResultActivity.this);
                alertDialogBuilder.setTitle(R.string.alert_dialog_title);
                alertDialogBuilder.setMessage(msg.getData().getString("errorMsg"));
                alertDialogBuilder.setPositiveButton("Ok", null);
                alertDialogBuilder.show();
            }
        }
    };

    private ListView listView;
    private String displayResult;
    private String selectedUsername;
    private String drawDate;
    private String currency;
    private String searchText;
    private String selectedDrawBetDate;
    /**
     * Null until loadBetDetailList runs; after that it is the same list object that
     * ApplicationData holds.
     */
    private List<BetDetail> betDetailList = null;

    /**
     * Does nothing without a list view, so it must run after onCreate has found it.
     */
    private void fillBetDetail() {
        BetDetailArrayAdapter betDetailAdapter = new BetDetailArrayAdapter(this, betDetailList);

        if (this.listView != null) {
            this.listView.setAdapter(betDetailAdapter);
        }
    }

    /**
     * Every value is read as a String extra; a missing extra leaves its field null.
     */
    private void initParams() {
        displayResult = (String) getIntent().getSerializableExtra("displayResult");
        selectedUsername = (String) getIntent().getSerializableExtra("selectedUsername");
        drawDate = (String) getIntent().getSerializableExtra("drawDate");
        currency = (String) getIntent().getSerializableExtra("currency");
        searchText = (String) getIntent().getSerializableExtra("searchText");
        selectedDrawBetDate = (String) getIntent().getSerializableExtra("selectedDrawBetDate");
    }

    /**
     * Parses only when ApplicationData holds no list and stores the parsed list there, so
     * returning to this screen reuses the same rows. BetHistoryActivity clears the cache before
     * each bet-detail search. Each "@@"-separated record becomes one row whose order id is the
     * text before the first "*": "123*x" gives "123", and a record without "*" uses the whole
     * record. A null parse leaves an empty list.
     */
    private void loadBetDetailList() {
        BetDetail betDetail;

        betDetailList = new ArrayList<BetDetail>();

        if (ApplicationData.getInstance().getBetDetailList() == null) {
            List<String> recordList = StringUtil.parseToList(displayResult, "@@");

            if (recordList != null) {
                String orderId;
                for (String record : recordList) {
                    orderId = StringUtils.substringBefore(record, "*");
                    betDetail = new BetDetail(orderId, record);
                    betDetailList.add(betDetail);
                }
            }

            ApplicationData.getInstance().setBetDetailList(betDetailList);
        } else {
            betDetailList = ApplicationData.getInstance().getBetDetailList();
        }

        fillBetDetail();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bet_detail_result);

        setTitle(R.string.view_bet_detail);

        // initParams must come first because loadBetDetailList parses displayResult, and listView
        // must be found before fillBetDetail binds it.
        initParams();

        listView = (ListView) findViewById(android.R.id.list);
        loadBetDetailList();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, final int position, long id) {
                // The network call runs off the UI thread. Its outcome comes back through
                // betDetailHandler, with the row it was made for.
                final BetDetail selectedBetDetail = (BetDetail) listView.getAdapter().getItem(position);
                new Thread(new Runnable() {
                    public void run() {
                        performSearch(selectedBetDetail);
                    }
                }).start();
            }
        });

        initActionBar();
    }

    /**
     * Builds the same menu as the search screen: one overflow submenu with the main-menu item,
     * kept in optionsMenu for the menu key.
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
     * The hardware menu key opens the overflow submenu, item id 0, when a menu exists; other keys
     * go to the superclass.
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
     * Home acts as back, and the menu item opens MenuActivity and finishes this screen. Every item
     * is reported as handled.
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
     * Posts one message to betDetailHandler per call. The response is split on ";". A first field
     * of "1" means success, with the payload in the second field, put in the message with the row.
     * "0" means failure, with the message in the second field. An empty result or any other first
     * field counts as a network failure.
     */
    public void performSearch(BetDetail selectedBetDetail) {
        // idx is always sent empty, and the order id comes from the tapped row.
        Map<String, String> params = new HashMap<String, String>();
        params.put("pid", selectedUsername);
        params.put("crc", currency);
        params.put("orderId", selectedBetDetail.getOrderId());
        params.put("idx", StringUtils.EMPTY);

        String url = ApplicationData.getInstance().getProcessUrl() + "/cm/mobile/viewBetDetail";

        String errorMessage = null;

        // Message.obtain gives a cleared message, so what stays 0, meaning success, unless an
        // error below sets it to 1.
        Message message = Message.obtain();
        Bundle bundle = new Bundle();

        try {
            String filterResult = NetworkManager.connect(url, params);
            List<String> resultList = StringUtil.parseToList(filterResult, ";");

            if (resultList.size() <= 0 || (!resultList.get(0).equals("1") && !resultList.get(0).equals("0"))) {
                errorMessage = getResources().getString(R.string.error_network_fail);
            } else {
                if ("1".equals(resultList.get(0))) {
                    bundle.putString("displayResult", resultList.get(1));
                    bundle.putSerializable("betDetailItem", selectedBetDetail);
                } else {
                    errorMessage = resultList.get(1);
                }
            }
        } catch (Exception e) {
            // Any exception, whether from the connection or from reading the result, ends as the
            // generic network-failure text.
            Log.e(TAG, e.getMessage(), e);
            errorMessage = getResources().getString(R.string.error_network_fail);
        }

        if (errorMessage != null) {
            message.what = 1;
            bundle.putString("errorMsg", errorMessage);
        }

        message.setData(bundle);

        // Sent from the worker thread; the handler processes it on its own looper.
        betDetailHandler.sendMessage(message);
    }

}
