package com.sk.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The draw-type keyboard's view; it slides in when shown, as the bet keyboard's does.
 */
public class CustomDrawTypeKeyboardView extends CustomKeyboardView {

	public CustomDrawTypeKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
