/*
 * A member's id and balance, both as text, carried between screens as a Parcelable.
 */
package com.sk.activity.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member and its credit balance, as the member credit transfer list shows it.
 */
public class MemberBalance implements Parcelable {

	private final String userId;

	private final String balance;

	/**
	 * The balance stays a string and is never parsed here, so it is shown exactly as received.
	 */
	public MemberBalance(String userId, String balance) {
		this.userId = userId;
		this.balance = balance;
	}

	public String getUserId() {
		return userId;
	}

	public String getBalance() {
		return balance;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in CREATOR: userId first, then balance.
		dest.writeString(userId);
		dest.writeString(balance);
	}

	public static final Parcelable.Creator<MemberBalance> CREATOR = new Parcelable.Creator<MemberBalance>() {
		public MemberBalance createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the first readString fills userId and the
			// second fills balance.
			return new MemberBalance(in.readString(), in.readString());
		}

		public MemberBalance[] newArray(int size) {
			return new MemberBalance[size];
		}
	};
}
