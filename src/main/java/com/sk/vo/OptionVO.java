package com.sk.vo;

/**
 * A spinner choice: the value sent to the server and the label shown.
 */
public class OptionVO {

	private String value;

	private String label;

	public OptionVO(String value, String label) {
		this.value = value;
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return label;
	}
}
