/*
 * Plain holder for a sub-member's identity, formats and currencies, with one derived method that
 * builds a one-line label from the name fields and bet format.
 */
package com.sk.vo;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SubMemberVO {
	private String id;
	private String userName;
	private String userFullName;
	private String drawFormat;
	private String boxFormat;
	private String betFormat;
	private List<String> currencies;
	
	public SubMemberVO(){
		
	}
	
	public String getBetFormat() {
		return betFormat;
	}
	public String getBoxFormat() {
		return boxFormat;
	}
	public List<String> getCurrencies() {
		return currencies;
	}
	public String getDisplaySubMemberInfo(){
		return getDisplaySubMemberInfo(true);
	}
	/**
	 * Blank or null parts become empty text instead of "null". Example: userName "abc", no full
	 * name and betFormat "X" give "abc() - (X)" with the bet format and "abc()" without it. The
	 * no-argument overload includes the bet format.
	 */
	public String getDisplaySubMemberInfo(boolean showBetFormat) {
		return showBetFormat ? StringUtils.defaultIfBlank(userName,"") +"("+StringUtils.defaultIfBlank(userFullName,"")+") - ("+StringUtils.defaultIfBlank(betFormat,"")+")" : StringUtils.defaultIfBlank(userName,"") +"("+StringUtils.defaultIfBlank(userFullName,"")+")" ;
	}
	public String getDrawFormat() {
		return drawFormat;
	}
	public String getId() {
		return id;
	}
	public String getUserFullName() {
		return userFullName;
	}
	public String getUserName() {
		return userName;
	}
	public void setBetFormat(String betFormat) {
		this.betFormat = betFormat;
	}
	public void setBoxFormat(String boxFormat) {
		this.boxFormat = boxFormat;
	}
	/**
	 * Stores the given list reference as is, so later changes to that list show through
	 * getCurrencies.
	 */
	public void setCurrencies(List<String> currencies) {
		this.currencies = currencies;
	}
	public void setDrawFormat(String drawFormat) {
		this.drawFormat = drawFormat;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
