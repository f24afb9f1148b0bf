/*
 * Lets the user type a name for a new area. show() adds at most one instance per fragment manager,
 * using the class name as the tag. The dialog inflates an edit field as the custom content of
 * AbstractSimpleDialogFragment and keeps the create button disabled while the trimmed text is
 * empty. On create, it builds a custom Area from the trimmed name and passes it to the listener.
 * The listener must be set before the dialog is shown.
 */
package com.gardanor.homelight.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.gardanor.homelight.R;
import com.gardanor.homelight.model.Area;

public class AddAreaDialogFragment extends AbstractSimpleDialogFragment {

	// ================================================================================
	// Variables
	// ================================================================================

	private ViewHolder mViewHolder;
	/**
	 * Set through show(); when it is null, onPositiveSelected creates no area.
	 */
	private OnAreaAddedListener mListener;

	public interface OnAreaAddedListener {

		void onAreaAdded(Area area);
	}

	public void setOnAreaAddedListener(OnAreaAddedListener listener) {
		mListener = listener;
	}

	{
		// The instance initializer creates the holder when the fragment is constructed, before
		// onCreateCustomView fills it.
		mViewHolder = new ViewHolder();
	}

	// ================================================================================
	// Singleton
	// ================================================================================

	/**
	 * Displays a dialog fragment allowing the user to enter a name for a new
	 * area to add to the list.
	 */
	public static void show(FragmentManager fm, OnAreaAddedListener listener) {
		// If a dialog with this tag already exists, nothing happens and the listener passed in is
		// not applied, so repeated calls do not stack dialogs.
		AddAreaDialogFragment dialog = (AddAreaDialogFragment) fm.findFragmentByTag(AddAreaDialogFragment.class
				.getName());
		if (dialog == null) {
			// Creates and displays the add area dialog
			AddAreaDialogFragment f = new AddAreaDialogFragment();
			f.setOnAreaAddedListener(listener);
			f.show(fm, AddAreaDialogFragment.class.getName());
		}
	}

	@Override
	protected View onCreateCustomView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// container is the base class's custom FrameLayout; the base class adds the view with
		// addView, so it is not attached here.
		View view = inflater.inflate(R.layout.dialog_fragment_addarea, container, false);

		mViewHolder.editName = (EditText) view.findViewById(R.id.dialog_input);
		mViewHolder.editName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Do nothing here
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do nothing here
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimming makes whitespace-only text count as empty: "   " keeps create disabled,
				// while "  Kitchen " enables it.
				if (mViewHolder.editName.getText().toString().trim().length() == 0) {
					// Ok must be disabled if there is no text
					setPositiveButtonEnabled(false);
				} else {
					// Else it must be enabled
					setPositiveButtonEnabled(true);
				}
			}
		});
		// Focus on the field, together with the soft input mode set in onActivityCreated, brings
		// up the keyboard on the input.
		mViewHolder.editName.requestFocus();

		// Initially, ok is disabled (the name is empty)
		setPositiveButtonEnabled(false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Asks the window to show the keyboard when the dialog appears. The window exists only
		// after the dialog is created, hence this lifecycle step.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public void onDestroyCustomView() {
		super.onDestroyCustomView();
		// The base class calls this from onDestroyView, so the field reference is released along
		// with the base holder.
		mViewHolder = null;
	}

	@Override
	protected String getTitle() {
		return getString(R.string.dialog_addarea_title);
	}

	@Override
	protected String getPositiveButtonText() {
		return getString(R.string.create);
	}

	@Override
	protected String getNegativeButtonText() {
		return getString(R.string.cancel);
	}

	@Override
	protected void onPositiveSelected() {
		// The name is trimmed the same way as in the enable check, so whenever create was enabled
		// the name is non-empty, e.g. "  Kitchen " becomes "Kitchen".
		if ((mListener != null) && (mViewHolder != null)) {
			// Get the name entered by the user
			String name = mViewHolder.editName.getText().toString().trim();

			// Creates the new custom area
			Area area = Area.createCustomArea(name);

			mListener.onAreaAdded(area);
		}
	}

	// ================================================================================
	// ViewHolder
	// ================================================================================

	private static class ViewHolder {

		EditText editName;
	}

}
