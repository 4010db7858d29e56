/*
 * One receipt found by a page search, carried in a Parcelable list to the page summary screen; its
 * fields are all public and final strings.
 */
package com.sk.activity.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One receipt of a reprint search by page: the order, its page, status, currency, bet rows and
 * receipt text.
 */
public class PageHistory implements Parcelable {

	public final String orderId;
	public final String pageNo;
	public final String orderStatus;
	public final String orderCurrency;
	public final String orderEntry;
	public final String displayResult;

	public PageHistory(String orderId, String pageNo, String orderStatus, String orderCurrency, String orderEntry, String displayResult) {
		this.orderId = orderId;
		this.pageNo = pageNo;
		this.orderStatus = orderStatus;
		this.orderCurrency = orderCurrency;
		this.orderEntry = orderEntry;
		this.displayResult = displayResult;
	}

	/**
	 * This is the row label in the page list, e.g. page "3" and order "A100" show as "3 - A100".
	 */
	@Override
	public String toString() {
		return pageNo + " - " + orderId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The six fields travel as one string array; the order here must match the indexes CREATOR
		// reads.
		dest.writeStringArray(new String[] { orderId, pageNo, orderStatus, orderCurrency, orderEntry, displayResult });
	}

	public static final Parcelable.Creator<PageHistory> CREATOR = new Parcelable.Creator<PageHistory>() {
		public PageHistory createFromParcel(Parcel in) {
			// Index 0 is orderId through index 5 is displayResult, the same order as the
			// constructor's parameters.
			String[] v = in.createStringArray();
			return new PageHistory(v[0], v[1], v[2], v[3], v[4], v[5]);
		}

		public PageHistory[] newArray(int size) {
			return new PageHistory[size];
		}
	};
}
