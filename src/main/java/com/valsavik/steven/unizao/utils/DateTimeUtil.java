/*
 * Date helpers that build a new SimpleDateFormat on each call, in the default locale and time
 * zone.
 */
package com.valsavik.steven.unizao.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {
	public static String getCurrentDate(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * -1 when time1 is before time2, 1 when after, 0 when equal or unparsable.
	 */
	public static int compareTime(String time1, String time2, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		try {
			return format.parse(time1).compareTo(format.parse(time2));
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Days, hours, minutes and seconds between two "yyyy-MM-dd HH:mm:ss" times.
	 */
	public static String[] getDistanceTime(String time1, String time2) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long diff = 0;
		try {
			// The difference is kept in whole seconds and without sign, so argument order does not
			// matter; an unparsable time leaves it at 0, and every field becomes "0".
			diff = Math.abs(format.parse(time2).getTime() - format.parse(time1).getTime()) / 1000;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Splits the seconds into days, hours, minutes and seconds: 90061 gives {"1","1","1","1"}.
		return new String[]{"" + diff / 86400, "" + diff % 86400 / 3600, "" + diff % 3600 / 60, "" + diff % 60};
	}
}
