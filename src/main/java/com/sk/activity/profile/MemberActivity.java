/*
 * Shows a list of members that leads to one of two screens, chosen by the TARGET_PROCESS int
 * extra: bet customization or account management. When the extra is present, onCreate calls
 * loadMemberList, which runs on a worker thread and either reuses the list cached in
 * ApplicationData or fetches it from the member endpoint and parses it into profileSettingList or
 * accountMemberList. The worker then posts a Message to a main-thread Handler, which either sets a
 * matching ArrayAdapter on listView or shows the text carried under the errorMsg key. Tapping a
 * row opens the target activity with that item under SELECTED_MEMBER and finishes this one.
 */
package com.sk.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import com.sk.activity.account.AccountManagementActivity;
import com.sk.activity.model.MemberStatus;
import com.sk.activity.model.ProfileSetting;
import com.sk.utils.AlertDialogUtil;
import com.sk.utils.ApplicationData;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class MemberActivity extends BaseActivity {

    private static final String TAG = "MemberActivity";

    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
    private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 0;
    private static final int OPTION_MENU_ITEM_MENU = 1;
    
    /**
     * Intent extra keys: TARGET_PROCESS is read in onCreate, and SELECTED_MEMBER carries the
     * tapped item, a Parcelable, to the next activity.
     */
    public static final String TARGET_PROCESS = "MemberActivity.targetProcess";
    public static final String SELECTED_MEMBER = "MemberActivity.selectedMember";

    /**
     * Values accepted for TARGET_PROCESS; onCreate, loadMemberList and the row click listener
     * branch only on the first two.
     */
    public static final int TARGET_BET_CUSTOMIZE = 0;
    public static final int TARGET_ACCOUNT_MANAGEMENT = 1;
    public static final int TARGET_TRANSFER = 2;
    
    /**
     * Stays -1 when the intent has no TARGET_PROCESS extra, and in that case no member list is
     * loaded.
     */
    protected int targetProcess = -1;
    protected ListView listView;

    /**
     * Raw payload that follows the leading status field of the last member response, before it is
     * split into entries.
     */
    protected String memberData;
    
    private List<ProfileSetting> profileSettingList;
    private List<MemberStatus> accountMemberList;

    /**
     * Runs on the main thread; what 0 means success and rebuilds the list from profileSettingList,
     * and any other value shows the errorMsg string. It receives both network results and the
     * empty what-0 message sent on a cache hit.
     */
    private Handler profileSettingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "Member Activity Handler");
            int status = msg.what;
            Bundle data = msg.getData();
            
            if (status == 0) {
                fillProfileSetting();
            } else {
                String errorMessage = data.getString("errorMsg");
                AlertDialogUtil.showAlertDialog(MemberActivity.this, R.string.alert_dialog_title, errorMessage);
            }
        }
        
    };

    /**
     * Ignores what and data and refills the list from profileSettingList on every message.
     */
    private Handler cachedProfileSettingHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "Member Activity Handler");
            fillProfileSetting();
        }
        
    };
    
    /**
     * Same contract as profileSettingHandler, but it fills the list from accountMemberList after
     * an account member fetch.
     */
    private Handler accountHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "Member Activity Handler");
            int status = msg.what;
            Bundle data = msg.getData();

            if (status == 0) {
                fillAccountMemberList();
            } else {
                String errorMessage = data.getString("errorMsg");
                AlertDialogUtil.showAlertDialog(MemberActivity.this, R.string.alert_dialog_title, errorMessage);
            }
        }
        
    };

    /**
     * Sent an empty message when the account list comes from the ApplicationData cache, so there
     * is no error case to handle.
     */
    private Handler cachedAccountHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            fillAccountMemberList();
        }

    };
    
    /**
     * A new adapter is built from the current field each time, so the list reflects whichever list
     * the worker thread last assigned.
     */
    private void fillAccountMemberList() {
        AccountArrayAdapter listAdapter = new AccountArrayAdapter(this, accountMemberList);
        if (this.listView != null)
            this.listView.setAdapter(listAdapter);
    }

    private void fillProfileSetting() {
        ProfileSettingArrayAdapter listAdapter = new ProfileSettingArrayAdapter(this, profileSettingList);
        if (this.listView != null)
            this.listView.setAdapter(listAdapter);
    }
    
    /**
     * The title defaults to bet customization and is replaced only when the extra names account
     * management.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.member);
        
        setTitle(R.string.view_bet_customize);

        // Get intent value
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(TARGET_PROCESS)) {
            targetProcess = extras.getInt(TARGET_PROCESS);
            if (targetProcess == TARGET_BET_CUSTOMIZE)
                setTitle(R.string.view_bet_customize);
            else if (targetProcess == TARGET_ACCOUNT_MANAGEMENT)
                setTitle(R.string.view_account_management);
            // The results come back through main-thread Handlers, so they are not applied until
            // onCreate has returned, and by then initListView has assigned listView.
            loadMemberList();
        }
        
        initListView();
    }
    
    /**
     * Shows a waiting dialog, then uses a worker thread so the network call stays off the main
     * thread; only TARGET_BET_CUSTOMIZE and TARGET_ACCOUNT_MANAGEMENT do any work.
     */
    private void loadMemberList() {
        
        ProgressDialogUtil.show(this, "", getResources().getString(R.string.label_waiting));

        new Thread(new Runnable() {

             @Override
             public void run() {
                if (targetProcess == TARGET_BET_CUSTOMIZE) {
                    
                    Log.d(TAG, "ApplicationData.getInstance().getProfileSettingList() : " + ApplicationData.getInstance().getProfileSettingList());
                    // Caches the fetched list process-wide so later visits skip the network. If
                    // the fetch fails before parsing, the field is still null on a fresh activity,
                    // so null is cached and the next visit fetches again.
                    if (ApplicationData.getInstance().getProfileSettingList() == null) {
                        Log.d(TAG, "Load new Members");
                        loadBetCustomizeMembers();
                        ApplicationData.getInstance().setProfileSettingList(profileSettingList);
                    } else {
                        profileSettingList = ApplicationData.getInstance().getProfileSettingList();
                        profileSettingHandler.sendEmptyMessage(0);
                        Log.d(TAG, "Use existing Members");
                    }
                    
                } else if (targetProcess == TARGET_ACCOUNT_MANAGEMENT) {
                    
                    if (ApplicationData.getInstance().getMemberStatusList() == null) { 
                        loadAccountMembers();
                        ApplicationData.getInstance().setMemberStatusList(accountMemberList);
                    } else {
                        accountMemberList = ApplicationData.getInstance().getMemberStatusList();
                        cachedAccountHandler.sendEmptyMessage(0);
                    }
                    
                }
                
                 // Hides the dialog on both the cached and the fetched path, whether the fetch
                 // succeeded or not.
                 ProgressDialogUtil.hide();
            }
            
        }).start();
        
    }
    
    /**
     * Calls the member endpoint with no parameters and expects fields separated by ';'. A first
     * field of exactly "1" means success, with the member payload in field two (treated as empty
     * if absent), and "0" means failure, with the message in field two. Anything else counts as a
     * network failure. The result is always sent to accountHandler.
     */
    private void loadAccountMembers() {
        Map<String, String> params = new HashMap<String, String>();
        String errorMessage = null;

        // An obtained Message starts with what 0, so it reports success unless an error is
        // recorded below.
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        
        try {
            String result = NetworkManager.connect(ApplicationData.getInstance().getProcessUrl() + "/cm/mobile/member", params);
            Log.d(TAG, "result : " + result);
            List<String> parseResultList = StringUtil.parseToList(result, ";");
            if (parseResultList.size() > 0 && (parseResultList.get(0).equals("1") || parseResultList.get(0).equals("0"))) {
                if ("1".equals(parseResultList.get(0))) {
                    if (parseResultList.size() > 1) {
                        memberData = parseResultList.get(1);
                    } else {
                        memberData = "";
                    }
                    
                    parseAccountInformation(memberData);
                } else {
                    errorMessage = parseResultList.get(1);
                }
            } else { // return response is wrong format
                errorMessage = getResources().getString(R.string.error_network_fail); 
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            errorMessage = getResources().getString(R.string.error_network_fail);
        }
        
        if (errorMessage != null) {
            msg.what = 1;
            data.putString("errorMsg", errorMessage);
        }

        msg.setData(data);
        accountHandler.sendMessage(msg);
    }
    
    /**
     * Splits the payload on ',' and each entry on '*', and keeps only entries with exactly two
     * parts. For example, "u1-Ann*A" becomes MemberStatus("u1", "Ann", "A"); with no '-', the
     * first argument is the whole left part and the second is "".
     */
    private void parseAccountInformation(String memberData) {
        List<String> accountList = StringUtil.parseToList(memberData, ",");
        accountMemberList = new ArrayList<MemberStatus>();
        
        for (String data : accountList) {
            List<String> memberDataList = StringUtil.parseToList(data, "*");
            if (memberDataList.size() == 2) {
                MemberStatus memberStatus = new MemberStatus(StringUtils.substringBefore(memberDataList.get(0), "-"), 
                                                             StringUtils.substringAfter(memberDataList.get(0), "-"), 
                                                             memberDataList.get(1));
                accountMemberList.add(memberStatus);
            }
        }
    }

    /**
     * Uses the same ';' status protocol as loadAccountMembers but sends bet=1, and it passes the
     * result to profileSettingHandler.
     */
    private void loadBetCustomizeMembers() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bet", "1");
        String errorMessage = null;

        Message msg = Message.obtain();
        Bundle data = new Bundle();
        
        try {
            String result = NetworkManager.connect(ApplicationData.getInstance().getProcessUrl() + "/cm/mobile/member", params);
            Log.d(TAG, "result : " + result);
            List<String> parseResultList = StringUtil.parseToList(result, ";");
            if (parseResultList.size() > 0 && (parseResultList.get(0).equals("1") || parseResultList.get(0).equals("0"))) {
                if ("1".equals(parseResultList.get(0))) {
                    memberData = parseResultList.get(1);
                    parseBetCustomizeInformation(memberData);
                } else {
                    errorMessage = parseResultList.get(1);
                }
            } else { // return response is wrong format
                errorMessage = getResources().getString(R.string.error_network_fail); 
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            errorMessage = getResources().getString(R.string.error_network_fail);
        }
        
        if (errorMessage != null) {
            msg.what = 1;
            data.putString("errorMsg", errorMessage);
        }

        msg.setData(data);
        profileSettingHandler.sendMessage(msg);
    }

    /**
     * Entries are separated by "@@" and their fields by ','. For the logged-in user, the row comes
     * from local ApplicationData settings rather than the server fields. Any other entry needs
     * exactly seven fields: 0 id, 1 label, 3 bet method, 4 bet format, 5 line count, 6 box format;
     * field 2 is not read.
     */
    private void parseBetCustomizeInformation(String memberData) {
        List<String> betCustomizeList = StringUtil.parseToList(memberData, "@@");
        profileSettingList = new ArrayList<ProfileSetting>();
        
        for (String data : betCustomizeList) {
            List<String> memberDataList = StringUtil.parseToList(data, ",");
            
            // if current user
            if (ApplicationData.getInstance().getUserId().equals(memberDataList.get(0))) {
                ProfileSetting profileSetting;
                profileSetting = new ProfileSetting();
                profileSetting.setUserId(memberDataList.get(0));
                // The label takes the form username + " (" + current user name + ")".
                profileSetting.setDisplayUserLabel(ApplicationData.getInstance().getUsername() + " (" + ApplicationData.getInstance().getCurrentUserName() + ")");
                
                profileSetting.setBoxFormat(ApplicationData.getInstance().getBoxFormat());
                profileSetting.setBetMethod(ApplicationData.getInstance().getBetMethod());
                profileSetting.setBetFormat(ApplicationData.getInstance().getBetFormat());
                profileSetting.setNoOfLine(ApplicationData.getInstance().getNumOfLine());
                profileSettingList.add(profileSetting);
            } else {
                // Entries for other users with any other field count are left out of the list.
                if (memberDataList.size() == 7) {
                    ProfileSetting profileSetting;
                    profileSetting = new ProfileSetting();
                    profileSetting.setUserId(memberDataList.get(0));
                    profileSetting.setDisplayUserLabel(memberDataList.get(1));

                    profileSetting.setBetMethod(memberDataList.get(3));
                    profileSetting.setBetFormat(memberDataList.get(4));
                    profileSetting.setNoOfLine(memberDataList.get(5));
                    profileSetting.setBoxFormat(memberDataList.get(6));
                    profileSettingList.add(profileSetting);
                }
            }
        }
    }
    
    /**
     * Each row tap starts a thread that builds the intent for the current targetProcess, reads the
     * tapped item from the adapter at that position and casts it to the type for that target.
     */
    protected void initListView() {
        this.listView = (ListView) findViewById(android.R.id.list);

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        Parcelable param = null;
                        Intent intent = null;

                        if (targetProcess == TARGET_BET_CUSTOMIZE) {
                            intent = new Intent(MemberActivity.this, BetCustomizeActivity.class);
                            param = (ProfileSetting) listView.getAdapter().getItem(position);
                        } else if (targetProcess == TARGET_ACCOUNT_MANAGEMENT) {
                            intent = new Intent(MemberActivity.this, AccountManagementActivity.class);
                            param = (MemberStatus) listView.getAdapter().getItem(position);
                        }
                        
                        intent.putExtra(SELECTED_MEMBER, param);
                        startActivity(intent);
                        // Closing this activity means Back from the next screen does not come back
                        // to the member list.
                        finish();
                    }
                    
                }).start();
            }
        });
        
        // Init Menu under action bar
        initActionBar();
    }

    /** Options Menu */
    @Override
    public boolean onCreateOptionsMenu(Menu mMenu) {

        // Builds a single overflow submenu (item id 0) holding a "menu" item (id 1) and hands it
        // to initOverflowMenu. The root menu is kept in optionsMenu so onKeyUp can open the
        // submenu.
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

        // The hardware menu key opens the overflow submenu through its identifier; every other key
        // falls through to the default handling.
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
        // The menu item replaces this screen with MenuActivity, and the home item behaves like
        // Back. The method returns true for every item, handled or not.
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

    /**
     * Keeps the row's android.R.id.text1 view, which is looked up once on the first getTitle call
     * and reused after that.
     */
    protected class ViewHolder {
        protected View itemView;
        protected TextView titleView;
        
        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public TextView getTitle() {
            if (titleView == null) {
                this.titleView = (TextView) this.itemView.findViewById(android.R.id.text1);
            }
            return titleView;
        }
    }

    /**
     * Reuses convertView when given. Otherwise it inflates simple_list_item_1 and tags the row
     * with a ViewHolder, so a recycled row always carries one, and each row shows the member's
     * display label.
     */
    private class AccountArrayAdapter extends ArrayAdapter<MemberStatus> {
     
        private final Context context;
        private final List<MemberStatus> accountList;
      
        public AccountArrayAdapter(Context context, List<MemberStatus> accountList) {
            super(context, android.R.layout.simple_list_item_1, accountList);
            this.context = context;
            this.accountList = accountList;
        }
     
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            MemberStatus memberStatus;
            
            if(rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(android.R.layout.simple_list_item_1, null);
                rowView.setTag(new ViewHolder(rowView));
            }
      
            memberStatus = accountList.get(position);
            ViewHolder holder = (ViewHolder) rowView.getTag();
            holder.getTitle().setText(memberStatus.getDisplayUserLabel());

            return rowView;
        }
    }

    /**
     * Works the same way as AccountArrayAdapter but for ProfileSetting rows, showing each
     * setting's display label.
     */
    private class ProfileSettingArrayAdapter extends ArrayAdapter<ProfileSetting> {
        
        private final Context context;
        private final List<ProfileSetting> profileSettingList;
      
        public ProfileSettingArrayAdapter(Context context, List<ProfileSetting> profileSettingList) {
            super(context, android.R.layout.simple_list_item_1, profileSettingList);
            this.context = context;
            this.profileSettingList = profileSettingList;
        }
     
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ProfileSetting profileSetting;
            
            if(rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(android.R.layout.simple_list_item_1, null);
                rowView.setTag(new ViewHolder(rowView));
            }
      
            profileSetting = profileSettingList.get(position);
            ViewHolder holder = (ViewHolder) rowView.getTag();
            holder.getTitle().setText(profileSetting.getDisplayUserLabel());

            return rowView;
        }
    }

}
