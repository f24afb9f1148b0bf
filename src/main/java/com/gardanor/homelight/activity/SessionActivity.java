/*
 * Runs a session for one Area at a chosen power; startActivity passes both as Intent extras, and
 * without an area the activity finishes. It locks the drawer, shows a SessionFragment, and
 * forwards the device's flashing and power-change events to that fragment, finding it by tag when
 * the field is not set.
 */
package com.gardanor.homelight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.gardanor.homelight.fragment.SessionFragment;
import com.gardanor.homelight.model.Area;

public class SessionActivity extends BaseActivity {

	public static final String ARG_AREA = "ARG_AREA";
	public static final String ARG_POWER = "ARG_POWER";

	public static void startActivity(Context context, Area area, int power) {
		Intent intent = new Intent(context, SessionActivity.class);
		intent.putExtra(ARG_AREA, area);
		intent.putExtra(ARG_POWER, power);
		context.startActivity(intent);
	}
	
	SessionFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The action bar is set up on every creation, the fragment only on the first. After a
		// restore mFragment stays null until found by tag.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setTitle(null);
		disableMenu(); 
	
		if ( getIntent() != null && getIntent().getParcelableExtra(ARG_AREA) != null) {
			if (savedInstanceState == null) {
				Area area = getIntent().getParcelableExtra(ARG_AREA);
				// An Intent without ARG_POWER gives -1.
				int power = getIntent().getIntExtra(ARG_POWER, -1);
				mFragment = SessionFragment.newInstance(area, power);
				setContentFragment(mFragment, false, "session");
			}
		} else {
			finish();
		}
    }
	
	@Override
	public void onGardanorBluetoothFlashing() {
		// If no fragment is tagged session, the event is dropped; once found, the fragment is kept
		// in mFragment for later events.
		if (mFragment == null) {
			Fragment f = getSupportFragmentManager().findFragmentByTag("session");
			if (f != null) {
				mFragment = (SessionFragment)f;
				mFragment.onGardanorBluetoothFlashing();
			}
		} else {
			mFragment.onGardanorBluetoothFlashing();
		}
	}
	
	@Override
	public void onGardanorBluetoothPowerChanged(int newPower) {
		// Same lookup as for flashing; newPower is passed on unchanged.
		if (mFragment == null) {
			Fragment f = getSupportFragmentManager().findFragmentByTag("session");
			if (f != null) {
				mFragment = (SessionFragment)f;
				mFragment.onGardanorBluetoothPowerChanged(newPower);
			}
		} else {
			mFragment.onGardanorBluetoothPowerChanged(newPower);
		}
	}
}
