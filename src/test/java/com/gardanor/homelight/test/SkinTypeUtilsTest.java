package com.gardanor.homelight.test;

import android.test.AndroidTestCase;

import com.gardanor.homelight.util.SkinTypeUtils;

import junit.framework.Assert;

public class SkinTypeUtilsTest extends AndroidTestCase {

	// Invalid skin type
	public void testGetFirstUsePower_A()
	{
		int powerLevel = SkinTypeUtils.getFirstUsePower(0);
		Assert.assertEquals(powerLevel, Integer.MIN_VALUE);
	}
	
	// Invalid skin type
	public void testGetFirstUsePower_B()
	{
		int powerLevel = SkinTypeUtils.getFirstUsePower(0x7);
		Assert.assertEquals(powerLevel, Integer.MIN_VALUE);
	}
	
	// Valid skin type
	public void testGetFirstUsePower_C()
	{
		int powerLevel = SkinTypeUtils.getFirstUsePower(0x3);
		Assert.assertEquals(powerLevel, 2);
	}
	
	// Invalid skin type
	public void testGetMaxPower_A()
	{
		// Skin type 0 gives index -1, below the table, so the sentinel is returned.
		int powerLevel = SkinTypeUtils.getMaxPower(0x00);
		Assert.assertEquals(powerLevel, Integer.MIN_VALUE);
	}
	
	// Invalid skin type
	public void testGetMaxPower_B()
	{
		// Skin type 7 gives index 6, one past the six-entry table.
		int powerLevel = SkinTypeUtils.getMaxPower(0x07);
		Assert.assertEquals(powerLevel, Integer.MIN_VALUE);
	}
	
	// Valid skin type
	public void testGetMaxPower_C()
	{
		// Skin type 3 maps to index 2 of MAX_POWER_ARRAY, which holds 4.
		int powerLevel = SkinTypeUtils.getMaxPower(0x03);
		Assert.assertEquals(powerLevel, 4);
	}
	
	// Valid skin type, first time
	public void testGetMaxPower_D()
	{
		int powerLevel = SkinTypeUtils.getMaxPower(0x03, true);
		Assert.assertEquals(powerLevel, 2);
	}
	
	// Invalid skin type
	public void testCheckPowerLevel_A()
	{	
		// 0xFFFFFFFF is the int -1, outside the range 1..6.
		SkinTypeUtils.Response powerResponse = SkinTypeUtils.checkPowerLevel(0xFFFFFFFF, true, 2);
		Assert.assertEquals(powerResponse, SkinTypeUtils.Response.INVALID_SKIN);
	}
	
	// Invalid skin type
	public void testCheckPowerLevel_B()
	{
		SkinTypeUtils.Response powerResponse = SkinTypeUtils.checkPowerLevel(0x07, true, 2);
		Assert.assertEquals(powerResponse, SkinTypeUtils.Response.INVALID_SKIN);
	}
		
	// Not recommended skin type
	public void testCheckPowerLevel_C()
	{	
		// Type 6 passes the validity check and is stopped by the not-recommended check before any
		// power comparison.
		SkinTypeUtils.Response powerResponse = SkinTypeUtils.checkPowerLevel(0x06, true, 2);
		Assert.assertEquals(powerResponse, SkinTypeUtils.Response.NOT_RECOMMENDED_SKIN_TYPE);
	}
	
	// Overrated
	public void testCheckPowerLevel_D()
	{	
		// On a first treatment the cap is getFirstUsePower, which is 2 for skin type 3, so level 3 is
		// over it.
		SkinTypeUtils.Response powerResponse = SkinTypeUtils.checkPowerLevel(0x03, true, 3);
		Assert.assertEquals(powerResponse, SkinTypeUtils.Response.OVERRATED_LEVEL);
	}
	
	// OK level
	public void testCheckPowerLevel_E()
	{	
		// Only a level above the maximum counts as overrated, so a level equal to the maximum of 4
		// is accepted.
		SkinTypeUtils.Response powerResponse = SkinTypeUtils.checkPowerLevel(0x03, false, 4);
		Assert.assertEquals(powerResponse, SkinTypeUtils.Response.OK_LEVEL);
	}
	
	// OK level
	public void testCheckPowerLevel_F()
	{	
		SkinTypeUtils.Response powerResponse = SkinTypeUtils.checkPowerLevel(0x03, true, 2);
		Assert.assertEquals(powerResponse, SkinTypeUtils.Response.OK_LEVEL);
	}

	// First treatment
	public void testCanUpgradePower_A()
	{
		// A first treatment always blocks an upgrade, whatever the level.
		boolean result = SkinTypeUtils.canUpgradePower(0x01, true, 1);
		Assert.assertEquals(result, false);
	}
	
	// Can upgrade
	public void testCanUpgradePower_B()
	{
		// For skin type 3, level 3 is below the maximum of 4.
		boolean result = SkinTypeUtils.canUpgradePower(0x03, false, 3);
		Assert.assertEquals(result, true);
	}
}
