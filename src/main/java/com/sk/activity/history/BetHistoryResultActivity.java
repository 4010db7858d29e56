/*
 * Shows bet-history receipts one per swipeable pager page, loaded from a server search that
 * returns receipts a server page at a time. A loading page may sit at either end of the pager;
 * landing on one moves the server page index and runs the inherited performSearch on a background
 * thread. That search posts its outcome to betHistoryResultHanlder, which parses the stored
 * searchResult into receiptMasterVO and rebuilds the pager. receiptMasterVO is the shared state:
 * its record index, server page index and search action mode drive the page label, the options
 * menu and the print, share, rebuy and void actions. initParams must run before initComponent,
 * because initComponent reads receiptMasterVO.
 */
package com.sk.activity.history;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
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
import com.sk.activity.bet.VoidPromtDialog;
import com.sk.transformer.ReceiptResultTransformer;
import com.sk.utils.HtmlUtil;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.vo.BetHistorySearchCriteriaVO;
import com.sk.vo.ReceiptHolderVO;
import com.sk.vo.ReceiptMasterVO;
import com.sk.vo.ReceiptVO;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class BetHistoryResultActivity extends HistoryActivity {
	
	/**
	 * Group id used for every action-bar and overflow item added in onCreateOptionsMenu.
	 */
	private static final int OPTION_OVERFLOW_MENU_GROUP_ID = 0;
	
	/**
	 * Item ids switched on in onOptionsItemSelected; id 3 is the overflow submenu that onKeyUp
	 * opens on the hardware menu key.
	 */
	private static final int OPTION_MENU_ITEM_PREVIOUS = 1;
	private static final int OPTION_MENU_ITEM_NEXT = 2;
	private static final int OPTION_MENU_ITEM_OVERFLOW_MENU = 3;
	private static final int OPTION_MENU_ITEM_REBUY = 4;
	private static final int OPTION_MENU_ITEM_VOID = 5;
	private static final int OPTION_MENU_ITEM_PRINT = 6;
	private static final int OPTION_MENU_ITEM_SHARE = 7;
	private static final int OPTION_MENU_ITEM_MENU = 8;
    
	private static final String TAG = "BetHistoryResultActivity";
	
	private ViewPager viewPager;
    private TextView lblPage;
    /**
     * Parsed receipts plus the current record index, server page index and search action mode;
     * read by the pager adapter, the menu, the listener and the handler.
     */
    private ReceiptMasterVO<BetHistorySearchCriteriaVO> receiptMasterVO;
    /**
     * View of the pager's primary page, kept by setPrimaryItem so performVoid can reach its text
     * view.
     */
    private View currentView;
    
	/**
	 * Gets the message from performSearch: what 0 means success, any other value means failure
	 * with the text under "errorMsg". It runs on the thread it was created on, not on the search
	 * thread, so it can rebuild the pager and menu.
	 */
	private Handler betHistoryResultHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(TAG, "Void History Result Activity Handler");
			if (msg.what == 0) {
				// performSearch stores the response in searchResult before posting, so this parses
				// the page just fetched.
				ReceiptResultTransformer transformer = new ReceiptResultTransformer();
				transformer.parseResult(receiptMasterVO, searchResult);
				
				// After a previous-page load the last record is selected, and the new adapter
				// opens at getLastRecPageIndex. After a next-page load the first record is
				// selected at pager item 1, just past a leading loading page.
				if (ReceiptMasterVO.SearchActionMode.PREVIOUS.equals(receiptMasterVO.getSearchActionMode())) {
		    		receiptMasterVO.setCurrentRecIndex(receiptMasterVO.getMaxRecIndex() - 1);
		    		// Old page views are cleared before the new adapter is set, so views from the
		    		// replaced server page do not stay in the pager.
		    		viewPager.removeAllViews();
		    		viewPager.setAdapter(new CustomPagerAdapter());
		    		viewPager.setCurrentItem(receiptMasterVO.getLastRecPageIndex());
				} else if (ReceiptMasterVO.SearchActionMode.NEXT.equals(receiptMasterVO.getSearchActionMode())) {
		    		receiptMasterVO.setCurrentRecIndex(0);
		    		viewPager.removeAllViews();
		    		viewPager.setAdapter(new CustomPagerAdapter());
		    		viewPager.setCurrentItem(1);		    		
				}
				
				// Back to NORMAL, so later selections that are not loading pages count as ordinary
				// moves.
				receiptMasterVO.setSearchActionMode(ReceiptMasterVO.SearchActionMode.NORMAL);
				
				// Rebuilds the menu so Previous and Void match the newly shown record.
				supportInvalidateOptionsMenu();				
			} else {
				// On failure, the server page index is restored and the pager moves off the loading
				// page: forward to the first record after a previous load, back to the last one after
				// a next load.
				boolean previous = ReceiptMasterVO.SearchActionMode.PREVIOUS.equals(receiptMasterVO.getSearchActionMode());
				if (previous) {
					// Example: on server page 3, swiping onto the leading loading page moved the
					// index to 2; on failure it goes back to 3.
					BetHistoryResultActivity.this.receiptMasterVO.gotoNextServerPageIndex();
				} else {
					BetHistoryResultActivity.this.receiptMasterVO.gotoPreviousServerPageIndex();
				}
				// Record index matches where the pager lands next: record 0 after a failed
				// previous load, the last record after a failed next load.
				BetHistoryResultActivity.this.receiptMasterVO.setCurrentRecIndex(previous ? 0 : receiptMasterVO.getMaxRecIndex() - 1);
				
				BetHistoryResultActivity.this.showAlertDialog(
						BetHistoryResultActivity.this,
						R.string.alert_dialog_title, msg.getData().getString(
								"errorMsg"));
				
				// This selection fires onPageSelected again on a real page, which resets the
				// record index from the position and redraws the label and menu.
				viewPager.setCurrentItem(viewPager.getCurrentItem() + (previous ? 1 : -1));				
			}
		}
	};
	
	/**
	 * Sets up the page label, the result handler, the pager and its listener, then the action bar;
	 * needs receiptMasterVO to be loaded already.
	 */
	private void initComponent() {
		
    	lblPage = (TextView) findViewById(R.id.lbl_page);
    	
    	// The label starts as "1 / total" only when at least one record exists; otherwise it keeps
    	// its layout state.
    	if (this.receiptMasterVO.getMaxRecIndex() > 0) {
	    	lblPage.setText(" 1 / " + String.valueOf(this.receiptMasterVO.getTotalPage()));
	    	lblPage.setVisibility(View.VISIBLE);    		
    	}
    	
    	// Registers the handler so results from the inherited performSearch come back here.
    	this.setHandler(betHistoryResultHanlder);
	    
		CustomPagerAdapter adapter = new CustomPagerAdapter();
	    
	    viewPager = (ViewPager) findViewById(R.id.vpg_panel);
	    viewPager.setAdapter(adapter);
	    
	    // Opens on the first real receipt, skipping a leading loading page.
	    viewPager.setCurrentItem(receiptMasterVO.hasDummyFirstPage() ? 1 : 0);
	    viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
	
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
	
			@Override
			public void onPageSelected(int position) {
				// The mode and server page index are set before the search starts:
				// constructPerformSearchParam sends the index as "idx", and the handler reads the
				// mode.
				if (receiptMasterVO.isIndexDummyFirstPage(position)) {
					receiptMasterVO.setSearchActionMode(ReceiptMasterVO.SearchActionMode.PREVIOUS);
					receiptMasterVO.gotoPreviousServerPageIndex();

					
					// The label stays hidden while loading; it is shown again when a real page is
					// selected.
					lblPage.setVisibility(View.INVISIBLE);
						
					ProgressDialogUtil.show(BetHistoryResultActivity.this,
							"", getResources().getString(R.string.label_waiting));
					// The search does blocking network I/O, so it runs off the UI thread, and its
					// result comes back through the handler.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Waits two seconds before a previous-page search; an interrupt is
								// only logged and the search still runs.
								Thread.sleep(2000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							performSearch(((BetHistorySearchCriteriaVO) (BetHistoryResultActivity.this.receiptMasterVO.getSearchCriteriaVO())).getSearchMode(), constructPerformSearchParam());
							ProgressDialogUtil.hide();
						}
					}).start();						
				} else if (receiptMasterVO.isIndexDummyLastPage(position)) {
					receiptMasterVO.setSearchActionMode(ReceiptMasterVO.SearchActionMode.NEXT);
					receiptMasterVO.gotoNextServerPageIndex();				
					
					lblPage.setVisibility(View.INVISIBLE);
						
					ProgressDialogUtil.show(BetHistoryResultActivity.this,
							"", getResources().getString(R.string.label_waiting));
					new Thread(new Runnable() {
						@Override
						public void run() {
							performSearch(((BetHistorySearchCriteriaVO) (BetHistoryResultActivity.this.receiptMasterVO.getSearchCriteriaVO())).getSearchMode(), constructPerformSearchParam());
							ProgressDialogUtil.hide();
						}
					}).start();						
				} else {
					receiptMasterVO.setSearchActionMode(ReceiptMasterVO.SearchActionMode.NORMAL);
					
					// Maps pager position to record index: with a leading loading page, position 3
					// is record 2.
					int dummyFirstPageOffset = receiptMasterVO.hasDummyFirstPage() ? 1 : 0; 
					receiptMasterVO.setCurrentRecIndex(position - dummyFirstPageOffset);
		    		// Shown as "current / total", for example "3 / 10".
		    		lblPage.setText(String.valueOf(receiptMasterVO.getCurrentDisplayPage()) + " / " + String.valueOf(receiptMasterVO.getTotalPage()));
					lblPage.setVisibility(View.VISIBLE);
					supportInvalidateOptionsMenu();
				}
			}
	    });
	    
	    initActionBar();
	}
	
	private void initComponentListener() {
	}
	
	/**
	 * Without a passed master, one is built from separate extras; the server page defaults to 1
	 * and the record index to 0 when those extras are absent.
	 */
	private void initParams() {
		// The search screen hands on "receiptMasterVO"; the bet-detail list hands on one order's
		// record instead, read into one below.
		receiptMasterVO = (ReceiptMasterVO<BetHistorySearchCriteriaVO>) getIntent().getSerializableExtra("receiptMasterVO");
		if (receiptMasterVO == null) {
			BetHistorySearchCriteriaVO searchCriteriaVO = new BetHistorySearchCriteriaVO();
			searchCriteriaVO.setSearchMode(getIntent().getStringExtra("searchMode"));
			searchCriteriaVO.setSearchText(getIntent().getStringExtra("searchText"));
			searchCriteriaVO.setSelectedUserName(getIntent().getStringExtra("selectedUsername"));
			searchCriteriaVO.setSelectedCurrency(getIntent().getStringExtra("currency"));
			searchCriteriaVO.setSelectedDrawBetDate(getIntent().getStringExtra("selectedDrawBetDate"));
			receiptMasterVO = new ReceiptMasterVO<BetHistorySearchCriteriaVO>();
			receiptMasterVO.setSearchCriteriaVO(searchCriteriaVO);
			receiptMasterVO.setCurrentServerPageIndex(getIntent().getIntExtra("currentIndex", 1));
			receiptMasterVO.setCurrentRecIndex(getIntent().getIntExtra("currentDisplayPageIndex", 0));
			// The prefix lets parseResult read the passed display text the same way it reads a
			// successful search response.
			new ReceiptResultTransformer().parseResult(receiptMasterVO, "1;1;1;;" + getIntent().getStringExtra("displayResult"));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * initParams must come before initComponent, which uses receiptMasterVO right away.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.receipt_result);
		
		setTitle(R.string.view_bet_history);
		
		initParams();
		initComponent();
		initComponentListener();
	}

	/**
	 * Rebuilt after each supportInvalidateOptionsMenu call, so items follow the current record and
	 * position.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.clear();

		// Previous is disabled only on server page 1 with the pager at item 0; Next is added
		// enabled in every case.
		if (receiptMasterVO.getCurrentServerPageIndex() <= 1 && viewPager.getCurrentItem() == 0) {

			menu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PREVIOUS, 1, R.string.menu_previous)
			.setIcon(R.drawable.arrow_previous_disabled)
			.setEnabled(false)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
		} else {
			menu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PREVIOUS, 1, R.string.menu_previous)
			.setIcon(R.drawable.arrow_previous_enabled)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		}
		
		menu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_NEXT, 2, R.string.menu_next)
		.setIcon(R.drawable.arrow_next_enabled)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		SubMenu subMenu = menu.addSubMenu(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_OVERFLOW_MENU, 3, getResources().getString(R.string.menu_title_exit));
		
		// The record at the current index decides Rebuy (present when non-null) and Void (present
		// only when also not voided).
		ReceiptVO receiptVO = receiptMasterVO.getReceiptVOList().get(receiptMasterVO.getCurrentRecIndex());
		
		if (receiptVO != null) {
			subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_REBUY, 4, getResources().getString(R.string.menu_rebuy)).setIcon(R.drawable.rebuy);
		}
		
		if (receiptVO != null) { 
			if (!receiptVO.isVoided()) {
				subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_VOID, 5, getResources().getString(R.string.menu_void)).setIcon(R.drawable.trash_can);
			}
		}
		
		subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_PRINT, 6, getResources().getString(R.string.menu_print)).setIcon(R.drawable.print);
		subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_SHARE, 7, getResources().getString(R.string.menu_share)).setIcon(R.drawable.share);
		subMenu.add(OPTION_OVERFLOW_MENU_GROUP_ID, OPTION_MENU_ITEM_MENU, 8, getResources().getString(R.string.menu_menu)).setIcon(R.drawable.menu);
		
		initOverflowMenu(subMenu);
		
		// Kept so onKeyUp can open the overflow submenu.
		this.optionsMenu = menu;
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isProcessed = false;
		
		// The hardware menu key opens the overflow submenu instead of the default menu; other keys
		// go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_MENU && this.optionsMenu != null) {
			this.optionsMenu.performIdentifierAction(OPTION_MENU_ITEM_OVERFLOW_MENU, 0);
			isProcessed = true;
		} else {
			isProcessed = super.onKeyUp(keyCode, event);
		}
		
		return isProcessed;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
 		
		// Previous and Next just move the pager by one; moving onto a loading page starts a fetch
		// through the page listener.
		switch (item.getItemId()) {
		case OPTION_MENU_ITEM_PREVIOUS:
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
			break;
		case OPTION_MENU_ITEM_NEXT:
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			break;		
		case OPTION_MENU_ITEM_OVERFLOW_MENU:
			break;			
		case OPTION_MENU_ITEM_REBUY:
			performRebuy();
			break;		
		case OPTION_MENU_ITEM_VOID:
			VoidPromtDialog voidPromtDialog = new VoidPromtDialog(BetHistoryResultActivity.this, R.string.confirm_dialog_title, R.string.label_confirm_void_order);
			voidPromtDialog.show();
			break;		
		case OPTION_MENU_ITEM_PRINT:
			ReceiptVO receiptVO = receiptMasterVO.getReceiptVOList().get(receiptMasterVO.getCurrentRecIndex());
			// Leading whitespace is stripped from the stored receipt before ReceiptHolderVO builds
			// the text to print; Share below does the same.
			print(this, new ReceiptHolderVO(StringUtils.stripStart(receiptVO.getReceiptContent(), null)).getDisplayReceiptContent());
			break;		
		case OPTION_MENU_ITEM_SHARE:
			receiptVO = receiptMasterVO.getReceiptVOList().get(receiptMasterVO.getCurrentRecIndex());
			sendShare(new ReceiptHolderVO(StringUtils.stripStart(receiptVO.getReceiptContent(), null)).getDisplayReceiptContent());
			break;		
		case OPTION_MENU_ITEM_MENU:
			startActivity(new Intent(this, MenuActivity.class));
			finish();
			break;
		case android.R.id.home:
			onBackPressed();
			break;			
		default:
			break;
		}

		// Returns true for every item, unknown ids included.
		return true;
	}

	
    /**
     * Builds the search request: user, a URL-encoded date under "dd" in DRAW_DATE mode and under
     * "bd" otherwise, and the search text under "pn" for page and bet-detail modes or "sms" for
     * any other mode. Currency and "idx", the current server page index, are added too, so callers
     * must move the index first.
     */
    private Map<String, String> constructPerformSearchParam() {
		BetHistorySearchCriteriaVO betHistorySearchCriteriaVO = receiptMasterVO.getSearchCriteriaVO();
		
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("pid", betHistorySearchCriteriaVO.getSelectedUserName());
		
		if ("DRAW_DATE".equals(betHistorySearchCriteriaVO.getSelectedDrawBetDateMode()) ) {
			parameters.put("dd", StringUtil.urlEncode(betHistorySearchCriteriaVO.getSelectedDrawBetDate()));
		} else {
			parameters.put("bd", StringUtil.urlEncode(betHistorySearchCriteriaVO.getSelectedDrawBetDate()));
		}
		
		if (BetHistoryResultActivity.PAGE_SEARCH_MODE.equals(betHistorySearchCriteriaVO.getSearchMode()) ) {
			parameters.put("pn", betHistorySearchCriteriaVO.getSearchText());
		} else if (BetHistoryResultActivity.BET_DETAIL_SEARCH_MODE.equals(betHistorySearchCriteriaVO .getSearchMode())) {
			parameters.put("pn", betHistorySearchCriteriaVO.getSearchText());
		}else {
			parameters.put("sms", betHistorySearchCriteriaVO.getSearchText());
		}
		
		parameters.put("crc", betHistorySearchCriteriaVO.getSelectedCurrency());
		parameters.put("idx", String.valueOf(receiptMasterVO.getCurrentServerPageIndex()));
		return parameters;
	}
    
    /**
     * Reruns the search with the current criteria off the UI thread; the outcome reaches
     * betHistoryResultHanlder.
     */
    public void performHistorySearch() {
    	ProgressDialogUtil.show(BetHistoryResultActivity.this,
				"", getResources().getString(R.string.label_waiting));
		new Thread(new Runnable() {
			@Override
			public void run() {
				performSearch(((BetHistorySearchCriteriaVO) (BetHistoryResultActivity.this.receiptMasterVO.getSearchCriteriaVO())).getSearchMode(), constructPerformSearchParam());
				ProgressDialogUtil.hide();
			}
		}).start();
	}

	/**
	 * Currency, bet content and username are read on the UI thread before the thread starts, so
	 * they come from the record shown when Rebuy was chosen.
	 */
	public void performRebuy() {
		ProgressDialogUtil.show(BetHistoryResultActivity.this,
				"", getResources().getString(R.string.label_waiting));

		final ReceiptVO betRecord = receiptMasterVO.getReceiptVOList()
				.get(receiptMasterVO.getCurrentRecIndex());
		final String currency = betRecord.getCurrency();
		final String content = betRecord.getBetContent();
		final String username = betRecord.getUsername();
		new Thread(new Runnable() {
			@Override
			public void run() {
				performRebuy(BetHistoryResultActivity.this, username, content, currency);
				ProgressDialogUtil.hide();
			}
		}).start();			
	}

	/**
	 * Captures the current record and the text view of the primary page, and passes both to the
	 * inherited performVoid on a background thread.
	 */
	public void performVoid() {
		ProgressDialogUtil.show(BetHistoryResultActivity.this,
				"", getResources().getString(R.string.label_waiting));

		final ReceiptVO betRecord = receiptMasterVO.getReceiptVOList()
				.get(receiptMasterVO.getCurrentRecIndex());

		final TextView txtContent = (TextView) currentView.findViewById(R.id.textView_content);
		new Thread(new Runnable() {
			@Override
			public void run() {
				performVoid(BetHistoryResultActivity.this, betRecord, txtContent, betRecord.getUsername(), betRecord.getBetOrderId());
				ProgressDialogUtil.hide();
			}
		}).start();		
	}
	
	/**
	 * Page count comes from getPageAdapterCount, which includes the loading pages; each page is
	 * inflated fresh and removed in destroyItem.
	 */
	private class CustomPagerAdapter extends PagerAdapter {
	 
	    @Override
	    public int getCount() {
	        return receiptMasterVO.getPageAdapterCount();
	    }
	 
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == ((View) object);
	    }
	 

	    @Override
	    public Object instantiateItem(View pager, int position) {
	        LayoutInflater inflater = (LayoutInflater) pager.getContext()
	                .getSystemService(LAYOUT_INFLATER_SERVICE);
	        View view = inflater.inflate(R.layout.textview_content, null);
    		ReceiptVO receiptVO;
			TextView txtContent = ((TextView) view.findViewById(R.id.textView_content));
			// Lets links in the receipt text, such as the void links, respond to taps.
			txtContent.setMovementMethod(LinkMovementMethod.getInstance());
	        
			// Pages at either end that are loading pages show only the loading label.
			if (receiptMasterVO.isIndexDummyFirstPage(position) || receiptMasterVO.isIndexDummyLastPage(position)) {
				Log.d(TAG, HtmlUtil.generateHtmlContent(getResources().getString(R.string.label_loading)));
				txtContent.setText(getResources().getString(R.string.label_loading));
			} else {
				// Subtracts one for a leading loading page: position 1 is record 0.
				int actualPosition = receiptMasterVO.hasDummyFirstPage() ? position - 1 : position;
				receiptVO = receiptMasterVO.getReceiptVOList().get(actualPosition);
				ReceiptHolderVO receiptHolderVO = new ReceiptHolderVO(StringUtils.stripStart(receiptVO.getReceiptContent(), null));

				// Voided receipts are shown in red as plain text; others get void links through
				// showReceiptWithVoidLinks.
				if (receiptVO.isVoided()) {
					txtContent.setTextColor(Color.RED);
					txtContent.setText(receiptHolderVO.getDisplayReceiptContent());
				} else {
					showReceiptWithVoidLinks(receiptHolderVO, receiptVO, txtContent, receiptVO.getUsername(), receiptVO.getBetOrderId());
				}	        
			}
			
			txtContent.refreshDrawableState();
			
	        ((ViewPager) pager).addView(view);	 
	        return view;
	    }
	 
	    @Override
	    public void destroyItem(View pager, int position, Object view) {
	        ((ViewPager) pager).removeView((View) view);
	    }
	 
	    @Override
	    public void setPrimaryItem(ViewGroup container, int position, Object object) {
	    	// Records the page now shown, which performVoid reads.
	    	currentView = (View) object;
	    }
	 
	    @Override
	    public Parcelable saveState() {
	        return null;
	    }
	 
	}
}
