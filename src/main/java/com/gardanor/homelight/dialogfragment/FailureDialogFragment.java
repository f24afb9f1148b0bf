/*
 * Shows a single message for a device failure type. FailureType maps each constant to a string
 * resource. show() passes the type in the arguments bundle and adds the fragment under one fixed
 * tag, so only one failure dialog exists at a time. The dialog cannot be cancelled, so the OK
 * button is the way to close it.
 */
package com.gardanor.homelight.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.gardanor.homelight.R;

public class FailureDialogFragment extends DialogFragment {

	public enum FailureType {
		/**
		 * Each constant overrides getMessage with its own string resource.
		 */
		LIFE_END {
			@Override
			public int getMessage() {
				return R.string.dialog_failure_lifeend;
			}
		},
		CHARGING_FAILURE {
			@Override
			public int getMessage() {
				return R.string.dialog_failure_charging;
			}
		},
		FAN_FAILURE {
			@Override
			public int getMessage() {
				return R.string.dialog_failure_fan;
			}
		},
		TEMPERATURE_HIGH {
			@Override
			public int getMessage() {
				return R.string.dialog_failure_temperature;
			}
		},
		DISCONNECTED {
			@Override
			public int getMessage() {
				return R.string.dialog_failure_disconnected;
			}
		},
		/**
		 * The empty body keeps the default getMessage, which returns the unknown-failure message.
		 */
		UNKNOWN {};

		/**
		 * This default applies to any constant that does not override it.
		 */
		public int getMessage() {
			return R.string.dialog_failure_unknown;
		}
	}

	// =========================================================================================
	// Constantes
	// =========================================================================================

	private static final String ARG_FAILURE = "ARG_FAILURE";
	/**
	 * One tag serves every failure type. For example, a FAN_FAILURE arriving while a
	 * TEMPERATURE_HIGH dialog is showing adds nothing.
	 */
	private static final String DIALOG_FAILURE = "DIALOG_FAILURE";

	// =========================================================================================
	// Variables
	// =========================================================================================

	private ViewHolder mViewHolder;
	/**
	 * Read back from the arguments in onCreateDialog.
	 */
	private FailureType mFailureType;

	// =========================================================================================
	// Méthodes static
	// =========================================================================================

	public static FailureDialogFragment newInstance(FailureType failureType) {
		FailureDialogFragment dialog = new FailureDialogFragment();

		Bundle bundle = new Bundle();
		// Enums are Serializable, and the framework restores fragment arguments after recreation,
		// so the type survives a configuration change.
		bundle.putSerializable(ARG_FAILURE, failureType);
		dialog.setArguments(bundle);

		return dialog;
	}

	public static void show(FragmentManager fm, FailureType failureType) {
		FailureDialogFragment dialog = (FailureDialogFragment) fm.findFragmentByTag(DIALOG_FAILURE);
		if (dialog == null) {
			dialog = newInstance(failureType);
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(dialog, DIALOG_FAILURE);
			// commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
			// the activity has saved its state. In that case, the add can be lost on restore.
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * The dialog's layout/view container.
	 */
	private static class ViewHolder {

		TextView tvContent;
		Button btnOk;
	}

	// =========================================================================================
	// Cycle de vie
	// =========================================================================================

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mViewHolder = null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_failure, null);

		// A new holder is made each time the dialog is built and cleared again in onDestroyView.
		mViewHolder = new ViewHolder();

		mFailureType = (FailureDialogFragment.FailureType) getArguments().getSerializable(ARG_FAILURE);

		mViewHolder.tvContent = (TextView) view.findViewById(R.id.dialog_content);
		mViewHolder.btnOk = (Button) view.findViewById(R.id.dialog_ok);
		// setText(int) resolves the string resource id returned by the enum.
		mViewHolder.tvContent.setText(mFailureType.getMessage());

		final Dialog dialog = new Dialog(getActivity());
		// Together with the next line, this stops outside touches and the back key from closing
		// the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);

		mViewHolder.btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		return dialog;
	}
}
