/*
 * Runs one treatment session. It counts flashes on Bluetooth devices or elapsed time on other
 * devices, and it shows the previous session and the power. On Finish it saves a History entry,
 * updates the area and sets the next-session alarm. A java.util.Timer runs the inner TimeCount
 * every second on its own thread. Each tick is posted to the UI thread, where it either refreshes
 * the counter or, while paused, moves launchTime one second later. onSaveInstanceState and
 * onCreate carry the count or time across recreation, and onDestroyView cancels the timer and
 * forces device power to 0.
 */
package com.gardanor.homelight.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.gardanor.homelight.R;
import com.gardanor.homelight.activity.AreaActivity;
import com.gardanor.homelight.activity.BaseActivity;
import com.gardanor.homelight.activity.DashboardActivity;
import com.gardanor.homelight.bluetooth.gardanor.GardanorBluetooth;
import com.gardanor.homelight.dialogfragment.FinishSessionDialogFragment;
import com.gardanor.homelight.dialogfragment.MessageDialogFragment;
import com.gardanor.homelight.manager.AreaManager;
import com.gardanor.homelight.model.Area;
import com.gardanor.homelight.model.History;
import com.gardanor.homelight.service.NotificationService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment which show the treatment session
 */
public class SessionFragment extends Fragment {

    /**
     * mIsTimerActive sets what a tick does: true refreshes the display, and false counts the
     * second as paused. mSavedTimerState keeps a copy of that flag while the Finish dialog is
     * open.
     */
    class TimeCount extends TimerTask {
        private boolean mIsTimerActive = true;
        private boolean mSavedTimerState = false;

        public TimeCount() {

        }

        public void deactivateTimer() {
            mIsTimerActive = false;
        }

        public void activateTimer() {
            mIsTimerActive = true;
        }

        public boolean isTaskActive() {
            return mIsTimerActive;
        }

        /**
         * btnFinishClicked saves the flag before pausing, and the dialog's onCancel restores it. A
         * session that was running resumes, and one that was already paused stays paused.
         */
        public void saveTimerState() {
            System.out.println("saveTimerState: " + mIsTimerActive);
            mSavedTimerState = mIsTimerActive;
        }

        public void restoreState() {
            System.out.println("restoreState: " + mSavedTimerState);
            mIsTimerActive = mSavedTimerState;
        }

        @Override
        public void run() {
            // A tick may still come after the fragment leaves its activity; with no activity
            // there is no UI thread to post to.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The paused branch only shifts launchTime and touches no view, so it runs
                    // even after onDestroyView. The display refresh needs mViewHolder, so it is
                    // skipped once the holder is null.
                    if (mIsTimerActive == false) {
                        updadePauseTime();
                    } else if (mViewHolder != null) {
                        updateFlashNumber();
                    }
                }
            });
        }

    }

    /**
     * It's the class which store and initialize view when {@link SessionFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)} is called
     */
    private static class ViewHolder {
        RatingBar rbPower;
        TextView tvFlashes;
        TextView tvPreviousFlashes;
        Button btnFinish;
        ViewSwitcher switcher; // bottom switcher between Resume/Pause
    }

    private ViewHolder mViewHolder;
    private int mFlashNumber = 0;
    private long mVariance = 0; // Variance used for sessions over Android devices
    private Calendar launchTime; // Used to compute a time variance between start and current time
    /**
     * The power shown on the rating bar and stored in the History. It is -1 when the argument is
     * missing.
     */
    private int mPower;
    private Area mArea;
    private TimeCount mTimeCount;
    private Timer mTimer;

    /**
     * Area and power travel in the arguments Bundle, which the framework keeps across recreation.
     * onCreateView reads them back under the same keys.
     */
    public static SessionFragment newInstance(final Area area, int power) {
        SessionFragment fragment = new SessionFragment();

        Bundle args = new Bundle();
        args.putParcelable("ARG_AREA", area);
        args.putInt("ARG_POWER", power);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewHolder = null;
        // The view's timer goes with it; onCreateView starts a new one.
        mTimer.cancel();

        // We need to force power at 0 if the user decide to leave the activity
        GardanorBluetooth.getInstance(getActivity()).forcePower(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // launchTime is set before the restore. On non-Bluetooth devices the restore moves it back
        // by the saved elapsed milliseconds, so counting carries on from there. For example, a
        // saved 90000 ms puts launchTime 90 seconds earlier, and the next tick shows 01:30.
        launchTime = Calendar.getInstance(); // Record a reference time, for Android devices time count
        if (savedInstanceState != null) {
            if (BaseActivity.isBluetoothDevice()) {
                mFlashNumber = savedInstanceState.getInt("flashnumber");
            } else {
                mVariance = savedInstanceState.getLong("timesession");
                launchTime.add(Calendar.MILLISECOND, -(int) mVariance);
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_session, container, false);

        mViewHolder = new ViewHolder();
        mArea = getArguments().getParcelable("ARG_AREA");
        mPower = getArguments().getInt("ARG_POWER", -1);

        mViewHolder.rbPower = (RatingBar) rootView.findViewById(R.id.session_rb_power);
        mViewHolder.tvFlashes = (TextView) rootView.findViewById(R.id.session_tv_flashes);
        mViewHolder.tvPreviousFlashes = (TextView) rootView.findViewById(R.id.session_tv_previous_flashes);
        mViewHolder.btnFinish = (Button) rootView.findViewById(R.id.session_btn_finish);
        mViewHolder.switcher = (ViewSwitcher) rootView.findViewById(R.id.session_play_pause);

        updateFlashNumber();

        mTimeCount = new TimeCount();
        mTimer = new Timer();
        // Zero delay and a 1000 ms period: the first tick comes at once, then one follows each
        // second.
        mTimer.schedule(mTimeCount, 0, 1000);

        // Hide the bottom play/pause button for Bluetooth devices
        if (BaseActivity.isBluetoothDevice()) {
            // Pause and resume act only on the time count, so Bluetooth devices, which count
            // flashes, get no such button.
            mViewHolder.switcher.setVisibility(View.GONE);
        }

        if (mArea.getHistory().size() == 0) {
            // No history, display the message
            mViewHolder.tvPreviousFlashes.setText(R.string.dashboard_no_previous_session);
        } else {
            // Get the last treatment
            List<History> histories = new ArrayList<>(mArea.getHistory());
            // The history is copied into an ArrayList so it can be read by index, and its last
            // element is taken as the latest session.
            History history = histories.get(histories.size() - 1);
            if (BaseActivity.isBluetoothDevice()) {
                // The previous-session line and its divider show only when that session recorded a
                // positive value; zero hides both.
                if (history.getFlashNumber() > 0) {
                    rootView.findViewById(R.id.divider_top).setVisibility(View.VISIBLE);
                    mViewHolder.tvPreviousFlashes.setVisibility(View.VISIBLE);
                    mViewHolder.tvPreviousFlashes.setText(getResources().getQuantityString(R.plurals.session_previous_flash, history.getFlashNumber(), history.getFlashNumber()));
                } else {
                    rootView.findViewById(R.id.divider_top).setVisibility(View.GONE);
                    mViewHolder.tvPreviousFlashes.setVisibility(View.GONE);
                }
            } else {
                if (history.getTimeSession() > 0) {
                    rootView.findViewById(R.id.divider_top).setVisibility(View.VISIBLE);
                    mViewHolder.tvPreviousFlashes.setVisibility(View.VISIBLE);

                    // Splits the stored milliseconds into minutes and seconds. For example, 125500
                    // gives milli 500, sec 5 and min 2. Minutes wrap at 60.
                    long milli = history.getTimeSession() % 1000;
                    long sec = ((history.getTimeSession() - milli) / 1000) % 60;
                    long min = ((history.getTimeSession() - milli - sec) / 60000) % 60;
                    mViewHolder.tvPreviousFlashes.setText(String.format(getString(R.string.session_previous_time), min, sec));
                } else {
                    rootView.findViewById(R.id.divider_top).setVisibility(View.GONE);
                    mViewHolder.tvPreviousFlashes.setVisibility(View.GONE);
                }
            }
        }

        mViewHolder.btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFinishClicked();
            }
        });

        // Child 0 is shown while counting and child 1 while paused. Each click flips both the task
        // flag and the shown child.
        mViewHolder.switcher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notify the TimerTask
                if (mTimeCount != null && mTimeCount.isTaskActive()) {
                    mTimeCount.deactivateTimer();
                    mViewHolder.switcher.setDisplayedChild(1);
                } else {
                    mTimeCount.activateTimer();
                    mViewHolder.switcher.setDisplayedChild(0);
                }
            }
        });

        // Set the power level
        mViewHolder.rbPower.setRating(mPower);
        return rootView;
    }


    /**
     * Called when the user click on "Finish" button
     */
    private void btnFinishClicked() {
        // The timer is paused in the same click that opens the dialog, so the elapsed time stops
        // growing while the dialog is open.
        showConfirmDialog();
        if (mTimeCount != null) {
            // Save the state of the timer
            // If the user decided to continue the session, restore it
            mTimeCount.saveTimerState();
            // Stop the timer
            mTimeCount.deactivateTimer();
        }
    }


    /**
     * Display the dialog when we decided to save or finish the session
     */
    private void showConfirmDialog() {
        // onSave and onFinish both save the session and close this activity. onSave then opens the
        // area screen and onFinish the dashboard, each given true and the area. onCancel only
        // restores the timer.
        FinishSessionDialogFragment.FinishSessionDialogCallbacks listener = new FinishSessionDialogFragment.FinishSessionDialogCallbacks() {
            @Override
            public void onSave() {
                saveSession();
                getActivity().finish();
                AreaActivity.startActivity(getActivity(), true, mArea);
            }

            @Override
            public void onFinish() {
                saveSession();
                getActivity().finish();
                DashboardActivity.startActivity(getActivity(), true, mArea);
            }

            @Override
            public void onCancel() {
                // Restore the TimerState
                if (mTimeCount != null && mTimeCount.isTaskActive() == false) {
                    mTimeCount.restoreState();
                }
            }
        };
        FinishSessionDialogFragment dialog = new FinishSessionDialogFragment();
        dialog.setOnButtonClickListener(listener);
        dialog.show(getChildFragmentManager(), "tag");
    }

    /**
     * Add date alarm for next session
     */
    private void addAlarmForNextSession() {
        Intent intent = new Intent(getActivity(), NotificationService.class);
        intent.putExtra("ARG_AREA", mArea);
        // The area id is the request code, so each area has its own PendingIntent. Setting it
        // again replaces that area's earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(getActivity(), mArea.getId(), intent, 0);
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP takes a wall-clock time in milliseconds and wakes the device when the alarm
        // fires. The time used is the next-treatment date that saveSession has just set.
        alarmManager.set(AlarmManager.RTC_WAKEUP, mArea.getNextTreatment().getTime(), pendingIntent);
    }

    /**
     * Save the current session
     */
    protected void saveSession() {
        // One timestamp serves as both the history date and the area's last-treatment date, so the
        // two match.
        final Date now = new Date(); // Get the current date and time
        History history = new History();
        history.setDate(now);
        history.setPower(mPower);
        history.setRefArea(mArea);
        mArea.setLastTreatment(now);
        mArea.incrementTreatmentNumber();

        // Calculate the new date for next treatment
        Date nextTreatment = mArea.computeNextTreatment();

        // Define new nextTreamtent
        mArea.setNextTreatment(nextTreatment);

        // Only a positive value is stored. A session with no flashes or no elapsed time leaves
        // those History fields unset.
        if (BaseActivity.isBluetoothDevice()) {
            if (mFlashNumber > 0) {
                history.setFlashNumber(mFlashNumber);
            }
        } else {
            if (mVariance > 0) {
                history.setTimeSession(mVariance);
            }
        }
        // Store new history and update area
        AreaManager.getInstance(getActivity()).updateAreaToDatabase(mArea);
        AreaManager.getInstance(getActivity()).insertHistoryToDatabase(history);
        // The alarm is set last, once mArea holds the new next-treatment date.
        addAlarmForNextSession();

    }

    /**
     * Update the display in the time counter
     */
    private void updateFlashNumber() {
        if (BaseActivity.isBluetoothDevice()) {
            // for bluethooth devices, display the number of flashes
            mViewHolder.tvFlashes.setText("" + mFlashNumber);

            // Text size steps down as the digits grow: up to 99 uses 205 dip, 100 to 999 uses 140,
            // and 1000 and up uses 100.
            if (mFlashNumber < 100) {
                mViewHolder.tvFlashes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 205);
            } else if (mFlashNumber < 1000) {
                mViewHolder.tvFlashes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 140);
            } else {
                mViewHolder.tvFlashes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 100);
            }
        } else {
            // for android devices, display the time elapsed since the beginning
            mVariance = Calendar.getInstance().getTimeInMillis() - launchTime.getTimeInMillis();
            if (mVariance > 0) {
                long milli = mVariance % 1000;
                long sec = ((mVariance - milli) / 1000) % 60;
                long min = ((mVariance - milli - sec) / 60000) % 60;
                // For example, 61000 ms shows 01:01. Minutes wrap at 60, so a full hour shows as
                // 00:00.
                mViewHolder.tvFlashes.setText(String.format("%02d:%02d", min, sec));
                mViewHolder.tvFlashes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 90);
            }
        }
    }

    private void updadePauseTime() {
        // Runs once per paused tick. Moving the start one second later cancels that second, so the
        // elapsed time stays where it was when paused.
        launchTime.add(Calendar.SECOND, 1);
    }

    /**
     * Display the power change dialog
     */
    private void showPowerChangeDialog() {
        // Positive keeps the new power already shown on the bar as the session power. Negative
        // puts the bar back to the old power and sends that power to the device through the
        // activity.
        MessageDialogFragment.MessageDialogCallbacks listener = new MessageDialogFragment.MessageDialogCallbacks() {
            @Override
            public void onPositiveButtonClick() {
                mPower = (int) mViewHolder.rbPower.getRating();
            }

            @Override
            public void onNegativeButtonClick() {
                mViewHolder.rbPower.setRating(mPower);
                ((BaseActivity) getActivity()).bluetoothSetPower(mPower);
            }
        };
        // The tag check stops several power changes in a row from stacking more than one dialog.
        if (getChildFragmentManager().findFragmentByTag("overrated_dialog") == null) {
            new MessageDialogFragment.Builder().precaution()
                    .setTitle(R.string.precautions_title)
                    .setMessage(R.string.dialog_warning_power_overrated)
                    .setPositiveButtonText(R.string.ok)
                    .setNegativeButtonText(R.string.cancel)
                    .setCallbacks(listener)
                    .create().show(getChildFragmentManager(), "overrated_dialog");
        }
    }

    /**
     * Each flash adds one and redraws the count at once, without waiting for the next tick.
     */
    public void onGardanorBluetoothFlashing() {
        mFlashNumber++;
        updateFlashNumber();
    }

    /**
     * A value equal to the current power is ignored. A different one is shown on the bar first,
     * and the dialog then lets the user keep it or undo it.
     */
    public void onGardanorBluetoothPowerChanged(int newPower) {
        if (mPower != newPower) {
            mViewHolder.rbPower.setRating(newPower);
            showPowerChangeDialog();
        }
    }

    /**
     * Stores the flash count (Bluetooth devices) or the elapsed session time
     * (Android devices) so that onCreate() can restore them
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (BaseActivity.isBluetoothDevice()) {
            outState.putInt("flashnumber", mFlashNumber);
        } else {
            outState.putLong("timesession", mVariance);
        }
        super.onSaveInstanceState(outState);
    }
}
