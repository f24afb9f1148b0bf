/*
 * Shows a date picker dialog that opens on a start date and can be limited by an earliest and a
 * latest date, all passed in through the fragment arguments. newInstance stores the three
 * Calendars, onCreate reads them back, and onCreateCustomView applies them to the picker it
 * inflates. Changes inside the picker do nothing here. The chosen date reaches the caller only
 * when the positive button is pressed, through the listener given to setCallback. That listener is
 * kept only in a field and not in the arguments, so it must be set on the instance being shown.
 */
package com.gardanor.homelight.dialogfragment;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardanor.homelight.R;

import java.util.Calendar;

import net.simonvt.datepicker.DatePicker;

public class LimitedDatePickerDialogFragment extends AbstractSimpleDialogFragment implements DatePicker.OnDateChangedListener {

    private static final String START_DATE = "START_DATE";

    private static final String MIN_DATE = "MIN_DATE";

    private static final String MAX_DATE = "MAX_DATE";

    private DatePicker.OnDateChangedListener mCallback;

    private Calendar mStartDate;

    private Calendar mMinDate;

    private Calendar mMaxDate;

    private static class ViewHolder {
        DatePicker datePicker;
    }

    private ViewHolder mViewHolder;

    /**
     * Each Calendar goes into the Bundle as a Serializable. The min and max may be null to leave
     * that side open, but the start date is read unconditionally when the view is built, so it
     * must be supplied.
     */
    public static LimitedDatePickerDialogFragment newInstance(Calendar startDate, Calendar minDate, Calendar maxDate) {
        LimitedDatePickerDialogFragment f = new LimitedDatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(START_DATE, startDate);
        args.putSerializable(MIN_DATE, minDate);
        args.putSerializable(MAX_DATE, maxDate);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes the window's own title area while keeping the current theme.
        setStyle(STYLE_NO_TITLE, getTheme());

        Bundle args = getArguments();
        if (args != null) {
            mStartDate = (Calendar) getArguments().getSerializable(START_DATE);
            mMinDate = (Calendar) getArguments().getSerializable(MIN_DATE);
            mMaxDate = (Calendar) getArguments().getSerializable(MAX_DATE);
        }

    }

    @Override
    @SuppressLint("NewApi")
    protected View onCreateCustomView(LayoutInflater inflater,
                                      ViewGroup container,
                                      Bundle savedInstanceState) {

        // Inflated without attaching to the container; the returned view is handed back to the
        // caller.
        View view = inflater.inflate(R.layout.dialog_fragment_datepicker, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.datePicker = (DatePicker) view.findViewById(R.id.datePicker);

        // Show the calendar view only on tablet-sized screens
        boolean showCalendar = false;
        // smallestScreenWidthDp only exists from API 13, which is why the method suppresses the
        // NewApi lint check. Older devices fall back to the coarse screen-size bucket, where only
        // the xlarge bucket counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            showCalendar = getActivity().getResources().getConfiguration().smallestScreenWidthDp >= 600;
        } else {
            showCalendar = (getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
        }

        // Calendar.MONTH is zero-based, so a start date in March passes 2. This fragment is
        // registered as the picker's change listener.
        mViewHolder.datePicker.init(mStartDate.get(Calendar.YEAR), mStartDate.get(Calendar.MONTH), mStartDate.get(Calendar.DAY_OF_MONTH), this);
        mViewHolder.datePicker.setCalendarViewShown(showCalendar);
        // Bounds are given to the picker as epoch milliseconds, and a null bound leaves that side
        // unlimited.
        if (mMaxDate != null) {
            mViewHolder.datePicker.setMaxDate(mMaxDate.getTime().getTime());
        }
        if (mMinDate != null) {
            mViewHolder.datePicker.setMinDate(mMinDate.getTime().getTime());
        }

        return view;
    }

    @Override
    public void onDestroyCustomView() {
        super.onDestroyCustomView();

        // Releases the inflated picker. onPositiveSelected reads the picker through this holder,
        // so it relies on the view still existing.
        mViewHolder = null;
    }

    public void setCallback(DatePicker.OnDateChangedListener callback) {
        mCallback = callback;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    }

    @Override
    protected String getTitle() {
        return getString(R.string.dialog_datepicker_title);
    }

    @Override
    protected String getPositiveButtonText() {
        return getString(R.string.ok);
    }

    @Override
    protected String getNegativeButtonText() {
        return getString(R.string.cancel);
    }

    @Override
    protected void onPositiveSelected() {
        // Reports the picker's current year, zero-based month and day through the date-change
        // interface, used here as a result callback. Nothing is sent if no callback was set.
        if (mCallback != null) {
            mCallback.onDateChanged(mViewHolder.datePicker, mViewHolder.datePicker.getYear(), mViewHolder.datePicker.getMonth(), mViewHolder.datePicker.getDayOfMonth());
        }
    }
}
