/*
 * Static date helpers: date arithmetic, differences in whole days or hours, fixed-pattern
 * formatting and parsing, and clamping a date to the start or end of its day. Each call creates
 * its own Calendar or SimpleDateFormat in the default time zone, so no formatter is shared.
 * Formatting helpers return an empty string for a null date.
 */
package com.sk.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.lang3.StringUtils;

/**
 * Utility class for date related operations.
 *
 */
public final class DateUtil {
	public static final long SECOND_MILLIS = 1000;

	public static final long MINUTE_MILLIS = SECOND_MILLIS * 60;

	public static final long HOUR_MILLIS = MINUTE_MILLIS * 60;

	/**
	 * One day is 86,400,000 ms, which daysDiff divides by.
	 */
	public static final long DAY_MILLIS = HOUR_MILLIS * 24;

	public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
	
	public static final String DEFAULT_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	
	public static final String TIME_PATTERN = "HH:mm";
	
	public static final String DATE_TIME_PICKER_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
	
	public static final String SERVER_DATE_FORMAT = "yyyy/MM/dd";
	
	public static final String DATE_FORMAT_DDMMYYYY = "dd/MM/yyyy";

	/**
	 * 
	 * Private constructor to prevent initialization of this utility class.
	 */
	private DateUtil() {
	}

	/**
	 * A negative advanceDay moves the date backwards; Calendar rolls months and years over as
	 * needed.
	 */
	public static Date calculateAdvanceDate(Date baseDate, int advanceDay) {
		Date advanceDate = null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(baseDate);
		calendar.add(Calendar.DATE, advanceDay);
		advanceDate = calendar.getTime();
		return advanceDate;
	}

	/**
	 * Steps back one day before adding years, so a purchase on the 15th with one year expires on
	 * the 14th of the same month a year later.
	 */
	public static Date calculateWarrantyExpiredDate(Date purchasedDate, int warrantyInYear) {
		Date warrantyExpiredDate = null;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(purchasedDate);
		calendar.add(Calendar.DATE, -1);
		calendar.add(Calendar.YEAR, warrantyInYear);
		warrantyExpiredDate = calendar.getTime();
		return warrantyExpiredDate;
	}
	
	public static Date convertDateTimePickerStringToDate(String dateStr) throws ParseException {
		return convertStringToDate(getDateTimePickerPattern(), dateStr);
	}

	public static String convertDateToString(Date date) {
		return getDateTime(getDefaultDateFormat(), date);
	}
	
	public static String convertDateToString(Date date, String format) {
		return getDateTime(format, date);
	}

	public static Date convertStringToDate(String dateStr) throws ParseException {
		return convertStringToDate(getDefaultDateFormat(), dateStr);
	}
	
	/**
	 * A new formatter per call. On failure a new ParseException is thrown with the same message
	 * and error offset.
	 */
	public static Date convertStringToDate(String format, String dateStr) throws ParseException {
		Date date = null;
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			date = sdf.parse(dateStr);
		} catch (ParseException pe) {
			throw new ParseException(pe.getMessage(), pe.getErrorOffset());
		}
		return date;
	}

	/**
	 * Each instant is cut to whole days since the epoch before subtracting. The result counts
	 * epoch day boundaries crossed, not 24-hour spans: 23:00 to 01:00 the next day gives 1, while
	 * 01:00 to 23:00 on the same day gives 0. If either date is null the result is 0.
	 */
	public static int daysDiff(Date fromDate, Date toDate) {
		int daysDiff = 0;
		if (fromDate != null && toDate != null) {
			daysDiff = (int) ((toDate.getTime() / DAY_MILLIS) - (fromDate.getTime() / DAY_MILLIS));
		}
		return daysDiff;
	}
	
	/**
	 * Same truncation per hour: 10:59 to 11:01 gives 1.
	 */
	public static int hoursDiff(Date fromDate, Date toDate) {
		int hoursDiff = 0;
		if (fromDate != null && toDate != null) {
			hoursDiff = (int) ((toDate.getTime() / HOUR_MILLIS) - (fromDate.getTime() / HOUR_MILLIS));
		}
		return hoursDiff;
	}
	
	public static String generateFileTimestamp(Date date) {
		Calendar cl = Calendar.getInstance();
		cl.setTime(date);
		String month = String.valueOf(cl.get(Calendar.MONTH) + 1);
		String day = String.valueOf(cl.get(Calendar.DATE));
		String hour = String.valueOf(cl.get(Calendar.HOUR_OF_DAY));
		String min = String.valueOf(cl.get(Calendar.MINUTE));
		// Builds yyyyMMddHHmm, padding each part after the year to two digits: the 5th of March at
		// 9:07 gives "0305" for month and day and "0907" for the time.
		StringBuffer timestamp = new StringBuffer()
				.append(cl.get(Calendar.YEAR))
				.append(month.length()==1? "0" + month : month)
				.append(day.length()==1? "0" + day : day)
				.append(hour.length()==1? "0" + hour : hour)
				.append(min.length()==1? "0" + min : min);
		return timestamp.toString();
	}

	public static String getDate(Date date)	{
		String dateStr = StringUtils.EMPTY;
		if( date != null ) {
			SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.getDefaultDateFormat());
			dateStr = sdf.format(date);
		}
		return dateStr;
	}
	
	public static String getDateTime(String format, Date date)	{
		String dateTimeStr = StringUtils.EMPTY;
		if( date != null ) {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			dateTimeStr = sdf.format(date);
		}
		return dateTimeStr;
	}
	
	public static String getTimeNow(Date time) {
		return getDateTime(TIME_PATTERN, time);
	}
	
	public static String getDateTimePickerPattern() {
		return DATE_TIME_PICKER_PATTERN;
	}

	public static String getDefaultDateFormat() {
		return DEFAULT_DATE_FORMAT;
	}

	/**
	 * Formats now as yyyy-MM-dd and parses it back, which drops the time and gives local midnight
	 * of today. The parse reads its own output.
	 */
	public static Calendar getToday() throws ParseException {
		Date today = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(DateUtil.getDefaultDateFormat());
		String todayWithZeroTimeString = sdf.format(today);

		Calendar cal = new GregorianCalendar();
		Date todayWithZeroTime = DateUtil.convertStringToDate(todayWithZeroTimeString);
		cal.setTime(todayWithZeroTime);
		return cal;
	}
	
	/**
	 * Compares the hour of day in the default time zone; exactly 12:00 is not before.
	 */
	public static boolean isBefore12pm(Date time) {
		boolean isBefore = false;
		Calendar now = Calendar.getInstance();
		now.setTime(time);
		if (now.get(Calendar.HOUR_OF_DAY) < 12) {
			isBefore = true;
		}
		return isBefore;
	}
	
	/**
	 * A null date is returned as-is instead of throwing.
	 */
	public static Date toBeginningOfDay(Date date) {
		Date dateBegin = date;
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			dateBegin = calendar.getTime();
		}
		return dateBegin;
	}

	/**
	 * Sets 23:59:59 but leaves milliseconds as they were, unlike toBeginningOfDay, which zeroes
	 * them.
	 */
	public static Date toEndOfDay(Date date) {
		Date dateEnd = date;
		if (date != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			dateEnd = calendar.getTime();
		}
		return dateEnd;
	}
	
	public static void main(String[] args) {
		Log.d("", DateUtil.convertDateToString(Calendar.getInstance().getTime(), SERVER_DATE_FORMAT));
	}
}
