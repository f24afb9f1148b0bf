/*
 * These tests check the verdicts of TreatmentRulesManager: how many days to wait after sun, creams
 * or irritation, the result for each skin type, the advised power, and saving and restoring its
 * state. As the assertions show, each setter returns whether the treatment can still go ahead, or
 * the verdict or power level it arrived at. Each manager is built by the rules helper, which gives
 * it the legs area with past sessions at the given powers after a parcel round trip.
 */
package com.gardanor.homelight.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.gardanor.homelight.TestSupport;
import com.gardanor.homelight.helper.PreferencesHelper;
import com.gardanor.homelight.model.Area;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The rules of the treatment form: waiting days, skin type verdicts and power advice.
 */
@RunWith(RobolectricTestRunner.class)
public class TreatmentRulesManagerTest {

	private Context mContext;

	@Before
	public void setUp() {
		TestSupport.newProcess();
		mContext = RuntimeEnvironment.getApplication();
	}

	/** A manager for the legs after sessions at these powers, read back as the form gets it. */
	private TreatmentRulesManager rules(int... powers) {
		// The area goes through a parcel so the manager receives it the way the form does from its
		// intent extra.
		Parcel parcel = Parcel.obtain();
		// Area index 0 is Legs, and it gets one past session for each power given.
		TestSupport.areaAfterSessions(0, powers).writeToParcel(parcel, 0);
		// The parcel is rewound before reading, otherwise createFromParcel would start at the end
		// of the written data.
		parcel.setDataPosition(0);
		TreatmentRulesManager rules = new TreatmentRulesManager(mContext);
		rules.setArea(Area.CREATOR.createFromParcel(parcel));
		return rules;
	}

	private static Calendar daysAgo(int days) {
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_YEAR, -days);
		return date;
	}

	@Test
	public void waitingDaysAfterSunAndTherapeuticCream() {
		TreatmentRulesManager rules = rules();
		assertTrue(rules.setHasSunExposure(true));
		// Sun exposure 10 days ago leaves 18 more days to wait, 28 in total, so 40 days ago leaves
		// none.
		assertFalse(rules.setSunExposureDate(daysAgo(10)));
		assertEquals(18, rules.getDaysToWaitAfterSunExposure());
		assertTrue(rules.setSunExposureDate(daysAgo(40)));
		assertEquals(0, rules.getDaysToWaitAfterSunExposure());

		assertTrue(rules.setHasUsedTherapeuticCream(true));
		// Therapeutic cream used 3 days ago leaves 4 more days to wait, 7 in total.
		assertFalse(rules.setTherapeuticCreamDate(daysAgo(3)));
		assertEquals(4, rules.getDaysToWaitAfterTherapeuticCream());
		// Once the wait is over, the cream no longer stands in the way.
		assertTrue(rules.setTherapeuticCreamDate(daysAgo(30)));
		// Moving the date back to 3 days ago blocks the treatment again, until the cream is set as
		// not used.
		assertFalse(rules.setTherapeuticCreamDate(daysAgo(3)));
		assertTrue(rules.setHasUsedTherapeuticCream(false));

		assertFalse(rules.setIsSkinIrritated(true));
		assertEquals(1, rules.getDaysToWaitIfSkinIrritated());
		// checkIfProblems still reports a problem here, because the irritation set just above
		// remains.
		assertTrue(rules.checkIfProblems());
	}

	@Test
	public void cosmeticCreamNotYetPenetratedWaitsOneDay() {
		TreatmentRulesManager rules = rules();
		assertFalse(rules.setHasUsedCosmeticCream(true));
		assertEquals(1, rules.getDaysToWaitAfterCosmeticCream());
	}

	@Test
	public void skinTypeVerdicts() {
		// With no past session and no stored skin type, the verdict is TREATMENT_MINIMUM_POWER.
		assertEquals(TreatmentRulesManager.TREATMENT_MINIMUM_POWER, rules().setSkinType(2));

		PreferencesHelper.setLastSkinType(mContext, 2);
		TreatmentRulesManager rules = rules(3);
		// Skin type 4 differs from the stored type 2 and gives OK. With a previous irritation it
		// gives OK_CHECK_IRRITATION, returning to type 2 gives OK again, and type 6 is not
		// recommended.
		assertEquals(TreatmentRulesManager.TREATMENT_OK, rules.setSkinType(4));
		rules.setWasSkinIrritatedPrevious(true);
		assertEquals(TreatmentRulesManager.TREATMENT_OK_CHECK_IRRITATION, rules.setSkinType(4));
		assertEquals(TreatmentRulesManager.TREATMENT_OK, rules.setSkinType(2));
		assertEquals(TreatmentRulesManager.TREATMENT_NOT_RECOMMENDED, rules.setSkinType(6));
	}

	@Test
	public void powerAdvice() {
		PreferencesHelper.setLastSkinType(mContext, 2);
		TreatmentRulesManager rules = rules(1, 4);
		// After sessions at powers 1 and 4, the default power level is 4.
		assertEquals(4, rules.getDefaultPowerLevel());

		// A new, darker skin type caps the advice at its maximum.
		rules.setSkinType(4);
		assertEquals(3, rules.getRecommendedPowerLevel());
		assertEquals(TreatmentRulesManager.POWER_LEVEL_OVERRATED, rules.checkPowerLevel(4));
		assertEquals(TreatmentRulesManager.POWER_LEVEL_OK, rules.checkPowerLevel(3));
		assertFalse(rules.shouldIncreasePowerLevel());

		// Same skin type, below its maximum and no irritation: one level more is offered.
		rules.setSkinType(2);
		// setPowerLevel returns the level it kept. A request of 9 is held to 5, and
		// sanitizePowerLevel raises 0 to 1, so kept levels run from 1 to 5.
		assertEquals(3, rules.setPowerLevel(3));
		assertTrue(rules.shouldIncreasePowerLevel());
		rules.setWasSkinIrritatedPrevious(true);
		assertFalse(rules.shouldIncreasePowerLevel());
		assertEquals(5, rules.setPowerLevel(9));
		assertEquals(1, TreatmentRulesManager.sanitizePowerLevel(0));
	}

	@Test
	public void stateSurvivesAParcelRoundTrip() {
		TreatmentRulesManager rules = rules(2);
		rules.setHasSunExposure(true);
		rules.setSunExposureDate(daysAgo(10));
		rules.setSkinType(3);
		rules.setPowerLevel(2);
		Bundle state = new Bundle();
		// The saved Bundle is then parceled and read back, which mimics the activity's state being
		// saved and restored.
		rules.saveState(state);

		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
		// The class loader is set so that the parcelable area inside the restored Bundle can be
		// read back.
		restored.setClassLoader(TreatmentRulesManager.class.getClassLoader());
		TreatmentRulesManager copy = TreatmentRulesManager.restoreState(mContext, restored);

		assertTrue(copy.hasSunExposure());
		assertEquals(18, copy.getDaysToWaitAfterSunExposure());
		assertEquals(3, copy.getSkinType());
		assertEquals(2, copy.getPowerLevel());
		// The copy is not a first treatment, because the restored area carries the one past
		// session at power 2.
		assertFalse(copy.isFirstTreatment());
		assertEquals("Legs", copy.getArea().getName(mContext));
		assertEquals(1, copy.getArea().getHistory().size());
	}
}
