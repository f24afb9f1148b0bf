/*
 * Shows a dialog whose title, message and two button labels are plain strings that newInstance
 * places in the arguments and the getter overrides read back. The static show helper displays at
 * most one such dialog per FragmentManager, using the class name as the tag, and attaches the
 * listener that button clicks are forwarded to. The listener is held only in a field, so it must
 * be set on the instance being shown.
 */
package com.gardanor.homelight.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public class SimpleMessageDialogFragment extends AbstractSimpleDialogFragment {

    public interface OnSimpleMessageDialogListener {
        void onPositiveButtonClick();

        void onNegativeButtonClick();
    }

    private static final String ARG_BTN_POSITIVE = "ARG_BTN_POSITIVE";

    private static final String ARG_BTN_NEGATIVE = "ARG_BTN_NEGATIVE";

    private static final String ARG_TITLE = "ARG_TITLE";

    private static final String ARG_CONTENT = "ARG_CONTENT";

    private OnSimpleMessageDialogListener mListener;

    /**
     * Replaces any previous listener; passing null stops clicks from being reported.
     */
    public void setOnButtonClickListener(OnSimpleMessageDialogListener listener) {
        mListener = listener;
    }

    /**
     * Instantiate a new SimpleMessageDialogFragment.
     * 
     * @return A new SimpleMessageDialogFragment.
     */
    public static SimpleMessageDialogFragment newInstance(String title,
                                                          String content,
                                                          String btnPositive,
                                                          String btnNegative) {

        // Any of the strings may be null, and the Bundle stores null values as they are.
        SimpleMessageDialogFragment fragment = new SimpleMessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BTN_POSITIVE, btnPositive);
        args.putString(ARG_BTN_NEGATIVE, btnNegative);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Show the SimpleMessageDialogFragment.
     */
    public static void show(FragmentManager fragmentManager,
                            OnSimpleMessageDialogListener listener,
                            String title,
                            String content,
                            String btnPositive,
                            String btnNegative) {

        SimpleMessageDialogFragment fragment =
            (SimpleMessageDialogFragment) fragmentManager
                .findFragmentByTag(SimpleMessageDialogFragment.class.getName());

        // An existing dialog under this tag is left in place, and the new texts and listener are
        // dropped.
        if (fragment == null) {
            fragment = newInstance(title, content, btnPositive, btnNegative);
            fragment.setOnButtonClickListener(listener);
            fragment.show(fragmentManager, SimpleMessageDialogFragment.class.getName());
        }
    }

    @Override
    protected void onPositiveSelected() {
        // Clicks are only forwarded when a listener has been set.
        if (mListener != null) {
            mListener.onPositiveButtonClick();
        }
    }

    @Override
    protected void onNegativeSelected() {
        if (mListener != null) {
            mListener.onNegativeButtonClick();
        }
    }

    @Override
    protected String getTitle() {
        // getArguments is non-null for instances made by newInstance, and every getter here relies
        // on that.
        return getArguments().getString(ARG_TITLE);
    }

    @Override
    protected String getMessage() {
        return getArguments().getString(ARG_CONTENT);
    }

    @Override
    protected String getPositiveButtonText() {
        return getArguments().getString(ARG_BTN_POSITIVE);
    }

    @Override
    protected String getNegativeButtonText() {
        return getArguments().getString(ARG_BTN_NEGATIVE);
    }
}
