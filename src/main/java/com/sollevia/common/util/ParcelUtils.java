/*
 * Paired write and read helpers for a Parcel. A Parcel carries no field names, so the reads must
 * come in the same order as the writes.
 */
package com.sollevia.common.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * Parcel helpers. Dates and parcelables are preceded by a presence flag, so null round-trips as
 * null.
 */
public class ParcelUtils {

	public static void writeInteger(Parcel dest, int value) {
		dest.writeInt(value);
	}

	public static int readInteger(Parcel in) {
		return in.readInt();
	}

	public static void writeBoolean(Parcel dest, boolean value) {
		// Writes one byte, 1 or 0; readBoolean counts any non-zero byte as true.
		dest.writeByte((byte) (value ? 1 : 0));
	}

	public static boolean readBoolean(Parcel in) {
		return in.readByte() != 0;
	}

	public static void writeDate(Parcel dest, Date date) {
		writeBoolean(dest, date != null);
		if (date != null) {
			// A date writes the flag byte and then its epoch milliseconds. A null date writes only
			// the byte 0, and readDate then reads no long.
			dest.writeLong(date.getTime());
		}
	}

	public static Date readDate(Parcel in) {
		return readBoolean(in) ? new Date(in.readLong()) : null;
	}

	public static void writeParcelable(Parcel dest, int flags, Parcelable parcelable) {
		writeBoolean(dest, parcelable != null);
		if (parcelable != null) {
			// No class name is written, so the reader must pass the creator of this exact type.
			parcelable.writeToParcel(dest, flags);
		}
	}

	public static <T extends Parcelable> T readParcelable(Parcel in, Parcelable.Creator<T> creator) {
		return readBoolean(in) ? creator.createFromParcel(in) : null;
	}
}
