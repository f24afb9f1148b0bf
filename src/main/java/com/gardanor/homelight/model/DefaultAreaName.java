/*
 * Fixed set of built-in treatment areas. Each pairs a stable numeric id, as stored in Area rows,
 * with a string resource for its display name.
 */
package com.gardanor.homelight.model;

import android.content.Context;

import com.gardanor.homelight.R;

public enum DefaultAreaName {
	
	LEGS(1, R.string.area_legs), UNDERARMS(2, R.string.area_underarms), BIKINI_LINE(3, R.string.area_bikiniline), ARMS(4, R.string.area_arms), FACE(5, R.string.area_face);
	
	private int mDefaultAreaId;
	private int mNameResId;
	
	DefaultAreaName(int id, int resId) {
		mDefaultAreaId = id;
		mNameResId = resId;
	}

	public int getId() {
		return mDefaultAreaId;
	}
	
	public int getNameResId() {
		return mNameResId;
	}
	
	/**
	 * Linear search over the five entries. It returns null when no id matches, which Area.getName
	 * uses to fall back to the stored custom name.
	 */
	public static String getNameFromDefaultAreaId(Context context, int defaultAreaId) {
		String name = null;
		for (DefaultAreaName defaultArea : DefaultAreaName.values()) {
			if (defaultAreaId == defaultArea.getId()) {
				name = context.getString(defaultArea.getNameResId());
				break;
			}
		}
		return name;
	}
}
