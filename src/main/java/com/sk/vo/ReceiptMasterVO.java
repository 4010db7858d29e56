/*
 * Holds the paging state for receipts fetched from the server one page at a time: the search
 * criteria, the current server page's ReceiptVO list, and the position within it. Adapter
 * positions wrap the records with an extra last position, always present, and an extra first
 * position once the server page index is above 1. The index helpers below all shift by those extra
 * positions.
 */
package com.sk.vo;

import java.io.Serializable;
import java.util.List;

public class ReceiptMasterVO<T> implements Serializable {

	public enum SearchMode implements Serializable {
		VOID_HISTORY
		;
	}
	
	public enum SearchActionMode implements Serializable {
		PREVIOUS
		, NORMAL
		, NEXT
		;
	}

	public final static String VO_KEY = "receiptMasterVO";

	private static final long serialVersionUID = 1L;

	private String phoneNo;
	private int recPerSearch, totalPage;
	private T searchCriteriaVO;
	private List<ReceiptVO> receiptVOList;
	private SearchMode searchMode;
	private SearchActionMode searchActionMode;
	
	/** 0 based index of the current record within the current server page */
	private int currentRecIndex;
	private int currentServerPageIndex;

	// getters
	public int getCurrentDisplayPage() {
		if (getCurrentServerPageIndex() <= 1) {
			return getCurrentRecIndex() + 1;
		}
		return ((getCurrentServerPageIndex() - 1) * getRecPerSearch()) + getCurrentRecIndex() + 1;
	}
	public int getCurrentRecIndex() {
		return currentRecIndex;
	}
	public int getCurrentServerPageIndex() {
		return currentServerPageIndex;
	}
	/**
	 * Adapter position of the last real record: with 10 records it is 10 when a dummy first page
	 * exists, else 9.
	 */
	public int getLastRecPageIndex() {
		int maxRecIndex = getMaxRecIndex();
		return (hasDummyFirstPage()) ? maxRecIndex : maxRecIndex - 1;
	}
	public int getMaxRecIndex() {
		return receiptVOList != null ? receiptVOList.size() : 0;
	}
	/**
	 * A null list gives 0. Otherwise 10 records give 11 on the first server page and 12 on later
	 * ones.
	 */
	public int getPageAdapterCount() {
		int pageAdapterCount = 0;
		if (receiptVOList != null) {
			pageAdapterCount = receiptVOList.size();
			if (hasDummyFirstPage()) {
				++pageAdapterCount;
			}
			if (hasDummyLastPage()) {
				++pageAdapterCount;
			}
		}
		return pageAdapterCount;
	}
	public String getPhoneNo() {
		return phoneNo;
	}
	public int getRecPerSearch() {
		return recPerSearch;
	}
	public List<ReceiptVO> getReceiptVOList() {
		return receiptVOList;
	}
	public SearchActionMode getSearchActionMode() {
		return searchActionMode;
	}
	public T getSearchCriteriaVO() {
		return searchCriteriaVO;
	}
	public SearchMode getSearchMode() {
		return searchMode;
	}
	public int getTotalPage() {
		return totalPage;
	}
	/**
	 * The index is not checked against totalPage or 1 in either direction.
	 */
	public void gotoNextServerPageIndex() {
		++this.currentServerPageIndex;
	}
	public void gotoPreviousServerPageIndex() {
		this.currentServerPageIndex--;
	}
	public boolean hasDummyFirstPage() {
		return this.currentServerPageIndex > 1;
	}
	public boolean hasDummyLastPage() {
		return true;
	}
	
	public boolean isIndexDummyFirstPage(int index) {
		return hasDummyFirstPage() && index == 0;
	}
	/**
	 * Equals getPageAdapterCount minus one when the list is non-null. With 10 records, index 10 or
	 * 11 matches, depending on the dummy first page.
	 */
	public boolean isIndexDummyLastPage(int index) {
		int lastPageIndex = getMaxRecIndex() - 1;
		if (hasDummyFirstPage()) {
			++lastPageIndex;
		}
		if (hasDummyLastPage()) {
			++lastPageIndex;
		}
		return lastPageIndex == index;
	}
	public void setCurrentRecIndex(int currentRecIndex) {
		this.currentRecIndex = currentRecIndex;
	}
	public void setCurrentServerPageIndex(int currentServerPageIndex) {
		this.currentServerPageIndex = currentServerPageIndex;
	}
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}
	public void setRecPerSearch(int recPerSearch) {
		this.recPerSearch = recPerSearch;
	}
	public void setReceiptVOList(List<ReceiptVO> newReceiptVOList) {
		this.receiptVOList = newReceiptVOList;
	}
	public void setSearchActionMode(SearchActionMode searchActionMode) {
		this.searchActionMode = searchActionMode;
	}
	public void setSearchCriteriaVO(T searchCriteriaVO) {
		this.searchCriteriaVO = searchCriteriaVO;
	}
	public void setSearchMode(SearchMode searchMode) {
		this.searchMode = searchMode;
	}
	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
}
