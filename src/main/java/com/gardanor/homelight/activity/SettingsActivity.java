/*
 * Settings screen: the base activity hosts the settings fragment, and the action bar gets its
 * title with the home icon hidden.
 */
package com.gardanor.homelight.activity;

import android.os.Bundle;

import com.gardanor.homelight.R;
import com.gardanor.homelight.fragment.SettingsFragment;

public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// After a recreation the fragment manager restores the fragment itself, so it is added
		// only on a fresh start.
		if( savedInstanceState == null ) {
			setContentFragment(new SettingsFragment(), false, "settings");
		}

		getSupportActionBar().setTitle( getResources().getString(R.string.settings_actionbar_title) );
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		createMenu();
	}
}
