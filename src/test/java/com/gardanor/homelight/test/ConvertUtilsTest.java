/*
 * Checks ConvertUtils.convertTime on both of its branches: a zero unit on either side, conversions
 * from milliseconds to larger units, which divide the amount by the unit ratio, and conversions
 * from days to smaller units, which multiply it by that ratio. Inputs are built from the class's
 * own unit constants, so each expected value is a product of plain factors.
 */
package com.gardanor.homelight.test;

import android.test.AndroidTestCase;

import com.gardanor.homelight.util.ConvertUtils;

import junit.framework.Assert;

public class ConvertUtilsTest extends AndroidTestCase {
	
	// day -> ...
	public void testConvertTime_A()
	{
		// The zero check runs before any division, so a zero source unit yields -1 rather than an
		// ArithmeticException from to / from.
		long result = ConvertUtils.convertTime(0, ConvertUtils.DAY, 0);
		Assert.assertEquals(result, -1L);
	}

    // ... -> day
    public void testConvertTime_B()
    {
        // A zero destination unit hits the same guard; without it, from / to would divide by zero.
        long result = ConvertUtils.convertTime(ConvertUtils.DAY, 0, 0);
        Assert.assertEquals(result, -1L);
    }

    // ... -> ...
    public void testConvertTime_C()
    {
        long result = ConvertUtils.convertTime(0, 0, 0);
        Assert.assertEquals(result, -1L);
    }

    // to second
    public void testConvertTime_MillisToSeconds()
	{
		// from is smaller than to, so the amount is divided: 3 days is 259,200,000 ms, and
		// dividing by 1000 gives 259,200 seconds.
		long result = ConvertUtils.convertTime(ConvertUtils.MILLISECOND, ConvertUtils.SECOND, 3 * ConvertUtils.DAY);
		Assert.assertEquals(result, 3 * 24 * 60 * 60L);
	}
	
	// to Minute
	public void testConvertTime_MillisToMinutes()
	{
		long result = ConvertUtils.convertTime(ConvertUtils.MILLISECOND, ConvertUtils.MINUTE, 3 * ConvertUtils.DAY);
		Assert.assertEquals(result, 3 * 24 * 60L);
	}
	
	// to Hour
	public void testConvertTime_MillisToHours()
	{
		long result = ConvertUtils.convertTime(ConvertUtils.MILLISECOND, ConvertUtils.HOUR, 3 * ConvertUtils.DAY);
		Assert.assertEquals(result, 3 * 24L);
	}
	
	// to Day
	public void testConvertTime_MillisToDays()
	{
		long result = ConvertUtils.convertTime(ConvertUtils.MILLISECOND, ConvertUtils.DAY, 3 * ConvertUtils.DAY);
		Assert.assertEquals(result, 3L);
	}
	
	// to Hours
	public void testConvertTime_DaysToHours()
	{
		// DAY is larger than HOUR, so the ratio 86,400,000 / 3,600,000 = 24 multiplies the amount:
		// 3 * 24 = 72.
		long result = ConvertUtils.convertTime(ConvertUtils.DAY, ConvertUtils.HOUR, 3);
		Assert.assertEquals(result, 3L * 24L);
	}
	
	// to Minutes
	public void testConvertTime_DaysToMinutes()
	{
		long result = ConvertUtils.convertTime(ConvertUtils.DAY, ConvertUtils.MINUTE, 3);
		Assert.assertEquals(result, 3L * 24L * 60L);
	}
	
	// to seconds
	public void testConvertTime_DaysToSeconds()
	{
		long result = ConvertUtils.convertTime(ConvertUtils.DAY, ConvertUtils.SECOND, 3);
		Assert.assertEquals(result, 3L * 24L * 60L * 60L);
	}
	
	// to milliseconds
	public void testConvertTime_DaysToMillis()
	{
		long result = ConvertUtils.convertTime(ConvertUtils.DAY, ConvertUtils.MILLISECOND, 3);
		Assert.assertEquals(result, 3L * 24L * 60L * 60L * 1000L);
	}
}
