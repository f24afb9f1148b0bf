package com.gardanor.homelight.helper;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.gardanor.homelight.R;
import com.gardanor.homelight.model.Area;

/**
 * Hands an area's next treatment to the calendar app as a new event of one hour.
 */
public class CalendarHelper {

	private static final long EVENT_LENGTH = 60 * 60 * 1000;
	private static final String EVENT_ITEM_TYPE = "vnd.android.cursor.item/event";

	public static void add(Context context, Area area) {
		long begin = area.getNextTreatment().getTime();

		// The item type and extra names are plain strings, so the intent works below API 14 too.
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType(EVENT_ITEM_TYPE);
		intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
		intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, begin + EVENT_LENGTH);
		intent.putExtra(CalendarContract.Events.TITLE, context.getString(R.string.calendar_event_title, area.getName(context)));
		context.startActivity(intent);
	}
}
