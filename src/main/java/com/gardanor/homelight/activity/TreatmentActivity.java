/*
 * Treatment screen for one Area passed through startActivity; without an area it finishes. It
 * locks the drawer, shows a TreatmentFragment, and routes device events to it: power changes go to
 * the fragment, while state changes go to it only while it is reconnecting and otherwise to the
 * base handling.
 */
package com.gardanor.homelight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.gardanor.homelight.fragment.TreatmentFragment;
import com.gardanor.homelight.model.Area;

public class TreatmentActivity extends BaseActivity {

	public static final String ARG_AREA = "AREA";

	public static void startActivity(Context context, Area area) {
		Intent intent = new Intent(context, TreatmentActivity.class);
		intent.putExtra(ARG_AREA, area);
		context.startActivity(intent);
	}
	
	TreatmentFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		disableMenu();

		if (getIntent() != null && getIntent().getParcelableExtra(ARG_AREA) != null) {
			if (savedInstanceState == null) {
				Area area = getIntent().getParcelableExtra(ARG_AREA);
				mFragment = TreatmentFragment.newInstance(area);
				setContentFragment(mFragment, false, "treatment");
			}
		} else {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled; any other item returns false and never reaches the base
		// drawer toggle.
		boolean isIntercept = false;

		if (item.getItemId() == android.R.id.home) {
			finish();
			isIntercept = true;
		}
		return isIntercept;
	}

	@Override
	public void onGardanorBluetoothStateChanged(int state) {
		// When the field is null, the "treatment" fragment is found by tag and cached. A
		// reconnecting fragment takes the state itself. Otherwise the base sends the error states to
		// the connect screen.
		if (mFragment == null) {
			Fragment f = getSupportFragmentManager().findFragmentByTag("treatment");
			// When no fragment is tagged treatment, nothing handles the state.
			if (f != null) {
				mFragment = (TreatmentFragment)f;
				// For example, a STATE_ERROR_DISCONNECTED during a reconnect goes to the fragment,
				// so the base does not send the user to the connect screen.
				if (mFragment.isReconnecting()) {
					mFragment.onGardanorBluetoothStateChanged(state);
				} else {
					super.onGardanorBluetoothStateChanged(state);
				}
			}
		} else {
			if (mFragment.isReconnecting()) {
				mFragment.onGardanorBluetoothStateChanged(state);
			} else {
				super.onGardanorBluetoothStateChanged(state);
			}
		}
	}
	
	@Override
	public void onGardanorBluetoothPowerChanged(int newPower) {
		// Same lookup as for state changes, but the power value goes to the fragment whether or
		// not it is reconnecting.
		if (mFragment == null) {
			Fragment f = getSupportFragmentManager().findFragmentByTag("treatment");
			if (f != null) {
				mFragment = (TreatmentFragment)f;
				mFragment.onGardanorBluetoothPowerChanged(newPower);
			}
		} else {
			mFragment.onGardanorBluetoothPowerChanged(newPower);
		}
	}
}
