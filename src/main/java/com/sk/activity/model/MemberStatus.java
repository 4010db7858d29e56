/*
 * A member's id, display label and status text, carried between screens as a Parcelable.
 */
package com.sk.activity.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member's account status ("1" active, "0" suspended, "-1" closed) for account management.
 */
public class MemberStatus implements Parcelable {

	private final String userId;

	private final String displayUserLabel;

	private final String status;

	/**
	 * Status is kept as raw text, with no check against any set of values.
	 */
	public MemberStatus(String userId, String displayUserLabel, String status) {
		this.userId = userId;
		this.displayUserLabel = displayUserLabel;
		this.status = status;
	}

	public String getUserId() {
		return userId;
	}

	public String getDisplayUserLabel() {
		return displayUserLabel;
	}

	public String getStatus() {
		return status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in constructor order so CREATOR can read them back in the same order.
		dest.writeString(userId);
		dest.writeString(displayUserLabel);
		dest.writeString(status);
	}

	public static final Parcelable.Creator<MemberStatus> CREATOR = new Parcelable.Creator<MemberStatus>() {
		public MemberStatus createFromParcel(Parcel in) {
			// Arguments are evaluated left to right, so the three reads land in userId,
			// displayUserLabel and status, matching the write order.
			return new MemberStatus(in.readString(), in.readString(), in.readString());
		}

		public MemberStatus[] newArray(int size) {
			return new MemberStatus[size];
		}
	};
}
