/*
 * Wraps an Android Keyboard.Key with three icon resource IDs and an integer status (-1 disabled, 0
 * normal, 1 pressed), and swaps the key's drawable when the status changes through setEnable,
 * setOnFocus or toggle. Only keys built with stick true flip between normal and pressed on toggle.
 * Every icon change reads resources from the stored Context, so the context and key must both be
 * set before any state method runs.
 */
package com.sk.view.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.util.Log;

import java.io.Serializable;

public class VirtualKey implements Serializable {
	private static final String TAG = "VirtualKey";
	public static final int KEY_BIG = 0;
	public static final int KEY_SMALL = 1;
	public static final int KEY_4A = 2;
	public static final int KEY_A = 3;
	public static final int KEY_C = 5;
	
	public static final int KEY_MAGNUM = 151;
	public static final int KEY_KUDA = 152;
	public static final int KEY_TOTO = 153;
	public static final int KEY_SG = 154;
	public static final int KEY_SABAH = 155;
	public static final int KEY_SANDAKAN = 156;
	public static final int KEY_SARAWAK = 157;
	public static final int KEY_HL = 158;
	public static final int KEY_NL = 159;
	
	public final static int KEY_BOX = 131;
	public final static int KEY_IBOX = 132;
	public final static int KEY_CLEAR_ALL = 133;
	public final static int KEY_NEXT_LINE = 134;
	public final static int KEY_HIDE_KEYBOARD = 135;
	public final static int KEY_SUBMIT = 136;
	public final static int KEY_SHOW_KEYBOARD_DRAW_TYPE = 137;
	public final static int KEY_DELETE = 67;

	private Context mContext;
	private boolean stick;
	private Keyboard.Key mKey;
	private int pressedIcon;
	private int disableIcon;
	private int normalIcon;

	// -1 Disable, 0 Normal, 1 Pressed
	private int status = -1;
	
	/**
	 * Clear runs first and resets context, key, status to 0 and stick to false; the assignments
	 * after it replace those defaults.
	 */
	public VirtualKey(Context context, Keyboard.Key key, int normalIcon, int disableIcon, int pressedIcon, boolean stick){
		Clear();
		mContext = context;
		mKey = key;
		this.normalIcon = normalIcon;
		this.disableIcon = disableIcon;
		this.pressedIcon = pressedIcon;
		this.stick = stick;
	}
	
	/**
	 * Leaves stick false from Clear, so toggle never changes the icon of keys built here unless
	 * they are disabled.
	 */
	public VirtualKey(Context context, Keyboard.Key key, int normalIcon, int disableIcon, int pressedIcon){
		Clear();
		mContext = context;
		mKey = key;
		this.normalIcon = normalIcon;
		this.disableIcon = disableIcon;
		this.pressedIcon = pressedIcon;
	}
	
	private void Clear(){
		mContext = null;
		mKey = null;
		setStatus(0);
		stick = false;
	}
	
	/**
	 * The label is set to null so the key shows the new drawable instead of text.
	 */
	public void changeIcon(int iconID){
		Resources res = mContext.getResources();
		mKey.label = null;
		mKey.icon = res.getDrawable(iconID);
	}
	
	public int getStatus(){
		return this.status;
	}

	public void setEnable(boolean enable){
		Log.d(TAG, "Virtual Key.setEnable : enable : "+enable);
		if(enable){
			setStatus(0);
			changeIcon(normalIcon);
		}else{
			setStatus(-1);
			changeIcon(disableIcon);
		}
	}
	
	public void setOnFocus(){
		setStatus(1);
		changeIcon(pressedIcon);
	}
	
	public void setStatus(int status){
		this.status = status;
	}
	
	/**
	 * A disabled key (-1) only gets its disabled icon applied again. For a sticky key, status 0
	 * becomes 1 with the pressed icon, and any other status becomes 0 with the normal icon.
	 */
	public void toggle(){
		Log.d(TAG, "Virtual Key.setEnable : status : "+getStatus()+", stick : "+stick);
		if(getStatus() == -1){
			changeIcon(disableIcon);
		}
		else if(stick){
			if(getStatus() == 0){
				setStatus(1);
				changeIcon(pressedIcon);
			}else{
				setStatus(0);
				changeIcon(normalIcon);
			}
		}
	}
}
