/*
 * Catalog screen: it puts a CatalogFragment in the container on first creation, sets a localized
 * action bar title with the home icon hidden, and enables the side drawer.
 */
package com.gardanor.homelight.activity;

import android.os.Bundle;

import com.gardanor.homelight.R;
import com.gardanor.homelight.fragment.CatalogFragment;

public class CatalogActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	if( savedInstanceState == null ) {
			setContentFragment(new CatalogFragment(), false, "catalog");
		}

    	getSupportActionBar().setTitle( getResources().getString(R.string.catalog_actionbar_title) );
    	getSupportActionBar().setDisplayShowHomeEnabled(false);
    	createMenu();
	}
}
