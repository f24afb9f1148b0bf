/*
 * Records one treatment session for an area: its date, power, flash count and session time. It is
 * stored as an ORMLite row with a foreign key to its Area. It is also Parcelable, so it travels
 * inside a parcelled Area's history list. The Parcel constructor reads id, date, power, flash
 * count and session time in the same order writeToParcel writes them; the area reference is not
 * part of the parcel.
 */
package com.gardanor.homelight.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sollevia.common.util.ParcelUtils;

import java.util.Date;

@DatabaseTable(tableName="History") 
public class History implements Parcelable {

	@DatabaseField(generatedId = true)
	private int mId;
	@DatabaseField
	private Date mDate;
	@DatabaseField
	private int mPower;
	@DatabaseField
	private int mFlashNumber;
	@DatabaseField
	private long timeSession;
	
	/**
	 * As an ORMLite foreign field, this column stores the referenced area's id, which links the
	 * row into Area's history collection.
	 */
	@DatabaseField(foreign = true)
	private Area mRefArea;
	
	public History() {
		//Ormlite
	}
	
	/**
	 * Public so that CREATOR can call it. A History rebuilt here has mRefArea null.
	 */
	public History(Parcel in) {
		mId = in.readInt();
		mDate = ParcelUtils.readDate(in);
		mPower = in.readInt();
		mFlashNumber = in.readInt();
		timeSession = in.readLong();
	}
	
	// Getters
	
	public int getId() {
		return mId;
	}
	
	public Date getDate() {
		return mDate;
	}
	
	public int getPower() {
		return mPower;
	}
	
	public int getFlashNumber() {
		return mFlashNumber;
	}
	
	public Area getRefArea() {
		return mRefArea;
	}
	
	public long getTimeSession() {
		return timeSession;
	}
	
	
	// Setters
	
	public void setId(int id) {
		mId = id;
	}
	
	public void setDate(Date date) {
		mDate = date;
	}
	
	public void setPower(int power) {
		mPower = power;
	}
	
	public void setFlashNumber(int flashNumber) {
		mFlashNumber = flashNumber;
	}
	
	public void setRefArea(Area area) {
		mRefArea = area;
	}
	
	public void setTimeSession(long timeSession) {
		this.timeSession = timeSession;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The date goes through ParcelUtils and must stay paired with ParcelUtils.readDate in the
		// constructor. A null date is logged and still passed on.
		dest.writeInt(mId);
		ParcelUtils.writeDate( dest, mDate);
		if (mDate == null) {
			Log.d("DEBUG", "null");
		}
		dest.writeInt(mPower);
		dest.writeInt(mFlashNumber);
		dest.writeLong(timeSession);
	}
	
	public static final Parcelable.Creator<History> CREATOR
		 	= new Parcelable.Creator<History>() {
		 		public History createFromParcel(Parcel in) {
		 			return new History(in);
		 		}
		 		
		 		public History[] newArray(int size) {
		 			return new History[size];
		 		}
		 	};
}
