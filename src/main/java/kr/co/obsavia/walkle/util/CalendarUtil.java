package kr.co.obsavia.walkle.util;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtil {

	/**
	 * 이번주 월요일 날짜 가져오기
	 * 
	 * @return 이번주 월요일 날짜 (int)
	 */
	public static int getFirstDateOfWeek() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance();
		int nWeek = cal.get(Calendar.DAY_OF_WEEK); // 요일알아냄
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Mapping Sunday to 8 makes the week run
		// Monday to Sunday. Wednesday (4) shifts by -2 to Monday, and Sunday (8) shifts by -6.
		if (nWeek == Calendar.SUNDAY) {
			nWeek = 8;
		}
		cal.add(Calendar.DATE, -nWeek + 1 + 1); // 요일만큼 빼서 -> 첫날
		int nResult = Integer.valueOf(sdf.format(cal.getTime()));
		return nResult;
	}

	/**
	 * 이번주 일요일 날짜 가져오기
	 * 
	 * @return 이번주 일요일 날짜 (int)
	 */
	public static int getLastDateOfWeek() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar cal = Calendar.getInstance();
		int nWeek = cal.get(Calendar.DAY_OF_WEEK); // 요일알아냄
		if (nWeek == Calendar.SUNDAY) {
			nWeek = 8;
		}
		// Wednesday (4) shifts by +4 to Sunday, and Sunday (8) shifts by 0 and stays on today.
		cal.add(Calendar.DATE, -nWeek + 7 + 1); // 요일만큼 빼서 -> 끝날(7)

		int nResult = Integer.valueOf(sdf.format(cal.getTime()));
		return nResult;
	}

	/**
	 * Converts the next local 00:00:10 into the SystemClock.uptimeMillis time base. If that moment
	 * is 3 hours away, the result is current uptime + 10,800,000.
	 */
	public static long getTomorrowUptime() {
		long nNowTime = System.currentTimeMillis();
		Calendar mCalendar = Calendar.getInstance();

		// 현재시각 설정, 1일 추가
		mCalendar.setTimeInMillis(nNowTime);
		mCalendar.add(Calendar.DATE, 1);

		// 내일 오전 0시 0분 10초로 설정
		mCalendar.set(Calendar.HOUR_OF_DAY, 0);
		mCalendar.set(Calendar.MINUTE, 0);
		mCalendar.set(Calendar.SECOND, 10);

		// 원하는 시간(내일 0:0:10)
		Date tomorrowDateTime = mCalendar.getTime();

		// Date를 milli second 형으로 변환
		long tomorrow = tomorrowDateTime.getTime();

		// 일어나야하는 절대 시간 계산
		long uptimeMillis = tomorrow - System.currentTimeMillis() + SystemClock.uptimeMillis();

		return uptimeMillis;
	}

	/**
	 * Returns today's date as yyyyMMdd digits in the default zone, not as milliseconds.
	 */
	public static long getCurrentTimeInMillisByYYYYMMDD() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		return Long.valueOf(sdf.format(new Date(System.currentTimeMillis())));
	}

}
