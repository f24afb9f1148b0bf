/*
 * Builds a message dialog whose title, message, button labels and title color are all read from
 * its arguments Bundle, which the nested Builder fills in. Each text can be given as a literal
 * string or as a string resource id, and when both are present the literal string is used. Button
 * clicks go to a MessageDialogCallbacks object that Builder.create hands to the new fragment; it
 * is held only in a field, not in the arguments. Whether a negative label was supplied also
 * decides whether the dialog can be cancelled.
 */
package com.gardanor.homelight.dialogfragment;

import android.graphics.Color;
import android.os.Bundle;

public class MessageDialogFragment extends AbstractGardanorDialogFragment {

    private static final String ARG_TITLE = "ARG_TITLE";

    private static final String ARG_TITLE_RES_ID = "ARG_TITLE_RES_ID";

    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    private static final String ARG_MESSAGE_RES_ID = "ARG_MESSAGE_RES_ID";

    private static final String ARG_MESSAGE_TYPE = "ARG_MESSAGE_TYPE";

    /**
     * Values stored under ARG_MESSAGE_TYPE. Any other value, including the -1 read when no type
     * was set, selects the inherited title color.
     */
    private static final int ARG_MESSAGE_TYPE_WARNING = 1;

    private static final int ARG_MESSAGE_TYPE_PRECAUTION = 2;

    /**
     * The positive button text to be display.
     */
    private static final String ARG_BTN_OK = "ARG_BTN_OK";

    /**
     * The positive button text's resource id.
     */
    private static final String ARG_BTN_OK_RES_ID = "ARG_BTN_OK_RES_ID";

    /**
     * The negative button text to be display.
     */
    private static final String ARG_BTN_CANCEL = "ARG_BTN_CANCEL";

    /**
     * The negative button text's resource id.
     */
    private static final String ARG_BTN_CANCEL_RES_ID = "ARG_BTN_CANCEL_RES_ID";

    private MessageDialogCallbacks mCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is assumed non-null, which holds for instances made by Builder.create
        // because it always creates a Bundle.
        boolean negativeBtnAllowed = getArguments().containsKey(ARG_BTN_CANCEL)
            || getArguments().containsKey(ARG_BTN_CANCEL_RES_ID);

        // With no negative label in either form, back presses and outside touches cannot dismiss
        // the dialog.
        if (!negativeBtnAllowed) {
            setCancelable(false);
        }
    }

    /**
     * Sets the callbacks.
     * 
     * @param callbacks The object to receive callback events.
     */
    private void setCallbacks(MessageDialogCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    @Override
    protected void onPositiveSelected() {
        // Without callbacks the click is simply not reported.
        if (mCallbacks != null) {
            mCallbacks.onPositiveButtonClick();
        }
    }

    @Override
    protected void onNegativeSelected() {
        if (mCallbacks != null) {
            mCallbacks.onNegativeButtonClick();
        }
    }

    @Override
    protected String getTitle() {
        String title;

        // The literal title wins over the resource id. When neither is set, getInt returns 0 and
        // that id is looked up, so one of the two must be supplied.
        if (getArguments().containsKey(ARG_TITLE)) {
            title = getArguments().getString(ARG_TITLE);
        } else {
            title = getString(getArguments().getInt(ARG_TITLE_RES_ID));
        }

        return title;
    }

    @Override
    protected String getMessage() {
        String message;

        // Same precedence and the same requirement as the title.
        if (getArguments().containsKey(ARG_MESSAGE)) {
            message = getArguments().getString(ARG_MESSAGE);
        } else {
            message = getString(getArguments().getInt(ARG_MESSAGE_RES_ID));
        }

        return message;
    }

    @Override
    protected String getPositiveButtonText() {
        // Stays null when neither a literal nor a resource label was set.
        String positiveButton = null;

        if (getArguments().containsKey(ARG_BTN_OK)) {
            positiveButton = getArguments().getString(ARG_BTN_OK);
        } else if (getArguments().containsKey(ARG_BTN_OK_RES_ID)) {
            positiveButton = getString(getArguments().getInt(ARG_BTN_OK_RES_ID));
        }

        return positiveButton;
    }

    @Override
    protected String getNegativeButtonText() {
        String negativeButton = null;

        // A null result here goes together with the dialog being non-cancelable, as decided in
        // onCreate.
        if (getArguments().containsKey(ARG_BTN_CANCEL)) {
            negativeButton = getArguments().getString(ARG_BTN_CANCEL);
        } else if (getArguments().containsKey(ARG_BTN_CANCEL_RES_ID)) {
            negativeButton = getString(getArguments().getInt(ARG_BTN_CANCEL_RES_ID));
        }

        return negativeButton;
    }

    @Override
    protected int getTitleColor() {
        // -1 doubles as the default for getInt, so a missing type falls through to the default
        // case.
        int color = -1;

        int messageType = getArguments().getInt(ARG_MESSAGE_TYPE, color);

        switch (messageType) {
            case ARG_MESSAGE_TYPE_WARNING:
                // An opaque color with red 0x77, green 0x81 and blue 0xcd.
                color = Color.argb(255, 0x77, 0x81, 0xcd); // Light purple
                break;
            case ARG_MESSAGE_TYPE_PRECAUTION:
                color = Color.RED;
                break;
            default:
                color = super.getTitleColor();
        }

        return color;
    }

    /**
     * Instantiates a MessageDialogFragment object from specified data.
     * 
     * @param args The arguments used to compose the fragment.
     * @return A newly-instantiated MessageDialogFragment object.
     */
    private static MessageDialogFragment newInstance(Bundle args) {
        MessageDialogFragment f = new MessageDialogFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * The callback interface called by {@link MessageDialogFragment}.
     */
    public interface MessageDialogCallbacks {

        /**
         * Raised when the dialog's positive button is clicked.
         */
        void onPositiveButtonClick();

        /**
         * Raised when the dialog's negative button is clicked.
         */
        void onNegativeButtonClick();
    }

    /**
     * The builder for {@link MessageDialogFragment} objects.
     */
    public static class Builder {

        /**
         * Created lazily by each setter and handed over to the fragment by create.
         */
        private Bundle mArguments;

        /**
         * Kept across create calls, unlike the arguments, so a reused builder passes the same
         * callbacks to its next fragment.
         */
        private MessageDialogCallbacks mCallbacks;

        /**
         * Negative ids are ignored, so -1 leaves the title unset. Setting both the id and a string
         * keeps both keys, and the string is the one shown.
         */
        public Builder setTitle(int titleResId) {
            createArgsIfNeeded();
            if (titleResId > -1) {
                mArguments.putInt(MessageDialogFragment.ARG_TITLE_RES_ID, titleResId);
            }
            return this;
        }

        /**
         * A null title is still stored as a present key, so it takes precedence over any resource
         * id and yields a null title.
         */
        public Builder setTitle(String title) {
            createArgsIfNeeded();
            mArguments.putString(MessageDialogFragment.ARG_TITLE, title);
            return this;
        }

        /**
         * Same -1 rule as setTitle(int).
         */
        public Builder setMessage(int messageResId) {
            createArgsIfNeeded();
            if (messageResId > -1) {
                mArguments.putInt(MessageDialogFragment.ARG_MESSAGE_RES_ID, messageResId);
            }
            return this;
        }

        public Builder setMessage(String message) {
            createArgsIfNeeded();
            mArguments.putString(MessageDialogFragment.ARG_MESSAGE, message);
            return this;
        }

        public Builder setPositiveButtonText(int textResId) {
            createArgsIfNeeded();
            if (textResId > -1) {
                mArguments.putInt(MessageDialogFragment.ARG_BTN_OK_RES_ID, textResId);
            }
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            createArgsIfNeeded();
            mArguments.putString(MessageDialogFragment.ARG_BTN_OK, text);
            return this;
        }

        /**
         * Setting the negative label in either form also makes the dialog cancelable. A negative
         * id is ignored, so it leaves the dialog non-cancelable.
         */
        public Builder setNegativeButtonText(int textResId) {
            createArgsIfNeeded();
            if (textResId > -1) {
                mArguments.putInt(MessageDialogFragment.ARG_BTN_CANCEL_RES_ID, textResId);
            }
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            createArgsIfNeeded();
            mArguments.putString(MessageDialogFragment.ARG_BTN_CANCEL, text);
            return this;
        }

        /**
         * warning and precaution write the same key, so the later call wins.
         */
        public Builder warning() {
            createArgsIfNeeded();
            mArguments.putInt(MessageDialogFragment.ARG_MESSAGE_TYPE, ARG_MESSAGE_TYPE_WARNING);
            return this;
        }

        public Builder precaution() {
            createArgsIfNeeded();
            mArguments.putInt(MessageDialogFragment.ARG_MESSAGE_TYPE, ARG_MESSAGE_TYPE_PRECAUTION);
            return this;
        }

        public Builder setCallbacks(MessageDialogCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        private void createArgsIfNeeded() {
            if (mArguments == null) {
                mArguments = new Bundle();
            }
        }

        /**
         * The Bundle is detached from the builder, so later setter calls start a fresh one and
         * cannot change the created fragment's arguments.
         */
        public MessageDialogFragment create() {
            createArgsIfNeeded();
            Bundle args = mArguments;
            mArguments = null;

            MessageDialogFragment f = MessageDialogFragment.newInstance(args);
            f.setCallbacks(mCallbacks);
            return f;
        }
    }
}
