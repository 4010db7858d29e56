package com.sk.activity.model;

import java.io.Serializable;

/**
 * One order of a bet-detail search: its id and the line shown in the list.
 */
public class BetDetail implements Serializable {

	private static final long serialVersionUID = 1L;


	private final String orderId;

	private final String displayInfo;

	public BetDetail(String orderId, String displayInfo) {
		this.orderId = orderId;
		this.displayInfo = displayInfo;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getDisplayInfo() {
		return displayInfo;
	}
}
