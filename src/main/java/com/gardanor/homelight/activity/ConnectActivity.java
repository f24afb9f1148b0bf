/*
 * Connection screen with the action bar hidden and the drawer locked; every Bluetooth state change
 * goes to its ConnectFragment instead of the base error handling.
 */
package com.gardanor.homelight.activity;

import android.os.Bundle;

import com.gardanor.homelight.fragment.ConnectFragment;

public class ConnectActivity extends BaseActivity {

	private ConnectFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getSupportActionBar().hide();
        disableMenu();

		if( savedInstanceState == null ) {
			mFragment = new ConnectFragment();
			setContentFragment(mFragment, false, "connect");
		} else {
			// After a restore, the fragment is looked up by the tag that was given to
			// setContentFragment.
			mFragment = (ConnectFragment) getSupportFragmentManager().findFragmentByTag("connect");
		}
    }
	
	@Override
	public void onGardanorBluetoothStateChanged(int state) {
		mFragment.onGardanorBluetoothStateChanged(state);
	}
}
