/*
 * Looks up a contact's phone number of one type through the contacts provider.
 */
package com.sk.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

public class PhoneNumberUtil {

	/**
	 * Matches rows by contact id and DATA2 (phone type), returns the number from the first row or
	 * null when none matches, and always closes the cursor.
	 */
	public static String getContactPhoneNumber(final Context context,
			String id, int phoneType) {
		final String where = Phone.CONTACT_ID + " = ? and " + Data.DATA2
				+ " = ?";
		final String[] selectionArgs = { String.valueOf(id),
				String.valueOf(phoneType) };

		final Cursor phone = context.getContentResolver().query(
				Phone.CONTENT_URI, null, where, selectionArgs, null);

		String phoneNo = null;

		if (phone != null) {
			try {
				int phoneNoIndex = phone.getColumnIndexOrThrow(Phone.NUMBER);
				if (phone.moveToFirst()) {
					phoneNo = phone.getString(phoneNoIndex);
				}
			} finally {
				phone.close();
			}
		}
		return phoneNo;
	}
}
