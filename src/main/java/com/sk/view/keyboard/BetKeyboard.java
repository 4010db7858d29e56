/*
 * Holds the bet keyboard layout and the enable state of its seven bet keys, and binds itself to
 * the activity's keyboard view. Construction looks up the view, sets this keyboard on it, installs
 * a BasicOnKeyboardActionListener, then wraps seven layout keys in VirtualKey objects that the
 * listener toggles. Three mode flags (3d, 4d, 5d6d) are changed through setters that also enable
 * or disable the matching keys and raise refreshKeyboard, which callers read and reset. show and
 * hide switch the shared view's visibility.
 */
package com.sk.view.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cm99.R;

import java.io.Serializable;
import java.util.List;

public class BetKeyboard extends Keyboard implements Serializable, Cloneable {
	private final static String TAG = "BetKeyboard";

	private static final long serialVersionUID = 7099338406517967927L;
	private Context mContext;
	private Key keyBig;
	private Key keySmall;
	private Key key4A;
	private Key keyA;
	private Key keyC;
	private Key keyBox;
	private Key keyIBox;

	public CustomKeyboardView mKeyboardView;

	public VirtualKey mBigKey;
	public VirtualKey mSmallKey;
	public VirtualKey m4AKey;
	public VirtualKey mAKey;
	public VirtualKey mCKey;
	public VirtualKey mBoxKey;
	public VirtualKey mIBoxKey;

	/**
	 * A setter called with true clears the other two flags, so at most one mode is on after it.
	 */
	private boolean allow_3d_bet = false;
	private boolean allow_4d_bet = false;
	private boolean allow_5d6d_bet = false;
	private boolean is_cancel = false;
	/**
	 * Raised by clear, disableBet and every setAllow setter; only setRefreshKeyboard and clone set
	 * it back to false.
	 */
	private boolean refreshKeyboard = false;

	public BetKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
		this.mContext = context;
		init();
	}

	/**
	 * The cast needs an Activity whose layout has R.id.keyboard_view. Every new BetKeyboard,
	 * clones included, takes over that view and replaces its listener, so the view shows and
	 * reports to the last one built.
	 */
	private void init() {
		Activity activity = (Activity) mContext;
		this.mKeyboardView = (CustomKeyboardView) activity.findViewById(R.id.keyboard_view);
		this.mKeyboardView.setKeyboard(this);
		this.mKeyboardView.setOnKeyboardActionListener(new BasicOnKeyboardActionListener(
				activity, mKeyboardView, this));
		// Keys are picked by position in the XML layout, so it must keep at least 14 keys in this
		// order; indexes 5 to 7 and 9 to 12 are not wrapped.
		List<Key> keys = this.getKeys();
		keyBig = keys.get(0);
		keySmall = keys.get(1);
		key4A = keys.get(2);
		keyA = keys.get(3);
		keyC = keys.get(4);

		keyBox = keys.get(8);
		keyIBox = keys.get(13);

		mBigKey = new VirtualKey(this.mContext, keyBig, R.drawable.sym_keyboard_big_n_en,
				R.drawable.sym_keyboard_big_d_en, R.drawable.sym_keyboard_big_f_en, true);

		mSmallKey = new VirtualKey(this.mContext, keySmall, R.drawable.sym_keyboard_small_n_en,
				R.drawable.sym_keyboard_small_d_en, R.drawable.sym_keyboard_small_f_en, true);

		m4AKey = new VirtualKey(this.mContext, key4A, R.drawable.sym_keyboard_4a_n_en,
				R.drawable.sym_keyboard_4a_d_en, R.drawable.sym_keyboard_4a_f_en, true);

		mAKey = new VirtualKey(this.mContext, keyA, R.drawable.sym_keyboard_a_n_en,
				R.drawable.sym_keyboard_a_d_en, R.drawable.sym_keyboard_a_f_en, true);

		mCKey = new VirtualKey(this.mContext, keyC, R.drawable.sym_keyboard_c_n_en,
				R.drawable.sym_keyboard_c_d_en, R.drawable.sym_keyboard_c_f_en, true);

		// Both box keys pass false as the last argument and reuse their first drawable as the
		// third.
		mBoxKey = new VirtualKey(this.mContext, keyBox, R.drawable.sym_keyboard_box_n_en,
				R.drawable.sym_keyboard_box_d_en, R.drawable.sym_keyboard_box_n_en, false);

		mIBoxKey = new VirtualKey(this.mContext, keyIBox, R.drawable.sym_keyboard_ibox_n_en,
				R.drawable.sym_keyboard_ibox_d_en, R.drawable.sym_keyboard_ibox_n_en, false);

	}

	/**
	 * Resets the flags and cancel state but leaves every key's enable state as last set; the keys
	 * only change on the next setter or disableBet.
	 */
	public void clear() {
		this.allow_3d_bet = false;
		this.allow_4d_bet = false;
		this.allow_5d6d_bet = false;
		this.refreshKeyboard = true;
		setCancel(false);
	}

	@Override
	public BetKeyboard clone() {
		// Always builds from R.xml.keyboard, so cloning also rebinds the shared view to the copy.
		BetKeyboard newObj = new BetKeyboard(mContext, R.xml.keyboard);
		newObj.allow_3d_bet = this.allow_3d_bet;
		newObj.allow_4d_bet = this.allow_4d_bet;
		newObj.allow_5d6d_bet = this.allow_5d6d_bet;
		newObj.is_cancel = this.is_cancel;

		// Reapplies the mode so the copy's key enables match its flags, checking 4d, then 3d, then
		// 5d6d. For example, a source with only allow_3d_bet true yields Big, Small and 4A
		// disabled and A, C, Box and IBox enabled. Only the flags carry over, not the keys' toggle
		// status.
		if (this.allow_4d_bet) {
			newObj.setAllow4dBet(this.allow_4d_bet);
		} else if (this.allow_3d_bet) {
			newObj.setAllow3dBet(this.allow_3d_bet);
		} else if (this.allow_5d6d_bet) {
			newObj.setAllow5d6dBet(this.allow_5d6d_bet);
		} else {
			newObj.disableBet();
		}
		// Set last because setters and disableBet both raise the flag.
		newObj.refreshKeyboard = false;
		return newObj;
	}

	public void disableBet() {

		this.allow_3d_bet = false;
		this.allow_4d_bet = false;
		this.allow_5d6d_bet = false;

		this.mBigKey.setEnable(false);
		this.mSmallKey.setEnable(false);
		this.m4AKey.setEnable(false);
		this.mAKey.setEnable(false);
		this.mCKey.setEnable(false);
		this.mBoxKey.setEnable(false);
		this.mIBoxKey.setEnable(false);

		this.refreshKeyboard = true;
	}

	public void hide() {
		if (mKeyboardView.getVisibility() != View.GONE) {
			mKeyboardView.setVisibility(View.GONE);
		}
	}

	public boolean isAllow3dBet() {
		return allow_3d_bet;
	}

	public boolean isAllow4dBet() {
		return allow_4d_bet;
	}

	public boolean isAllow5d6dBet() {
		return allow_5d6d_bet;
	}

	/**
	 * True if any of the five main keys reports status 1; Box and IBox are not checked, so with
	 * only those on it returns false.
	 */
	public boolean isBetModeOn() {

		boolean result = false;

		if (mBigKey.getStatus() == 1) {
			result = true;
		}

		if (mSmallKey.getStatus() == 1) {
			result = true;
		}

		if (m4AKey.getStatus() == 1) {
			result = true;
		}

		if (mAKey.getStatus() == 1) {
			result = true;
		}

		if (mCKey.getStatus() == 1) {
			result = true;
		}

		return result;
	}

	public boolean isCancel() {
		return this.is_cancel;
	}

	public boolean isHide() {
		return this.mKeyboardView.getVisibility() == View.GONE;
	}

	public boolean isRefreshKeyboard() {
		return this.refreshKeyboard;
	}

	/**
	 * Calls setEnable(true) only on main keys reporting status 1; keys with any other status are
	 * left alone.
	 */
	public void resetBetModeOnButton() {

		if (mBigKey.getStatus() == 1) {
			mBigKey.setEnable(true);
		}

		if (mSmallKey.getStatus() == 1) {
			mSmallKey.setEnable(true);
		}

		if (m4AKey.getStatus() == 1) {
			m4AKey.setEnable(true);
		}

		if (mAKey.getStatus() == 1) {
			mAKey.setEnable(true);
		}

		if (mCKey.getStatus() == 1) {
			mCKey.setEnable(true);
		}

	}

	/**
	 * With true, Big, Small and 4A are disabled and A, C, Box and IBox enabled. With false, only
	 * allow_3d_bet is cleared and A, C, Box and IBox disabled, while Big, Small and 4A keep their
	 * previous state.
	 */
	public void setAllow3dBet(boolean isAllow3dBet) {
		this.allow_3d_bet = isAllow3dBet;
		if (this.allow_3d_bet) {
			this.allow_4d_bet = false;
			this.allow_5d6d_bet = false;

			this.mBigKey.setEnable(false);
			this.mSmallKey.setEnable(false);
			this.m4AKey.setEnable(false);
		}
		this.mAKey.setEnable(isAllow3dBet);
		this.mCKey.setEnable(isAllow3dBet);

		this.mBoxKey.setEnable(isAllow3dBet);
		this.mIBoxKey.setEnable(isAllow3dBet);

		this.refreshKeyboard = true;
	}

	/**
	 * All seven keys follow the argument, so setAllow4dBet(false) disables every key; the other
	 * flags are cleared only when the argument is true.
	 */
	public void setAllow4dBet(boolean isAllow4dBet) {
		this.allow_4d_bet = isAllow4dBet;
		if (this.allow_4d_bet) {
			this.allow_3d_bet = false;
			this.allow_5d6d_bet = false;
		}
		this.mBigKey.setEnable(isAllow4dBet);
		this.mSmallKey.setEnable(isAllow4dBet);
		this.m4AKey.setEnable(isAllow4dBet);
		this.mAKey.setEnable(isAllow4dBet);
		this.mCKey.setEnable(isAllow4dBet);
		this.mBoxKey.setEnable(isAllow4dBet);
		this.mIBoxKey.setEnable(isAllow4dBet);

		this.refreshKeyboard = true;
	}

	/**
	 * Only Big follows the argument; the other six keys are disabled in both cases.
	 */
	public void setAllow5d6dBet(boolean isAllow5d6dBet) {
		this.allow_5d6d_bet = isAllow5d6dBet;
		if (this.allow_5d6d_bet) {
			this.allow_3d_bet = false;
			this.allow_4d_bet = false;
		}
		this.mBigKey.setEnable(isAllow5d6dBet);

		this.mSmallKey.setEnable(false);
		this.m4AKey.setEnable(false);
		this.mAKey.setEnable(false);
		this.mCKey.setEnable(false);
		this.mBoxKey.setEnable(false);
		this.mIBoxKey.setEnable(false);

		this.refreshKeyboard = true;
	}

	public void setCancel(boolean is_cancel) {
		this.is_cancel = is_cancel;
	}

	public void setRefreshKeyboard(boolean isRefreshKeyboard) {
		this.refreshKeyboard = isRefreshKeyboard;
	}

	/**
	 * Animates in only from GONE; an INVISIBLE view is left as it is, and isHide likewise treats
	 * only GONE as hidden.
	 */
	public void show() {
		if (mKeyboardView.getVisibility() == View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
			mKeyboardView.showWithAnimation(animation);
		}
	}

}
