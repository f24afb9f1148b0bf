package com.gardanor.homelight.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Utils class for date related methods
 */
public class DateUtils {
	
	/**
	 * Compute next date for treatment
	 * @param lastTreatment Last treament date
	 * @param days delta days for computing
	 * @return next date
	 */
	public static Date computeNextTreatment(Date lastTreatment, int days)
	{
		// if input is invalid, return error
		if (lastTreatment == null)
			return null;
		
		// compute the next treatment
		Calendar nextTreatment = new GregorianCalendar();
		nextTreatment.setTime(lastTreatment);
		// Adding DAY_OF_YEAR rolls over into the next year. A negative count moves the date back,
		// and 0 returns an equal but new Date.
		nextTreatment.add(Calendar.DAY_OF_YEAR, days);

		// return new date
		return new Date(nextTreatment.getTimeInMillis());
	}

    /**
     * Hours between
     * @param lastTreatment the start date
     * @param endDate the target date
     * @return hour between
     */
    public static long hoursBetween(Date lastTreatment, Date endDate)
    {
        // if input is invalid, return 0
        if (lastTreatment == null || endDate == null)
            return 0;

        // Division truncates toward zero: -5,400,000 ms (-1.5 h) gives -1, and 89,999,999 ms gives
        // 24.
        return ConvertUtils.convertTime(ConvertUtils.MILLISECOND, ConvertUtils.HOUR, endDate.getTime() - lastTreatment.getTime());
    }
	
	/**
	 * Compute how many days between two dates
	 * @param startDate Start date
	 * @param endDate End date
	 * @return number of days between
	 */
	public static long daysBetween(Date startDate, Date endDate)
	{	
		// if input is invalid, return 0
		if (startDate == null || endDate == null)
			return 0;
		
		Calendar begin = new GregorianCalendar();
		Calendar end = new GregorianCalendar();
		
		begin.setTime(startDate);
		end.setTime(endDate);
		
		return daysBetween(begin, end);
	}
	
	/**
	 * Compute how many days between two dates
	 * @param startCalendar Start date
	 * @param endCalendar End date
	 * @return number of days between
	 */
	public static long daysBetween(Calendar startCalendar, Calendar endCalendar)
	{
		// if if input is invalid, return 0
		if (startCalendar == null || endCalendar == null)
			return 0;
		
		// reset time
		startCalendar.set(Calendar.MILLISECOND, 0);
		startCalendar.set(Calendar.SECOND, 0);
		startCalendar.set(Calendar.MINUTE, 0);
		startCalendar.set(Calendar.HOUR_OF_DAY, 0);
		
		endCalendar.set(Calendar.MILLISECOND, 0);
		endCalendar.set(Calendar.SECOND, 0);
		endCalendar.set(Calendar.MINUTE, 0);
		endCalendar.set(Calendar.HOUR_OF_DAY, 0);
		
		// Both calendars are at midnight here, so the hour gap is a multiple of 24 unless a clock
		// shift falls between them; rounding absorbs that hour. 360 h / 24 = 15; 47 h gives 2.
		return Math.round(hoursBetween(startCalendar.getTime(), endCalendar.getTime()) / 24.0);
	}
	
	/**
	 * Compute how many days between two dates but using current day as the target day
	 * @param startDate Start date for computing
	 * @return number of days between
	 */
	public static long daysBetweenToday(Date startDate)
	{	
		// The start is the given date and the end is now, so a future date gives a negative count.
		return daysBetween(startDate, new Date());
	}
	
	/**
	 * Compute how many days between two dates but using current day as the target day
	 * @param startCalendar Start date for computing
	 * @return number of days between
	 */
	public static long daysBetweenToday(Calendar startCalendar)
	{	
		GregorianCalendar todayCal = new GregorianCalendar();
		todayCal.setTime(new Date());
		
		// The caller's calendar is passed on and is truncated to midnight by daysBetween.
		return daysBetween(startCalendar, todayCal);
	}

    /**
     * Compare two calendars by day
     *
     * @param c1 first calendar
     * @param c2 second calendar
     * @return 0 if same day, -1 if c1 is before c2, 1 otherwise
     */
    public static int compareDays(Calendar c1, Calendar c2) {

        // Reference equality also covers both arguments being null. If only one is null, the field
        // reads throw. Each calendar's fields are read in its own time zone.
        if (c1 == c2 || (c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH) && c1.get(Calendar.MONTH) == c2
                .get(Calendar.MONTH) && c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR))) {

            return 0;
        } else if (c1.before(c2)) {

            return -1;
        }

        return 1;

    }
}
