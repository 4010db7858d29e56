package com.sk.view.keyboard;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

/**
 * The draw-type keyboard's view; it slides in when shown.
 */
public class CustomDrawTypeKeyboardView extends KeyboardView {

	public CustomDrawTypeKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showWithAnimation(Animation animation) {
		setVisibility(View.VISIBLE);
		startAnimation(animation);
	}
}
