/*
 * An end-of-session prompt. Its custom layout holds save and finish buttons, and the base class
 * adds a "continue" negative button. Save and finish notify the listener but do not dismiss the
 * dialog. Continue, the back key and outside touches all report onCancel.
 */
package com.gardanor.homelight.dialogfragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardanor.homelight.R;

public class FinishSessionDialogFragment extends AbstractSimpleDialogFragment {

	public interface FinishSessionDialogCallbacks {

		void onSave();

		void onFinish();

		void onCancel();
	}

	// ================================================================================
	// Variables
	// ================================================================================

	private FinishSessionDialogCallbacks mListener;

	/**
	 * With no listener, presses do nothing beyond the base class dismissing on continue.
	 */
	public void setOnButtonClickListener(FinishSessionDialogCallbacks listener) {
		mListener = listener;
	}

	// ================================================================================
	// Singleton
	// ================================================================================

	/**
	 * Creates a new dialog. The given parameters are not used.
	 * 
	 * @return The new dialog fragment
	 */
	public static FinishSessionDialogFragment newInstance(String title, String message, String positiveButton,
			String negativeButton) {
		FinishSessionDialogFragment dialog = new FinishSessionDialogFragment();

		return dialog;
	}

	@Override
	protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated from the activity's inflater into the base class's custom
		// FrameLayout without attaching, because the base class adds it.
		LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
		View customView = layoutInflater.inflate(R.layout.dialog_finish_session, container, false);

		// Neither custom button dismisses the dialog; the dialog stays open after the callback.
		customView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onSave();
				}
			}
		});

		customView.findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onFinish();
				}
			}
		});

		return customView;
	}

	// ================================================================================
	// AbstractSimpleDialogFragment
	// ================================================================================

	@Override
	protected String getTitle() {
		return getString(R.string.dialog_confirm_title);
	}

	@Override
	protected String getNegativeButtonText() {
		// Only the negative text is set, so the base class hides the positive and neutral buttons.
		return getString(R.string.dialog_confirm_continue);
	}

	@Override
	protected void onNegativeSelected() {
		// The base class dismisses right after this. dismiss() does not trigger onCancel, so the
		// listener hears onCancel once.
		if (mListener != null) {
			mListener.onCancel();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// This runs on the back key or an outside touch, not on the continue button, so each way
		// of backing out reports onCancel exactly once.
		if (mListener != null) {
			mListener.onCancel();
		}
		super.onCancel(dialog);
	}

}
