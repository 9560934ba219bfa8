/*
 * Formats dates for display and works out ages. Each call builds its own SimpleDateFormat and
 * Calendar, so no formatter is shared between calls.
 */
package cn.galnotro.doctor.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

	/**
	 * 按格式输出日期，日期为null时返回""
	 */
	public static String FomatDate(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * 按格式输出日期，日期为null时返回""
	 */
	public static String getFormatDate(Date date, String pattern) {
		return FomatDate(date, pattern);
	}

	/**
	 * 周岁，生日为空时为0
	 */
	public static int getAge(Date birthday) {
		if (birthday == null) {
			return 0;
		}
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		// Takes the year difference, minus one if this year's birthday is still ahead; for
		// example, someone born in September N years ago and checked in May gives N-1.
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// 今年的生日还没到
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		// A birthday in the future gives a negative value, which is clamped to 0.
		return age < 0 ? 0 : age;
	}

	/**
	 * 简短的时间提示：刚刚、N分钟前、今天的 HH:mm、今年的 MM-dd HH:mm、更早的 yyyy-MM-dd
	 */
	public static String getSimpleTip(Date date) {
		if (date == null) {
			return "";
		}
		long diff = System.currentTimeMillis() - date.getTime();
		// The diff >= 0 guard sends future times straight to the calendar formats. For example,
		// 150000 ms ago gives 150000 / 60000 = 2 minutes.
		if (diff >= 0 && diff < 60 * 1000L) {
			return "刚刚";
		}
		if (diff >= 0 && diff < 60 * 60 * 1000L) {
			return (diff / (60 * 1000L)) + "分钟前";
		}
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// The same day is tested by year plus day of year, not by a 24-hour distance.
		if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
			if (now.get(Calendar.DAY_OF_YEAR) == cal.get(Calendar.DAY_OF_YEAR)) {
				return FomatDate(date, "HH:mm");
			}
			return FomatDate(date, "MM-dd HH:mm");
		}
		return FomatDate(date, "yyyy-MM-dd");
	}

	/**
	 * 当前时间戳（毫秒）
	 */
	public static long getTimestamp() {
		return System.currentTimeMillis();
	}
}
