/*
 * Converts a one-letter draw code into the numeric code used by a given draw format. A static
 * block builds one letter-to-code map per format from Constants, once at class load, and
 * getDrawType only reads them. Both maps have the same nine letter keys; only their values differ.
 */
package com.sk.utils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DrawTypeUtil {
	
	/**
	 * Keyed by the full format string, such as DRAW_FORMAT_MTKBPWSHE. Nothing changes it after the
	 * static block, so lookups need no locking.
	 */
	private static final Map<String, Map<String, String>> drawTypeMap = new HashMap<String, Map<String, String>>();
	
	static {
		Map<String, String> mptsbkwMap = constructMPTSBKWDrawTypeMap();
		Map<String, String> mtkbpwsMap = constructMTKBPWSDrawTypeMap();
		drawTypeMap.put(Constants.DRAW_FORMAT_MPTSBKWHE, mptsbkwMap);
		drawTypeMap.put(Constants.DRAW_FORMAT_MTKBPWSHE, mtkbpwsMap);
	}
	
	private static Map<String, String> constructMPTSBKWDrawTypeMap() {
		Map<String, String> mptsbkwMap = new HashMap<String, String>();
		mptsbkwMap.put(Constants.MOBILE_DRAW_TYPE_ALPHA_MAGNUM, Constants.MOBILE_DRAW_TYPE_MAGNUM);
		mptsbkwMap.put(Constants.MOBILE_DRAW_TYPE_ALPHA_PM, Constants.MOBILE_DRAW_TYPE_PM);
		mptsbkwMap.put(Constants.MOBILE_DRAW_TYPE_ALPHA_TOTO, Constants.MOBILE_DRAW_TYPE_TOTO);
		mptsbkwMap.put(Constants.MOBILE_DRAW_TYPE_ALPHA_S4, Constants.MOBILE_DRAW_TYPE_S4);
		mptsbkwMap.put(Constants.MOBILE_DRAW_TYPE_ALPHA_L4, Constants.MOBILE_DRAW_TYPE_L4);
		mptsbkwMap.put(Constants.MOBILE_DRAW_TYPE_ALPHA_ST, Constants.MOBILE_DRAW_TYPE_ST);
		mptsbkwMap.put(Constants.MOBILE_DRAW_TYPE_ALPHA_SC, Constants.MOBILE_DRAW_TYPE_SC);
		mptsbkwMap.put(Constants.MOBILE_DRAW_TYPE_ALPHA_HL, Constants.MOBILE_DRAW_TYPE_HL);
		mptsbkwMap.put(Constants.MOBILE_DRAW_TYPE_ALPHA_NL, Constants.MOBILE_DRAW_TYPE_NL);
		return mptsbkwMap;
	}
	
	private static Map<String, String> constructMTKBPWSDrawTypeMap() {
		Map<String, String> mtkbpwsMap = new HashMap<String, String>();
		mtkbpwsMap.put(Constants.MOBILE_DRAW_TYPE_ALPHA_MAGNUM, Constants.MOBILE_DRAW_TYPE_MTKBPWS_MAGNUM);
		mtkbpwsMap.put(Constants.MOBILE_DRAW_TYPE_ALPHA_PM, Constants.MOBILE_DRAW_TYPE_MTKBPWS_PM);
		mtkbpwsMap.put(Constants.MOBILE_DRAW_TYPE_ALPHA_TOTO, Constants.MOBILE_DRAW_TYPE_MTKBPWS_TOTO);
		mtkbpwsMap.put(Constants.MOBILE_DRAW_TYPE_ALPHA_S4, Constants.MOBILE_DRAW_TYPE_MTKBPWS_S4);
		mtkbpwsMap.put(Constants.MOBILE_DRAW_TYPE_ALPHA_L4, Constants.MOBILE_DRAW_TYPE_MTKBPWS_L4);
		mtkbpwsMap.put(Constants.MOBILE_DRAW_TYPE_ALPHA_ST, Constants.MOBILE_DRAW_TYPE_MTKBPWS_ST);
		mtkbpwsMap.put(Constants.MOBILE_DRAW_TYPE_ALPHA_SC, Constants.MOBILE_DRAW_TYPE_MTKBPWS_SC);
		mtkbpwsMap.put(Constants.MOBILE_DRAW_TYPE_ALPHA_HL, Constants.MOBILE_DRAW_TYPE_MTKBPWS_HL);
		mtkbpwsMap.put(Constants.MOBILE_DRAW_TYPE_ALPHA_NL, Constants.MOBILE_DRAW_TYPE_MTKBPWS_NL);
		return mtkbpwsMap;
	}
	
	/**
	 * An unknown or null format falls back to the MPTSBKWHE map. An unknown letter gives ""
	 * instead of null. For example, ("MTKBPWSHE", "S") gives "7", while ("XYZ", "S") and (null,
	 * "S") give "4".
	 */
	public static String getDrawType(String drawFormat, String drawType) {
		String type = "";
		if (drawTypeMap.containsKey(drawFormat))
			type = StringUtils.defaultIfBlank(drawTypeMap.get(drawFormat).get(drawType), "");
		else 
			type = StringUtils.defaultIfBlank(drawTypeMap.get(Constants.DRAW_FORMAT_MPTSBKWHE).get(drawType), "");
		return type;
	}
}
