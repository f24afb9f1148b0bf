/*
 * Exercises DateUtils: shifting a treatment date by whole days, hour gaps and whole-day gaps
 * between two instants or calendars, and day counts measured against the current time. Several
 * cases read the clock more than once with new Date(); their expectations still hold because
 * hoursBetween truncates by integer division and daysBetween first moves both calendars to
 * midnight.
 */
package com.gardanor.homelight.test;

import android.test.AndroidTestCase;

import com.gardanor.homelight.util.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import junit.framework.Assert;

public class DateUtilsTest extends AndroidTestCase {

	// Invalid input
	public void testComputeNextTreatment_A()
	{
		// A null date returns null before any Calendar is built.
		Date result = DateUtils.computeNextTreatment(null, 0);
		Assert.assertEquals(result, (Date)null);
	}
	
	// 0 day betweens
	public void testComputeNextTreatment_B()
	{
		Date current = new Date();
		// Adding 0 days leaves the instant unchanged, and Date.equals compares milliseconds, so
		// the result equals current.
		Date result = DateUtils.computeNextTreatment(current, 0);
		Assert.assertEquals(result, current);
	}
	
	// 15 days betweens
	public void testComputeNextTreatment_C()
	{
		Date current = new Date();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(current);
		// The test adds to DAY_OF_MONTH while computeNextTreatment adds to DAY_OF_YEAR; for add
		// both move the date by whole days, so the two instants match.
		calendar.add(Calendar.DAY_OF_MONTH, 15);
		
		Date result = DateUtils.computeNextTreatment(current, 15);
		Assert.assertEquals(result, calendar.getTime());
	}

    // Invalid start date
    public void testHoursBetween_A() {
        // A null on either side returns 0 before the subtraction is reached.
        long result = DateUtils.hoursBetween(null, new Date());
        Assert.assertEquals(result, 0L);
    }

    // Invalid end date
    public void testHoursBetween_B() {
        long result = DateUtils.hoursBetween(new Date(), null);
        Assert.assertEquals(result, 0L);
    }

    // Both date are invalid
    public void testHoursBetween_C() {
        long result = DateUtils.hoursBetween(null, null);
        Assert.assertEquals(result, 0L);
    }

    // No hour between
    public void testHoursBetween_D() {
        Date end = new Date();
        Date begin = new Date();

        // begin is read after end, so the gap can be a few milliseconds negative; dividing that by
        // 3,600,000 truncates toward zero and gives 0.
        long result = DateUtils.hoursBetween(begin, end);
        Assert.assertEquals(result, 0L);
    }

    // 3 days betweens
    public void testHoursBetween_E() {

        Date begin = new Date();

        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        // begin is read before this second new Date(), so the gap is 72 hours plus a few
        // milliseconds, which truncates to 72.
        calendar.add(Calendar.DAY_OF_MONTH, 3);

        Date end = calendar.getTime();

        long result = DateUtils.hoursBetween(begin, end);
        Assert.assertEquals(result, 3L * 24L);
    }

    // 3 days betweens and 3 hours
    public void testHoursBetween_F() {
        Date begin = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(begin);
        calendar.add(Calendar.DAY_OF_MONTH, 3);
        // Both fields are added to the same start instant, so the millisecond gap divides to
        // exactly 3 * 24 + 3 = 75.
        calendar.add(Calendar.HOUR_OF_DAY, 3);

        Date end = calendar.getTime();

        long result = DateUtils.hoursBetween(begin, end);
        Assert.assertEquals(result, 3L * 24L + 3L);
    }

    /*************************************************************************************************/
    /* Days between               															 */
	/*************************************************************************************************/
	
	// Invalid start date
	public void testDaysBetween_A()
	{
		long result = DateUtils.daysBetween(null, new Date());
		Assert.assertEquals(result, 0L);
	}
	
	// Invalid end date
	public void testDaysBetween_B()
	{
		long result = DateUtils.daysBetween(new Date(), null);
		Assert.assertEquals(result, 0L);
	}
	
	// Both date are invalid
	public void testDaysBetween_C()
	{
		// The casts select the Date overload; a bare null would be ambiguous between the Date and
		// Calendar versions.
		long result = DateUtils.daysBetween((Date)null, (Date)null);
		Assert.assertEquals(result, 0L);
	}
	
	// No day between
	public void testDaysBetween_D()
	{
		Date end = new Date();
		Date begin = new Date();
		
		// Both instants are moved to midnight of their own day before subtracting, so the order in
		// which they were read makes no difference.
		long result = DateUtils.daysBetween(begin, end);
		Assert.assertEquals(result, 0L);
	}
	
	// 15 days betweens
	public void testDaysBetween_E()
	{
		
		Date begin = new Date();
		
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		calendar.add(Calendar.DAY_OF_MONTH, 15);
		
		Date end = calendar.getTime();
		
		long result = DateUtils.daysBetween(begin, end);
		Assert.assertEquals(result, 15L);
	}
	
	// 15 days betweens where current date before
	public void testDaysBetween_F()
	{
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		calendar.add(Calendar.DAY_OF_MONTH, 15);
		
		Date begin = calendar.getTime();
		Date end = new Date();
		
		long result = DateUtils.daysBetween(begin, end);
		// The start is later than the end: -360 hours / 24.0 = -15.0, which rounds to -15.
		Assert.assertEquals(result, -15L);
	}

	// Two midnights around the spring clock change are 47 hours apart
	public void testDaysBetween_G()
	{
		TimeZone zone = TimeZone.getDefault();
		// Setting the default zone makes the GregorianCalendar constructors and the midnight reset
		// follow Paris rules; the finally block restores the previous default so later tests are
		// unaffected.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
		try {
			// hoursBetween returns 47 here; 47 / 24.0 is about 1.96, which Math.round turns into
			// 2, where plain integer division by 24 would give 1.
			long result = DateUtils.daysBetween(new GregorianCalendar(2026, Calendar.MARCH, 28), new GregorianCalendar(2026, Calendar.MARCH, 30));
			Assert.assertEquals(result, 2L);
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/*************************************************************************************************/
	/* Days between tests but with current date               										 */
	/*************************************************************************************************/
	
	// Invalid input
	public void testDaysBetweenToday_A()
	{
		// The null reaches daysBetween's guard and yields 0; the cast again picks the Date
		// overload.
		long result = DateUtils.daysBetweenToday((Date)null);
		Assert.assertEquals(result, 0L);
	}
	
	// No day between
	public void testDaysBetweenToday_B()
	{
		long result = DateUtils.daysBetweenToday(new Date());
		Assert.assertEquals(result, 0L);
	}
	
	// 15 days beetweens with current date after
	public void testDaysBetweenToday_C()
	{
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(new Date());
		calendar.add(Calendar.DAY_OF_MONTH, 15);
		
		Date begin = calendar.getTime();
		
		// begin lies 15 days ahead of now, so counting from begin to today gives -15.
		long result = DateUtils.daysBetweenToday(begin);
		Assert.assertEquals(result, - 15L);
	}
}
