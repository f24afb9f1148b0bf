/*
 * A confirmation shown after the user refuses the terms, with a refuse button and a cancel button.
 * Refuse finishes the hosting activity; cancel only dismisses, through the base class.
 */
package com.gardanor.homelight.dialogfragment;

import android.support.v4.app.FragmentManager;

import com.gardanor.homelight.R;

public class DeclineTermsDialogFragment extends AbstractSimpleDialogFragment {

	// ================================================================================
	// Singleton
	// ================================================================================

	/**
	 * Displays a dialog fragment asking the user to confirm declining the terms.
	 */
	public static void show(FragmentManager fm) {
		// A second call while the dialog exists does nothing.
		DeclineTermsDialogFragment dialog = (DeclineTermsDialogFragment) fm
				.findFragmentByTag(DeclineTermsDialogFragment.class.getName());

		if (dialog == null) {
			// Creates and displays the decline terms dialog
			DeclineTermsDialogFragment f = new DeclineTermsDialogFragment();
			f.show(fm, DeclineTermsDialogFragment.class.getName());
		}
	}

	// ================================================================================
	// AbstractSimpleDialogFragment
	// ================================================================================

	@Override
	protected String getMessage() {
		// getTitle is not overridden, so it returns null and the base class hides the title panel.
		return getString(R.string.connect_terms_decline_message);
	}

	@Override
	protected String getPositiveButtonText() {
		return getString(R.string.refuse);
	}

	@Override
	protected String getNegativeButtonText() {
		return getString(R.string.cancel);
	}

	@Override
	protected void onPositiveSelected() {
		// The base class calls dismiss after this. Finishing the activity also tears down the
		// terms dialog that launched this one.
		getActivity().finish();
	}

}
