/*
 * Converts between timestamp strings and Dates, formats them for display, and turns second counts
 * into localized duration text. The parse helpers try several patterns in turn and fall back to
 * the current time when none matches. The display formatters parse first, then format in the
 * device zone or a given zone. They choose 24-hour or 12-hour patterns from the setting stored in
 * FleetInfoDB.
 */
package com.mivitra.taxi.client.core.util;

import android.content.Context;

import com.mivitra.taxi.R;
import com.mivitra.taxi.client.core.database.FleetInfoDB;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils
{


	/***
	 * Formats a date as an ISO 8601 timestamp in GMT. Locale.US keeps the digits ASCII.
	 */
	public static String formatDatePickUpTime(Date date) {
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
		String time = sdf1.format(date);
		return time;
	}
	/**
	 * No zone is set, so the text is in the device's default time zone and carries no seconds.
	 */
	public static String formatDatePickUpTimeN(Date date) {

		SimpleDateFormat sdf1;
		sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		String time = sdf1.format(date);
		return time;
	}
	/**
	 * Reads the string as GMT, first with milliseconds and a literal Z, then as "yyyy-MM-dd
	 * HH:mm:ss"; if neither parses, it returns the current time.
	 */
	public static Date parseDateGTM(String time) {
		Date date = null;
		try {
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
			sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
			date = sdf1.parse(time);
		} catch (Exception e) {
			try {
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
				date = sdf1.parse(time);
			} catch (Exception e1) {
				date = new Date();
			}
		}
		return date;
	}
	/**
	 * Uses the same fallback chain with three patterns, but parses in the device's default time
	 * zone. The last pattern also accepts values without seconds, such as those from
	 * formatDatePickUpTimeN.
	 */
	public static Date parseDate(String time) {
		Date date = null;
		try {
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
			date = sdf1.parse(time);
		} catch (Exception e)
		{
			try{
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				date = sdf1.parse(time);
			}catch (Exception e1)
			{
				try{
					SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
					date = sdf1.parse(time);
				}catch (Exception e2) {
					date = new Date();
				}
			}
		}
		return date;
	}

	public static String formatDate(String timestamp, Context context) {
		SimpleDateFormat spf;
		// The 24-hour choice comes from the stored fleet setting, not from the device's own clock
		// preference.
		boolean is24h = FleetInfoDB.getInstance(context).is24h();
		if (is24h)
			spf = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault());
		else
			spf = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.getDefault());
		// Shows the GMT instant parsed below as the device's local wall-clock time.
		spf.setTimeZone(TimeZone.getDefault());
		Date date = parseDateGTM(timestamp);
		return spf.format(date);
	}
	public static String formatDate(String timestamp, String TimeZoneID, Context context) {
		SimpleDateFormat sdf;
		boolean is24h = FleetInfoDB.getInstance(context).is24h();
		if (is24h)
			sdf = new SimpleDateFormat("EEE - MMM dd, yyyy HH:mm", Locale.getDefault());
		else
			sdf = new SimpleDateFormat("EEE - MMM dd, yyyy h:mm aa", Locale.getDefault());
		// TimeZone.getTimeZone falls back to GMT for an unknown ID, so a bad ID shows GMT time
		// rather than failing.
		sdf.setTimeZone(TimeZone.getTimeZone(TimeZoneID));
		Date date = parseDateGTM(timestamp);
		return sdf.format(date);
	}
	public static String formatDateN(String timestamp, Context context) {
		SimpleDateFormat spf;
		boolean is24h = FleetInfoDB.getInstance(context).is24h();
		if (is24h)
			spf = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.getDefault());
		else
			spf = new SimpleDateFormat("MMM dd, yyyy h:mm aa", Locale.getDefault());
		spf.setTimeZone(TimeZone.getDefault());
		// Uses parseDate, so the string is read as device-local time and shown in that same zone.
		Date date = parseDate(timestamp);
		return spf.format(date);
	}
	/**
	 * In 12-hour mode the hour is zero-padded (hh), unlike the h used in the full-date formats.
	 */
	public static String formatDateGetTime(String timestamp, Context context) {
		SimpleDateFormat spf;
		boolean is24h = FleetInfoDB.getInstance(context).is24h();
		if (is24h)
			spf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		else
			spf = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
		spf.setTimeZone(TimeZone.getDefault());
		Date date = parseDateGTM(timestamp);
		return spf.format(date);
	}
	public static String formatDateYY(String timestamp) {
		SimpleDateFormat spf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
		spf.setTimeZone(TimeZone.getDefault());
		Date date = parseDateGTM(timestamp);
		return spf.format(date);
	}
	public static String formatDateInBox(String timestamp,Context context) {
		SimpleDateFormat spf;
		boolean is24h = FleetInfoDB.getInstance(context).is24h();
		Date date = parseDateGTM(timestamp);
		// Entries from today show only the time; any other day shows a numeric month/day/year
		// date.
		if (android.text.format.DateUtils.isToday(date.getTime())) {
			if (is24h)
				spf = new SimpleDateFormat("HH:mm", Locale.getDefault());
			else
				spf = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
		} else {
			spf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
		}
		spf.setTimeZone(TimeZone.getDefault());
		return spf.format(date);
	}



	/***
	 * Formats a duration given in seconds as hours and minutes.
	 */
	public static String getMin(long min, long passedMin, Context context) {
		// min and passedMin are both seconds, and leftover seconds below a minute are dropped.
		// Example: 3720 + 60 = 3780 gives 1 hour and 3 minutes and selects format_hour_mins.
		long seconds = min + passedMin;
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;

		String strMin;

		if (hours > 0) {
			// A count above 1 picks the plural string, so both 0 and 1 use the singular forms.
			if (hours > 1 && minutes > 1)
				strMin = context.getString(R.string.format_hours_mins, hours, minutes);
			else if (hours > 1 && minutes <= 1)
				strMin = context.getString(R.string.format_hours_min, hours, minutes);
			else if (hours <= 1 && minutes > 1)
				strMin = context.getString(R.string.format_hour_mins, hours, minutes);
			else
				strMin = context.getString(R.string.format_hour_min, hours, minutes);
		} else {
			if (minutes > 1)
				strMin = context.getString(R.string.format_mins, minutes);
			else
				strMin = context.getString(R.string.format_min, minutes);
		}

		return strMin;
	}
	public static String getOnlyMin(long min, long passedMin, Context context) {
		// Gives total minutes without splitting out hours: 150 seconds gives 2 and
		// format_mins_closet, while 59 seconds gives 0 and the singular form.
		long seconds = min + passedMin;
		long minutes = seconds / 60;
		
		String strMin;
		if (minutes > 1)
			strMin = context.getString(R.string.format_mins_closet, minutes);
		else
			strMin = context.getString(R.string.format_min_closet, minutes);
		return strMin;
	}
}
