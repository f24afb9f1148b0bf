/*
 * Shows a dialog with a number picker and OK and Cancel buttons, offering the integers from a
 * minimum up to twenty above it. The static show helper creates the fragment with the minimum in
 * its arguments, attaches the listener and displays it with its class name as the tag. It does
 * nothing if a fragment with that tag already exists. onCreate reads the minimum, onCreateView
 * builds the picker range and button handlers, and OK passes the selected value to the listener
 * before dismissing.
 */
package com.gardanor.homelight.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gardanor.homelight.R;

import net.simonvt.numberpicker.NumberPicker;

public class NumberPickerDialogFragment extends DialogFragment {

    private static final String ARG_MINVALUE = "ARG_MINVALUE";

    /**
     * How far the offered range extends above the minimum. Both ends are included, so the picker
     * offers 21 values.
     */
    private static final int MAX_RANGE = 20;

    private static class ViewHolder {
        NumberPicker numberPicker;

        Button btnOk;

        Button btnCancel;
    }

    private ViewHolder mViewHolder;

    public interface OnNumberPickerDialogListener {
        void onNumberPickerSelected(int value);
    }

    private OnNumberPickerDialogListener mListener;

    private int mMinValue;

    /**
     * Instantiate a new NumberPickerDialogFragment.
     * 
     * @param minValue min value to watch.
     * @return A new NumberPickerDialogFragment.
     */
    public static NumberPickerDialogFragment newInstance(int minValue) {
        NumberPickerDialogFragment numberPickerDialogFragment = new NumberPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MINVALUE, minValue);
        numberPickerDialogFragment.setArguments(args);

        return numberPickerDialogFragment;
    }

    /**
     * Show the NumberPickerDialogFragment to ask for user to choose a number.
     * 
     * @param fragmentManager The FragmentManager
     * @param listener The OnNumberPickerDialogListener
     * @param minValue min value to watch.
     */
    public static void show(FragmentManager fragmentManager,
                            OnNumberPickerDialogListener listener,
                            int minValue) {

        NumberPickerDialogFragment fragment =
            (NumberPickerDialogFragment) fragmentManager.findFragmentByTag(NumberPickerDialogFragment.class.getName());

        // When a dialog with this tag is already present, the new listener and minimum are
        // discarded and the existing dialog stays as it is.
        if (fragment == null) {
            fragment = newInstance(minValue);
            fragment.setOnNumberPickerDialogListener(listener);
            // Not cancelable, so the dialog closes only through its two buttons.
            fragment.setCancelable(false);
            fragment.show(fragmentManager, NumberPickerDialogFragment.class.getName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to 0 if the key is missing.
        mMinValue = getArguments().getInt(ARG_MINVALUE, 0);

        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_number_picker, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.numberPicker = (NumberPicker) view.findViewById(R.id.number_picker);
        mViewHolder.btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        mViewHolder.btnOk = (Button) view.findViewById(R.id.btn_ok);

        // The maximum is set before the minimum. With a minimum of 5, the picker offers 5 through
        // 25.
        mViewHolder.numberPicker.setMaxValue(mMinValue + MAX_RANGE);
        mViewHolder.numberPicker.setMinValue(mMinValue);
        mViewHolder.numberPicker.setFocusable(true);
        mViewHolder.numberPicker.setFocusableInTouchMode(true);

        mViewHolder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses without notifying the listener.
                dismiss();
            }
        });

        mViewHolder.btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The value is read from the picker at click time, while the holder still
                    // exists.
                    mListener.onNumberPickerSelected(mViewHolder.numberPicker.getValue());
                }

                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the views. The click handlers read through this holder, so they only work while
        // the view is attached.
        mViewHolder = null;
    }

    public void setOnNumberPickerDialogListener(OnNumberPickerDialogListener listener) {
        mListener = listener;
    }
}
