/*
 * Holds one treatment area. It is stored as an ORMLite table row and passed between Android
 * components as a Parcelable. An area is either one of the DefaultAreaName entries, identified by
 * its id and named from resources, or a custom area with its own stored name. It tracks skin type,
 * treatment count and the last and next treatment dates, and owns the History rows that point back
 * to it by foreign key. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package com.gardanor.homelight.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.gardanor.homelight.util.DateUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.sollevia.common.util.ParcelUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@DatabaseTable(tableName="Area") 
public class Area implements Comparable<Area>, Parcelable {

	@DatabaseField(generatedId = true)
	private int mId;
	/**
	 * Default areas keep this null and take their name from string resources; custom areas store
	 * the user-given name here.
	 */
	@DatabaseField(canBeNull = true, unique=true)
	private String mName;
	/**
	 * Holds a DefaultAreaName id for default areas; custom areas use -1, which matches no entry.
	 */
	@DatabaseField
	private int mDefaultAreaNameId;
	
	@DatabaseField
	private int mSkinType;
	@DatabaseField
	private int mTreatmentNumber;
	@DatabaseField
	private Date mLastTreatment;
	@DatabaseField
	private Date mNextTreatment;
	
	@DatabaseField
	private boolean mIsFace;
	@DatabaseField
	private boolean mIsCustom;
	@ForeignCollectionField
	private Collection<History> mHistory;
	
	/**
	 * Starts with an empty list so the collection is not null before ORMLite fills it.
	 */
	Area() {
		// for ormlite
		mHistory = new ArrayList<History>();
	}
	
	/**
	 * Leaves mHistory null; parcelCollection writes a null collection as -1, so an area built here
	 * still parcels. Skin type starts at -1 and treatment count at 0.
	 */
	private Area(String name, int defaultAreaId, boolean needFaceFilter, boolean isCustom) {
		mName = name;
		mDefaultAreaNameId = defaultAreaId;
		mSkinType = -1;
		mTreatmentNumber = 0;
		mIsFace = needFaceFilter;
		mIsCustom = isCustom;
	}
	
	public static Area createDefaultArea(DefaultAreaName defaultAreaName, boolean needFaceFilter) {
		return new Area(null, defaultAreaName.getId(), needFaceFilter, false);
	}
	
	public static Area createCustomArea(String newAreaName) {
		return new Area(newAreaName, -1, false, true);
	}
	
	// Getters

	public String getName(Context context) {
		// Default ids 1 to 5 resolve to a localized string. Any other id, such as -1 for a custom
		// area, gives null, and the stored name is returned.
		String name = DefaultAreaName.getNameFromDefaultAreaId(context, mDefaultAreaNameId);
		if (name != null)
			return name;
		else
			return mName;
	}

	public int getId() {
		return mId;
	}

	public int getSkinType() {
		return mSkinType;
	}

	public int getTreatmentNumber() {
		return mTreatmentNumber;
	}
	
	public Date getLastTreatment() {
		return mLastTreatment;
	}

	public Date getNextTreatment() {
		return mNextTreatment;
	}

	public boolean getIsFace() {
		return mIsFace;
	}

	public boolean getIsCustom() {
		return mIsCustom;
	}

	public Collection<History> getHistory() {
		return mHistory;
	}

	// Setters

	public void setSkinType(int skinType) {
		mSkinType = skinType;
	}

	public void setTreatmentNumber(int treatmentNumber) {
		mTreatmentNumber = treatmentNumber;
	}
	
	public void setLastTreatment(Date date) {
		mLastTreatment = date;
	}

	public void setNextTreatment(Date next) {
		mNextTreatment = next;
	}

	public void setHistory(List<History> history) {
		mHistory = history;
	}

	public void incrementTreatmentNumber() {
		mTreatmentNumber++;
	}
	
	/**
	 * The interval is 14 days until more than three treatments are counted, then 28. With
	 * mTreatmentNumber 3 the day count is 14, and with 4 it is 28. The date itself is worked out
	 * by DateUtils from mLastTreatment.
	 */
	public Date computeNextTreatment() {
		int dayNumber = 14;
		if (mTreatmentNumber > 3)
			dayNumber = 28;
		
		return DateUtils.computeNextTreatment(mLastTreatment, dayNumber);
	}

	/**
	 * Hash and equality rest only on the generated id, so two unsaved areas, both with id 0, are
	 * equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + mId;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Area other = (Area) obj;
		if (mId != other.mId)
			return false;
		return true;
	}

	/**
	 * Orders by next treatment date, earliest first. When either date is null the two count as
	 * equal, so such areas have no fixed place in a sort.
	 */
	@Override
	public int compareTo(Area another) {
		if (mNextTreatment == null || another.mNextTreatment == null)
			return 0;

		return mNextTreatment.compareTo(another.mNextTreatment);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mId);
		dest.writeString(mName);

		dest.writeInt(mDefaultAreaNameId);
		dest.writeInt(mSkinType);
		dest.writeInt(mTreatmentNumber);

		ParcelUtils.writeDate(dest, mLastTreatment);
		ParcelUtils.writeDate(dest, mNextTreatment);

		ParcelUtils.writeBoolean(dest, mIsFace);
		ParcelUtils.writeBoolean(dest, mIsCustom);

		parcelCollection(dest, mHistory);
	}

	private Area(Parcel in) {
		mId = in.readInt();
		mName = in.readString();

		mDefaultAreaNameId = in.readInt();
		mSkinType = in.readInt();
		mTreatmentNumber = in.readInt();

		mLastTreatment = ParcelUtils.readDate(in);
		mNextTreatment = ParcelUtils.readDate(in);

		mIsFace = ParcelUtils.readBoolean(in);
		mIsCustom = ParcelUtils.readBoolean(in);

		// The history is null when -1 was written.
		mHistory = unparcelCollection(in, History.CREATOR);
	}

	// A null collection is written as size -1
	protected final static void parcelCollection(
			Parcel parcel, Collection<History> collection) {
		// The leading size only tells null apart from present, since writeTypedList writes its own
		// count as well. The collection is copied into an ArrayList because writeTypedList takes a
		// List.
		if (collection != null) {
			parcel.writeInt(collection.size());
			parcel.writeTypedList(new ArrayList<History>(collection));
		} else {
			parcel.writeInt(-1);
		}
	}

	protected final static Collection<History> unparcelCollection(
			Parcel parcel, Creator<History> creator) {
		// A size of -1 yields null and 0 yields an empty list. Each History is rebuilt through
		// History.CREATOR.
		int size = parcel.readInt();
		ArrayList<History> result = null;

		if (size >= 0) {
			result = new ArrayList<History>(size);
			parcel.readTypedList(result, creator);
		}

		return result;
	}

	/**
	 * Android uses this to rebuild areas from a Parcel, for example an Area put into an Intent
	 * extra.
	 */
	public static final Parcelable.Creator<Area> CREATOR = new Parcelable.Creator<Area>() {
		public Area createFromParcel(Parcel source) {
			return new Area(source);
		}

		public Area[] newArray(int size) {
			return new Area[size];
		}
	};

}
