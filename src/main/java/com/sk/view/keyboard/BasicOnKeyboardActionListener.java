/*
 * Converts touches on the bet keyboard view into activity key events and bet key toggles.
 * BetKeyboard.init() creates one instance and installs it on the view. Presses of KEY_BIG,
 * KEY_SMALL, KEY_4A, KEY_A and KEY_C flip the matching VirtualKey on the keyboard and suppress the
 * key preview until release.
 */
package com.sk.view.keyboard;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;

public class BasicOnKeyboardActionListener implements KeyboardView.OnKeyboardActionListener {
	private final static String TAG = "BasicOnKeyboardActionListener";

	private BetKeyboard mKeyboard;
	private CustomKeyboardView mKeyboardView;

	private Activity mTargetActivity;
	private boolean enableHapticFeedback = false;

	public BasicOnKeyboardActionListener(Activity targetActivity,
			CustomKeyboardView keyboardView, BetKeyboard keyboard) {
		this.mTargetActivity = targetActivity;
		this.mKeyboard = keyboard;
		this.mKeyboardView = keyboardView;
	}

	private void performHapticFeedback() {
		if (enableHapticFeedback) {
			mKeyboardView.performHapticFeedback(
					HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING
							| HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
	}

	/**
	 * Same dispatch as the draw type listener: one ACTION_DOWN event per key with soft keyboard
	 * and keep touch mode flags, sent straight to the target activity.
	 */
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
		if (primaryCode == VirtualKey.KEY_BIG || primaryCode == VirtualKey.KEY_SMALL || primaryCode == VirtualKey.KEY_4A
				|| primaryCode == VirtualKey.KEY_A || primaryCode == VirtualKey.KEY_C) {
			// hide popup window
			mKeyboard.mKeyboardView.setPreviewEnabled(false);
		}
		// Hiding happens on press, before the toggle chain, and sets the view GONE with no
		// animation.
		if (primaryCode == VirtualKey.KEY_HIDE_KEYBOARD) {
			mKeyboard.hide();
		}

		// Only these five codes change a VirtualKey, so the Box and IBox keys are never toggled by
		// a press; the log lines print the keyboard and its big key before the toggle.
		if (primaryCode == VirtualKey.KEY_BIG) {
			Log.d(TAG, "this.mKeyboard : " + mKeyboard);
			Log.d(TAG, "mKeyboard.mBigKey : " + mKeyboard.mBigKey);
			mKeyboard.mBigKey.toggle();
		} else if (primaryCode == VirtualKey.KEY_SMALL) {
			mKeyboard.mSmallKey.toggle();
		} else if (primaryCode == VirtualKey.KEY_4A) {
			mKeyboard.m4AKey.toggle();
		} else if (primaryCode == VirtualKey.KEY_A) {
			mKeyboard.mAKey.toggle();
		} else if (primaryCode == VirtualKey.KEY_C) {
			mKeyboard.mCKey.toggle();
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
