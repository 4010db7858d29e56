package com.sk.utils;

import com.cm99.R;

/**
 * The ids of the bet screen's entry rows, in screen order: row 0 is the draw date, row 1 the draw
 * type, rows 2 to 51 the numbers with their amounts.
 */
public class BetEntryIds {

	private static final int[] BET_ENTRIES = {
		R.id.bet_entry_0, R.id.bet_entry_1, R.id.bet_entry_2, R.id.bet_entry_3, R.id.bet_entry_4,
		R.id.bet_entry_5, R.id.bet_entry_6, R.id.bet_entry_7, R.id.bet_entry_8, R.id.bet_entry_9,
		R.id.bet_entry_10, R.id.bet_entry_11, R.id.bet_entry_12, R.id.bet_entry_13, R.id.bet_entry_14,
		R.id.bet_entry_15, R.id.bet_entry_16, R.id.bet_entry_17, R.id.bet_entry_18, R.id.bet_entry_19,
		R.id.bet_entry_20, R.id.bet_entry_21, R.id.bet_entry_22, R.id.bet_entry_23, R.id.bet_entry_24,
		R.id.bet_entry_25, R.id.bet_entry_26, R.id.bet_entry_27, R.id.bet_entry_28, R.id.bet_entry_29,
		R.id.bet_entry_30, R.id.bet_entry_31, R.id.bet_entry_32, R.id.bet_entry_33, R.id.bet_entry_34,
		R.id.bet_entry_35, R.id.bet_entry_36, R.id.bet_entry_37, R.id.bet_entry_38, R.id.bet_entry_39,
		R.id.bet_entry_40, R.id.bet_entry_41, R.id.bet_entry_42, R.id.bet_entry_43, R.id.bet_entry_44,
		R.id.bet_entry_45, R.id.bet_entry_46, R.id.bet_entry_47, R.id.bet_entry_48, R.id.bet_entry_49,
		R.id.bet_entry_50, R.id.bet_entry_51 };

	public static int[] getBetEntries() {
		return BET_ENTRIES;
	}
}
