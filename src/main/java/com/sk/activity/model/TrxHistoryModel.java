/*
 * One wallet transaction: its type, sender and receiver usernames and names, date, currency,
 * amount and status, all kept as strings.
 */
package com.sk.activity.model;

/**
 * One wallet transaction of the transaction history.
 */
public class TrxHistoryModel {

	/**
	 * Every field is a plain string with no parsing or checks here, so the date and amount keep
	 * the server's text exactly.
	 */
	private String type;
	private String fromUsername;
	private String fromName;
	private String toUsername;
	private String toName;
	private String trxDate;
	private String currency;
	private String amount;
	private String status;

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getFromUsername() {
		return fromUsername;
	}
	public void setFromUsername(String fromUsername) {
		this.fromUsername = fromUsername;
	}
	public void setFromName(String fromName) {
		this.fromName = fromName;
	}
	public String getToUsername() {
		return toUsername;
	}
	public void setToUsername(String toUsername) {
		this.toUsername = toUsername;
	}
	public void setToName(String toName) {
		this.toName = toName;
	}
	public String getTrxDate() {
		return trxDate;
	}
	public void setTrxDate(String trxDate) {
		this.trxDate = trxDate;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
