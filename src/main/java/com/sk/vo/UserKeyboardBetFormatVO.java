package com.sk.vo;

/**
 * One bet type of the user's bet format (A, C or 4A) and the amount typed for it, if any.
 */
public class UserKeyboardBetFormatVO {

	private final String key;

	private String value;

	private boolean hasValue;

	public UserKeyboardBetFormatVO(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isHasValue() {
		return hasValue;
	}

	public void setHasValue(boolean hasValue) {
		this.hasValue = hasValue;
	}
}
