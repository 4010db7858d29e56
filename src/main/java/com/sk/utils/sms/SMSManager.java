package com.sk.utils.sms;

import android.telephony.SmsManager;
import android.util.Log;

import java.util.ArrayList;

/**
 * Sends text messages through the phone's SMS service.
 */
public class SMSManager {

	private static final String TAG = "SMSManager";

	/**
	 * Returns "0" when the message was handed to the SMS service, "1" on failure.
	 */
	public static String sendSms(String phoneNumber, String body) {
		try {
			SmsManager smsManager = SmsManager.getSmsManagerForSubscriptionId(SmsManager.getDefaultSmsSubscriptionId());
			ArrayList<String> parts = smsManager.divideMessage(body);
			smsManager.sendMultipartTextMessage(phoneNumber, null, parts, null, null);
			return "0";
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			return "1";
		}
	}
}
