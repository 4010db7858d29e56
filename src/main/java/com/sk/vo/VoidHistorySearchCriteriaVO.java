/*
 * A serializable bean of four strings: the selected username, currency, draw or bet date, and that
 * date's mode. There is no constructor, so every field is null until its setter is called.
 * BetHistorySearchCriteriaVO extends it with a search mode and a search text.
 */
package com.sk.vo;

import java.io.Serializable;

/**
 * What a void history search was made with, kept to fetch its other server pages.
 */
public class VoidHistorySearchCriteriaVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String selectedUserName;

	private String selectedCurrency;

	private String selectedDrawBetDate;

	private String selectedDrawBetDateMode;

	public String getSelectedUserName() {
		return selectedUserName;
	}
	public void setSelectedUserName(String selectedUserName) {
		this.selectedUserName = selectedUserName;
	}
	public String getSelectedCurrency() {
		return selectedCurrency;
	}
	public void setSelectedCurrency(String selectedCurrency) {
		this.selectedCurrency = selectedCurrency;
	}
	public String getSelectedDrawBetDate() {
		return selectedDrawBetDate;
	}
	public void setSelectedDrawBetDate(String selectedDrawBetDate) {
		this.selectedDrawBetDate = selectedDrawBetDate;
	}
	public String getSelectedDrawBetDateMode() {
		return selectedDrawBetDateMode;
	}
	/**
	 * The parameter is named mode, but it fills selectedDrawBetDateMode like the other setters
	 * fill their fields.
	 */
	public void setSelectedDrawBetDateMode(String mode) {
		this.selectedDrawBetDateMode = mode;
	}
}
