/*
 * Holds the draw type keyboard: nine keys bound to the activity's draw type keyboard view.
 * Construction sets itself on that view, installs a BasicOnDrawTypeKeyboardActionListener and
 * wraps the first nine layout keys in enabled VirtualKey objects, which the listener flips on
 * press. restoreKeyboardState replays a saved "#"-prefixed string of draw type codes onto those
 * keys, translating each code back to a letter through DrawTypeUtil. It keeps no mode flags, so
 * clear and disableBet only raise refreshKeyboard.
 */
package com.sk.view.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cm99.R;
import com.sk.utils.DrawTypeUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DrawTypeKeyboard extends Keyboard implements Serializable,
		Cloneable {
	private final static String TAG = "DrawTypeKeyboard";

	private static final long serialVersionUID = 1881022422201966038L;
	private Context mContext;
	private Key keyMagnum;
	private Key keyKuda;
	private Key keyToto;
	private Key keySg;
	private Key keySabah;
	private Key keySandakan;
	private Key keySarawak;

	private Key keyHl;
	private Key keyNl;

	public CustomDrawTypeKeyboardView mKeyboardView;

	public VirtualKey vMagnumKey;
	public VirtualKey vPmKey;
	public VirtualKey vTotoKey;
	public VirtualKey vSgKey;
	public VirtualKey vSabahKey;
	public VirtualKey vSandakanKey;
	public VirtualKey vSarawakKey;
	public VirtualKey vHlKey;
	public VirtualKey vNlKey;

	private boolean refreshKeyboard = false;

	public DrawTypeKeyboard(Context context, int xmlLayoutResId) {
		super(context, xmlLayoutResId);
		this.mContext = context;
		init();
	}

	/**
	 * Needs an Activity whose layout has R.id.draw_type_keyboard_view; each new instance, clones
	 * included, takes over that view and replaces its listener.
	 */
	private void init() {
		Activity activity = (Activity) mContext;
		this.mKeyboardView = (CustomDrawTypeKeyboardView) activity.findViewById(R.id.draw_type_keyboard_view);
		this.mKeyboardView.setKeyboard(this);
		this.mKeyboardView.setOnKeyboardActionListener(new BasicOnDrawTypeKeyboardActionListener(
				activity, mKeyboardView, this));
		// Every key is logged, then keys 0 to 8 are taken by layout position, so the XML must keep
		// at least nine keys in this order.
		List<Key> keys = this.getKeys();
		for (Key key : keys) {
			Log.d(TAG, "key : " + key);
		}
		keyMagnum = keys.get(0);
		keyKuda = keys.get(1);

		keyToto = keys.get(2);
		keySg = keys.get(3);
		keySabah = keys.get(4);
		keySandakan = keys.get(5);
		keySarawak = keys.get(6);

		keyHl = keys.get(7);
		keyNl = keys.get(8);

		// Each key passes the same drawable as its first and second argument and an _n variant as
		// the third, and is enabled at once so it responds from the start.
		vMagnumKey = new VirtualKey(this.mContext, keyMagnum, R.drawable.m,
				R.drawable.m, R.drawable.m_n, true);
		vMagnumKey.setEnable(true);
		vPmKey = new VirtualKey(this.mContext, keyKuda, R.drawable.p,
				R.drawable.p, R.drawable.p_n, true);
		vPmKey.setEnable(true);
		vTotoKey = new VirtualKey(this.mContext, keyToto, R.drawable.t,
				R.drawable.t, R.drawable.t_n, true);
		vTotoKey.setEnable(true);
		vSgKey = new VirtualKey(this.mContext, keySg, R.drawable.s,
				R.drawable.s, R.drawable.s_n, true);
		vSgKey.setEnable(true);
		vSabahKey = new VirtualKey(this.mContext, keySabah, R.drawable.b,
				R.drawable.b, R.drawable.b_n, true);
		vSabahKey.setEnable(true);
		vSandakanKey = new VirtualKey(this.mContext, keySandakan, R.drawable.k,
				R.drawable.k, R.drawable.k_n, true);
		vSandakanKey.setEnable(true);
		vSarawakKey = new VirtualKey(this.mContext, keySarawak, R.drawable.w,
				R.drawable.w, R.drawable.w_n, true);
		vSarawakKey.setEnable(true);

		vHlKey = new VirtualKey(this.mContext, keyHl, R.drawable.gd,
				R.drawable.gd, R.drawable.gd_n, true);
		vHlKey.setEnable(true);

		vNlKey = new VirtualKey(this.mContext, keyNl, R.drawable.nl,
				R.drawable.nl, R.drawable.nl_n, true);
		vNlKey.setEnable(true);
	}

	public void clear() {
		this.refreshKeyboard = true;
		setCancel(false);
	}

	@Override
	public DrawTypeKeyboard clone() {
		// Nothing is copied from this instance, so the clone starts with freshly built keys and
		// refreshKeyboard false.
		DrawTypeKeyboard newObj = new DrawTypeKeyboard(mContext,
				R.xml.drawtypekeyboard);
		newObj.refreshKeyboard = false;
		return newObj;
	}

	/**
	 * Changes no key; it only marks the keyboard for refresh.
	 */
	public void disableBet() {
		this.refreshKeyboard = true;
	}

	public void hide() {
		if (mKeyboardView.getVisibility() != View.GONE) {
			mKeyboardView.setVisibility(View.GONE);
		}
	}

	public boolean isHide() {
		return this.mKeyboardView.getVisibility() == View.GONE;
	}

	public boolean isRefreshKeyboard() {
		return this.refreshKeyboard;
	}

	public void resetBetModeOnButton() {

	}

	/**
	 * Does nothing unless keyboardState starts with "#" and has non-blank text after it; a null
	 * keyboardState throws before the check.
	 */
	public void restoreKeyboardState(String keyboardState,
			String totalSelectedDrawType) {
		String tmpDrawType = null;
		if (keyboardState.startsWith("#")) {
			tmpDrawType = keyboardState.substring(1);
		}

		if (!StringUtils.isBlank(tmpDrawType)) {
			// Maps the code DrawTypeUtil.getDrawType returns for each of the nine letters back to
			// that letter; if two letters yield the same code, the later put wins and that code
			// restores only the later letter's key.
			Map<String, String> drawTypeNoToAlphaMap = new HashMap<String, String>();
			drawTypeNoToAlphaMap.put(DrawTypeUtil.getDrawType(
					totalSelectedDrawType, "M"), "M");
			drawTypeNoToAlphaMap.put(DrawTypeUtil.getDrawType(
					totalSelectedDrawType, "P"), "P");
			drawTypeNoToAlphaMap.put(DrawTypeUtil.getDrawType(
					totalSelectedDrawType, "T"), "T");
			drawTypeNoToAlphaMap.put(DrawTypeUtil.getDrawType(
					totalSelectedDrawType, "S"), "S");
			drawTypeNoToAlphaMap.put(DrawTypeUtil.getDrawType(
					totalSelectedDrawType, "B"), "B");
			drawTypeNoToAlphaMap.put(DrawTypeUtil.getDrawType(
					totalSelectedDrawType, "K"), "K");
			drawTypeNoToAlphaMap.put(DrawTypeUtil.getDrawType(
					totalSelectedDrawType, "W"), "W");
			drawTypeNoToAlphaMap.put(DrawTypeUtil.getDrawType(
					totalSelectedDrawType, "H"), "H");
			drawTypeNoToAlphaMap.put(DrawTypeUtil.getDrawType(
					totalSelectedDrawType, "E"), "E");

			Log.d(TAG, "[restoreKeyboardState] tmpDrawType : " + tmpDrawType
					+ ", drawTypeNoToAlphaMap : " + drawTypeNoToAlphaMap);
			// Each char is looked up as a one-character string, so only single-character codes can
			// match, and a char with no entry gives null and makes the equals call throw. If
			// getDrawType gave "1" for M and "5" for B, then "#15" would toggle vMagnumKey and
			// then vSabahKey.
			char[] charArray = tmpDrawType.toCharArray();
			for (char c : charArray) {
				String alphaDrawType = drawTypeNoToAlphaMap.get(String
						.valueOf(c));
				Log.d(TAG, "c : " + c + ", alphaDrawType : " + alphaDrawType);
				// Toggles rather than sets, so a char repeated in the state, or a second restore
				// onto the same keyboard, flips that key again; H goes to vHlKey and E to vNlKey.
				if (alphaDrawType.equals("M")) {
					this.vMagnumKey.toggle();
				} else if (alphaDrawType.equals("P")) {
					this.vPmKey.toggle();
				} else if (alphaDrawType.equals("T")) {
					this.vTotoKey.toggle();
				} else if (alphaDrawType.equals("S")) {
					this.vSgKey.toggle();
				} else if (alphaDrawType.equals("B")) {
					this.vSabahKey.toggle();
				} else if (alphaDrawType.equals("K")) {
					this.vSandakanKey.toggle();
				} else if (alphaDrawType.equals("W")) {
					this.vSarawakKey.toggle();
				} else if (alphaDrawType.equals("H")) {
					this.vHlKey.toggle();
				} else if (alphaDrawType.equals("E")) {
					this.vNlKey.toggle();
				}
			}
		}

	}

	// The draw type keyboard keeps no cancel state.
	public void setCancel(boolean is_cancel) {

	}

	public void setRefreshKeyboard(boolean isRefreshKeyboard) {
		this.refreshKeyboard = isRefreshKeyboard;
	}

	/**
	 * Like BetKeyboard.show, this animates in only when the view is GONE.
	 */
	public void show() {
		if (mKeyboardView.getVisibility() == View.GONE) {
			Animation animation = AnimationUtils.loadAnimation(mContext,
					R.anim.slide_in_bottom);
			mKeyboardView.showWithAnimation(animation);
		}
	}

}
