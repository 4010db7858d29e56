/*
 * Shows a swipeable pager of six pages, each inflated from the same page layout, and holds a
 * search routine that posts a draw date, currency and user id to the winning endpoint and reports
 * the outcome through a Handler message. onCreate sets the content view before initComponent looks
 * up the pager, because findViewById only finds views in the layout already set. performSearch
 * sends the values held in searchDrawDate, currency and selectedUsername. setData fills those
 * fields from drawDate and the two spinners, so it has to run before performSearch.
 */
package com.sk.activity.result;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.cm99.R;
import com.sk.activity.BaseActivity;
import com.sk.utils.ApplicationData;
import com.sk.utils.DateUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;

import java.util.Calendar;
import java.util.List;

public class AdvanceDrawResultActivity extends BaseActivity {
	private static final String TAG = "WinningActivity";

	private EditText txtDrawDate;
	private Spinner cbbCurrency;
	private Spinner cbbUser;
	private Button btnSubmit;

	private String displayResult;
	private String searchDrawDate;
	private String currency;
	private String selectedUsername;
	private DatePickerDialog.OnDateSetListener drawDateSetListener = null;
	private Calendar drawDate = Calendar.getInstance();
	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper and
	 * performSearch can post its outcome from any thread. A message with what 1 carries an
	 * errorMsg string in its data.
	 */
	private Handler winningHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(TAG, "Report Activity Handler");

			int what = msg.what;

		}
	};

	private void initComponent() {
		MyPagerAdapter adapter = new MyPagerAdapter();
		ViewPager myPager = (ViewPager) findViewById(R.id.vpg_panel);
		myPager.setAdapter(adapter);
		// Opens on index 1 rather than 0, so the first page starts one swipe to the left.
		myPager.setCurrentItem(1);
	}

	public void farLeftButtonClick(View view) {
		Toast.makeText(this, "Far Left Button Clicked", Toast.LENGTH_SHORT).show();
	}

	public void farRightButtonClick(View view) {
		Toast.makeText(this, "Far Right Elephant Button Clicked", Toast.LENGTH_SHORT).show();
	}

	private void initComponentListener() {
	}

	private void performSearch() {
		// drawType is sent with no value. searchDrawDate is already URL-encoded by setData, while
		// currency and the user id are appended exactly as they stand.
		StringBuffer params = new StringBuffer().append("drawDate=" + searchDrawDate).append("&drawType=").append("&currency=" + currency).append("&id=" + selectedUsername);

		String errorMsg = null;
		Message msg = Message.obtain();
		Bundle bdl = new Bundle();

		try {
			String result = NetworkManager.connect(ApplicationData.getInstance().getUrl() + "/cm/mobile/winning", params.toString());

			// 1;abc;abcde
			List<String> tmp = StringUtil.parseToList(result, ";");

			// The reply's first field must be "1" for success or "0" for failure. A reply of
			// "1;abc;abcde" sets displayResult to "abcde". A reply of "0;msg" sets errorMsg to
			// "msg". An empty list or any other first field falls back to the network-failure
			// text.
			if (tmp.size() > 0 && (tmp.get(0).equals("1") || tmp.get(0).equals("0"))) {
				if ("1".equals(tmp.get(0))) {
					displayResult = tmp.get(2);
				} else {
					errorMsg = tmp.get(1);
				}
			} else {
				errorMsg = getResources().getString(R.string.error_network_fail);
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMsg = getResources().getString(R.string.error_network_fail);
		}

		// On success msg.what keeps the 0 it gets from Message.obtain, and the Bundle is sent
		// empty.
		if (errorMsg != null) {
			msg.what = 1;
			bdl.putString("errorMsg", errorMsg);
		}

		msg.setData(bdl);
		winningHandler.sendMessage(msg);
	}

	private void setData() {
		searchDrawDate = StringUtil.urlEncode(DateUtil.convertDateToString(drawDate.getTime(), "yyyy/MM/dd"));

		// When the list has more than one entry, the first one sends an empty currency. A list
		// with a single entry sends that entry's text even at position 0.
		if (cbbCurrency.getSelectedItemPosition() == 0 && cbbCurrency.getAdapter().getCount() > 1) {
			currency = "";
		} else {
			currency = cbbCurrency.getSelectedItem().toString();
		}

		selectedUsername = cbbUser.getSelectedItem().toString();
	}

	private void updateDrawDateLabel() {
		Log.d(TAG, "txtStartDate : " + txtDrawDate);
		txtDrawDate.setText(DateUtil.convertDateToString(drawDate.getTime()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advance_draw_result);
		initComponent();
	}

	/**
	 * Our own pager adapter
	 * 
	 */
	private class MyPagerAdapter extends PagerAdapter {
		/**
		 * The number of views in our pager
		 */
		@Override
		public int getCount() {
			// All six positions use the same layout, so every page is a fresh copy of
			// draw_result_pager.
			return 6;
		}// getCount()

		/**
		 * called to check whether or not the object that we have created from
		 * the instantiateItem is associated with a particular view
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}// isViewFromObject()

		/**
		 * Inflates the page view from the XML, adds it to the pager and
		 * returns it.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			LayoutInflater inflator = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View myView = inflator.inflate(R.layout.draw_result_pager, null);

			((ViewPager) container).addView(myView, 0);
			return myView;
		}// instantiateItem

		/**
		 * Removes the page view from the pager.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}// destroyItem()
	}// MyPagerAdapter
}
