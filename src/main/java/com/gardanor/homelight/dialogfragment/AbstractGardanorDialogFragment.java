/*
 * A base full-screen warning dialog: it inflates one fixed layout and fills the title, message and
 * two buttons from hooks that subclasses override. A hook that returns null button text hides that
 * button. Each click runs the subclass callback and then dismisses the dialog. The frame is
 * removed in onCreate, and the window is stretched and given a translucent background once the
 * dialog exists. Subclasses must supply the title, the message and both click callbacks.
 */
package com.gardanor.homelight.dialogfragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.gardanor.homelight.R;

public abstract class AbstractGardanorDialogFragment extends DialogFragment {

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
		// setStyle has to run before the dialog is built, which is why it is in onCreate; with
		// STYLE_NO_FRAME the layout and the window background set in onActivityCreated make up the
		// whole look.
		setStyle(DialogFragment.STYLE_NO_FRAME, getTheme());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View view = inflater.inflate(R.layout.dialog_fragment_warning, container, false);

		mViewHolder = new ViewHolder();
		mViewHolder.tvTitle = (TextView) view.findViewById(R.id.warning_tv_title);
		mViewHolder.tvMessage = (TextView) view.findViewById(R.id.warning_tv_content);
		mViewHolder.btnNeg = (Button) view.findViewById(R.id.warning_btn_cancel);
		mViewHolder.btnPos = (Button) view.findViewById(R.id.warning_btn_ok);

		mViewHolder.tvTitle.setTextColor(getTitleColor());
		mViewHolder.tvTitle.setText(getTitle());
		mViewHolder.tvMessage.setText(getMessage());

		// A null text sets the button to GONE so it takes no space. The defaults return the ok and
		// cancel strings, so both buttons show unless a subclass returns null.
		if (getPositiveButtonText() != null) {
			mViewHolder.btnPos.setText(getPositiveButtonText());
		} else {
			mViewHolder.btnPos.setVisibility(View.GONE);
		}

		if (getNegativeButtonText() != null) {
			mViewHolder.btnNeg.setText(getNegativeButtonText());
		} else {
			mViewHolder.btnNeg.setVisibility(View.GONE);
		}

		// The subclass callback runs before dismiss, so it acts while the dialog is still open.
		mViewHolder.btnNeg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onNegativeSelected();
				dismiss();
			}
		});

		mViewHolder.btnPos.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onPositiveSelected();
				dismiss();
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getDialog() is available here because onActivityCreated runs after the dialog is
		// created. MATCH_PARENT on both axes makes the window cover the screen, and the
		// transparent_black color replaces the default window background.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getDialog().getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(R.color.transparent_black)));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the view references so the fragment does not hold on to a destroyed view
		// hierarchy.
		mViewHolder = null;
	}

	// ================================================================================
	// Subclass callbacks
	// ================================================================================

	protected int getTitleColor() {
		// This is an opaque red in ARGB form (alpha ff, red ff); override it to change the title
		// color.
		return 0xffff0000;
	}

	protected abstract String getTitle();

	protected abstract String getMessage();

	/**
	 * Return null to hide the positive button.
	 */
	protected String getPositiveButtonText() {
		return getString(R.string.ok);
	}

	protected String getNegativeButtonText() {
		return getString(R.string.cancel);
	}

	protected abstract void onPositiveSelected();

	protected abstract void onNegativeSelected();

	// ================================================================================
	// ViewHolder
	// ================================================================================

	private static class ViewHolder {

		/**
		 * These fields are filled in onCreateView and valid until onDestroyView clears the holder.
		 */
		TextView tvTitle;
		TextView tvMessage;
		Button btnNeg;
		Button btnPos;

	}

}
