/*
 * Turns touches on the draw type keyboard view into activity key events and per-key toggles.
 * DrawTypeKeyboard.init() builds one of these and installs it on the view, after which
 * KeyboardView calls onPress, onKey and onRelease for each touch. onPress flips the matching
 * VirtualKey through the public fields of the keyboard passed in, and onRelease undoes the preview
 * suppression that onPress applies to a fixed set of codes.
 */
package com.sk.view.keyboard;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;

public class BasicOnDrawTypeKeyboardActionListener implements
        KeyboardView.OnKeyboardActionListener {
	private final static String TAG = "BasicOnDrawTypeKeyboardActionListener";

	private DrawTypeKeyboard mKeyboard;
	private CustomDrawTypeKeyboardView mKeyboardView;

	private Activity mTargetActivity;
	private boolean enableHapticFeedback = false;

	public BasicOnDrawTypeKeyboardActionListener(Activity targetActivity,
			CustomDrawTypeKeyboardView keyboardView, DrawTypeKeyboard keyboard) {
		this.mTargetActivity = targetActivity;
		this.mKeyboard = keyboard;
		this.mKeyboardView = keyboardView;
	}

	/**
	 * Runs only when enableHapticFeedback is true; the two flags make the view vibrate even when
	 * the view or the system has haptics turned off.
	 */
	private void performHapticFeedback() {
		if (enableHapticFeedback) {
			mKeyboardView.performHapticFeedback(
					HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
							| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		long eventTime = System.currentTimeMillis();
		KeyEvent event = new KeyEvent(eventTime, eventTime,
				KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		mTargetActivity.dispatchKeyEvent(event);

	}

	@Override
	public void onPress(int primaryCode) {
		performHapticFeedback();
		// These codes have their preview switched off on press and back on in onRelease, so no
		// popup shows while they are held.
		if (primaryCode == VirtualKey.KEY_BIG || primaryCode == VirtualKey.KEY_SMALL || primaryCode == VirtualKey.KEY_4A
				|| primaryCode == VirtualKey.KEY_A || primaryCode == VirtualKey.KEY_C) {
			// hide popup window
			mKeyboard.mKeyboardView.setPreviewEnabled(false);
		}
		// KEY_HIDE_KEYBOARD hides the keyboard on press, not on release.
		if (primaryCode == VirtualKey.KEY_HIDE_KEYBOARD) {
			mKeyboard.hide();
		}

		// At most one VirtualKey flips per press; a code matching none of these still gets the
		// feedback, preview and hide handling above.
		if (primaryCode == VirtualKey.KEY_MAGNUM) {
			mKeyboard.vMagnumKey.toggle();
		} else if (primaryCode == VirtualKey.KEY_KUDA) {
			mKeyboard.vPmKey.toggle();
		} else if (primaryCode == VirtualKey.KEY_TOTO) {
			mKeyboard.vTotoKey.toggle();
		} else if (primaryCode == VirtualKey.KEY_SG) {
			mKeyboard.vSgKey.toggle();
		} else if (primaryCode == VirtualKey.KEY_SABAH) {
			mKeyboard.vSabahKey.toggle();
		} else if (primaryCode == VirtualKey.KEY_SANDAKAN) {
			mKeyboard.vSandakanKey.toggle();
		} else if (primaryCode == VirtualKey.KEY_SARAWAK) {
			mKeyboard.vSarawakKey.toggle();
		} else if (primaryCode == VirtualKey.KEY_HL) {
			mKeyboard.vHlKey.toggle();
		} else if (primaryCode == VirtualKey.KEY_NL) {
			mKeyboard.vNlKey.toggle();
		}
	}

	@Override
	public void onRelease(int primaryCode) {
		// show popup window
		mKeyboard.mKeyboardView.setPreviewEnabled(true);
	}

	@Override
	public void onText(CharSequence text) {
	}

	@Override
	public void swipeDown() {

	}

	@Override
	public void swipeLeft() {

	}

	@Override
	public void swipeRight() {

	}

	@Override
	public void swipeUp() {

	}
}
