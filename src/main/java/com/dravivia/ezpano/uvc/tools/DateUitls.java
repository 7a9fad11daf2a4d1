/*
 * Converts between Date objects, formatted strings, epoch-timestamp strings and second counts, and
 * works out day and hour differences. The static methods build a fresh SimpleDateFormat per call
 * from the pattern constants at the bottom, and fall back to a default pattern when the given
 * pattern is malformed or the parse fails. Null input yields "" or null instead of an exception.
 * The instance methods turn timestamp strings into Dates through FormatTimeStamp, and label a
 * moment in Chinese relative to a second timestamp.
 */
package com.dravivia.ezpano.uvc.tools;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUitls {

	/**
	 * One day is 86,400,000 ms. TIME_DELAY is one hour (3,600,000 ms) and is used as the hour
	 * divisor.
	 */
	public final static int TIME_DAY_MILLISECOND = (24 * 60 * 60) * 1000;
	public final static int TIME_DELAY = (60 * 60) * 1000;

	/**
	 * 计算两个日期相隔几天
	 */
	public static int getDaysBetweenDates(Date startDate, Date endDate) {

		// Both dates go through "yyyy-MM-dd" and back, which drops the time of day, so 23:59 on
		// one day and 00:01 on the next count as 1 day apart. The result is negative when the end
		// comes before the start.
		startDate = getFormatDateTime(getFormatDate(startDate),
				DATE_FORMAT);
		endDate = getFormatDateTime(getFormatDate(endDate), DATE_FORMAT);

		Long startTime = startDate.getTime();
		Long endTime = endDate.getTime();
		Long days = (endTime - startTime) / TIME_DAY_MILLISECOND;

		return days.intValue();
	}
	public static int getDaysBetweenDates(String startDate, String endDate) {

		// Only the date part is parsed, so any time text that follows it is ignored.
		Date start = getFormatDateTime(startDate,
				DATE_FORMAT);
		Date end = getFormatDateTime(endDate, DATE_FORMAT);

		Long startTime = start.getTime();
		Long endTime = end.getTime();
		Long days = (endTime - startTime) / TIME_DAY_MILLISECOND;

		return days.intValue();
	}
	/**
	 * 计算两个时间相隔几小时
	 */
	public static int getDaysBetweenTimes(String startDate, String endDate) {

		Date start = getFormatDateTime(startDate, TIME_FORMAT);
		Date end = getFormatDateTime(endDate, TIME_FORMAT);
		Long startTime = start.getTime();
		Long endTime = end.getTime();
		// The result is hours, truncated toward zero: 10:00 to 12:59 on the same day gives 2.
		Long hours = (endTime - startTime) / TIME_DELAY;
		return hours.intValue();
	}

	/**
	 * Date类型转换成yyyy-MM-dd HH:mm类型格式
	 */
	public static String getFormatDateTime(Date currDate) {
		return getFormatDateTime(currDate, TIME_FORMAT);
	}

	public static Date getFormatDateTimeToTime(Date currDate) {
		// The round trip through "yyyy-MM-dd HH:mm" drops seconds and milliseconds.
		return getFormatDateTime(getFormatDateTime(currDate));
	}

	/**
	 * String转换成yyyy-MM-dd HH:mm类型格式Date
	 */
	public static Date getFormatDateTime(String currDate) {
		return getFormatDateTime(currDate, TIME_FORMAT);
	}

	/**
	 * Date转换成yyyy年MM月dd日 HH:mm:ss类型格式String
	 */
	public static String getFormatDateTime_CN(Date currDate) {
		return getFormatDateTime(currDate, TIME_FORMAT_CN);
	}

	/**
	 * 指定格式转换Date
	 */
	public static String getFormatDateTime(Date currDate, String format) {
		String s;
		if (currDate == null) {
			s = "";
		} else {
			try {
				SimpleDateFormat dtFormatdB = new SimpleDateFormat(format);
				s = dtFormatdB.format(currDate);
			} catch (Exception ex) {
				SimpleDateFormat dtFormatdB = new SimpleDateFormat(TIME_FORMAT);
				s = "";
				try {
					s = dtFormatdB.format(currDate);
				} catch (Exception e2) {
				}

			}
		}
		return s;
	}

	/**
	 * Date转换日期格式
	 */
	public static String getFormatDate(Date currDate, String format) {
		String s;
		if (currDate == null) {
			s = "";
		} else {
			try {
				SimpleDateFormat dtFormatdB = new SimpleDateFormat(format);
				s = dtFormatdB.format(currDate);
			} catch (Exception ex) {
				SimpleDateFormat dtFormatdB = new SimpleDateFormat(DATE_FORMAT);
				s = null;
				try {
					s = dtFormatdB.format(currDate);
				} catch (Exception e2) {
				}
			}
		}
		return s;
	}

	/**
	 * 指定格式String转换Date
	 */
	public static Date getFormatDateTime(String currDate, String format) {
		Date s;
		Date date = null;
		if (currDate == null) {
			date = null;
		} else {
			try {
				SimpleDateFormat dtFormatdB = new SimpleDateFormat(format);
				s = dtFormatdB.parse(currDate);
				date = s;
			} catch (Exception ex) {
				SimpleDateFormat dtFormatdB = new SimpleDateFormat(TIME_FORMAT);
				try {
					s = dtFormatdB.parse(currDate);
					date = s;
				} catch (Exception e2) {
				}
			}
		}
		return date;
	}

	/**
	 * Date转换成yyyy-MM-dd类型格式String
	 */
	public static String getFormatDate(Date currDate) {
		return getFormatDate(currDate, DATE_FORMAT);
	}

	/**
	 * 时间戳转换成日期
	 */
	public String getDateBetweenTodaysValues(String date, String todayDate) {

		Date day = FormatTimeStamp(date);
		Date today = FormatTimeStamp(todayDate);
		int betTime = getDaysBetweenDates(day, today);
		String time = FomatTimeHour(date);

		String value = null;
		// Differences of more than two days show the full date. Two and one days get the "day
		// before yesterday" and "yesterday" labels. Zero or negative differences fall through to
		// the time-of-day labels.
		if (betTime > 2) {
			value = FomatTime(date);
		} else if (betTime == 2) {
			value = "前天" + ":" + time;
		} else if (betTime == 1) {
			value = "昨天" + ":" + time;
		} else {

			// The calendar returned by getTimeCalender is the formatter's own, set from the
			// timestamp in the date string, so the hour comes from that argument.
			Calendar calendar = getTimeCalender(date);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);

			// Hours 6–7 are early morning, 8–10 morning, 11–12 noon, 13–17 afternoon, and all
			// others evening. For example, 07:30 yields "早上:07:30".
			if (hour >= 6 && hour < 8) {
				value = "早上" + ":" + time;
			} else if (hour >= 8 && hour < 11) {
				value = "上午" + ":" + time;
			} else if (hour >= 11 && hour < 13) {
				value = "中午" + ":" + time;
			} else if (hour >= 13 && hour < 18) {
				value = "下午" + ":" + time;
			} else {
				value = "晚上" + ":" + time;
			}
		}
		return value;
	}

	public String FomatTime(String time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		String d = simpleDateFormat.format(FormatTimeStamp(time));
		return d;
	}

	public String FomatTimeHour(String time) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		String d = simpleDateFormat.format(FormatTimeStamp(time));
		return d;
	}

	public Calendar getTimeCalender(String date) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		Calendar calendar = simpleDateFormat.getCalendar();
		calendar.setTime(FormatTimeStamp(date));
		return calendar;
	}

	public Date FormatTimeStamp(String date) {
		Date dates = new Date();

		Timestamp ts;
		if (date != null) {
			// Non-numeric text throws NumberFormatException. A null argument yields the current
			// time.
			long temDate = Long.parseLong(date);
			// Strings of up to 10 characters are taken as seconds and scaled to milliseconds;
			// longer ones, such as 13 digits, are already in milliseconds.
			if (date.length() <= 10) {
				temDate = temDate * 1000;
			}
			ts = new Timestamp(temDate);
			dates = ts;
		}

		return dates;
	}

	public static String timeToFormatStrAll(long time) {
		String str = "";
		// Takes seconds. For example, 3725 gives hour 1, minute 2 and second 5, which is
		// "01:02:05". Hours of 100 or more are printed in full.
		long hour = time / 3600;
		long min = time % 3600 / 60;
		long sec = time % 3600 % 60;
		if (hour == 0) {
			str += "00:";
		} else if (hour < 10) {
			str += "0" + hour + ":";
		} else {
			str += hour + ":";
		}
		if (min == 0) {
			str += "00:";
		} else if (min < 10) {
			str += "0" + min + ":";
		} else {
			str += min + ":";
		}
		if (sec < 10) {
			str += "0" + sec;
		} else {
			str += sec;
		}
		return str;
	}

	public static String timeToFormatStrMinAndSec(long time) {
		String str = "";
		// Minutes are not wrapped into hours, so 125 gives "02:05" and 3725 gives "62:05".
		long min = time / 60;
		long sec = time % 60;

		if (min == 0) {
			str += "00:";
		} else if (min < 10) {
			str += "0" + min + ":";
		} else {
			str += min + ":";
		}
		if (sec < 10) {
			str += "0" + sec;
		} else {
			str += sec;
		}
		return str;
	}

	private static final String DATE_FORMAT_CN = "yyyy年MM月dd日";// 中文短日期
	private static final String TIME_FORMAT_CN = "yyyy年MM月dd日 HH:mm:ss";// 中文长时间

	private static final String DATE_FORMAT = "yyyy-MM-dd";// 短日期
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";// 长时间

	private static final String DAY_FORMAT = "yyyyMMdd";// 年月日
	private static final String MONTH_FORMAT = "yyyy-MM";// 年月
	private static final String TIME_FORMAT_HOUR = "HH:mm";// 时分

}
