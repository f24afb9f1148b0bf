package com.gardanor.homelight.dialogfragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gardanor.homelight.R;

/**
 * Alert-style dialog with optional title, either a message or a custom view, and up to three
 * buttons. Each part is shown only when the subclass returns something for it. Every button calls
 * its callback, then dismisses.
 */
public abstract class AbstractSimpleDialogFragment extends DialogFragment {

	// ================================================================================
	// Variables
	// ================================================================================

	private ViewHolder mViewHolder;

	// ================================================================================
	// Activity Lifecycle
	// ================================================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout draws its own title panel, so the window title is removed.
		setStyle(DialogFragment.STYLE_NO_TITLE, getTheme());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_simple, container, false);

		// The holder must be set before onCreateCustomView is called, because subclasses may call
		// setPositiveButtonEnabled from inside it.
		mViewHolder = new ViewHolder();
		mViewHolder.titlePanelView = view.findViewById(R.id.topPanel);
		mViewHolder.titleTextView = (TextView) view.findViewById(R.id.alertTitle);

		mViewHolder.contentPanelView = view.findViewById(R.id.contentPanel);
		mViewHolder.messageTextView = (TextView) view.findViewById(R.id.message);

		mViewHolder.customPanelView = view.findViewById(R.id.customPanel);
		mViewHolder.customView = (FrameLayout) view.findViewById(R.id.custom);

		mViewHolder.buttonPanelView = view.findViewById(R.id.buttonPanel);
		mViewHolder.negativeButton = (Button) view.findViewById(R.id.button2);
		mViewHolder.positiveButton = (Button) view.findViewById(R.id.button1);
		mViewHolder.neutralButton = (Button) view.findViewById(R.id.button3);

		// Manage title visibility
		String title = getTitle();
		// Only null hides the title panel; an empty string still shows it.
		if (title != null) {
			mViewHolder.titleTextView.setText(title);
		} else {
			mViewHolder.titlePanelView.setVisibility(View.GONE);
		}

		// Manage content panel visibility
		View customContentView = onCreateCustomView(inflater, mViewHolder.customView, savedInstanceState);
		// A custom view takes precedence over the message. If both are null, neither panel is
		// touched and the layout's own visibility applies.
		if (customContentView != null) {
			// The custom view is inflated against customView, so it must not already be attached
			// to it (attachToRoot false). Otherwise addView fails because the child already has a
			// parent.
			mViewHolder.customView.addView(customContentView);
			mViewHolder.customPanelView.setVisibility(View.VISIBLE);
			mViewHolder.contentPanelView.setVisibility(View.GONE);
		} else if (getMessage() != null) {
			mViewHolder.messageTextView.setText(getMessage());
			mViewHolder.contentPanelView.setVisibility(View.VISIBLE);
			mViewHolder.customPanelView.setVisibility(View.GONE);
		}

		// Manage button panel visibility
		if (getPositiveButtonText() != null) {
			mViewHolder.positiveButton.setText(getPositiveButtonText());
			mViewHolder.positiveButton.setVisibility(View.VISIBLE);
			// The button panel is only ever made visible here, never hidden. With no buttons it
			// keeps the layout's default visibility.
			mViewHolder.buttonPanelView.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.positiveButton.setVisibility(View.GONE);
		}

		if (getNegativeButtonText() != null) {
			mViewHolder.negativeButton.setText(getNegativeButtonText());
			mViewHolder.negativeButton.setVisibility(View.VISIBLE);
			mViewHolder.buttonPanelView.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.negativeButton.setVisibility(View.GONE);
		}

		if (getNeutralButtonText() != null) {
			mViewHolder.neutralButton.setText(getNeutralButtonText());
			mViewHolder.neutralButton.setVisibility(View.VISIBLE);
			mViewHolder.buttonPanelView.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.neutralButton.setVisibility(View.GONE);
		}

		// Manage separators on pre-Honeycomb
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// Must run after all three button visibilities are set, because it reads them.
			manageButtonVisibilityForPreHoneycomb(view);
		}

		// Add listeners
		mViewHolder.positiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPositiveSelected();
				dismiss();
			}
		});

		mViewHolder.negativeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onNegativeSelected();
				dismiss();
			}
		});

		mViewHolder.neutralButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onNeutralSelected();
				dismiss();
			}
		});

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Subclasses release their custom views here, after the base view is destroyed and before
		// the holder is cleared.
		onDestroyCustomView();
		mViewHolder = null;
	}

	// ================================================================================
	// Helpers
	// ================================================================================

	/**
	 * Manage the visibility of the separators between buttons for pre-Honeycomb
	 * devices.
	 */
	private void manageButtonVisibilityForPreHoneycomb(View rootView) {
		View positiveSep = rootView.findViewById(R.id.sep1);
		View negativeSep = rootView.findViewById(R.id.sep2);

		boolean hasPositiveButton = mViewHolder.positiveButton.getVisibility() == View.VISIBLE;
		boolean hasNegativeButton = mViewHolder.negativeButton.getVisibility() == View.VISIBLE;
		boolean hasNeutralButton = mViewHolder.neutralButton.getVisibility() == View.VISIBLE;

		// Separators are only ever shown, never hidden. Positive plus either other button shows
		// sep1, negative plus neutral shows sep2, and a single button shows none.
		if (hasPositiveButton && hasNegativeButton && hasNeutralButton) {
			// 3 buttons
			positiveSep.setVisibility(View.VISIBLE);
			negativeSep.setVisibility(View.VISIBLE);
		} else if ((hasPositiveButton && hasNegativeButton) || (hasPositiveButton && hasNeutralButton)) {
			// 2 buttons
			positiveSep.setVisibility(View.VISIBLE);
		} else if (hasNegativeButton && hasNeutralButton) {
			// 2 buttons
			negativeSep.setVisibility(View.VISIBLE);
		}
	}

	protected void setPositiveButtonEnabled(boolean enabled) {
		// The holder is null before onCreateView and after onDestroyView. Calls made then are
		// ignored and are not applied to a later view.
		if (mViewHolder != null) {
			mViewHolder.positiveButton.setEnabled(enabled);
		}
	}

	protected void setNegativeButtonEnabled(boolean enabled) {
		if (mViewHolder != null) {
			mViewHolder.negativeButton.setEnabled(enabled);
		}
	}

	protected void setNeutralButtonEnabled(boolean enabled) {
		if (mViewHolder != null) {
			mViewHolder.neutralButton.setEnabled(enabled);
		}
	}

	// ================================================================================
	// Subclass callbacks
	// ================================================================================

	/**
	 * Override this method to create a custom view in the dialog content.
	 * A custom view takes precedence over {@link #getMessage()}.
	 * 
	 * @return The content view
	 */
	protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returning null falls back to getMessage().
		return null;
	}

	/**
	 * Override this method to manage lifecycle of your custom view.
	 */
	protected void onDestroyCustomView() {
		// Default implementation does nothing
	}

	/**
	 * Override this method to set a title to the dialog fragment.
	 * 
	 * @return The title of the dialog or <code>null</code>.
	 */
	protected String getTitle() {
		return null;
	}

	/**
	 * Override this method to set a message in the dialog content.
	 * <p>
	 * The message is only shown when
	 * {@link #onCreateCustomView(LayoutInflater, ViewGroup, Bundle) onCreateCustomView}
	 * returns <code>null</code>.
	 * 
	 * @return The message of the dialog or <code>null</code>.
	 */
	protected String getMessage() {
		return null;
	}

	/**
	 * Override this method to set the string on the positive button.
	 * 
	 * @return The string to set
	 */
	protected String getPositiveButtonText() {
		return null;
	}

	/**
	 * Override this method to set the string on the negative button.
	 * 
	 * @return The string to set
	 */
	protected String getNegativeButtonText() {
		return null;
	}

	/**
	 * Override this method to set the string on the neutral button.
	 * 
	 * @return The string to set
	 */
	protected String getNeutralButtonText() {
		return null;
	}

	/**
	 * Called when the positive button is clicked.
	 */
	protected void onPositiveSelected() {
		// Does nothing by default
	}

	/**
	 * Called when the negative button is clicked.
	 */
	protected void onNegativeSelected() {
		// Does nothing by default
	}

	/**
	 * Called when the neutral button is clicked.
	 */
	protected void onNeutralSelected() {
		// Does nothing by default
	}

	// ================================================================================
	// ViewHolder
	// ================================================================================

	private static class ViewHolder {

		// Title
		View titlePanelView;
		TextView titleTextView;

		// Content
		View contentPanelView;
		TextView messageTextView;

		// Custom
		View customPanelView;
		FrameLayout customView;

		// Buttons
		View buttonPanelView;
		Button negativeButton;
		Button positiveButton;
		Button neutralButton;
	}

}
