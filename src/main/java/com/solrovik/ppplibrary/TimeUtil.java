/*
 * Splits a second count into hours, minutes and seconds without zero padding, so 3725 gives
 * "1:2:5".
 */
package com.solrovik.ppplibrary;

public class TimeUtil {

	public static String convertSecound2HourString(long secound) {

		String hour = String.valueOf(secound / 3600);
		String minute = String.valueOf((secound % 3600) / 60);
		String sec = String.valueOf((secound % 60));

		return hour + ":" + minute + ":" + sec;

	}

}
