/*
 * Holds the answers of a pre-treatment check for one Area and turns them into verdicts and
 * power-level advice. Each setter stores its input and recomputes any waiting days that depend on
 * it. It then returns whether that criterion currently allows treatment, or a TREATMENT_ code for
 * skin type. checkIfProblems combines the blocking conditions, and the power methods compare the
 * chosen level with the previous level and the skin type's maximum. setArea must come before
 * updateArea or haveToUseFaceFilter, and the whole state is Parcelable so it can be saved and
 * restored through a Bundle.
 */
package com.gardanor.homelight.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.gardanor.homelight.helper.PreferencesHelper;
import com.gardanor.homelight.model.Area;
import com.gardanor.homelight.model.History;
import com.gardanor.homelight.util.DateUtils;
import com.gardanor.homelight.util.SkinTypeUtils;
import com.sollevia.common.util.ParcelUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TreatmentRulesManager implements Parcelable {

	/**
	 * These are the verdict codes returned by setSkinType.
	 */
	public static final int TREATMENT_OK = 0;
	public static final int TREATMENT_OK_CHECK_IRRITATION = 1;
	public static final int TREATMENT_MINIMUM_POWER = 2;
	public static final int TREATMENT_NOT_RECOMMENDED = 3;
	
	/**
	 * These are the results of checkPowerLevel.
	 */
	public static final int POWER_LEVEL_OK = 0;
	public static final int POWER_LEVEL_OVERRATED = 1;

	private Context mContext;
	
	private Area mArea;
	
	/**
	 * This is the power of the area's last History entry, or 1 when the area has no history.
	 */
	private int		mPreviousPowerLevel;
	/**
	 * This stays 0 unless setArea finds history, in which case it is loaded from preferences and
	 * may be -1. Comparisons below only use it when it is above 0.
	 */
	private int 	mPreviousSkinType;

	private int 	mPowerLevel;
	
	private boolean mHasSunExposure;
	private Calendar mSunExposureDate;
	/**
	 * This is 28 minus the days since the exposure date, floored at 0, and it is computed only
	 * when the date is set.
	 */
	private int 	mDaysToWaitAfterSunExposure;

	private boolean mIsFirstTreatment;
	private int 	mPreviousTreatmentsCount;
	
	private boolean mIsSkinIrritated;
	private boolean mWasSkinIrritatedPrevious;
	private int 	mDaysToWaitIfSkinIrritated;
	
	private int 	mSkinType;
	
	private boolean mHasUsedCosmeticCream;
	private boolean mHasCosmeticCreamPenetrated;
	private int 	mDaysToWaitAfterCosmeticCream;
	
	private boolean mHasUsedTherapeuticCream;
	private Calendar mTherapeuticCreamDate;
	private int 	mDaysToWaitAfterTherapeuticCream;
	
	/**
	 * These are the minimum waits in days used by the two date setters.
	 */
	static private final int MIN_WAITING_DAYS_AFTER_SUN_EXPOSURE = 28;
	static private final int MIN_WAITING_DAYS_AFTER_TCREAM_USAGE = 7;

	private static final String SAVE_STATE_ARG = "SAVE_STATE_ARG";

	public TreatmentRulesManager(Context context) {
		mContext = context;
		setHasSunExposure(false);
		// little hack to be sure it will be ok
		Calendar sunExposureDate = Calendar.getInstance();
		sunExposureDate.add(Calendar.DAY_OF_YEAR, -MIN_WAITING_DAYS_AFTER_SUN_EXPOSURE);
		// mSunExposureDate is still null here, so setSunExposureDate always runs its recomputation
		// branch on this first call.
		setSunExposureDate(sunExposureDate);
		setIsFirstTreatment(true);
		setPreviousTreatmentsCount(0);
		setIsSkinIrritated(false);
		setWasSkinIrritatedPrevious(false);
		setSkinType(0);
		setHasUsedCosmeticCream(false);
		setHasCosmeticCreamPenetrated(false);
		setHasUsedTherapeuticCream(false);
		// little hack to be sure it will be ok
		Calendar therapeuticCreamDate = Calendar.getInstance();
		therapeuticCreamDate.add(Calendar.DAY_OF_YEAR, -MIN_WAITING_DAYS_AFTER_TCREAM_USAGE);
		setTherapeuticCreamDate(therapeuticCreamDate);
	}
	
	public boolean setArea(Area area) {
		// area must not be null. An area that is equal to the current one keeps the existing
		// reference, so the reads below use the object already held.
		if (!area.equals(mArea)) {
			mArea = area;
		}
		// A treatment number of 0 marks the first treatment.
		setIsFirstTreatment(mArea.getTreatmentNumber() == 0);
		setPreviousTreatmentsCount(mArea.getTreatmentNumber());
		// The level is reset to 1 so an area without history falls back to the lowest level
		// allowed by sanitizePowerLevel.
		mPreviousPowerLevel = 1;
		if (!mArea.getHistory().isEmpty()) {
			// The last element counts as the latest treatment, and the cast requires getHistory to
			// hold an ArrayList at runtime.
			History lastHistory = ((ArrayList<History>) mArea.getHistory()).get(mArea.getHistory().size()-1);
			mPreviousPowerLevel = lastHistory.getPower();
			// The previous skin type is refreshed only when history exists; otherwise the earlier
			// value is kept.
			mPreviousSkinType = PreferencesHelper.getLastSkinType(mContext);
		}
		return true;
	}
	
	public Area getArea() {
		return mArea;
	}

	public Area updateArea() {
		// The current skin type and count are copied back; the treatment number is not incremented
		// here.
		mArea.setSkinType(getSkinType());
		mArea.setTreatmentNumber(getPreviousTreatmentCount());
		return mArea;
	}

	public boolean setHasSunExposure(boolean hasSunExposure) {
		if (hasSunExposure != mHasSunExposure) {
			mHasSunExposure = hasSunExposure;
		}
		// The result is true when there was no exposure or the wait has run out.
		return (!mHasSunExposure || (mDaysToWaitAfterSunExposure <= 0));
	}
		
	public boolean hasSunExposure() {
		return mHasSunExposure;
	}

	public boolean setSunExposureDate(Calendar sunExposureDate) {
		// The date is replaced only on the first call or when compareDays reports a different day.
		// For example, an exposure 10 days ago gives max(0, 28-10) = 18 days, and one 40 days ago
		// gives max(0, -12) = 0.
		if (mSunExposureDate == null || DateUtils.compareDays(mSunExposureDate, sunExposureDate) != 0) {
			mSunExposureDate = sunExposureDate;
			long nDays = DateUtils.daysBetweenToday(mSunExposureDate);
			mDaysToWaitAfterSunExposure = Math.max(0, (int) (MIN_WAITING_DAYS_AFTER_SUN_EXPOSURE - nDays));
		}
		return (!mHasSunExposure || (mDaysToWaitAfterSunExposure <= 0));
	}

	public Calendar getSunExposureDate() {
		return mSunExposureDate;
	}

	public int getDaysToWaitAfterSunExposure() {
		return mDaysToWaitAfterSunExposure;
	}

	public boolean setIsFirstTreatment(boolean isFirstTreatment) {
		if (isFirstTreatment != mIsFirstTreatment) {
			mIsFirstTreatment = isFirstTreatment;
		}
		// Always returns true, because this criterion never blocks treatment.
		return true;
	}
	
	public boolean setPreviousTreatmentsCount(int previousTreatements) {
		if (previousTreatements != mPreviousTreatmentsCount) {
			mPreviousTreatmentsCount = previousTreatements;
		}
		return true;
	}

	public boolean isFirstTreatment() {
		return mIsFirstTreatment;
	}

	public int getPreviousTreatmentCount() {
		return mPreviousTreatmentsCount;
	}

	public boolean setIsSkinIrritated(boolean isSkinIrritated) {
		if (isSkinIrritated != mIsSkinIrritated) {
			mIsSkinIrritated = isSkinIrritated;
			// Irritation adds a one-day wait, and clearing it resets the wait to 0; the wait
			// changes only when the flag changes.
			mDaysToWaitIfSkinIrritated = (mIsSkinIrritated) ? 1 : 0;
		}
		return !mIsSkinIrritated;
	}
	
	public boolean isSkinIrritated() {
		return mIsSkinIrritated;
	}
	
	public boolean setWasSkinIrritatedPrevious(boolean wasSkinIrritatedPrevious) {
		if (wasSkinIrritatedPrevious != mWasSkinIrritatedPrevious) {
			mWasSkinIrritatedPrevious = wasSkinIrritatedPrevious;
		}
		// Past irritation passes only at power 1. mPowerLevel is read as it stands at this call,
		// and it is 0 before any setPowerLevel, so a true flag then returns false.
		return (!mWasSkinIrritatedPrevious || mPowerLevel == 1);
	}
	
	public boolean wasSkinIrritatedPrevious() {
		return mWasSkinIrritatedPrevious;
	}
	
	public int getDaysToWaitIfSkinIrritated() {
		return mDaysToWaitIfSkinIrritated;
	}
	
	public int setSkinType(int skinType) {
		if (skinType != mSkinType) {
			mSkinType = skinType;
		}
		// Any type of 6 or more gives NOT_RECOMMENDED. Below 6, a first treatment gives
		// MINIMUM_POWER. Otherwise a changed skin type with past irritation gives
		// OK_CHECK_IRRITATION, and anything else gives OK. For example, type 3 with previous type
		// 2 and past irritation, not a first treatment, returns 1.
		return (skinType < 6) ? (mIsFirstTreatment ? TREATMENT_MINIMUM_POWER : ((skinType != mPreviousSkinType && mWasSkinIrritatedPrevious) ? TREATMENT_OK_CHECK_IRRITATION : TREATMENT_OK)) : TREATMENT_NOT_RECOMMENDED;
	}

	public int getSkinType() {
		return mSkinType;
	}

	public boolean setHasUsedCosmeticCream(boolean hasUsedCosmeticCream) {
		if (hasUsedCosmeticCream != mHasUsedCosmeticCream) {
			mHasUsedCosmeticCream = hasUsedCosmeticCream;
		}
		// Used cream blocks treatment until it has penetrated.
		return (!mHasUsedCosmeticCream || mHasCosmeticCreamPenetrated);
	}

	public boolean hasUsedCosmeticCream() {
		return mHasUsedCosmeticCream;
	}

	public boolean setHasCosmeticCreamPenetrated(boolean hasCosmeticCreamPenetrated) {
		if (hasCosmeticCreamPenetrated != mHasCosmeticCreamPenetrated) {
			mHasCosmeticCreamPenetrated = hasCosmeticCreamPenetrated;
		}
		// The wait is 1 day if the cream has not penetrated, else 0.
		mDaysToWaitAfterCosmeticCream = (mHasCosmeticCreamPenetrated ? 0 : 1);
		return (!mHasUsedCosmeticCream || mHasCosmeticCreamPenetrated);
	}

	public boolean hasCosmeticCreamPenetrated() {
		return mHasCosmeticCreamPenetrated;
	}

	public int getDaysToWaitAfterCosmeticCream() {
		return mDaysToWaitAfterCosmeticCream;
	}

	public boolean setHasUsedTherapeuticCream(boolean hasUsedTherapeuticCream) {
		if (hasUsedTherapeuticCream != mHasUsedTherapeuticCream) {
			mHasUsedTherapeuticCream = hasUsedTherapeuticCream;
		}
		// As in the sun check, a used cream is allowed once the wait is over.
		return (!mHasUsedTherapeuticCream || (mDaysToWaitAfterTherapeuticCream <= 0));
	}

	public boolean hasUsedTherapeuticCream() {
		return mHasUsedTherapeuticCream;
	}
	
	public boolean setTherapeuticCreamDate(Calendar therapeuticCreamDate) {
		if (mTherapeuticCreamDate == null || DateUtils.compareDays(mTherapeuticCreamDate, therapeuticCreamDate) != 0) {
			mTherapeuticCreamDate = therapeuticCreamDate;
			long nDays = DateUtils.daysBetweenToday(mTherapeuticCreamDate);
			// For example, cream used 3 days ago gives max(0, 7-3) = 4 days still to wait.
			mDaysToWaitAfterTherapeuticCream = Math.max(0, (int) (MIN_WAITING_DAYS_AFTER_TCREAM_USAGE - nDays));
		}
		return (!mHasUsedTherapeuticCream || (mDaysToWaitAfterTherapeuticCream <= 0));
	}
	
	public Calendar getTherapeuticCreamDate() {
		return mTherapeuticCreamDate;
	}

	public int getDaysToWaitAfterTherapeuticCream() {
		return mDaysToWaitAfterTherapeuticCream;
	}

	public boolean haveToUseFaceFilter() {
		// This reads mArea, so setArea must have been called first.
		return mArea.getIsFace();
	}

	public int getDefaultPowerLevel() {
		return mPreviousPowerLevel;
	}

	public int getRecommendedPowerLevel() {
		// The level starts from the previous power and is capped at the new skin type's maximum
		// only when this is not a first treatment, both skin types are known and they differ. For
		// example, previous power 4 and a new type whose maximum is 3 give 3.
		int recommendedPowerLevel = mPreviousPowerLevel;
		if (!mIsFirstTreatment && SkinTypeUtils.isSkinTypeValid(mSkinType) && mPreviousSkinType > 0) {
			if (mPreviousSkinType != mSkinType) {
				int maxPower = SkinTypeUtils.getMaxPower(mSkinType);
				recommendedPowerLevel = Math.min(recommendedPowerLevel, maxPower);
			}
		}
		return recommendedPowerLevel;
	}
	
	public int getMaxPowerLevel() {
		// 5 is used when the skin type is invalid, matching the upper bound of sanitizePowerLevel.
		return SkinTypeUtils.isSkinTypeValid(mSkinType) ? SkinTypeUtils.getMaxPower(mSkinType) : 5;
	}
	
	public int checkPowerLevel(int powerLevel) {
		int maxPower = getMaxPowerLevel();
		return (powerLevel > maxPower) ? POWER_LEVEL_OVERRATED : POWER_LEVEL_OK;
	}
	
	public int setPowerLevel(int powerLevel) {
		// The level is clamped to 1..5, so 0 becomes 1 and 9 becomes 5.
		int sanitizePowerLevel = sanitizePowerLevel(powerLevel);
		if (mPowerLevel != sanitizePowerLevel) {
			mPowerLevel = sanitizePowerLevel;
		}
		return mPowerLevel;
	}

	public int getPowerLevel() {
		return mPowerLevel;
	}
	
	public boolean checkIfProblems() {
		// This is true if any blocking wait or condition is active; past irritation and skin type
		// are judged separately by their setters.
		return ((hasSunExposure() && getDaysToWaitAfterSunExposure() > 0) || (isSkinIrritated()) || 
					(hasUsedCosmeticCream() && !hasCosmeticCreamPenetrated()) || (hasUsedTherapeuticCream() && getDaysToWaitAfterTherapeuticCream() > 0));
	}

	public boolean shouldDecreasePowerLevel() {
		// A decrease is advised when the chosen level is above the recommended one.
		return getRecommendedPowerLevel() < getPowerLevel();
	}
	
	public boolean shouldIncreasePowerLevel() {
		// An increase is advised only below the maximum, without past irritation, with a known
		// previous skin type and a skin type no higher than before.
		return ((getPowerLevel() < getMaxPowerLevel()) && (!wasSkinIrritatedPrevious() && mPreviousSkinType > 0 && mSkinType <= mPreviousSkinType));
	}

	// helper

	public static int sanitizePowerLevel(int powerLevel) {
		return Math.max(1, Math.min(5, powerLevel));
	}
	
	
	public void print() {
		// Both dates are non-null after either constructor, so getTime here cannot hit a null
		// date.
		System.out.println(hasSunExposure() + "," + getSunExposureDate().getTime() + "," + isFirstTreatment() + "," + getPreviousTreatmentCount() + "," + getSkinType());
	}
	
	// PARCELABLE

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor exactly. mContext is
		// not written.
		ParcelUtils.writeParcelable(dest, flags, mArea);
		ParcelUtils.writeInteger(dest, mPreviousPowerLevel);
		ParcelUtils.writeInteger(dest, mPreviousSkinType);
		ParcelUtils.writeInteger(dest, mPowerLevel);
		ParcelUtils.writeBoolean(dest, mHasSunExposure);
		ParcelUtils.writeDate(dest, mSunExposureDate.getTime());
		ParcelUtils.writeBoolean(dest, mIsFirstTreatment);
		ParcelUtils.writeInteger(dest, mPreviousTreatmentsCount);
		ParcelUtils.writeBoolean(dest, mIsSkinIrritated);
		ParcelUtils.writeBoolean(dest, mWasSkinIrritatedPrevious);
		ParcelUtils.writeInteger(dest, mSkinType);
		ParcelUtils.writeBoolean(dest, mHasUsedCosmeticCream);
		ParcelUtils.writeBoolean(dest, mHasCosmeticCreamPenetrated);
		ParcelUtils.writeBoolean(dest, mHasUsedTherapeuticCream);
		ParcelUtils.writeDate(dest, mTherapeuticCreamDate.getTime());
		ParcelUtils.writeInteger(dest, mDaysToWaitAfterSunExposure);
		ParcelUtils.writeInteger(dest, mDaysToWaitIfSkinIrritated);
		ParcelUtils.writeInteger(dest, mDaysToWaitAfterCosmeticCream);
		ParcelUtils.writeInteger(dest, mDaysToWaitAfterTherapeuticCream);
	}

	/**
	 * The Parcelable contract uses this to rebuild instances from a Parcel.
	 */
	public static Parcelable.Creator<TreatmentRulesManager> CREATOR = new Parcelable.Creator<TreatmentRulesManager>() {

		@Override
		public TreatmentRulesManager createFromParcel(Parcel source) {
			return new TreatmentRulesManager(source);
		}

		@Override
		public TreatmentRulesManager[] newArray(int size) {
			return new TreatmentRulesManager[size];
		}
	};

	/**
	 * mContext is left null here; restoreState sets it again.
	 */
	private TreatmentRulesManager(Parcel in) {
		mArea = ParcelUtils.readParcelable(in, Area.CREATOR);
		mPreviousPowerLevel = ParcelUtils.readInteger(in);
		mPreviousSkinType = ParcelUtils.readInteger(in);
		mPowerLevel = ParcelUtils.readInteger(in);
		mHasSunExposure = ParcelUtils.readBoolean(in);
		mSunExposureDate = new GregorianCalendar();
		mSunExposureDate.setTime(ParcelUtils.readDate(in));
		mIsFirstTreatment = ParcelUtils.readBoolean(in);
		mPreviousTreatmentsCount = ParcelUtils.readInteger(in);
		mIsSkinIrritated = ParcelUtils.readBoolean(in);
		mWasSkinIrritatedPrevious = ParcelUtils.readBoolean(in);
		mSkinType = ParcelUtils.readInteger(in);
		mHasUsedCosmeticCream = ParcelUtils.readBoolean(in);
		mHasCosmeticCreamPenetrated = ParcelUtils.readBoolean(in);
		mHasUsedTherapeuticCream = ParcelUtils.readBoolean(in);
		mTherapeuticCreamDate = new GregorianCalendar();
		mTherapeuticCreamDate.setTime(ParcelUtils.readDate(in));
		mDaysToWaitAfterSunExposure = ParcelUtils.readInteger(in);
		mDaysToWaitIfSkinIrritated = ParcelUtils.readInteger(in);
		mDaysToWaitAfterCosmeticCream = ParcelUtils.readInteger(in);
		mDaysToWaitAfterTherapeuticCream = ParcelUtils.readInteger(in);
	}

	
	public void saveState(Bundle outState) {
		// The state is stored under one fixed key, so each Bundle holds at most one manager.
		outState.putParcelable(SAVE_STATE_ARG, this);
	}
	
	private void setContext(Context context) {
		mContext = context;
	}
	
	public static TreatmentRulesManager restoreState(Context context, Bundle savedInstanceState) {
		// getParcelable returns null when saveState did not write this key, and the next line
		// would then fail.
		TreatmentRulesManager instance = savedInstanceState.getParcelable(SAVE_STATE_ARG);
		instance.setContext(context);
		return instance;
	}

}
