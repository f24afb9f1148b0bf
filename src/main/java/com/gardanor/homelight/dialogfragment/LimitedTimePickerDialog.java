/*
 * Shows a time picker dialog that starts at a given hour and minute and moves any choice outside
 * an optional earliest or latest time back to that bound. newInstance packs the values into the
 * arguments and onCreate restores them. onCreateCustomView then configures the picker and
 * registers this fragment as its change listener, so every change passes through onTimeChanged.
 * The final time is delivered only when the positive button is pressed, to the listener set with
 * setCallback.
 */
package com.gardanor.homelight.dialogfragment;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardanor.homelight.R;

import java.util.Calendar;

import net.simonvt.timepicker.TimePicker;

public class LimitedTimePickerDialog extends AbstractSimpleDialogFragment implements TimePicker.OnTimeChangedListener {

    private static final String HOUR = "HOUR";

    private static final String MINUTE = "MINUTE";

    private static final String MIN_TIME = "MIN_TIME";

    private static final String MAX_TIME = "MAX_TIME";

    private TimePicker.OnTimeChangedListener mCallback;

    private int mHour;

    private int mMinute;

    private Calendar mMinTime;

    private Calendar mMaxTime;

    private static class ViewHolder {
        TimePicker timePicker;
    }

    /**
     * Created eagerly so the holder exists before the view is built. onDestroyCustomView sets it
     * to null, which is why onPositiveSelected checks it.
     */
    private ViewHolder mViewHolder = new ViewHolder();

    /**
     * The bounds are Serializable Calendars and either may be null to leave that side open.
     */
    public static LimitedTimePickerDialog newInstance(int hour, int minute, Calendar minTime, Calendar maxTime) {
        LimitedTimePickerDialog f = new LimitedTimePickerDialog();
        Bundle args = new Bundle();
        args.putInt(HOUR, hour);
        args.putInt(MINUTE, minute);
        args.putSerializable(MIN_TIME, minTime);
        args.putSerializable(MAX_TIME, maxTime);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Missing keys read as 0, which means midnight.
            mMinute = args.getInt(MINUTE);
            mHour = args.getInt(HOUR);
            mMinTime = (Calendar) args.getSerializable(MIN_TIME);
            mMaxTime = (Calendar) args.getSerializable(MAX_TIME);
        }

    }

    @Override
    protected View onCreateCustomView(LayoutInflater inflater,
                                      ViewGroup container,
                                      Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_fragment_timepicker, container, false);

        mViewHolder.timePicker = (TimePicker) view.findViewById(R.id.timePicker);
        // Follows the device's 12/24-hour setting.
        mViewHolder.timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        mViewHolder.timePicker.setCurrentHour(mHour);
        mViewHolder.timePicker.setCurrentMinute(mMinute);
        // The listener is attached after the initial hour and minute are set, so those starting
        // values are not clamped.
        mViewHolder.timePicker.setOnTimeChangedListener(this);

        return view;
    }

    @Override
    public void onDestroyCustomView() {
        super.onDestroyCustomView();

        mViewHolder = null;
    }

    public void setCallback(TimePicker.OnTimeChangedListener callback) {
        mCallback = callback;
    }

    @Override
    public void onTimeChanged(TimePicker view, int hour, int minute) {
        // The candidate time takes today's date from getInstance, while the min and max Calendars
        // keep their own dates, so before and after compare whole instants. For example, with a
        // min of 08:30 today, a pick of 07:15 moves the picker to 08:30.
        Calendar newTime = Calendar.getInstance();
        newTime.set(Calendar.HOUR_OF_DAY, hour);
        newTime.set(Calendar.MINUTE, minute);

        // Clamp the selected time between the min and max times
        if (mMinTime != null && mMinTime.after(newTime)) {
            view.setCurrentHour(mMinTime.get(Calendar.HOUR_OF_DAY));
            view.setCurrentMinute(mMinTime.get(Calendar.MINUTE));
        } else if (mMaxTime != null && mMaxTime.before(newTime)) {
            view.setCurrentHour(mMaxTime.get(Calendar.HOUR_OF_DAY));
            view.setCurrentMinute(mMaxTime.get(Calendar.MINUTE));
        } else {
            // Inside the bounds, the chosen values are written back unchanged.
            view.setCurrentHour(hour);
            view.setCurrentMinute(minute);
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.dialog_timepicker_title);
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
        // Sends the picker's current hour and minute through the time-change interface. Nothing
        // happens once the view is destroyed or if no callback was set.
        if (mCallback != null && mViewHolder != null) {
            mCallback.onTimeChanged(mViewHolder.timePicker, mViewHolder.timePicker.getCurrentHour(), mViewHolder.timePicker.getCurrentMinute());
        }
    }
}
