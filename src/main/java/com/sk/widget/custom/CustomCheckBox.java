package com.sk.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A check box that carries the identifier (a printer address) of the row it stands in.
 */
public class CustomCheckBox extends CheckBox {

	private String identifier;

	public CustomCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
}
