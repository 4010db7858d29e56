package com.sk.vo;

/**
 * What a bet history search was made with (page, SMS or bet detail), kept to fetch its other
 * server pages.
 */
public class BetHistorySearchCriteriaVO extends VoidHistorySearchCriteriaVO {

	private static final long serialVersionUID = 1L;

	private String searchMode;

	private String searchText;

	public String getSearchMode() {
		return searchMode;
	}
	public void setSearchMode(String searchMode) {
		this.searchMode = searchMode;
	}
	public String getSearchText() {
		return searchText;
	}
	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}
}
