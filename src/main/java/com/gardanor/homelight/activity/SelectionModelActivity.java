package com.gardanor.homelight.activity;

import android.os.Bundle;

import com.gardanor.homelight.fragment.SelectionModelFragment;

/**
 * Start screen: the device-model list, without the drawer.
 */
public class SelectionModelActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No drawer here, so the home button is turned off as well.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setHomeButtonEnabled(false);
		disableMenu();

		if (savedInstanceState == null) {
			setContentFragment(new SelectionModelFragment(), false, SelectionModelFragment.TAG);
		}
	}
}
