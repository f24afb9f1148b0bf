/*
 * Shows the terms of use, loaded from a bundled HTML file under res/raw into a WebView, in a
 * full-screen dialog without a title. The user cannot cancel it with back or an outside touch. OK
 * notifies the listener and dismisses. Refuse opens DeclineTermsDialogFragment on top and leaves
 * this dialog open. The Dialog is built by hand in onCreateDialog.
 */
package com.gardanor.homelight.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.gardanor.homelight.R;

public class CguDialogFragment extends DialogFragment {

	// ================================================================================
	// Variables
	// ================================================================================

	private ViewHolder mViewHolder;
	/**
	 * Notified when OK is clicked; the click handler skips it when it is null.
	 */
	private OnCguDialogListener mListener;

	public interface OnCguDialogListener {
		public void onCguOkClick();
	}

	private static class ViewHolder {

		public Button btnRefuse, btnOk;
		public WebView webview;
	}

	{
		// Created when the fragment is constructed and filled in onCreateDialog.
		mViewHolder = new ViewHolder();
	}

	public static void show(FragmentManager fm, OnCguDialogListener listener) {
		// A second call while the dialog exists does nothing.
		CguDialogFragment dialog = (CguDialogFragment) fm.findFragmentByTag(CguDialogFragment.class.getName());
		if (dialog == null) {
			CguDialogFragment f = new CguDialogFragment();
			f.setOnCguDialogListener(listener);
			// A non-cancelable fragment ignores the back key and outside touches, so the user has
			// to pick one of the two buttons.
			f.setCancelable(false);
			f.show(fm, CguDialogFragment.class.getName());
		}
	}

	public void setOnCguDialogListener(OnCguDialogListener listener) {
		mListener = listener;
	}

	// ================================================================================
	// Lifecycle
	// ================================================================================

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mViewHolder = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// The root is null because the content goes to a Dialog built by hand below, through
		// setContentView.
		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_cgu, null);
		mViewHolder.webview = (WebView) view.findViewById(R.id.cgu_webview);
		mViewHolder.btnOk = (Button) view.findViewById(R.id.ok);
		mViewHolder.btnRefuse = (Button) view.findViewById(R.id.exit);

		mViewHolder.btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ok clicked
				if (mListener != null) {
					mListener.onCguOkClick();
				}
				dismiss();
			}
		});

		mViewHolder.btnRefuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refuse does not dismiss; the confirmation dialog decides whether the activity
				// finishes.
				DeclineTermsDialogFragment.show(getFragmentManager());
			}
		});

		Dialog dialog = new Dialog(getActivity());
		// Android requires window features to be requested before setContentView, so these steps
		// cannot be reordered.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// display Html source, which is in res/raw
		mViewHolder.webview.loadUrl("file:///android_res/raw/cgu.html");

		return dialog;
	}
}
