/*
 * Holds one receipt's order id, username, currency, bet content, receipt text and voided flag, all
 * set together by the constructor. Only the receipt text and the voided flag can change
 * afterwards, through their setters, so a receipt can be rewritten or marked void while its order,
 * member and bet rows stay fixed.
 */
package com.sk.vo;

import java.io.Serializable;

/**
 * One receipt of a history search: the order, its member and currency, the bet rows and the
 * receipt text.
 */
public class ReceiptVO implements Serializable {

	/**
	 * Fixed version id for Java serialization; every field is a String or a boolean, so instances
	 * serialize as a whole.
	 */
	private static final long serialVersionUID = 1L;

	private String betOrderId;

	private String username;

	private String currency;

	private String betContent;

	private String receiptContent;

	private boolean voided;

	public ReceiptVO(String betOrderId, String username, String currency, String betContent, String receiptContent, boolean voided) {
		this.betOrderId = betOrderId;
		this.username = username;
		this.currency = currency;
		this.betContent = betContent;
		this.receiptContent = receiptContent;
		this.voided = voided;
	}

	public String getBetOrderId() {
		return betOrderId;
	}
	public String getUsername() {
		return username;
	}
	public String getCurrency() {
		return currency;
	}
	public String getBetContent() {
		return betContent;
	}
	public String getReceiptContent() {
		return receiptContent;
	}
	/**
	 * Replaces the whole receipt text; nothing else on the object is updated with it.
	 */
	public void setReceiptContent(String receiptContent) {
		this.receiptContent = receiptContent;
	}
	public boolean isVoided() {
		return voided;
	}
	/**
	 * Kept apart from the receipt text, so the flag and the text can be changed independently.
	 */
	public void setVoided(boolean voided) {
		this.voided = voided;
	}
}
