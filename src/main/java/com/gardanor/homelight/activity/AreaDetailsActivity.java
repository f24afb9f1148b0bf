/*
 * Hosts the details fragment for one Area passed in the Intent, with the drawer locked closed;
 * without an area the activity finishes at once. The calendar popup flag from the Intent is passed
 * on to the fragment.
 */
package com.gardanor.homelight.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.gardanor.homelight.fragment.AreaDetailsFragment;
import com.gardanor.homelight.model.Area;

public class AreaDetailsActivity extends BaseActivity {

	public static final String EXTRA_AREA = "EXTRA_AREA";
	public static final String EXTRA_SHOW_CALENDAR_POPUP = "EXTRA_SHOW_CALENDAR_POPUP";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
        
		disableMenu();

		if (getIntent() != null && getIntent().getParcelableExtra(EXTRA_AREA) != null) {
			// The fragment is built only on first creation; after a restore the framework brings
			// back the existing one.
			if (savedInstanceState == null) {
				Area area = getIntent().getParcelableExtra(EXTRA_AREA);
				boolean showCalendarPopup = getIntent().getBooleanExtra(EXTRA_SHOW_CALENDAR_POPUP, false);
				AreaDetailsFragment fragment = AreaDetailsFragment.newInstance(area, showCalendarPopup);
				setContentFragment(fragment, false, "area_detail");
			}
		} else {
			finish();
		}
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isInterrcept = false;
		
		// The home button closes this screen; every other item goes to the base class.
		if( item.getItemId() == android.R.id.home ) {
			finish();
			isInterrcept = true;
		} else {
			isInterrcept = super.onOptionsItemSelected(item);
		}
		
		return isInterrcept;
	}
}
