package com.sk.activity.model;

/**
 * One entry of a menu screen: title, description, icon and the screen it opens.
 */
public class MenuModel {

	private final String title;

	private final String description;

	private final int iconId;

	private final Class<?> activityClass;

	private final boolean finishOnSelect;

	/** The currency a bet entry opens the bet screen in, or null. */
	private String currency;

	public MenuModel(String title, String description, int iconId, Class<?> activityClass) {
		this(title, description, iconId, activityClass, false);
	}

	/**
	 * @param finishOnSelect whether the menu closes when the entry's screen opens
	 */
	public MenuModel(String title, String description, int iconId, Class<?> activityClass, boolean finishOnSelect) {
		this.title = title;
		this.description = description;
		this.iconId = iconId;
		this.activityClass = activityClass;
		this.finishOnSelect = finishOnSelect;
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

	public boolean isFinishOnSelect() {
		return finishOnSelect;
	}

	public String getCurrency() {
		return currency;
	}

	public MenuModel setCurrency(String currency) {
		this.currency = currency;
		return this;
	}
}
