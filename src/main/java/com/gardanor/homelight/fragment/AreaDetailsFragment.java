/*
 * Shows one area's next treatment date and time and its treatment history, lets the user change
 * the date and time through picker dialogs, and deletes chosen history entries. The area arrives
 * as a parcelable argument, and onCreateView fills the fields from it. Both pickers write into one
 * shared Calendar, mCalendarNextTreatment. After each pick the combined value is stored back in
 * the area, saved through AreaManager, and the user is asked whether to add it to the calendar.
 * Tapping history rows toggles their check state and opens or closes a contextual action mode
 * whose trash item deletes the checked rows.
 */
package com.gardanor.homelight.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.adapter.HistoryAdapter;
import com.gardanor.homelight.dialogfragment.LimitedDatePickerDialogFragment;
import com.gardanor.homelight.dialogfragment.LimitedTimePickerDialog;
import com.gardanor.homelight.dialogfragment.SimpleMessageDialogFragment;
import com.gardanor.homelight.helper.CalendarHelper;
import com.gardanor.homelight.manager.AreaManager;
import com.gardanor.homelight.model.Area;
import com.gardanor.homelight.model.History;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.timepicker.TimePicker;

public class AreaDetailsFragment extends Fragment implements SimpleMessageDialogFragment.OnSimpleMessageDialogListener {
    private static final String ARG_AREA = "ARG_AREA";
    private static final String ARG_SHOW_CALENDAR_POPUP = "ARG_SHOW_CALENDAR_POPUP";
    private ViewHolder mViewHolder;
    private Area mArea;
    private HistoryAdapter mHistoryAdapter;
    /**
     * Non-null only while the contextual action mode started by a history tap is open;
     * onDestroyActionMode sets it back to null.
     */
    private ActionMode mMode;
    /**
     * Number of checked history rows, shown as the action mode title; it goes up or down by one on
     * each toggle and returns to 0 when the mode ends.
     */
    private int mCheckedItemNumber = 0;
    /**
     * Holds the date and time being edited. The date setter and the time setter each change only
     * their own fields, so a date pick keeps the earlier hour and minute, and a time pick keeps
     * the earlier date.
     */
    private Calendar mCalendarNextTreatment;

    /**
     * Pass showCalendarPopup as true to offer the calendar dialog once, when the fragment's
     * activity is first created.
     */
    public static AreaDetailsFragment newInstance(Area area, boolean showCalendarPopup) {
        AreaDetailsFragment fragment = new AreaDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_AREA, area);
        args.putBoolean(ARG_SHOW_CALENDAR_POPUP, showCalendarPopup);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so the fragment does not hold the destroyed view hierarchy.
        mViewHolder = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_area_details, container, false);
        mViewHolder = new ViewHolder();
        mArea = getArguments().getParcelable(ARG_AREA);
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(mArea.getName(getActivity()));
        // Reset to now on each view creation. With no stored next treatment the text fields stay
        // empty and the pickers open on the current date and time, with seconds and milliseconds
        // from this moment.
        mCalendarNextTreatment = new GregorianCalendar();

        mViewHolder.tvDateNextTreatment = (EditText) v.findViewById(R.id.area_details_date);
        mViewHolder.tvTimeNextTreatment = (EditText) v.findViewById(R.id.area_details_time);
        mViewHolder.tvName = (TextView) v.findViewById(R.id.area_details_name);
        mViewHolder.lvHistoryList = (ListView) v.findViewById(R.id.area_details_listview);

        // The date is applied before the time; both write into mCalendarNextTreatment, which then
        // holds the stored day and the stored hour and minute.
        if (mArea.getNextTreatment() != null) {
            setDateNextTreatment(mArea.getNextTreatment());
            setTimeNextTreatment(mArea.getNextTreatment());
        }
        mViewHolder.tvName.setText(String.format(getString(R.string.area_details_history), mArea.getName(getActivity())));

        mHistoryAdapter = new HistoryAdapter(getActivity(), mArea.getHistory());
        mViewHolder.lvHistoryList.setAdapter(mHistoryAdapter);

        mViewHolder.tvDateNextTreatment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        mViewHolder.tvTimeNextTreatment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });
        mViewHolder.lvHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is toggled and redrawn first, so the scan below sees its new
                // state.
                mHistoryAdapter.toggleItem(position);
                mViewHolder.lvHistoryList.invalidateViews();
                boolean hasCheckedElement = false;
                // The loop body is empty: the update clause stores isCheckedItem(i) and then
                // advances, and the condition stops at the first checked row or at the end of the
                // list; an empty list gives false.
                for (int i = 0; i < mHistoryAdapter.getCount() && !hasCheckedElement; hasCheckedElement = mHistoryAdapter.isCheckedItem(i), i++)
                ;

                if (hasCheckedElement) {
                    // The action mode is started only once; later taps reuse it and change only
                    // its title.
                    if (mMode == null) {
                        mMode = ((ActionBarActivity) getActivity()).startSupportActionMode(new ModeCallback());
                    }
                    // After the toggle, a checked row means the row was just checked. For example,
                    // checking rows 2 and 5 shows 2, and then unchecking row 5 shows 1.
                    if (mHistoryAdapter.isCheckedItem(position)) {
                        mCheckedItemNumber++;
                    } else {
                        mCheckedItemNumber--;
                    }

                    mMode.setTitle(Integer.toString(mCheckedItemNumber));
                } else if (mMode != null) {
                    mCheckedItemNumber = 0;
                    mMode.finish();
                }
            }
        });
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getArguments().getBoolean(ARG_SHOW_CALENDAR_POPUP, false)) {
            // The flag is removed after use so the dialog is not offered again when the activity
            // is recreated, because fragment arguments survive recreation.
            getArguments().remove(ARG_SHOW_CALENDAR_POPUP);
            showCalendarDialog();
        }
    }

    private void setDateNextTreatment(Date date) {
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        setDateNextTreatment(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
    }

    private void setDateNextTreatment(int day, int month, int year) {
        // The month is zero-based, as in Calendar. Hour, minute and second already in the calendar
        // are kept.
        mCalendarNextTreatment.set(year, month, day);
        String dateFormatted = DateFormat.getDateInstance(DateFormat.MEDIUM).format(mCalendarNextTreatment.getTime());
        mViewHolder.tvDateNextTreatment.setText(dateFormatted);
    }

    private void setTimeNextTreatment(Date date) {
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        setTimeNextTreatment(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    private void setTimeNextTreatment(int hour, int minute) {
        // HOUR_OF_DAY takes 0 to 23, so 14:05 is stored as hour 14 and minute 5. The shown text
        // uses the locale's short time style.
        mCalendarNextTreatment.set(Calendar.HOUR_OF_DAY, hour);
        mCalendarNextTreatment.set(Calendar.MINUTE, minute);
        String timeFormatted = DateFormat.getTimeInstance(DateFormat.SHORT).format(mCalendarNextTreatment.getTime());
        mViewHolder.tvTimeNextTreatment.setText(timeFormatted);
    }

    /**
     * A dialog already found by tag is shown again as is; a callback is attached only to a newly
     * created one. The date shown seeds the picker; it is now when the area has no next treatment.
     */
    private void showDatePicker() {
        Calendar c = new GregorianCalendar();
        c.setTime(mCalendarNextTreatment.getTime());
        LimitedDatePickerDialogFragment fragment = (LimitedDatePickerDialogFragment) getChildFragmentManager().findFragmentByTag(LimitedDatePickerDialogFragment.class.getName());
        if (fragment == null) {
            // The current time goes in as the second argument, next to the seeded date.
            fragment = LimitedDatePickerDialogFragment.newInstance(c, Calendar.getInstance(), null);
            fragment.setCallback(new DateSetListener());
        }
        fragment.show(getChildFragmentManager(), LimitedDatePickerDialogFragment.class.getName());
    }

    private void showTimePicker() {
        Calendar c = Calendar.getInstance();
        c.setTime(mCalendarNextTreatment.getTime());
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        Calendar timeLimit = Calendar.getInstance();
        // Now is passed as a time limit only when the edited date is today; any other day passes
        // null. For example, editing today's treatment passes the current time, and editing
        // tomorrow's passes null.
        if (!(timeLimit.get(Calendar.DAY_OF_MONTH) == mCalendarNextTreatment.get(Calendar.DAY_OF_MONTH) && timeLimit.get(Calendar.MONTH) == mCalendarNextTreatment.get(Calendar.MONTH) && timeLimit.get(Calendar.YEAR) == mCalendarNextTreatment.get(Calendar.YEAR))) {
            timeLimit = null;
        }
        // As with the date picker, a dialog found by tag keeps the hour, minute, limit and
        // callback it was created with.
        LimitedTimePickerDialog fragment = (LimitedTimePickerDialog) getChildFragmentManager().findFragmentByTag(LimitedTimePickerDialog.class.getName());
        if (fragment == null) {
            fragment = LimitedTimePickerDialog.newInstance(hour, minute, timeLimit, null);
            fragment.setCallback(new TimeSetListener());
        }
        fragment.show(getChildFragmentManager(), LimitedTimePickerDialog.class.getName());
    }

    class TimeSetListener implements TimePicker.OnTimeChangedListener {
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            // Updates the shared calendar, copies the result into the area, saves it, then offers
            // to add it to the calendar. DateSetListener follows the same order.
            setTimeNextTreatment(hourOfDay, minute);
            mArea.setNextTreatment(mCalendarNextTreatment.getTime());
            AreaManager.getInstance(getActivity()).updateAreaToDatabase(mArea);
            showCalendarDialog();
        }
    }

    class DateSetListener implements DatePicker.OnDateChangedListener {
        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The setter takes the day first, then the zero-based month, then the year, the
            // reverse of this callback's order.
            setDateNextTreatment(dayOfMonth, monthOfYear, year);
            mArea.setNextTreatment(mCalendarNextTreatment.getTime());
            AreaManager.getInstance(getActivity()).updateAreaToDatabase(mArea);
            showCalendarDialog();
        }
    }

    private final class ModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Returning true lets the mode appear with the history menu.
            getActivity().getMenuInflater().inflate(R.menu.history_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears both the adapter's check state and the ListView's, so no row stays marked
            // however the mode ends.
            for (int i = 0; i < mHistoryAdapter.getCount(); i++) {
                mHistoryAdapter.setItemChecked(i, false);
                mViewHolder.lvHistoryList.setItemChecked(i, false);
            }
            // Only the mode held in mMode resets it, so an older mode that ends late does not
            // clear a newer one.
            if (mode == mMode) {
                mMode = null;
            }
            mCheckedItemNumber = 0;
            mViewHolder.lvHistoryList.invalidateViews();
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.menu_trash) {
                deleteCheckedItems();
            }
            // Any action item ends the mode after its work. Deletion runs first, then
            // onDestroyActionMode clears the checks on the rows that remain.
            mode.finish();
            return true;
        }
    }

    private void deleteCheckedItems() {
        // Walks from the last index down, so removing an entry does not shift indexes still to be
        // visited. For example, with rows 1 and 3 of 4 checked, row 3 goes first and row 1 keeps
        // its index. Each checked entry is deleted from the database and then from the adapter.
        for (int i = mHistoryAdapter.getCount() - 1; i >= 0; i--) {
            if (mHistoryAdapter.isCheckedItem(i)) {
                History history = mHistoryAdapter.getItem(i);
                AreaManager.getInstance(getActivity()).deleteHistoryToDatabase(history);
                mHistoryAdapter.remove(history);
            }
        }

        mViewHolder.lvHistoryList.invalidateViews();
    }

    /**
     * Holds the views found in onCreateView; the holder is null between onDestroyView and the next
     * onCreateView.
     */
    private static class ViewHolder {
        EditText tvDateNextTreatment;
        EditText tvTimeNextTreatment;
        TextView tvName;
        ListView lvHistoryList;
    }

    private void showCalendarDialog() {
        String title = getResources().getString(R.string.calendar_title);
        String content = getResources().getString(R.string.calendar_content);
        String btnOk = getResources().getString(R.string.yes);
        String btnCancel = getResources().getString(R.string.no);
        // Uses the fragment's own manager with this fragment as listener: yes adds the area to the
        // calendar through CalendarHelper, and no does nothing.
        SimpleMessageDialogFragment.show(getFragmentManager(), this, title, content, btnOk, btnCancel);
    }

    @Override
    public void onPositiveButtonClick() {
        CalendarHelper.add(getActivity(), mArea);
    }

    @Override
    public void onNegativeButtonClick() {
        // Nothing to do
    }
}
