/*
 * Tests check how one DashboardSession row words an Arms area's next and last treatments, and
 * whether a click reports it as ready. show sets both dates a whole number of days from now, binds
 * the area and clicks the row. It returns the title, subtitle and last-treatment texts joined by "
 * | ", so each assertion compares one string.
 */
package com.gardanor.homelight.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.adapter.SessionAdapter;
import com.gardanor.homelight.model.Area;
import com.gardanor.homelight.model.DefaultAreaName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.DateFormat;
import java.util.Date;

/**
 * How a dashboard row states an area's next and last treatments.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardSessionTest {

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms; the long literal keeps day offsets such as 14 * DAY in
	 * long arithmetic.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	private final DashboardSession mRow = new DashboardSession(RuntimeEnvironment.getApplication(), (SessionAdapter.OnAreaRemovedListener) null);
	/**
	 * Holds the isReady value from the last click, which the tests check after each show.
	 */
	private boolean mReady;

	private String show(Integer lastDays, int nextDays) {
		Area area = Area.createDefaultArea(DefaultAreaName.ARMS, false);
		long now = System.currentTimeMillis();
		// A null offset leaves no last treatment, which the row shows as "No previous session".
		area.setLastTreatment(lastDays == null ? null : new Date(now - lastDays * DAY));
		area.setNextTreatment(new Date(now + nextDays * DAY));
		mRow.setData(area, 0);
		mRow.setOnDashboardButtonClickListener(new DashboardSession.OnDashboardButtonClickListener() {
			@Override
			public void onDashboardButtonClick(Area clicked, boolean isReady) {
				mReady = isReady;
			}
		});
		// The listener only records readiness once the button layout is clicked.
		mRow.findViewById(R.id.dashboard_button_layout).performClick();
		return text(R.id.dashboard_button_title) + " | " + text(R.id.dashboard_button_subtitle) + " | "
				+ text(R.id.area_last_treatment);
	}

	private String text(int id) {
		TextView view = (TextView) mRow.findViewById(id);
		// A hidden view becomes "-", so a missing subtitle still shows, e.g. "Tomorrow | - | …".
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
	}

	private static String date(int days) {
		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(System.currentTimeMillis() + days * DAY));
	}

	@Test
	public void nextTreatmentStates() {
		// Due today or overdue (0, -2) reads Ready. Due later (1, 6) is not ready, and only 6 days
		// also shows its date.
		assertEquals("Ready | Today | No previous session", show(null, 0));
		assertEquals(true, mReady);
		assertEquals("Ready | " + date(-2) + " | No previous session", show(null, -2));
		assertEquals(true, mReady);
		assertEquals("Tomorrow | - | No previous session", show(null, 1));
		assertEquals(false, mReady);
		assertEquals("In 6 days | " + date(6) + " | No previous session", show(null, 6));
		assertEquals(false, mReady);
	}

	@Test
	public void lastTreatmentStates() {
		// Index 2 of the split is the last-treatment text. Offsets 0, 1 and 14 give "today", the
		// singular "day" and the plural "days".
		assertEquals("Last treatment today", show(0, 14).split(" \\| ")[2]);
		assertEquals("Last treatment 1 day ago", show(1, 13).split(" \\| ")[2]);
		assertEquals("Last treatment 14 days ago", show(14, 0).split(" \\| ")[2]);
	}
}
