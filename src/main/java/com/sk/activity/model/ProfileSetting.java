/*
 * Carries one member's bet customization (box format, bet method, bet format, number of lines)
 * between screens as a mutable Parcelable. writeToParcel packs the six fields into one string
 * array in a fixed order and CREATOR reads them back by index through the no-arg constructor. A
 * new field must go into the array and into both index lists at the same place.
 */
package com.sk.activity.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member's bet customization: box format, bet method, bet format and lines.
 */
public class ProfileSetting implements Parcelable {

	private String userId;

	private String displayUserLabel;

	private String boxFormat;

	private String betMethod;

	private String betFormat;

	private String noOfLine;

	/**
	 * Fields start null and are filled through the setters.
	 */
	public ProfileSetting() {
	}

	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getDisplayUserLabel() {
		return displayUserLabel;
	}
	public void setDisplayUserLabel(String displayUserLabel) {
		this.displayUserLabel = displayUserLabel;
	}
	public String getBoxFormat() {
		return boxFormat;
	}
	public void setBoxFormat(String boxFormat) {
		this.boxFormat = boxFormat;
	}
	public String getBetMethod() {
		return betMethod;
	}
	public void setBetMethod(String betMethod) {
		this.betMethod = betMethod;
	}
	public String getBetFormat() {
		return betFormat;
	}
	public void setBetFormat(String betFormat) {
		this.betFormat = betFormat;
	}
	public String getNoOfLine() {
		return noOfLine;
	}
	public void setNoOfLine(String noOfLine) {
		this.noOfLine = noOfLine;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Unset fields are written as null elements and come back null.
		dest.writeStringArray(new String[] { userId, displayUserLabel, boxFormat, betMethod, betFormat, noOfLine });
	}

	public static final Parcelable.Creator<ProfileSetting> CREATOR = new Parcelable.Creator<ProfileSetting>() {
		public ProfileSetting createFromParcel(Parcel in) {
			// values[0] to values[5] follow the array order of writeToParcel; a change in one
			// place needs the same change in the other.
			String[] values = in.createStringArray();
			ProfileSetting setting = new ProfileSetting();
			// The fields are set directly rather than through the setters, which only assign
			// anyway.
			setting.userId = values[0];
			setting.displayUserLabel = values[1];
			setting.boxFormat = values[2];
			setting.betMethod = values[3];
			setting.betFormat = values[4];
			setting.noOfLine = values[5];
			return setting;
		}

		public ProfileSetting[] newArray(int size) {
			return new ProfileSetting[size];
		}
	};
}
