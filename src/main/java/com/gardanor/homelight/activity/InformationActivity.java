/*
 * Information screen: it puts an InformationFragment in the container on first creation, sets a
 * localized action bar title with the home icon hidden, and enables the side drawer.
 */
package com.gardanor.homelight.activity;

import android.os.Bundle;

import com.gardanor.homelight.R;
import com.gardanor.homelight.fragment.InformationFragment;

public class InformationActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	if( savedInstanceState == null ) {
			setContentFragment(new InformationFragment(), false, "information");
		}
    	
    	getSupportActionBar().setTitle( getResources().getString(R.string.information_actionbar_title) );
    	getSupportActionBar().setDisplayShowHomeEnabled(false);
    	createMenu();
    }
}
