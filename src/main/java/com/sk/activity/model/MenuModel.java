package com.sk.activity.model;

/**
 * One entry of a menu screen: title, description, icon and the screen it opens.
 */
public class MenuModel {

	private final String title;

	private final String description;

	private final int iconId;

	private final Class<?> activityClass;

	/** The currency a bet entry opens the bet screen in, or null. */
	private String currency;

	public MenuModel(String title, String description, int iconId, Class<?> activityClass) {
		this.title = title;
		this.description = description;
		this.iconId = iconId;
		this.activityClass = activityClass;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public int getIconId() {
		return iconId;
	}

	public Class<?> getActivityClass() {
		return activityClass;
	}

	public String getCurrency() {
		return currency;
	}

	public MenuModel setCurrency(String currency) {
		this.currency = currency;
		return this;
	}
}
