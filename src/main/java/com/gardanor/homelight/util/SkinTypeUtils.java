package com.gardanor.homelight.util;

import com.gardanor.homelight.R;

/**
 * Utils class for skin types related operations
 */
public class SkinTypeUtils
{
	
	/**
	 * First-use power, indexed like MAX_POWER_ARRAY by skin type minus 1.
	 */
	private static final int[] TYPE_POWER_ARRAY = {0x03, 0x02, 0x02, 0x01, 0x01, -1};
	
	/**
	 * Index is skin type minus 1, covering types 1..6. Type 6 holds -1, which checkPowerLevel
	 * never reaches because type 6 returns earlier.
	 */
	private static final int[] MAX_POWER_ARRAY 	= {0x05, 0x04, 0x04, 0x03, 0x03, -1};
	
	public enum Response
	{
		OK_LEVEL,
		LOW_LEVEL,
		OVERRATED_LEVEL,
		NOT_RECOMMENDED_SKIN_TYPE,
		INVALID_SKIN
	}

	/**
	 * @param skinType the skin type(1-6)
	 * @return the first use power level, or Integer.MIN_VALUE for an unknown skin type
	 */
	public static int getFirstUsePower(int skinType)
	{
		// compute 0 based index
		int powerIndex = skinType - 1;

		// if index is out of bounds
		if (powerIndex < 0 || powerIndex > SkinTypeUtils.TYPE_POWER_ARRAY.length - 1)
			return Integer.MIN_VALUE;

		return TYPE_POWER_ARRAY[powerIndex];
	}
	
	/**
	 * Get the max power, or the first use power on a first treatment
	 * @param skinType the skin type
	 * @param isFirstTreatment if first usage
	 * @return the max power level
	 */
	public static int getMaxPower(int skinType, boolean isFirstTreatment)
	{
		// On a first treatment, the first-use level of the skin type is returned.
		return (isFirstTreatment) ? getFirstUsePower(skinType) : getMaxPower(skinType);
	}
	
	/**
	 * @param skinType the skin type(1-6)
	 * @return the max power level, or Integer.MIN_VALUE for an unknown skin type
	 */
	public static int getMaxPower(int skinType)
	{
		// compute 0 based index
		int powerIndex = skinType - 1;
				
		// if index is out of bounds
		if (powerIndex < 0 || powerIndex > SkinTypeUtils.MAX_POWER_ARRAY.length - 1)
			return Integer.MIN_VALUE;
		
		// return max power level value
		return MAX_POWER_ARRAY[powerIndex];
	}
	
	public static boolean isSkinTypeValid(int skinType)
	{
		return skinType >= 1 && skinType <= 6;
	}
	
	/**
	 * Check skin type
	 * @param skinType the skin type
	 * @param isFirstTreatment if first usage
	 * @param powerlevel the power level selected
	 * @return response about power level
	 */
	public static Response checkPowerLevel(int skinType, boolean isFirstTreatment, int powerlevel)
	{
		// Validity is checked first; the type-6 check and the table lookup both assume a type in
		// 1..6.
		if (!isSkinTypeValid(skinType))
			return Response.INVALID_SKIN;
		
		// return if the skin type is not recommended
		if (skinType == 0x6) 
			return Response.NOT_RECOMMENDED_SKIN_TYPE;
		
		// Only a level strictly above the cap is rejected, so a level equal to the maximum is OK.
		if (powerlevel > getMaxPower(skinType, isFirstTreatment))
			return Response.OVERRATED_LEVEL;
		
		return Response.OK_LEVEL;
			
	}
	
	/**
	 * Check if power level is upgrade-able
	 * @param skinType the skin type
	 * @param isFirstTreatment if first usage
	 * @param powerlevel the current power level
	 * @return true if the power level can be raised
	 */
	public static boolean canUpgradePower(int skinType, boolean isFirstTreatment, int powerlevel)
	{
		if (isFirstTreatment)
			return false;
		
		// There is no validity check here. An unknown type gives Integer.MIN_VALUE and type 6
		// gives -1, so every level of 0 or more returns false.
		if (powerlevel >= getMaxPower(skinType))
			return false;
		
		return true;
	}
	
	/**
	 * Get the right image for a skin type
	 * @param skinType the skin type(1-6)
	 * @return int the resource id for R.java
	 */
	public static int getSkinTypeImageResId(int skinType)
	{
		switch (skinType)
		{
			case 1:
				return R.drawable.skin_1;
			
			case 2:
				return R.drawable.skin_2;
			
			case 3:
				return R.drawable.skin_3;
			
			case 4:
				return R.drawable.skin_4;
			
			case 5:
				return R.drawable.skin_5;
			
			case 6:
				return R.drawable.skin_6;
				
			default :
				// Any value outside 1..6 falls back to skin_0.
				return R.drawable.skin_0;
		}
	}
	
	/**
	 * Resolve the power level for MY G960E
	 * @param skinType the skin type
	 * @return the power level, or -1 if not supported
	 */
	public static int resolvePowerLevelForG960E(int skinType)
	{
		switch (skinType)
		{
			case 1:
			case 2:
				return 3;
				
			case 3:
			case 4:
				return 2;
				
			case 5:
				return 1;
				
			default :
				// Skin type 6 and every unknown value give -1.
				return -1;
		}
	}
}
