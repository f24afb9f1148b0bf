/*
 * Collects the answers a user gives before a light-treatment session and turns them into a power
 * level and a go or no-go decision. The answers are sun exposure, first treatment and previous
 * count, irritation, skin type, creams and power. Each control writes its answer into the
 * TreatmentRulesManager kept in the view holder; a refused answer or a returned result code opens
 * a dialog that either postpones to the area details screen with a reminder alarm, or lets the
 * user continue. The start button builds a StartSessionCheckList of five checkpoints run in order,
 * where a failing checkpoint shows a dialog that may resume the list, and full success opens
 * SessionActivity. The power level is shared by the rating bar, the manager and the device, and
 * the hosting activity forwards Bluetooth state and power events through the public callback
 * methods.
 */
package com.gardanor.homelight.fragment;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.gardanor.homelight.R;
import com.gardanor.homelight.activity.AreaDetailsActivity;
import com.gardanor.homelight.activity.BaseActivity;
import com.gardanor.homelight.activity.DashboardActivity;
import com.gardanor.homelight.activity.SessionActivity;
import com.gardanor.homelight.bluetooth.Bluetooth;
import com.gardanor.homelight.bluetooth.gardanor.GardanorBluetooth;
import com.gardanor.homelight.dialogfragment.LimitedDatePickerDialogFragment;
import com.gardanor.homelight.dialogfragment.MessageDialogFragment;
import com.gardanor.homelight.dialogfragment.NumberPickerDialogFragment;
import com.gardanor.homelight.dialogfragment.SkinTypeDialogFragment;
import com.gardanor.homelight.helper.PreferencesHelper;
import com.gardanor.homelight.manager.AreaManager;
import com.gardanor.homelight.manager.TreatmentRulesManager;
import com.gardanor.homelight.model.Area;
import com.gardanor.homelight.service.NotificationService;
import com.gardanor.homelight.util.SkinTypeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import net.simonvt.datepicker.DatePicker;

/**
 * Also serves as listener for the number picker and skin type dialogs; their picks come back
 * through onNumberPickerSelected and onSkinTypeDialogSelected.
 */
public class TreatmentFragment extends Fragment implements NumberPickerDialogFragment.OnNumberPickerDialogListener,
SkinTypeDialogFragment.OnSkinTypeDialogListener {

    /**
     * Source ids passed to showNotRecommendedDialog. REMINDER_SKIN sends the user to the dashboard
     * without saving the area, while REMINDER_COSMETIC_CREAM lets the "continue" button resume a
     * running checklist.
     */
    private static final int REMINDER_EXPOSURE = 0;
    private static final int REMINDER_COSMETIC_CREAM = 1;
    private static final int REMINDER_THERAPEUTIC_CREAM = 2;
    private static final int REMINDER_IRRITATED = 3;
    private static final int REMINDER_SKIN = 4;

    /**
     * Tags of the child dialog fragments. dismissPowerDialogs looks six of these up to remove
     * them, so a new dialog shown under one of those tags also becomes removable there.
     */
    private static final String FRAGMENT_TAG_DEFINE_POWER_MANUALY = "FRAGMENT_TAG_DEFINE_POWER_MANUALY";
    private static final String FRAGMENT_TAG_DEFINE_SKIN = "FRAGMENT_TAG_DEFINE_SKIN";
    private static final String FRAGMENT_TAG_FACE_FILTER = "FRAGMENT_TAG_FACE_FILTER";
    private static final String FRAGMENT_TAG_IRRITATION_OVERRATED = "FRAGMENT_TAG_IRRITATION_OVERRATED";
    private static final String FRAGMENT_TAG_NOT_RECOMMENDED = "FRAGMENT_TAG_NOT_RECOMMENDED";
    private static final String FRAGMENT_TAG_POWER_CHANGE = "FRAGMENT_TAG_POWER_CHANGE";
    private static final String FRAGMENT_TAG_POWER_MINIMUM = "FRAGMENT_TAG_POWER_MINIMUM";
    private static final String FRAGMENT_TAG_POWER_OVERRATED = "FRAGMENT_TAG_POWER_OVERRATED";
    private static final String FRAGMENT_TAG_POWER_SKIN_RECOMMENDED = "FRAGMENT_TAG_POWER_SKIN_RECOMMENDED";
    private static final String FRAGMENT_TAG_UPGRADE_POWER = "FRAGMENT_TAG_UPGRADE_POWER";

    /**
     * Holds the views plus the TreatmentRulesManager. It is null between onDestroyView and the
     * next onCreateView, so dialog callbacks that run in that window must check it, as
     * showDefineSkinPopup does.
     */
    private ViewHolder mViewHolder;
    /**
     * Gate for the irritation downgrade prompt. It is set to false only when a level is applied
     * with fromIrritation true, and any other unchecked level change sets it back to true.
     * Example: at level 4 the prompt offers 3; OK applies 3 and clears the flag, so toggling the
     * irritation switch again shows no prompt until some other level is applied.
     */
    private boolean mCanDowngradeForIrritation = true;

    /**
     * Checklist started by the last start click, or null. Dialogs resume it only when it is
     * non-null and isRunning().
     */
    private StartSessionCheckList mStartSessionCheckList;

    /**
     * Stores the area in the arguments under the key "AREA".
     */
    public static TreatmentFragment newInstance(Area area) {
        TreatmentFragment fragment = new TreatmentFragment();
        Bundle args = new Bundle();
        args.putParcelable("AREA", area);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases view references together with the manager; the manager's answers survive only
        // through onSaveInstanceState.
        mViewHolder = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_treatment, container, false);
        mViewHolder = new ViewHolder();

        mViewHolder.swExposure = (CompoundButton) rootView.findViewById(R.id.treatment_switcher_exposure);
        mViewHolder.tvTreatmentWhen = (TextView) rootView.findViewById(R.id.treatment_when);
        mViewHolder.tvExposureWhen = (TextView) rootView.findViewById(R.id.treatment_tv_exposure_when);
        mViewHolder.swFirstTreatment = (CompoundButton) rootView.findViewById(R.id.treatment_switcher_firsttreatment);
        mViewHolder.tvTreatmentNumber = (TextView) rootView.findViewById(R.id.treatment_tv_firsttreatment_number);
        mViewHolder.firstTreatmentNumberLayout = (LinearLayout) rootView.findViewById(R.id.treatment_firsttreatment_layout);
        mViewHolder.layoutIrritation = rootView.findViewById(R.id.treatment_layout_irritation);
        mViewHolder.swIrritationPrevious = (CompoundButton) rootView.findViewById(R.id.treatment_switcher_irritation_previous);
        mViewHolder.swSkinIrritated = (CompoundButton) rootView.findViewById(R.id.treatment_switcher_irritation_skinirritated);
        mViewHolder.imgSkin = (ImageView) rootView.findViewById(R.id.treatment_img_skin);
        mViewHolder.swUsedCosmeticCream = (CompoundButton) rootView.findViewById(R.id.treatment_switcher_cream_usedcosmeticcream);
        mViewHolder.tvCreamFullyPenetrated = (TextView) rootView.findViewById(R.id.tv_treatment_cream_question2);
        mViewHolder.swCreamFullyPenetrated = (CompoundButton) rootView.findViewById(R.id.treatment_switcher_cream_fullypenetrated);
        mViewHolder.swUsedTherapeuticCream = (CompoundButton) rootView.findViewById(R.id.treatment_switcher_cream_usedtherapeuticcream);
        mViewHolder.tvCreamWhenTitle = (TextView) rootView.findViewById(R.id.treatment_tv_cream_when_title);
        mViewHolder.tvCreamWhen = (TextView) rootView.findViewById(R.id.treatment_tv_cream_when);
        mViewHolder.btnStart = (Button) rootView.findViewById(R.id.treatment_btn_start);
        mViewHolder.ratingbar = (RatingBar) rootView.findViewById(R.id.rb_power);

        // With a saved bundle the manager and all answers are rebuilt from what
        // onSaveInstanceState wrote. Otherwise a new manager is created for the area read from the
        // hosting activity's intent extra "AREA".
        if (savedInstanceState != null) {
            mViewHolder.treatmentManager = TreatmentRulesManager.restoreState(getActivity(), savedInstanceState);
        } else if (mViewHolder.treatmentManager == null) {
            Area area = getActivity().getIntent().getParcelableExtra("AREA");
            mViewHolder.treatmentManager = new TreatmentRulesManager(getActivity());
            mViewHolder.treatmentManager.setArea(area);
        }

        // Sun exposure is directly linked to treatmentWhen
        mViewHolder.swExposure.setChecked(mViewHolder.treatmentManager.hasSunExposure());

        // Uses the device's medium date format; getSunExposureDate must return a Calendar, since
        // getTime is called on it.
        String dateSunFormatted = DateFormat.getMediumDateFormat(getActivity()).format(
                mViewHolder.treatmentManager.getSunExposureDate().getTime());
        mViewHolder.tvExposureWhen.setText(dateSunFormatted);
        // Linked to swExposure
        mViewHolder.tvExposureWhen.setEnabled(mViewHolder.treatmentManager.hasSunExposure());
        // The treatment-when label follows the same exposure flag as the date field, matching the
        // switch listener.
        mViewHolder.tvTreatmentWhen.setEnabled(mViewHolder.treatmentManager.hasSunExposure());

        // Is first treatment
        if (mViewHolder.treatmentManager.isFirstTreatment()) {
            // A first treatment hides the previous-count and irritation sections; the switch
            // listener applies the same mapping when toggled.
            mViewHolder.swFirstTreatment.setChecked(true);
            mViewHolder.firstTreatmentNumberLayout.setVisibility(View.GONE);
            mViewHolder.layoutIrritation.setVisibility(View.GONE);
        } else {
            mViewHolder.swFirstTreatment.setChecked(false);
            mViewHolder.firstTreatmentNumberLayout.setVisibility(View.VISIBLE);
            mViewHolder.layoutIrritation.setVisibility(View.VISIBLE);
        }

        // Shown as plain text; tapping it opens the number picker seeded with this count.
        mViewHolder.tvTreatmentNumber
        .setText(String.valueOf(mViewHolder.treatmentManager.getPreviousTreatmentCount()));

        mViewHolder.swSkinIrritated.setChecked(mViewHolder.treatmentManager.isSkinIrritated());
        mViewHolder.swIrritationPrevious.setChecked(mViewHolder.treatmentManager.wasSkinIrritatedPrevious());

        int skinType = mViewHolder.treatmentManager.getSkinType();
        // imgSkin type

        int idImage = SkinTypeUtils.getSkinTypeImageResId(skinType);
        // The image resource is chosen from the stored skin type, and setSkinType updates it the
        // same way.
        mViewHolder.imgSkin.setImageResource(idImage);

        // Use cosmetic cream
        mViewHolder.swUsedCosmeticCream.setChecked(mViewHolder.treatmentManager.hasUsedCosmeticCream());
        // Cosmetic cream fully penetrated
        mViewHolder.swCreamFullyPenetrated.setChecked(mViewHolder.treatmentManager.hasCosmeticCreamPenetrated());
        // The penetration question is usable only while cosmetic cream is marked as used.
        mViewHolder.swCreamFullyPenetrated.setEnabled(mViewHolder.treatmentManager.hasUsedCosmeticCream());
        mViewHolder.tvCreamFullyPenetrated.setEnabled(mViewHolder.treatmentManager.hasUsedCosmeticCream());

        // Use therapeutic cream
        mViewHolder.swUsedTherapeuticCream.setChecked(mViewHolder.treatmentManager.hasUsedTherapeuticCream());

        String dateCreamFormatted = DateFormat.getMediumDateFormat(getActivity()).format(
                mViewHolder.treatmentManager.getTherapeuticCreamDate().getTime());

        mViewHolder.tvCreamWhen.setText(dateCreamFormatted);
        mViewHolder.tvCreamWhen.setEnabled(mViewHolder.treatmentManager.hasUsedTherapeuticCream());
        mViewHolder.tvCreamWhenTitle.setEnabled(mViewHolder.treatmentManager.hasUsedTherapeuticCream());

        // Shown on entry when the manager requires a face filter. No checklist exists yet, so the
        // dialog's OK button resumes nothing.
        if (mViewHolder.treatmentManager.haveToUseFaceFilter()) {
            showFaceFilterDialog();
        }

        int defaultPowerLevel = mViewHolder.treatmentManager.getDefaultPowerLevel();
        // The default level is applied unchecked, with the bar updated and the device notified, so
        // the device receives the default as soon as the view is built and no confirmation dialog
        // appears.
        setPowerLevel(defaultPowerLevel, true, true, false);

        // Listeners are attached only after every initial setChecked and setRating call, so
        // restoring values does not call the manager's setters or open dialogs.
        setListeners();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the manager's area, which onCreateView has already set, and assumes the host is an
        // ActionBarActivity.
        String areaName = mViewHolder.treatmentManager.getArea().getName(getActivity());
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(areaName);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with TreatmentRulesManager.restoreState in onCreateView; without it a rotation
        // would rebuild a fresh manager from the intent and lose the answers.
        mViewHolder.treatmentManager.saveState(outState);
    }

    /**
     * Each control forwards its value to the manager. Setters that return false mean the answer is
     * refused and, where a waiting period applies, a not-recommended dialog is shown.
     */
    private void setListeners() {

        // Sun exposure switch listener
        mViewHolder.swExposure.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Both date labels follow the switch, so the exposure date can be picked only
                // while exposure is marked.
                mViewHolder.tvExposureWhen.setEnabled(isChecked);
                mViewHolder.tvTreatmentWhen.setEnabled(isChecked);
                mViewHolder.treatmentManager.setHasSunExposure(isChecked);
            }
        });

        // mExposureWhenSetListener action

        mViewHolder.tvExposureWhen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // The picker starts at today, with no minimum and today as the maximum date.
                showDatePickerDialog(mExposureWhenSetListener, c, null, c);
            }
        });

        // First treatment listener
        mViewHolder.swFirstTreatment.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked first-treatment switch hides the count and irritation sections, the
                // same mapping onCreateView uses.
                mViewHolder.firstTreatmentNumberLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                mViewHolder.layoutIrritation.setVisibility(isChecked ? View.GONE : View.VISIBLE);
                mViewHolder.treatmentManager.setIsFirstTreatment(isChecked);
            }
        });

        // Previous treatment count listener
        mViewHolder.tvTreatmentNumber.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes this fragment as the listener; the chosen count arrives in
                // onNumberPickerSelected.
                NumberPickerDialogFragment.show(getChildFragmentManager(), TreatmentFragment.this,
                        mViewHolder.treatmentManager.getPreviousTreatmentCount());
            }
        });

        // Previous skin irritation listener
        mViewHolder.swIrritationPrevious.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A refusal while the gate is open offers a downgrade of one level. Example: at
                // power 4 the dialog gets 3 as recommended and 4 as desired; the value is
                // sanitized when applied.
                boolean accepted = mViewHolder.treatmentManager.setWasSkinIrritatedPrevious(isChecked);
                if (!accepted && mCanDowngradeForIrritation) {
                    int currentPowerLevel = mViewHolder.treatmentManager.getPowerLevel();
                    showOverratedIrritationDialog(currentPowerLevel - 1, currentPowerLevel);
                }
            }
        });

        // Skin irritation listener
        mViewHolder.swSkinIrritated.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean accepted = mViewHolder.treatmentManager.setIsSkinIrritated(isChecked);
                if (!accepted) {
                    // Only a positive wait opens the dialog. With zero or less days nothing is
                    // shown, and the switch keeps the user's choice even though the manager
                    // refused it.
                    int reportDays = mViewHolder.treatmentManager.getDaysToWaitIfSkinIrritated();
                    if (reportDays > 0) {
                        // Cancelable dialog: postpone schedules the next session reportDays ahead,
                        // continue does nothing for this source.
                        showNotRecommendedDialog(REMINDER_IRRITATED, reportDays, true, false);
                    }
                }
            }
        });

        // skin imgSkin listener
        mViewHolder.imgSkin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SkinTypeDialogFragment.show(getChildFragmentManager(), TreatmentFragment.this);
            }
        });

        // Cosmetic cream listener
        mViewHolder.swUsedCosmeticCream.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Enables or disables the penetration question together with the cosmetic cream
                // answer, which the cream checkpoint also reads.
                mViewHolder.swCreamFullyPenetrated.setEnabled(isChecked);
                mViewHolder.tvCreamFullyPenetrated.setEnabled(isChecked);
                mViewHolder.treatmentManager.setHasUsedCosmeticCream(isChecked);
            }
        });

        // Cosmetic cream fully penetrated listener
        mViewHolder.swCreamFullyPenetrated.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean accepted = mViewHolder.treatmentManager.setHasCosmeticCreamPenetrated(isChecked);
                if (!accepted) {
                    // show popup
                    int reportDays = mViewHolder.treatmentManager.getDaysToWaitAfterCosmeticCream();
                    if (reportDays > 0) {
                        // Same postpone-or-continue choice as for irritation, but with
                        // REMINDER_COSMETIC_CREAM, whose continue button can resume a running
                        // checklist.
                        showNotRecommendedDialog(REMINDER_COSMETIC_CREAM, reportDays, true, false);
                    }
                }
            }
        });

        // use therapeutic cream listener
        mViewHolder.swUsedTherapeuticCream.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                mViewHolder.tvCreamWhenTitle.setEnabled(isChecked);
                mViewHolder.tvCreamWhen.setEnabled(isChecked);
                // The date label is enabled only while therapeutic cream is marked as used.
                mViewHolder.treatmentManager.setHasUsedTherapeuticCream(isChecked);
            }
        });

        // therapeutic cream dates listener
        mViewHolder.tvCreamWhen.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                // Same limits as the exposure picker: starts today, no minimum, today as maximum.
                showDatePickerDialog(mCreamWhenSetListener, c, null, c);
            }
        });

        // start listener
        mViewHolder.btnStart.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                btnStartClicked();
            }
        });

        // power level listener
        mViewHolder.ratingbar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar paramRatingBar, float rating, boolean fromUser) {
                // setRating in the three-argument setPowerLevel also fires this listener. Without
                // the fromUser guard, programmatic updates would re-enter with check true and open
                // the confirmation dialogs again.
                if (fromUser) {
                    // Rounds half up, so a rating of 2.5 becomes 3 and 2.4 becomes 2.
                    int power = Math.round(rating);
                    // Not applied yet: check true routes through checkPowerLevel and a
                    // confirmation dialog. The bar is not updated because it already shows the
                    // user's value.
                    setPowerLevel(power, false, true, true);
                }
            }
        });
    }

    private void btnStartClicked() {
        // A new checklist is built on every click and replaces any earlier one, whose dialogs then
        // see the new list through the field.
        mStartSessionCheckList = createStartSessionCheckList();
        mStartSessionCheckList.run();
    }

    /**
     * Checkpoints run in the order added. A failed checkpoint that later resumes continues with
     * the next one and is not checked again.
     */
    private StartSessionCheckList createStartSessionCheckList() {
        StartSessionCheckList checkList = new StartSessionCheckList();
        checkList.setCallbacks(new StartSessionCheckList.Callbacks() {

            @Override
            public void onCheckListSuccess() {
                startSessionActivity();
                // Cleared after success so later dialog callbacks find no running list.
                mStartSessionCheckList = null;
            }
        });

        StartSessionCheckList.CheckPoint skinTypeCheckPoint = new StartSessionCheckList.CheckPoint() {

            @Override
            protected boolean check() {
                // Fails while no valid skin type has been chosen.
                return SkinTypeUtils.isSkinTypeValid(mViewHolder.treatmentManager.getSkinType());
            }

            @Override
            protected void onCheckFailed() {
                // The popup's OK button opens the skin type picker, but the popup itself never
                // resumes the list.
                showDefineSkinPopup();
            }
        };

        StartSessionCheckList.CheckPoint creamPenetrationStateCheckPoint = new StartSessionCheckList.CheckPoint() {

            @Override
            protected boolean check() {
                // Passes when no cosmetic cream was used, or when it was used and has fully
                // penetrated.
                return !mViewHolder.treatmentManager.hasUsedCosmeticCream()
                        || mViewHolder.treatmentManager.hasCosmeticCreamPenetrated();
            }

            @Override
            protected void onCheckFailed() {
                int reportDays = mViewHolder.treatmentManager.getDaysToWaitAfterCosmeticCream();
                // Unlike the switch listener, the dialog is shown even when reportDays is zero;
                // postponing then leaves without scheduling a date.
                showNotRecommendedDialog(REMINDER_COSMETIC_CREAM, reportDays, true, false);
            }
        };

        StartSessionCheckList.CheckPoint increasePowerCheckPoint = new StartSessionCheckList.CheckPoint() {

            @Override
            protected boolean check() {
                // Fails when the manager asks for a higher level. The upgrade dialog resumes the
                // list whether the user accepts or not.
                return !mViewHolder.treatmentManager.shouldIncreasePowerLevel();
            }

            @Override
            protected void onCheckFailed() {
                showUpgradePowerDialog();
            }
        };

        StartSessionCheckList.CheckPoint faceFilterCheckPoint = new StartSessionCheckList.CheckPoint() {

            @Override
            protected boolean check() {
                // Fails while a face filter is required; for three stored device models
                // showFaceFilterDialog just resumes without a dialog.
                return !mViewHolder.treatmentManager.haveToUseFaceFilter();
            }

            @Override
            protected void onCheckFailed() {
                showFaceFilterDialog();
            }
        };

        StartSessionCheckList.CheckPoint bluetoothStateCheckPoint = new StartSessionCheckList.CheckPoint() {

            @Override
            protected boolean check() {
                // Passes only when the Bluetooth singleton reports ready.
                return GardanorBluetooth.getInstance(getActivity()).isReady();
            }

            @Override
            protected void onCheckFailed() {
                // On a Bluetooth device the user is offered a reconnect. Otherwise the manual
                // power popup appears, whose OK button starts the session directly without the
                // checklist's success callback.
                if (BaseActivity.isBluetoothDevice()) {
                    showPopupNotConnected();
                } else {
                    showDefinePowerManualyPopup();
                }
            }
        };

        // Skin type comes first because the later checks depend on the manager's skin-based rules;
        // Bluetooth comes last so a reconnect restarts a list whose earlier checks already ran.
        checkList.addCheckPoint(skinTypeCheckPoint);
        checkList.addCheckPoint(creamPenetrationStateCheckPoint);
        checkList.addCheckPoint(increasePowerCheckPoint);
        checkList.addCheckPoint(faceFilterCheckPoint);
        checkList.addCheckPoint(bluetoothStateCheckPoint);
        return checkList;

    }

    private void startSessionActivity() {
        // updateArea returns the area that is handed to the session screen.
        Area area = mViewHolder.treatmentManager.updateArea();
        PreferencesHelper.setLastSkinType(getActivity(), mViewHolder.treatmentManager.getSkinType());
        SessionActivity.startActivity(getActivity(), area, mViewHolder.treatmentManager.getPowerLevel());
        // Finishing removes this screen from the back stack, so returning from the session does
        // not show the questionnaire again.
        getActivity().finish();

    }

    /**
     * Try set the selected skin type to the TreatmentRulesManager. Show a warning if the new skin type is not valid
     * for the treatment.
     */
    private void setSkinType(int skinType) {
        // First, update the image:
        int idImage = SkinTypeUtils.getSkinTypeImageResId(skinType);
        // The image changes even when the manager then warns about the chosen type.
        mViewHolder.imgSkin.setImageResource(idImage);

        // Any other result needs no dialog.
        int result = mViewHolder.treatmentManager.setSkinType(skinType);
        // Result codes: OK_CHECK_IRRITATION offers a one-level downgrade if the gate is open,
        // MINIMUM_POWER forces a starting level, and NOT_RECOMMENDED shows a non-cancelable
        // warning. Every other code needs no dialog.
        switch (result) {
        case TreatmentRulesManager.TREATMENT_OK_CHECK_IRRITATION: {
            if (mCanDowngradeForIrritation) {
                int powerLevel = mViewHolder.treatmentManager.getPowerLevel();
                // Example: at power 5 the dialog offers 4 as recommended and keeps 5 if cancelled.
                showOverratedIrritationDialog(powerLevel - 1, powerLevel);
            }
            break;
        }

        case TreatmentRulesManager.TREATMENT_MINIMUM_POWER: {
            showMinimumPowerDialog();
            break;
        }

        case TreatmentRulesManager.TREATMENT_NOT_RECOMMENDED: {
            // Integer.MAX_VALUE marks "no date to schedule", and with canCancel false the only
            // button leads to the dashboard through REMINDER_SKIN.
            showNotRecommendedDialog(REMINDER_SKIN, Integer.MAX_VALUE, false, false);
            break;
        }

        default:
            break;
        }
    }

    /**
     * Leaves the questionnaire after a postpone. Non-skin sources save the skin type and area and
     * open area details, plus a reminder when reportDays is a real wait; the skin source goes to
     * the dashboard.
     */
    private void finishAndScheduleTreatmentIfNeeded(int source, int reportDays) {
        Intent intent;
        if (source != REMINDER_SKIN) { // Avoid to update the skin type if the skin reminder is not accepted.
            PreferencesHelper.setLastSkinType(getActivity(), mViewHolder.treatmentManager.getSkinType());
            Area area = mViewHolder.treatmentManager.updateArea();
            intent = new Intent(getActivity(), AreaDetailsActivity.class);
            intent.putExtra("EXTRA_AREA", area);

            // Only a wait strictly between 0 and Integer.MAX_VALUE is scheduled, so the skin
            // sentinel and zero-day waits open area details without the calendar popup or an
            // alarm.
            if (reportDays > 0 && reportDays < Integer.MAX_VALUE) {
                intent.putExtra("EXTRA_SHOW_CALENDAR_POPUP", true);
                Calendar reportCalendar = Calendar.getInstance();
                // Calendar.add carries across month and year ends; for example December 30 plus 3
                // days becomes January 2 of the next year.
                reportCalendar.add(Calendar.DAY_OF_YEAR, reportDays);
                Date reportDate = reportCalendar.getTime();
                area.setNextTreatment(reportDate);
                // The new date is written to the database before the alarm is set, so the stored
                // area and the alarm agree.
                AreaManager.getInstance(getActivity()).updateAreaToDatabase(area);
                addAlarmForNextSession(area);
            }
        } else {
            intent = new Intent(getActivity(), DashboardActivity.class);
            // CLEAR_TOP finishes any activities above an existing dashboard instance in the task
            // instead of stacking a new one on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        startActivity(intent);
        getActivity().finish();
    }

    private void addAlarmForNextSession(Area area) {
        if (area.getNextTreatment() != null) {
            Intent intent = new Intent(getActivity(), NotificationService.class);
            intent.putExtra("ARG_AREA", area);
            // The area id is the request code, so each area has its own PendingIntent, and setting
            // a new alarm with an equal PendingIntent replaces the previous one.
            PendingIntent pendingIntent = PendingIntent.getService(getActivity(), area.getId(), intent, 0);

            AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at the wall-clock time of the next treatment and wakes the device
            // if it is asleep.
            am.set(AlarmManager.RTC_WAKEUP, area.getNextTreatment().getTime(), pendingIntent);
        }
    }

    private void showDefineSkinPopup() {
        MessageDialogFragment.MessageDialogCallbacks listener = new MessageDialogFragment.MessageDialogCallbacks() {

            @Override
            public void onPositiveButtonClick() {
                // The view may have been destroyed before the user taps, in which case mViewHolder
                // is null.
                if (mViewHolder != null) {
                    // Simulates a tap on the skin image, which opens the skin type picker.
                    mViewHolder.imgSkin.performClick();
                }
            }

            @Override
            public void onNegativeButtonClick() {

            }

        };

        new MessageDialogFragment.Builder().precaution().setTitle(R.string.precautions_title)
                .setMessage(R.string.dialog_warning_defineSkinType).setPositiveButtonText(R.string.ok)
                .setNegativeButtonText(R.string.cancel).setCallbacks(listener).create()
                .show(getChildFragmentManager(), FRAGMENT_TAG_DEFINE_SKIN);
    }

    private void showDefinePowerManualyPopup() {
        MessageDialogFragment.MessageDialogCallbacks listener = new MessageDialogFragment.MessageDialogCallbacks() {

            @Override
            public void onPositiveButtonClick() {
                // Skips the remaining checkpoints and starts the session, then clears the list by
                // hand because its success callback is not called on this path.
                startSessionActivity();
                mStartSessionCheckList = null;
            }

            @Override
            public void onNegativeButtonClick() {
                // Removes the power dialogs, this one included, since it is tagged
                // FRAGMENT_TAG_DEFINE_POWER_MANUALY.
                dismissPowerDialogs();
            }

        };

        // The message is built up: for the matching model with a face filter required, the face
        // filter warning comes first on its own line, followed by the manual power text.
        String msg = "";
        // The stored device model is compared against string resource ids.
        if (PreferencesHelper.getLastDeviceModel(getActivity()) == R.string.G930E
                && mViewHolder.treatmentManager.haveToUseFaceFilter()) {
            msg += getString(R.string.dialog_warning_facefilter) + "\n";
        }
        msg += getString(R.string.dialog_warning_define_power_manualy);

        new MessageDialogFragment.Builder().precaution().setTitle(R.string.warning_title).setMessage(msg)
                .setPositiveButtonText(R.string.ok).setNegativeButtonText(R.string.cancel).setCallbacks(listener)
                .create().show(getChildFragmentManager(), FRAGMENT_TAG_DEFINE_POWER_MANUALY);
    }

    private void showFaceFilterDialog() {
        int lastmodel = PreferencesHelper.getLastDeviceModel(getActivity());
        // For these three stored models no face filter dialog is shown and a running checklist
        // moves on at once.
        if (lastmodel == R.string.G932E || lastmodel == R.string.G934E
                || lastmodel == R.string.G930E) {
            if (mStartSessionCheckList != null && mStartSessionCheckList.isRunning()) {
                mStartSessionCheckList.resume();
            }
            return;
        }

        MessageDialogFragment.MessageDialogCallbacks listener = new MessageDialogFragment.MessageDialogCallbacks() {

            @Override
            public void onPositiveButtonClick() {
                if (mStartSessionCheckList != null && mStartSessionCheckList.isRunning()) {
                    mStartSessionCheckList.resume();
                }
            }

            @Override
            public void onNegativeButtonClick() {

            }

        };

        // Single-button dialog; dismissing it without OK leaves the checklist waiting.
        new MessageDialogFragment.Builder().warning().setTitle(R.string.warning_title)
                .setMessage(R.string.dialog_warning_facefilter).setPositiveButtonText(R.string.ok)
                .setCallbacks(listener).create().show(getChildFragmentManager(), FRAGMENT_TAG_FACE_FILTER);
    }

    /**
     * Show a popup in case of the reminder was not accepted
     */
    private void showNotRecommendedDialog(final int source, final int reportDays, boolean canCancel,
            final boolean lastWarning) {

        // Positive means postpone and leaves the screen through
        // finishAndScheduleTreatmentIfNeeded.
        MessageDialogFragment.MessageDialogCallbacks listener = new MessageDialogFragment.MessageDialogCallbacks() {

            @Override
            public void onPositiveButtonClick() {
                finishAndScheduleTreatmentIfNeeded(source, reportDays);
            }

            @Override
            public void onNegativeButtonClick() {
                // Continuing resumes the checklist only for a last warning or the cosmetic cream
                // source; for other sources a refused answer does not advance a running list.
                if ((lastWarning || source == REMINDER_COSMETIC_CREAM) && mStartSessionCheckList != null
                        && mStartSessionCheckList.isRunning()) {
                    mStartSessionCheckList.resume();
                }
            }

        };

        // A cancelable dialog gets postpone and continue buttons with the safety text. A
        // non-cancelable one gets only OK, with -1 passed as the negative text.
        new MessageDialogFragment.Builder().precaution().setTitle(R.string.precaution_title)
                .setMessage(canCancel ? R.string.warning_safety_text : R.string.warning_safety_text_no_cancel)

                .setPositiveButtonText(canCancel ? R.string.warning_safety_text_postpone : R.string.ok)
                .setNegativeButtonText(canCancel ? R.string.warning_safety_text_continue : -1).setCallbacks(listener)
                .create().show(getChildFragmentManager(), FRAGMENT_TAG_NOT_RECOMMENDED);
    }

    /**
     * Kept as fields so both click listeners can hand the same instance to showDatePickerDialog.
     */
    private DatePicker.OnDateChangedListener mExposureWhenSetListener = new DatePicker.OnDateChangedListener() {

        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Date changes reported while the picker view is not on screen are ignored.
            if (view.isShown()) {
                // update date field
                Calendar c = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                String dateFormatted = DateFormat.getMediumDateFormat(getActivity()).format(c.getTime());
                // The label shows the chosen date before the manager decides, so it keeps the date
                // even when the manager refuses it.
                mViewHolder.tvExposureWhen.setText(dateFormatted);
                boolean accepted = mViewHolder.treatmentManager.setSunExposureDate(c);
                if (!accepted) {
                    // The wait comes from the manager, and only a positive value opens the
                    // postpone dialog.
                    int reportDays = mViewHolder.treatmentManager.getDaysToWaitAfterSunExposure();
                    if (reportDays > 0) {
                        showNotRecommendedDialog(REMINDER_EXPOSURE, reportDays, true, false);
                    }
                }
            }
        }
    };

    private DatePicker.OnDateChangedListener mCreamWhenSetListener = new DatePicker.OnDateChangedListener() {

        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Same guard as the exposure listener: only changes from a visible picker count.
            if (view.isShown()) {
                // update date field
                Calendar c = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                String dateFormatted = DateFormat.getMediumDateFormat(getActivity()).format(c.getTime());
                mViewHolder.tvCreamWhen.setText(dateFormatted);
                // Refusal means the cream was applied too recently; the wait then comes from
                // getDaysToWaitAfterTherapeuticCream.
                boolean accepted = mViewHolder.treatmentManager.setTherapeuticCreamDate(c);
                if (!accepted) {
                    int reportDays = mViewHolder.treatmentManager.getDaysToWaitAfterTherapeuticCream();
                    if (reportDays > 0) {
                        showNotRecommendedDialog(REMINDER_THERAPEUTIC_CREAM, reportDays, true, false);
                    }
                }
            }
        }
    };

    private void showDatePickerDialog(DatePicker.OnDateChangedListener listener, Calendar startDate,
            Calendar minDate, Calendar maxDate) {

        // Looks up the picker by its class name so a second tap reuses the existing dialog; the
        // listener is attached only to a newly created instance.
        String fragmentTag = LimitedDatePickerDialogFragment.class.getName();
        LimitedDatePickerDialogFragment fragment = (LimitedDatePickerDialogFragment) getChildFragmentManager()
                .findFragmentByTag(fragmentTag);

        if (fragment == null) {
            fragment = LimitedDatePickerDialogFragment.newInstance(startDate, minDate, maxDate);
            fragment.setCallback(listener);
        }

        fragment.show(getChildFragmentManager(), fragmentTag);
    }

    /**
     * Both buttons apply a level unchecked, either the user's desired level or the recommended
     * one, and then let a running checklist continue.
     */
    private void showOverratedPowerDialog(final int recommendedPowerLevel, final int desiredPowerLevel) {
        MessageDialogFragment.MessageDialogCallbacks listener = new MessageDialogFragment.MessageDialogCallbacks() {

            @Override
            public void onPositiveButtonClick() {
                setPowerLevel(desiredPowerLevel, true, true, false);
                if (mStartSessionCheckList != null && mStartSessionCheckList.isRunning()) {
                    mStartSessionCheckList.resume();
                }
            }

            @Override
            public void onNegativeButtonClick() {
                setPowerLevel(recommendedPowerLevel, true, true, false);
                if (mStartSessionCheckList != null && mStartSessionCheckList.isRunning()) {
                    mStartSessionCheckList.resume();
                }
            }

        };

        // Removes other power dialogs first so only one power dialog is on screen at a time.
        dismissPowerDialogs();

        new MessageDialogFragment.Builder().precaution().setTitle(R.string.precautions_title)
                .setMessage(R.string.dialog_warning_power_overrated).setPositiveButtonText(R.string.ok)
                .setNegativeButtonText(R.string.cancel).setCallbacks(listener).create()
                .show(getChildFragmentManager(), FRAGMENT_TAG_POWER_OVERRATED);
    }

    /**
     * Unlike the power dialogs, this one does not call dismissPowerDialogs, is not removed by it,
     * and never resumes the checklist.
     */
    private void showOverratedIrritationDialog(final int recommendedPowerLevel, final int desiredPowerLevel) {
        MessageDialogFragment.MessageDialogCallbacks listener = new MessageDialogFragment.MessageDialogCallbacks() {

            @Override
            public void onPositiveButtonClick() {
                // fromIrritation true closes the downgrade gate, so the same irritation answer
                // cannot trigger a second downgrade.
                setPowerLevel(recommendedPowerLevel, true, true, false, true);
            }

            @Override
            public void onNegativeButtonClick() {
                // Keeping the current level goes through the four-argument overload, which reopens
                // the gate.
                setPowerLevel(desiredPowerLevel, true, true, false);
            }

        };

        new MessageDialogFragment.Builder().precaution().setTitle(R.string.precautions_title)
                .setMessage(R.string.dialog_warning_irritation).setPositiveButtonText(R.string.ok)
                .setNegativeButtonText(R.string.cancel).setCallbacks(listener).create()
                .show(getChildFragmentManager(), FRAGMENT_TAG_IRRITATION_OVERRATED);
    }

    /**
     * Even a level the manager rates as OK is confirmed by the user; cancelling restores the
     * previous level and notifies the device of it.
     */
    private void showPowerChangeDialog(final int currentPowerLevel, final int desiredPowerLevel) {
        MessageDialogFragment.MessageDialogCallbacks listener = new MessageDialogFragment.MessageDialogCallbacks() {

            @Override
            public void onPositiveButtonClick() {
                setPowerLevel(desiredPowerLevel, true, true, false);
            }

            @Override
            public void onNegativeButtonClick() {
                setPowerLevel(currentPowerLevel, true, true, false);
            }

        };

        dismissPowerDialogs();

        new MessageDialogFragment.Builder().precaution().setTitle(R.string.precautions_title)
                .setMessage(R.string.dialog_warning_power_changed).setPositiveButtonText(R.string.ok)
                .setNegativeButtonText(R.string.cancel).setCallbacks(listener).create()
                .show(getChildFragmentManager(), FRAGMENT_TAG_POWER_CHANGE);
    }

    private void showMinimumPowerDialog() {
        MessageDialogFragment.MessageDialogCallbacks listener = new MessageDialogFragment.MessageDialogCallbacks() {

            @Override
            public void onPositiveButtonClick() {
                // Both buttons do the same thing. For the G960E model the level is derived from
                // the skin type, and every other model starts at level 1.
                if (PreferencesHelper.getLastDeviceModel(getActivity()) == R.string.G960E) {
                    int power = SkinTypeUtils.resolvePowerLevelForG960E(mViewHolder.treatmentManager.getSkinType());
                    setPowerLevel(power, true, true, false);
                } else {
                    setPowerLevel(1, true, true, false);
                }
            }

            @Override
            public void onNegativeButtonClick() {
                if (PreferencesHelper.getLastDeviceModel(getActivity()) == R.string.G960E) {
                    int power = SkinTypeUtils.resolvePowerLevelForG960E(mViewHolder.treatmentManager.getSkinType());
                    setPowerLevel(power, true, true, false);
                } else {
                    setPowerLevel(1, true, true, false);
                }
            }
        };
        dismissPowerDialogs();
        new MessageDialogFragment.Builder().warning().setTitle(R.string.dialog_title_warning)
                .setMessage(R.string.dialog_warning_first_session).setPositiveButtonText(R.string.ok)
                .setCallbacks(listener).create().show(getChildFragmentManager(), FRAGMENT_TAG_POWER_MINIMUM);
    }

    private void showUpgradePowerDialog() {
        MessageDialogFragment.MessageDialogCallbacks listener = new MessageDialogFragment.MessageDialogCallbacks() {

            @Override
            public void onPositiveButtonClick() {
                // One level up from the current level, sanitized. Example: 3 becomes 4.
                setPowerLevel(
                        TreatmentRulesManager.sanitizePowerLevel(mViewHolder.treatmentManager.getPowerLevel() + 1),
                        true, true, false);
                if (mStartSessionCheckList != null && mStartSessionCheckList.isRunning()) {
                    mStartSessionCheckList.resume();
                }
            }

            @Override
            public void onNegativeButtonClick() {
                if (mStartSessionCheckList != null && mStartSessionCheckList.isRunning()) {
                    mStartSessionCheckList.resume();
                }
            }
        };
        dismissPowerDialogs();
        new MessageDialogFragment.Builder().warning().setTitle(R.string.dialog_title_warning)
                .setMessage(R.string.dialog_ok_text).setPositiveButtonText(R.string.yes)
                .setNegativeButtonText(R.string.no).setCallbacks(listener).create()
                .show(getChildFragmentManager(), FRAGMENT_TAG_UPGRADE_POWER);
    }

    private void showSkinRecommendedPowerDialogFragment(final int powerLevel, final int recommendedPowerLevel) {
        MessageDialogFragment.MessageDialogCallbacks listener = new MessageDialogFragment.MessageDialogCallbacks() {

            @Override
            public void onPositiveButtonClick() {
                setPowerLevel(recommendedPowerLevel, true, true, false);
            }

            @Override
            public void onNegativeButtonClick() {
                setPowerLevel(powerLevel, true, true, false);
            }

        };

        dismissPowerDialogs();

        new MessageDialogFragment.Builder().warning().setTitle(R.string.warning_title)
                .setMessage(R.string.dialog_warning_power).setPositiveButtonText(R.string.ok)
                .setNegativeButtonText(R.string.cancel).setCallbacks(listener).create()
                .show(getChildFragmentManager(), FRAGMENT_TAG_POWER_SKIN_RECOMMENDED);
    }

    /**
     * Collects every found power dialog into one transaction. The irritation, face filter,
     * not-recommended and define-skin dialogs are left alone.
     */
    private void dismissPowerDialogs() {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f;

        f = fm.findFragmentByTag(FRAGMENT_TAG_POWER_CHANGE);
        if (f != null) {
            ft.remove(f);
        }

        f = fm.findFragmentByTag(FRAGMENT_TAG_POWER_MINIMUM);
        if (f != null) {
            ft.remove(f);
        }

        f = fm.findFragmentByTag(FRAGMENT_TAG_POWER_OVERRATED);
        if (f != null) {
            ft.remove(f);
        }

        f = fm.findFragmentByTag(FRAGMENT_TAG_POWER_SKIN_RECOMMENDED);
        if (f != null) {
            ft.remove(f);
        }

        f = fm.findFragmentByTag(FRAGMENT_TAG_UPGRADE_POWER);
        if (f != null) {
            ft.remove(f);
        }

        f = fm.findFragmentByTag(FRAGMENT_TAG_DEFINE_POWER_MANUALY);
        if (f != null) {
            ft.remove(f);
        }

        // Committing only a non-empty transaction avoids a needless commit when no power dialog is
        // showing.
        if (!ft.isEmpty()) {
            ft.commit();
        }
    }

    @Override
    public void onNumberPickerSelected(int number) {
        // The label and the manager are updated together so the next picker opens on the new
        // count.
        mViewHolder.tvTreatmentNumber.setText(String.valueOf(number));
        mViewHolder.treatmentManager.setPreviousTreatmentsCount(number);
    }

    @Override
    public void onSkinTypeDialogSelected(int skinType) {
        // Goes through setSkinType so the image and any warning dialog follow the new type.
        setSkinType(skinType);
    }

    /**
     * STATE_READY restarts the whole checklist after a reconnect. The error states only report the
     * failure; the user has to press start again.
     */
    public void onGardanorBluetoothStateChanged(int state) {
        switch (state) {
        // Dismisses the reconnect progress and runs a fresh checklist from the first checkpoint.
        case Bluetooth.STATE_READY: {
            if (progress.isShowing()) {
                progress.dismiss();
            }
            btnStartClicked();
            break;
        }

        case Bluetooth.STATE_ERROR_UNKNOWN:
        case Bluetooth.STATE_ERROR_DISCONNECTED: {
            if (progress.isShowing()) {
                progress.dismiss();
            }
            // The checklist was already dropped when the reconnect popup closed, so the user must
            // press start again.
            Toast.makeText(getActivity(), R.string.connect_bluetooth_state_failed, Toast.LENGTH_LONG).show();

            break;
        }

        default:
            break;
        }
    }

    public void onGardanorBluetoothPowerChanged(int newPower) {
        // Proceeds when the device value differs from either the manager or the bar; the rating is
        // truncated to an int. Example: manager 3, bar 3, device 5 proceeds, while all three at 3
        // is ignored.
        if ((newPower != mViewHolder.treatmentManager.getPowerLevel() || newPower != (int) mViewHolder.ratingbar
                .getRating())) {
            // The bar is updated but the device is not told, so the value is not echoed back.
            // check true lets a dialog confirm it, and since the dialog applies the level to the
            // manager and the bar first, an echo from the device then compares equal and is
            // ignored.
            setPowerLevel(newPower, true, false, true);
        }
    }

    private void showPopupNotConnected() {
        // Plain dialog with the warning layout and no title; the single button is relabelled to
        // reconnect.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_warning);
        TextView tv = (TextView) dialog.findViewById(R.id.dialog_content);
        tv.setText(R.string.connect_bluetooth_state_failed);
        Button btnOk = (Button) dialog.findViewById(R.id.ok);
        btnOk.setText(R.string.dialog_reconnect);
        btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The progress dialog cannot be cancelled and stays until
                // onGardanorBluetoothStateChanged() dismisses it.
                progress = new ProgressDialog(getActivity());
                progress.setTitle(R.string.loading);
                progress.setMessage(getString(R.string.connect_bluetooth_state_connecting));
                progress.setCancelable(false);
                progress.setIndeterminate(true);
                progress.show();
                // The connection outcome arrives later through onGardanorBluetoothStateChanged.
                GardanorBluetooth.getInstance(getActivity()).connect();
                dialog.dismiss();
            }
        });
        // Any dismissal, including the reconnect button, drops the current checklist. On success a
        // new one is started from STATE_READY.
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the list whether the popup closes by reconnect, back press or an outside
                // tap.
                mStartSessionCheckList = null;
            }
        });
        dialog.show();
    }

    /**
     * Reconnect progress dialog, created only by the reconnect button and null before that.
     */
    ProgressDialog progress;

    public boolean isReconnecting() {
        // True only while the reconnect progress dialog is on screen.
        return progress != null && progress.isShowing();
    }

    private void setPowerLevel(int powerLevel, boolean updateBar, boolean notifyDevice, boolean check) {
        // Applies a level that does not come from the irritation prompt, so the unchecked path
        // reopens the downgrade gate.
        setPowerLevel(powerLevel, updateBar, notifyDevice, check, false);
    }

    private void setPowerLevel(int powerLevel, boolean updateBar, boolean notifyDevice, boolean check,
            boolean fromIrritation) {
        // The level is sanitized before both the unchecked and the checked path.
        int sanitizePowerLevel = TreatmentRulesManager.sanitizePowerLevel(powerLevel);

        if (!check) {
            // Unchecked path: applies at once and updates the gate; only fromIrritation true
            // closes it.
            setPowerLevel(sanitizePowerLevel, updateBar, notifyDevice);
            mCanDowngradeForIrritation = !fromIrritation;
        } else {
            // Checked path: nothing is applied here. OVERRATED and OK open dialogs whose buttons
            // apply a level unchecked, and any other state leaves the manager and device untouched
            // while the bar keeps what it shows.
            int powerLevelCheckedState = mViewHolder.treatmentManager.checkPowerLevel(sanitizePowerLevel);
            switch (powerLevelCheckedState) {
            case TreatmentRulesManager.POWER_LEVEL_OVERRATED: {
                showOverratedPowerDialog(mViewHolder.treatmentManager.getRecommendedPowerLevel(), sanitizePowerLevel);
                break;
            }

            case TreatmentRulesManager.POWER_LEVEL_OK: {
                showPowerChangeDialog(mViewHolder.treatmentManager.getPowerLevel(), sanitizePowerLevel);
                break;
            }

            default:
                break;
            }
        }
    }

    private void setPowerLevel(int powerLevel, boolean updateBar, boolean notifyDevice) {
        // The manager returns the level it actually stored, and that value, not the request,
        // drives the bar and the device.
        int setPowerLevel = mViewHolder.treatmentManager.setPowerLevel(powerLevel);
        // Skips setRating when the bar already matches, avoiding a redundant change event.
        if (updateBar && mViewHolder.ratingbar.getRating() != setPowerLevel) {
            mViewHolder.ratingbar.setRating(setPowerLevel);
        }
        if (notifyDevice) {
            ((BaseActivity) getActivity()).bluetoothSetPower(setPowerLevel);
        }
    }

    /**
     * One holder per created view; it also owns the rules manager, so the manager's lifetime
     * follows the view.
     */
    private static class ViewHolder {
        TreatmentRulesManager treatmentManager;

        ImageView imgSkin;
        TextView tvTreatmentWhen;
        LinearLayout firstTreatmentNumberLayout;
        CompoundButton swExposure;
        TextView tvExposureWhen;
        CompoundButton swFirstTreatment;
        TextView tvTreatmentNumber;
        View layoutIrritation;
        CompoundButton swIrritationPrevious;
        CompoundButton swSkinIrritated;
        CompoundButton swUsedCosmeticCream;
        TextView tvCreamFullyPenetrated;
        CompoundButton swCreamFullyPenetrated;
        CompoundButton swUsedTherapeuticCream;
        TextView tvCreamWhenTitle;
        TextView tvCreamWhen;
        Button btnStart;
        RatingBar ratingbar;
    }

    /**
     * Runs check points one after the other. When a check point fails it shows its own UI, which may resume the
     * list later on. Once every check point has passed, onCheckListSuccess() is called.
     */
    private static class StartSessionCheckList {

        /**
         * check returns true to pass. onCheckFailed shows its own UI and is the only way the list
         * continues, by calling resume on the list later.
         */
        public static abstract class CheckPoint {
            protected abstract boolean check();

            protected abstract void onCheckFailed();
        }

        public interface Callbacks {
            void onCheckListSuccess();
        }

        private Callbacks mCallbacks;
        /**
         * Checkpoints in insertion order; nothing removes them.
         */
        private List<CheckPoint> mTests = new ArrayList<CheckPoint>();

        /**
         * Index of the checkpoint last started, or -1 when idle. run() sets it to -1 before the
         * first step, so the starting value of 0 never reaches next().
         */
        private int mCurrentIndex = 0;

        public void setCallbacks(Callbacks callbacks) {
            mCallbacks = callbacks;
        }

        public void addCheckPoint(CheckPoint cp) {
            mTests.add(cp);
        }

        public void run() {
            // Restarts from the first checkpoint. Example with five checkpoints: if the third
            // fails the index stays at 2 and the list counts as running; resume then checks index
            // 3, and after index 4 passes finish() runs.
            mCurrentIndex = -1;
            resume();
        }

        public void resume() {
            // Continues after the checkpoint that failed without checking it again.
            next();
        }

        public boolean isRunning() {
            // True between run() and finish(), including while a failed checkpoint's dialog waits.
            return mCurrentIndex > -1;
        }

        private void next() {
            if (hasNext()) {
                mCurrentIndex++;
                CheckPoint c = mTests.get(mCurrentIndex);
                if (c.check()) {
                    // Passing checkpoints recurse, so the call depth is at most the number of
                    // checkpoints, five here.
                    next();
                } else {
                    c.onCheckFailed();
                }
            } else {
                finish();
            }
        }

        private boolean hasNext() {
            return (mCurrentIndex + 1) < mTests.size();
        }

        private void finish() {
            // Resets to idle before calling back, so the callback and any dialogs see the list as
            // not running.
            mCurrentIndex = -1;
            if (mCallbacks != null) {
                mCallbacks.onCheckListSuccess();
            }
        }

    }
}
