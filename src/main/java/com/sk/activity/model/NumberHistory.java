/*
 * One order found by a number search, carried in a Parcelable list to the order summary screen.
 */
package com.sk.activity.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One order found by a reprint search by number: its id and receipt text.
 */
public class NumberHistory implements Parcelable {

	public final String orderId;
	public final String displayResult;

	public NumberHistory(String orderId, String displayResult) {
		this.orderId = orderId;
		this.displayResult = displayResult;
	}

	/**
	 * ArrayAdapter with simple_list_item_1 shows each item through toString, so every row displays
	 * the receipt text.
	 */
	@Override
	public String toString() {
		return displayResult;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// orderId is written first and read first, and the CREATOR depends on that order.
		dest.writeString(orderId);
		dest.writeString(displayResult);
	}

	public static final Parcelable.Creator<NumberHistory> CREATOR = new Parcelable.Creator<NumberHistory>() {
		public NumberHistory createFromParcel(Parcel in) {
			return new NumberHistory(in.readString(), in.readString());
		}

		public NumberHistory[] newArray(int size) {
			return new NumberHistory[size];
		}
	};
}
