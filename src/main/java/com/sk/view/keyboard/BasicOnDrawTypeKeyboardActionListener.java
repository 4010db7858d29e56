package com.sk.view.keyboard;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;

/**
 * Bridges the draw-type keyboard view to the activity. Key codes are re-sent to the activity as
 * key events. Press codes toggle the matching draw key or hide the keyboard.
 */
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

	private void performHapticFeedback() {
		if (enableHapticFeedback) {
			// These flags make the feedback fire whatever the view's or the system's haptic
			// setting is.
			mKeyboardView.performHapticFeedback(
					HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
							| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		long eventTime = System.currentTimeMillis();
		// Only an ACTION_DOWN event is built, and it uses the same time for down and event time.
		// FLAG_KEEP_TOUCH_MODE stops the dispatch from taking the window out of touch mode.
		KeyEvent event = new KeyEvent(eventTime, eventTime,
				KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		mTargetActivity.dispatchKeyEvent(event);

	}

	@Override
	public void onPress(int primaryCode) {
		performHapticFeedback();
		// The key preview is turned off only while one of these codes is pressed. onRelease turns
		// it back on for every key.
		if (primaryCode == 0 || primaryCode == 1 || primaryCode == 2
				|| primaryCode == 3 || primaryCode == 5) {
			// hide popup window
			mKeyboard.mKeyboardView.setPreviewEnabled(false);
		}
		// Code 135 hides the keyboard on press, not on release.
		if (primaryCode == 135) {
			mKeyboard.hide();
		}

		// Codes 151 to 159 each toggle one of the nine draw keys. Any other code only gets the
		// feedback and preview handling above.
		if (primaryCode == 151) {
			mKeyboard.vMagnumKey.toggle();
		} else if (primaryCode == 152) {
			mKeyboard.vPmKey.toggle();
		} else if (primaryCode == 153) {
			mKeyboard.vTotoKey.toggle();
		} else if (primaryCode == 154) {
			mKeyboard.vSgKey.toggle();
		} else if (primaryCode == 155) {
			mKeyboard.vSabahKey.toggle();
		} else if (primaryCode == 156) {
			mKeyboard.vSandakanKey.toggle();
		} else if (primaryCode == 157) {
			mKeyboard.vSarawakKey.toggle();
		} else if (primaryCode == 158) {
			mKeyboard.vHlKey.toggle();
		} else if (primaryCode == 159) {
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
