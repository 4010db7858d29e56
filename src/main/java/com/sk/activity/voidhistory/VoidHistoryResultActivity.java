/*
 * Shows void-history receipts one per page in a ViewPager, and loads the previous or next server
 * page when the user lands on a placeholder page at either end. The ReceiptMasterVO read from the
 * launching intent holds the receipts, the record and server page indexes and the search mode, and
 * the adapter, page listener, menu and result handler all read and change it. Landing on a
 * placeholder sets the mode, shifts the server page index and starts a background request built by
 * constructPerformSearchParam. The handler registered with setHistoryHandler then parses the
 * result into the same object and rebuilds the adapter, or on failure undoes the index shift. The
 * action bar steps between pages and offers rebuy, print, share and a return to the main menu for
 * the receipt at the current record index.
 */
package com.sk.activity.voidhistory;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.cm99.R;
import com.sk.activity.MenuActivity;
import com.sk.transformer.ReceiptResultTransformer;
import com.sk.utils.HtmlUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.vo.ReceiptHolderVO;
import com.sk.vo.ReceiptMasterVO;
import com.sk.vo.ReceiptMasterVO.SearchActionMode;
import com.sk.vo.ReceiptVO;
import com.sk.vo.VoidHistorySearchCriteriaVO;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class VoidHistoryResultActivity extends HistoryActivity {
    private static final String TAG = "VoidHistoryResultActivity";

    /**
     * Each item id is also passed as its order value, so the arrows sort before the overflow entry
     * and the submenu entries keep the order 3 to 6.
     */
    private static final int OPTION_MENU_ITEM_PREVIOUS = 0;
    private static final int OPTION_MENU_ITEM_NEXT = 1;
    private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 2;
    /**
     * One group id is shared by every item, including the submenu entries.
     */
    private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
    private static final int OPTION_MENU_ITEM_REBUY = 3;
    private static final int OPTION_MENU_ITEM_PRINT = 4;
    private static final int OPTION_MENU_ITEM_SHARE = 5;
    private static final int OPTION_MENU_ITEM_MENU = 6;

    private TextView lblPage;
    private ViewPager viewPager;
    /**
     * Set by setPrimaryItem to the page the pager treats as primary.
     */
    private View currentView;

    /**
     * Set only in initParams from the launching intent; every other method reads it, so it must be
     * set before initComponent runs.
     */
    private ReceiptMasterVO<VoidHistorySearchCriteriaVO> receiptMasterVO;

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so handleMessage runs on the UI thread and may touch views even though requests run on
     * worker threads. A what of 0 means success; any other value is a failure whose text is in the
     * "errorMsg" data key.
     */
    private Handler voidHistoryResultHanlder = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Log.d(TAG, "Void History Result Activity Handler");

            if (msg.what == 0) {
                ReceiptResultTransformer transformer = new ReceiptResultTransformer();
                // Fills receiptMasterVO from the inherited resultData before either branch reads
                // its record counts.
                transformer.parseResult(receiptMasterVO, resultData);

                if (SearchActionMode.PREVIOUS.equals(receiptMasterVO.getSearchActionMode())) {
                    // The earlier page was reached from its front, so the view lands on its last
                    // record: with 10 records the record index becomes 9 and the pager goes to
                    // getLastRecPageIndex.
                    receiptMasterVO.setCurrentRecIndex(receiptMasterVO.getMaxRecIndex() - 1);
                    // Drops the old adapter's pages so none stays attached while the new adapter
                    // builds pages from the new list.
                    viewPager.removeAllViews();

                    CustomPagerAdapter adapter = new CustomPagerAdapter();
                    viewPager.setAdapter(adapter);

                    viewPager.setCurrentItem(receiptMasterVO.getLastRecPageIndex());
                } else if (SearchActionMode.NEXT.equals(receiptMasterVO.getSearchActionMode())) {
                    // A later page was reached from its end, so the view starts at its first
                    // record; pager item 1 is that record when a placeholder sits at position 0.
                    receiptMasterVO.setCurrentRecIndex(0);
                    viewPager.removeAllViews();

                    CustomPagerAdapter adapter = new CustomPagerAdapter();
                    viewPager.setAdapter(adapter);

                    viewPager.setCurrentItem(1);
                }

                receiptMasterVO.setSearchActionMode(SearchActionMode.NORMAL);

                // Rebuilds the menu so the previous arrow matches the new server page index and
                // pager position.
                supportInvalidateOptionsMenu();
            } else {
                // On failure, restore the server page index and move the pager off the placeholder
                // it landed on: forward to the first record after a previous load, back to the last
                // one after a next load.
                boolean previous = SearchActionMode.PREVIOUS.equals(receiptMasterVO.getSearchActionMode());
                if (previous) {
                    receiptMasterVO.gotoNextServerPageIndex();
                } else {
                    receiptMasterVO.gotoPreviousServerPageIndex();
                }
                receiptMasterVO.setCurrentRecIndex(previous ? 0 : receiptMasterVO.getMaxRecIndex() - 1);

                showAlertDialog(VoidHistoryResultActivity.this, R.string.alert_dialog_title, msg.getData().getString(
                        "errorMsg"));

                viewPager.setCurrentItem(viewPager.getCurrentItem() + (previous ? 1 : -1));
            }
        }
    };

    /**
     * Reads the current server page index, so it must run after gotoPreviousServerPageIndex or
     * gotoNextServerPageIndex has moved it. Only the date is URL-encoded. "DRAW_DATE" sends the
     * date as dd; any other mode, null included, sends it as bd.
     */
    private Map<String, String> constructPerformSearchParam() {
        VoidHistorySearchCriteriaVO searchCriteriaVO = receiptMasterVO.getSearchCriteriaVO();

        Map<String, String> params = new HashMap<String, String>();
        params.put("pid", searchCriteriaVO.getSelectedUserName());

        if ("DRAW_DATE".equals(searchCriteriaVO.getSelectedDrawBetDateMode())) {
            params.put("dd", StringUtil.urlEncode(searchCriteriaVO.getSelectedDrawBetDate()));
        } else {
            params.put("bd", StringUtil.urlEncode(searchCriteriaVO.getSelectedDrawBetDate()));
        }

        params.put("crc", searchCriteriaVO.getSelectedCurrency());
        params.put("idx", String.valueOf(receiptMasterVO.getCurrentServerPageIndex()));
        params.put("vr", "1");

        return params;
    }

    private void initComponent() {
        lblPage = (TextView) this.findViewById(R.id.lbl_page);
        // The label starts at "1 / N" only when there is at least one record; otherwise it keeps
        // the layout's visibility.
        if (receiptMasterVO.getMaxRecIndex() > 0) {
            lblPage.setText(" 1 / " + String.valueOf(receiptMasterVO.getTotalPage()));
            lblPage.setVisibility(View.VISIBLE);
        }

        // set handler
        setHistoryHandler(voidHistoryResultHanlder);

        CustomPagerAdapter adapter = new CustomPagerAdapter();

        viewPager = (ViewPager) findViewById(R.id.vpg_panel);
        viewPager.setAdapter(adapter);
        // Starting on item 1 when a placeholder takes position 0 shows the first receipt instead
        // of the loading page. Doing this before the listener is attached keeps the move from
        // firing onPageSelected and starting a load.
        viewPager.setCurrentItem(receiptMasterVO.hasDummyFirstPage() ? 1 : 0);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The server index is moved back before the worker builds its parameters, so the
                // request asks for the earlier page; the label is hidden while it loads.
                if (receiptMasterVO.isIndexDummyFirstPage(position)) {
                    receiptMasterVO.setSearchActionMode(SearchActionMode.PREVIOUS);
                    receiptMasterVO.gotoPreviousServerPageIndex();

                    lblPage.setVisibility(View.INVISIBLE);

                    ProgressDialogUtil.show(VoidHistoryResultActivity.this, "", getResources()
                            .getString(R.string.label_waiting));

                    new Thread(new Runnable() {
                        public void run() {

                            try {
                                // Only the previous-page path waits two seconds before requesting;
                                // an interrupt just prints the trace and the request still runs.
                                Thread.sleep(2000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            performHistoryRequest(constructPerformSearchParam());

                            // Called from the worker thread once the request call returns.
                            ProgressDialogUtil.hide();
                        }
                    }).start();
                } else if (receiptMasterVO.isIndexDummyLastPage(position)) {
                    receiptMasterVO.setSearchActionMode(SearchActionMode.NEXT);
                    // Moved forward before the parameters are built, so the request asks for the
                    // following page.
                    receiptMasterVO.gotoNextServerPageIndex();

                    lblPage.setVisibility(View.INVISIBLE);

                    ProgressDialogUtil.show(VoidHistoryResultActivity.this, "", getResources()
                            .getString(R.string.label_waiting));

                    new Thread(new Runnable() {
                        public void run() {
                            performHistoryRequest(constructPerformSearchParam());

                            ProgressDialogUtil.hide();
                        }
                    }).start();
                } else {
                    receiptMasterVO.setSearchActionMode(SearchActionMode.NORMAL);

                    // Real pages are offset by the placeholder: with a placeholder first page,
                    // position 3 maps to record index 2.
                    int dummyPageNum = receiptMasterVO.hasDummyFirstPage() ? 1 : 0;

                    receiptMasterVO.setCurrentRecIndex(position - dummyPageNum);

                    lblPage.setText(String.valueOf(receiptMasterVO.getCurrentDisplayPage()) + " / "
                            + String.valueOf(receiptMasterVO.getTotalPage()));
                    lblPage.setVisibility(View.VISIBLE);

                    // Refreshes the menu so the previous arrow's state follows the new position.
                    supportInvalidateOptionsMenu();
                }
            }
        });

        initActionBar();
    }

    private void initComponentListener() {
    }

    private void initParams() {
        // The launching intent must carry a ReceiptMasterVO under "receiptMasterVO"; if it is
        // absent, the field stays null and initComponent fails on its first read.
        receiptMasterVO = (ReceiptMasterVO<VoidHistorySearchCriteriaVO>) this.getIntent().getSerializableExtra(
                "receiptMasterVO");
    }

    /**
     * Results from started activities are ignored here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initComponent looks up views, and initParams must run
        // first because initComponent reads receiptMasterVO.
        setContentView(R.layout.receipt_result);
        setTitle(R.string.view_void_history);
        this.initParams();
        this.initComponent();
        this.initComponentListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // supportInvalidateOptionsMenu rebuilds the menu through this method, so the old items are
        // cleared first to avoid duplicates.
        menu.clear();

        // Previous button
        if ((receiptMasterVO.getCurrentServerPageIndex() <= 1 && viewPager.getCurrentItem() == 0)) {
            menu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PREVIOUS, OPTION_MENU_ITEM_PREVIOUS,
                    R.string.menu_previous).setIcon(R.drawable.arrow_previous_disabled).setEnabled(false)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PREVIOUS, OPTION_MENU_ITEM_PREVIOUS,
                    R.string.menu_previous).setIcon(R.drawable.arrow_previous_enabled)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Next button
        menu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_NEXT, OPTION_MENU_ITEM_NEXT, R.string.menu_next)
                .setIcon(R.drawable.arrow_next_enabled).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Overflow button
        SubMenu overflowMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU,
                OPTION_MENU_ITEM_OVERFLOW_MENU, getResources().getString(R.string.menu_title_exit));

        overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_REBUY, OPTION_MENU_ITEM_REBUY,
                getResources().getString(R.string.menu_rebuy)).setIcon(R.drawable.rebuy);
        overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PRINT, OPTION_MENU_ITEM_PRINT,
                getResources().getString(R.string.menu_print)).setIcon(R.drawable.print);
        overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_SHARE, OPTION_MENU_ITEM_SHARE,
                getResources().getString(R.string.menu_share)).setIcon(R.drawable.share);
        overflowMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, OPTION_MENU_ITEM_MENU,
                getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);

        // The inherited initOverflowMenu receives the submenu after all four entries are added.
        initOverflowMenu(overflowMenu);

        // Kept so onKeyUp can open the overflow submenu.
        this.optionsMenu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isHandled = false;

        // The hardware menu key opens the overflow submenu and is consumed; other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU && optionsMenu != null) {
            optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);

            isHandled = true;
        } else {
            isHandled = super.onKeyUp(keyCode, event);
        }

        return isHandled;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        // Moving the pager one page fires onPageSelected, so stepping onto a placeholder starts a
        // load just as a swipe does.
        case OPTION_MENU_ITEM_NEXT:
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            break;
        case OPTION_MENU_ITEM_PREVIOUS:
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            break;
        case OPTION_MENU_ITEM_REBUY:
            performRebuy();
            break;
        case OPTION_MENU_ITEM_PRINT:
            // Print and share use the receipt at the current record index, with leading whitespace
            // stripped before ReceiptHolderVO builds the display text.
            ReceiptVO receiptVO = receiptMasterVO.getReceiptVOList().get(receiptMasterVO.getCurrentRecIndex());

            print(this,
                    new ReceiptHolderVO(StringUtils.stripStart(receiptVO.getReceiptContent(), null))
                            .getDisplayReceiptContent());
            break;
        case OPTION_MENU_ITEM_SHARE:
            receiptVO = receiptMasterVO.getReceiptVOList().get(receiptMasterVO.getCurrentRecIndex());

            sendShare(new ReceiptHolderVO(StringUtils.stripStart(receiptVO.getReceiptContent(), null))
                    .getDisplayReceiptContent());
            break;
        case OPTION_MENU_ITEM_MENU:
            // Finishing after starting MenuActivity removes this screen from the back stack.
            startActivity(new Intent(VoidHistoryResultActivity.this, MenuActivity.class));
            this.finish();
            break;
        case android.R.id.home:
            this.onBackPressed();
            break;
        default:
            break;
        }
        // Reports the item as handled for every id, unmatched ones included.
        return true;
    }

    public void performRebuy() {
        ProgressDialogUtil.show(VoidHistoryResultActivity.this, "", getResources().getString(R.string.label_waiting));

        // The receipt fields are read on the UI thread into final locals, and the inherited
        // four-argument performRebuy then runs on a worker thread; the dialog is hidden once that
        // call returns.
        final ReceiptVO receiptVO = receiptMasterVO.getReceiptVOList().get(receiptMasterVO.getCurrentRecIndex());
        final String currency = receiptVO.getCurrency();
        final String betContent = receiptVO.getBetContent();
        final String username = receiptVO.getUsername();

        new Thread(new Runnable() {
            public void run() {
                performRebuy(VoidHistoryResultActivity.this, username, betContent, currency);

                ProgressDialogUtil.hide();
            }
        }).start();
    }

    public String formatReceiptContent(String receiptContent) {
        // Converts line breaks through HtmlUtil, then drops one trailing "%" if present: "x%"
        // gives "x", "x%%" gives "x%".
        return StringUtils.removeEnd(HtmlUtil.convertToHtmlLineBreak(receiptContent), "%");
    }

    /**
     * Builds a new TextView page for each position from receiptMasterVO; placeholder positions
     * show the loading label instead of a receipt.
     */
    private class CustomPagerAdapter extends PagerAdapter {

        public CustomPagerAdapter() {
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * @see android.support.v4.view.PagerAdapter#getCount()
         */
        @Override
        public int getCount() {
            // The count must cover placeholder positions, since instantiateItem renders them.
            return receiptMasterVO.getPageAdapterCount();
        }

        /**
         * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.View, int)
         */
        @Override
        public Object instantiateItem(View container, int position) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.textview_content, null);
            TextView textView = (TextView) view.findViewById(R.id.textView_content);

            // Placeholders only show the loading text; the load itself starts when onPageSelected
            // sees one.
            if (receiptMasterVO.isIndexDummyFirstPage(position) || receiptMasterVO.isIndexDummyLastPage(position)) {
                textView.setText(getResources().getString(R.string.label_loading));
            } else {
                // Same offset as in onPageSelected: with a placeholder first page, position 1
                // shows receipt 0.
                int actualIndex = receiptMasterVO.hasDummyFirstPage() ? position - 1 : position;
                ReceiptVO receiptVO = receiptMasterVO.getReceiptVOList().get(actualIndex);
                ReceiptHolderVO holder = new ReceiptHolderVO(StringUtils.stripStart(receiptVO.getReceiptContent(),
                        null));

                // Voided receipts show their plain content in red. Other receipts go through
                // showReceiptWithVoidLinks.
                if (receiptVO.isVoided()) {
                    textView.setTextColor(Color.RED);
                    textView.setText(holder.getDisplayReceiptContent());
                } else {
                    String username = receiptVO.getUsername();
                    String orderId = receiptVO.getBetOrderId();

                    // Username and bet order id are passed along with the holder for
                    // showReceiptWithVoidLinks to render.
                    showReceiptWithVoidLinks(holder, receiptVO, textView, username, orderId);
                }
            }

            textView.refreshDrawableState();

            ((ViewPager) container).addView(view);

            // The view is both added to the container and returned as the page key, which
            // isViewFromObject relies on.
            return view;
        }

        /**
         * @see android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View, java.lang.Object)
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key is the view itself, so identity comparison is enough.
            return view == (View) object;
        }

        /**
         * @see android.support.v4.view.PagerAdapter#saveState()
         */
        @Override
        public Parcelable saveState() {
            // Returning null gives the pager no adapter state to restore.
            return null;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            currentView = (View) object;
        }
    }

}
