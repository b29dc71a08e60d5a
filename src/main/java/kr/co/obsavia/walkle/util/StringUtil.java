/*
 * Turns a UTC timestamp string of the form yyyyMMddHHmmss into a localized "time ago" phrase at
 * several granularities, and URL-encodes spaces and Hangul in a string. The time methods share one
 * pattern: parse as UTC, subtract from the current clock, floor to whole seconds, then pick a
 * bucket by the seconds constants, with a month taken as 28 days. Phrases come from app resources
 * through the application context. A parse failure leaves the result empty, though calculateTime
 * catches only ParseException.
 */
package kr.co.obsavia.walkle.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kr.co.obsavia.walkle.IApplication;
import kr.co.obsavia.walkle.R;

public class StringUtil {
    /**
     * Each value is the count of units in the next larger unit. Only SEC, MIN and HOUR feed the
     * calculations in this class.
     */
    private static class TIME_MAXIMUM {
        public static final int SEC = 60;
        public static final int MIN = 60;
        public static final int HOUR = 24;
        public static final int DAY = 30;
        public static final int MONTH = 12;
    }

    // 한 달은 4주(28일)로 계산
    private static final int SEC_MONTH = (4 * 7 * TIME_MAXIMUM.HOUR * TIME_MAXIMUM.MIN * TIME_MAXIMUM.SEC);
    private static final int SEC_DAY = (TIME_MAXIMUM.HOUR * TIME_MAXIMUM.MIN * TIME_MAXIMUM.SEC);
    private static final int SEC_HOUR = (TIME_MAXIMUM.MIN * TIME_MAXIMUM.SEC);
    /**
     * This is 604,800 seconds; SEC_DAY is 86,400 and SEC_HOUR is 3,600.
     */
    private static final int SEC_WEEK = (7*SEC_DAY);
    
    

    public static String convertTimeInDays(String created_at) {
        String msg = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(created_at);

            long curTime = System.currentTimeMillis();
            long regTime = date.getTime();

            long diffTime = (curTime - regTime) / 1000;

            // A future timestamp makes the difference negative, so it also lands in "now". For
            // example, 7,200 s gives 2 hours, and 90,000 s gives 90000 / 86400 = 1 day.
            if (diffTime < SEC_HOUR) {
                msg = getString(R.string.passed_time_format_now);
            } else if (diffTime < SEC_DAY) {
                msg = String.format(getString(R.string.passed_time_format_hours_ago), diffTime / SEC_HOUR);
            } else {
                msg = String.format(getString(R.string.passed_time_format_days_ago), diffTime / SEC_DAY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 7일 이내면 이번주, 7일 이상은 몇 주 전
     * @param created_at
     * @return
     */
    public static String convertTimeInWeeks(String created_at) {
        String msg = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(created_at);

            long curTime = System.currentTimeMillis();
            long regTime = date.getTime();

            long diffTime = (curTime - regTime) / 1000;

            // Integer division floors, so 1,300,000 s reads as 2 weeks ago. Anything under 604,800
            // s, future times included, reads as this week.
            if (diffTime < SEC_WEEK) {
                msg = getString(R.string.passed_time_format_this_week);
            } else {
                msg = String.format(getString(R.string.passed_time_format_weeks_ago), diffTime / SEC_WEEK);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }
    
    
    
    
    public static String convertTimeInMonths(String created_at) {
        String msg = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(created_at);

            long curTime = System.currentTimeMillis();
            long regTime = date.getTime();

            long diffTime = (curTime - regTime) / 1000;

            if (diffTime < SEC_HOUR) {
                msg = getString(R.string.passed_time_format_now);
            } else if (diffTime < SEC_DAY) {
                msg = String.format(getString(R.string.passed_time_format_hours_ago), diffTime / SEC_HOUR);
            } else if (diffTime < SEC_WEEK) {
                msg = String.format(getString(R.string.passed_time_format_days_ago), diffTime / SEC_DAY);
            } else if (diffTime <  SEC_MONTH) {
                msg = String.format(getString(R.string.passed_time_format_weeks_ago), diffTime / SEC_WEEK);
            } else {
                msg = String.format(getString(R.string.passed_time_format_months_ago), diffTime / SEC_MONTH);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    public static String calculateTime(String yyyyMMddHHmmss) {
        String msg = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = sdf.parse(yyyyMMddHHmmss);

            long curTime = System.currentTimeMillis();
            long regTime = date.getTime();

            long diffSec = (curTime - regTime) / 1000;
            // Each later condition divides diffSec in place, so in the branch that formats it,
            // diffSec already holds minutes or hours. For example, 5,400 s becomes 90 min, fails
            // the minute test, then becomes 1 hour.
            if (diffSec < 0) {
                msg = getString(R.string.passed_time_format_now);    // 현재
            } else if (diffSec < TIME_MAXIMUM.SEC) {
                // sec
                msg = String.format(getString(R.string.passed_time_format_seconds_ago), diffSec);
            } else if ((diffSec /= TIME_MAXIMUM.SEC) < TIME_MAXIMUM.MIN) {
                // min
                msg = String.format(getString(R.string.passed_time_format_minutes_ago), diffSec);
            } else if ((diffSec /= TIME_MAXIMUM.MIN) < TIME_MAXIMUM.HOUR) {
                // hour
                msg = String.format(getString(R.string.passed_time_format_hours_ago), diffSec);
            } else {
                // A difference of a day or more shows an absolute date in the resource's pattern,
                // formatted in the device's default time zone rather than UTC.
                SimpleDateFormat sdf1 = new SimpleDateFormat(getString(R.string.date_format_ymdhm));
                msg = sdf1.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return msg;
    }

    
    
    
    /**
     * Both patterns are compiled again on every non-empty encodeIfNeed call and used only within
     * that call.
     */
    private static Pattern HANGUL_PATTERN = null;
    private static Pattern SPACE_PATTERN = null;

    
    
    /**
     * 공백과 한글 문자를 URL 인코딩한다.
     * @param input
     * @return
     */
    public static String encodeIfNeed(String input) {
		// Null or empty input comes back unchanged.
		if (input != null && !input.isEmpty()) {
		    try {
		        HANGUL_PATTERN = Pattern.compile("[\\x{1100}-\\x{3163}|\\x{AC00}-\\x{D7A3}]");
		        // 16진수 0020 이 공백이다. // urlEncode(" ") => +
		        SPACE_PATTERN = Pattern.compile("[\\x{0020}]");
            } catch (Exception e) {
                e.printStackTrace();
            }
		    
		    if (SPACE_PATTERN != null) {
		        Matcher mc = SPACE_PATTERN.matcher(input);
	            // Each match replaces every occurrence in input at once. The matcher still scans
	            // the original text, so later finds of the same character replace nothing more.
	            while (mc.find()) {
	                String s = mc.group();
	                try {
	                    input = input.replace(s, "%20");
	                } catch (Exception e) {
	                    
	                }
	            }
		    }
		    
		    if (HANGUL_PATTERN != null) {
		        Matcher mc = HANGUL_PATTERN.matcher(input);
	            while (mc.find()) {
	                String s = mc.group();
	                try {
	                    // Each Hangul character becomes its UTF-8 percent bytes, so one syllable
	                    // gives three %XX groups. The %20 text added earlier holds no Hangul, so
	                    // it is left alone.
	                    input = input.replace(s, URLEncoder.encode(s, "UTF-8"));
	                } catch (UnsupportedEncodingException e) {
	                }
	            }
		    }
		}
        return input;
    }

  
    
    /**
     * Reads from the application context, so these helpers need no Context argument but do depend
     * on the application having been created.
     */
    private static String getString(int resId) {
        return IApplication.getContext().getString(resId);
    }
}
