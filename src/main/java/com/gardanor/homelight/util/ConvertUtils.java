package com.gardanor.homelight.util;

public class ConvertUtils {
	
	public static final long MILLISECOND	= 1;
	public static final long SECOND			= MILLISECOND * 1000;
	public static final long MINUTE			= SECOND * 60;
	public static final long HOUR			= MINUTE * 60;
	public static final long DAY			= HOUR * 24;// 24h
	
	/**
	 * Time converter
	 * @param from Source unit
	 * @param to Destination unit
	 * @param timeToConvert Time to convert
	 * @return converted time, or -1 if a unit is 0
	 */
	public static long convertTime(long from, long to, long timeToConvert)
	{
		long result  = -1;
		
		if (from == 0 || to == 0)
			return result;
		
		// The larger unit is divided by the smaller, so the ratio is a whole number. DAY to HOUR
		// gives 24 * 3 = 72; MILLISECOND to SECOND gives 1999 / 1000 = 1, truncated.
		if (from > to)
			result  = (from / to) * timeToConvert;
		else
			result  = timeToConvert / (to / from);
		
		return result;
	}
}
