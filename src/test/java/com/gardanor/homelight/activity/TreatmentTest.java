/*
 * Robolectric tests of TreatmentActivity's form, plus static helpers that SessionTest and
 * StartSessionTest reuse. Dialogs live as child fragments of the fragment tagged "treatment", so
 * child looks them up there, and press clicks a button in a dialog's view. choosePower and
 * chooseSkinType drive the power bar and the skin-type dialogs as a user would. setUp sets G932E
 * as the last device model, and single tests replace it before starting the activity.
 */
package com.gardanor.homelight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.TestSupport;
import com.gardanor.homelight.dialogfragment.LimitedDatePickerDialogFragment;
import com.gardanor.homelight.dialogfragment.SkinChooseDialogFragment;
import com.gardanor.homelight.dialogfragment.SkinTypeDialogFragment;
import com.gardanor.homelight.helper.PreferencesHelper;
import com.gardanor.homelight.manager.AreaManager;
import com.gardanor.homelight.model.Area;
import com.gardanor.homelight.service.NotificationService;
import com.gardanor.homelight.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Date;

import net.simonvt.datepicker.DatePicker;

/**
 * The treatment form.
 */
@RunWith(RobolectricTestRunner.class)
public class TreatmentTest {

	/**
	 * Tag of the not-recommended warning, shared with StartSessionTest.
	 */
	static final String NOT_RECOMMENDED = "FRAGMENT_TAG_NOT_RECOMMENDED";

	private Context mContext;
	private AreaManager mManager;

	@Before
	public void setUp() {
		TestSupport.newProcess();
		mContext = RuntimeEnvironment.getApplication();
		mManager = AreaManager.getInstance(mContext);
		PreferencesHelper.setLastDeviceModel(mContext, R.string.G932E);
	}

	static TreatmentActivity start(Area area) {
		// The area travels as the ARG_AREA extra of an otherwise empty intent.
		return TestSupport.start(TreatmentActivity.class, new Intent().putExtra(TreatmentActivity.ARG_AREA, area));
	}

	/**
	 * Returns null when no fragment has the tag. Because the cast is unchecked, a wrong expected
	 * type fails only where the result is used.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T child(TreatmentActivity activity, String tag) {
		TestSupport.idle();
		return (T) TestSupport.fragment(activity, "treatment").getChildFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * Finds the button in the fragment's own view, so a null dialog fails here with a
	 * NullPointerException.
	 */
	static void press(Fragment dialog, int button) {
		dialog.getView().findViewById(button).performClick();
		TestSupport.idle();
	}

	static void choosePower(TreatmentActivity activity, int power) {
		RatingBar bar = (RatingBar) activity.findViewById(R.id.rb_power);
		// setRating alone reports fromUser as false, so the listener is called again with true to
		// deliver the change as a user's.
		bar.setRating(power);
		bar.getOnRatingBarChangeListener().onRatingChanged(bar, power, true);
		TestSupport.idle();
	}

	/**
	 * The skin image opens SkinTypeDialogFragment, its change_skin_type button opens
	 * SkinChooseDialogFragment in that dialog's child manager, and skinType picks ids[skinType -
	 * 1]. For example, 4 picks skin_type_4, and values outside 1 to 6 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	static void chooseSkinType(TreatmentActivity activity, int skinType) {
		activity.findViewById(R.id.treatment_img_skin).performClick();
		SkinTypeDialogFragment dialog = child(activity, SkinTypeDialogFragment.class.getName());
		dialog.getDialog().findViewById(R.id.change_skin_type).performClick();
		TestSupport.idle();
		SkinChooseDialogFragment chooser = (SkinChooseDialogFragment) dialog.getChildFragmentManager()
				.findFragmentByTag(SkinChooseDialogFragment.class.getName());
		int[] ids = {R.id.skin_type_1, R.id.skin_type_2, R.id.skin_type_3, R.id.skin_type_4, R.id.skin_type_5, R.id.skin_type_6};
		chooser.getDialog().findViewById(ids[skinType - 1]).performClick();
		TestSupport.idle();
	}

	private static boolean checked(TreatmentActivity activity, int id) {
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	@Test
	public void formShowsTheAreaState() {
		// Legs after two earlier sessions at 2 and 3. It is not a first treatment, the irritation
		// questions are visible, and the power bar starts at the last power, 3.
		TreatmentActivity activity = start(TestSupport.areaAfterSessions(0, 2, 3));

		assertFalse(checked(activity, R.id.treatment_switcher_firsttreatment));
		assertEquals("2", ((TextView) activity.findViewById(R.id.treatment_tv_firsttreatment_number)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.treatment_layout_irritation).getVisibility());
		assertEquals(3, (int) ((RatingBar) activity.findViewById(R.id.rb_power)).getRating());
		assertEquals("Legs", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void sunExposureTenDaysAgoPostponesTheTreatmentByEighteenDays() {
		TreatmentActivity activity = start(TestSupport.areaAfterSessions(0));
		((CompoundButton) activity.findViewById(R.id.treatment_switcher_exposure)).setChecked(true);
		// The exposure switch is on, and its date is set ten days back in the picker, then
		// confirmed with button1.
		activity.findViewById(R.id.treatment_tv_exposure_when).performClick();
		LimitedDatePickerDialogFragment picker = child(activity, LimitedDatePickerDialogFragment.class.getName());
		Calendar exposure = Calendar.getInstance();
		exposure.add(Calendar.DAY_OF_YEAR, -10);
		((DatePicker) picker.getView().findViewById(R.id.datePicker)).updateDate(exposure.get(Calendar.YEAR),
				exposure.get(Calendar.MONTH), exposure.get(Calendar.DAY_OF_MONTH));
		press(picker, R.id.button1);

		press(child(activity, NOT_RECOMMENDED), R.id.warning_btn_ok);

		Date next = mManager.getAreasFromDatabase().get(0).getNextTreatment();
		// 18 days from today is 28 days after the exposure. The alarm is set for exactly that time
		// and targets NotificationService.
		assertEquals(18, DateUtils.daysBetween(new Date(), next));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(next.getTime(), alarm.triggerAtTime);
		assertEquals(NotificationService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The form then opens the area details with the calendar popup extra and finishes.
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(AreaDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertTrue(details.getBooleanExtra(AreaDetailsActivity.EXTRA_SHOW_CALENDAR_POPUP, false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void skinTypeFromTheSixButtonsOfAG960E() {
		PreferencesHelper.setLastDeviceModel(mContext, R.string.G960E);
		TreatmentActivity activity = start(TestSupport.areaAfterSessions(0));

		activity.findViewById(R.id.treatment_img_skin).performClick();
		SkinTypeDialogFragment dialog = child(activity, SkinTypeDialogFragment.class.getName());
		// With a G960E the skin-type dialog holds the six type buttons itself, so no chooser is
		// opened.
		dialog.getDialog().findViewById(R.id.skin_type_3).performClick();

		// A first treatment gets the lowest power the G960E allows for that skin type.
		press(child(activity, "FRAGMENT_TAG_POWER_MINIMUM"), R.id.warning_btn_ok);
		assertNull(child(activity, SkinTypeDialogFragment.class.getName()));
		// After the minimum-power warning is accepted, the dialog is gone and the first treatment
		// gets power 2.
		assertEquals(2, (int) ((RatingBar) activity.findViewById(R.id.rb_power)).getRating());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void sixButtonModelKeepsItsImageOnATablet() {
		PreferencesHelper.setLastDeviceModel(mContext, R.string.G940E);
		TreatmentActivity activity = start(TestSupport.areaAfterSessions(0));

		activity.findViewById(R.id.treatment_img_skin).performClick();
		SkinTypeDialogFragment dialog = child(activity, SkinTypeDialogFragment.class.getName());
		ImageView image = (ImageView) dialog.getDialog().findViewById(R.id.skin_type_image);
		// On a sw600dp screen a G940E is shown with the g960e_without_halo image.
		assertEquals(R.drawable.g960e_without_halo, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void skinTypeFromTheChooserOfAnotherModel() {
		TreatmentActivity activity = start(TestSupport.areaAfterSessions(0, 2));

		// The model is G932E from setUp, so the type is picked in the chooser, and afterwards the
		// form's skin image comes from skin_4.
		chooseSkinType(activity, 4);

		assertNull(child(activity, SkinTypeDialogFragment.class.getName()));
		assertEquals(R.drawable.skin_4, shadowOf(((ImageView) activity.findViewById(R.id.treatment_img_skin))
				.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void skinTypeSixIsNotRecommendedAndLeadsBackToTheDashboard() {
		TreatmentActivity activity = start(TestSupport.areaAfterSessions(0, 2));

		chooseSkinType(activity, 6);
		// Accepting the warning for type 6 returns to the dashboard with only
		// FLAG_ACTIVITY_CLEAR_TOP and leaves no next treatment stored.
		press(child(activity, NOT_RECOMMENDED), R.id.warning_btn_ok);

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
		assertNull(mManager.getAreasFromDatabase().get(0).getNextTreatment());
	}

	@Test
	public void powerAboveTheSkinTypeMaximumIsOverrated() {
		TreatmentActivity activity = start(TestSupport.areaAfterSessions(0, 2));
		chooseSkinType(activity, 4);

		// Power 5 with skin type 4 opens the overrated warning.
		choosePower(activity, 5);
		Fragment overrated = child(activity, "FRAGMENT_TAG_POWER_OVERRATED");
		assertNotNull(overrated);
		press(overrated, R.id.warning_btn_cancel);

		// Cancel falls back to the recommended power, the last session's.
		assertEquals(2, (int) ((RatingBar) activity.findViewById(R.id.rb_power)).getRating());
	}

	@Test
	public void answersSurviveRecreation() {
		ActivityController<TreatmentActivity> controller = TestSupport.controller(TreatmentActivity.class,
				new Intent().putExtra(TreatmentActivity.ARG_AREA, TestSupport.areaAfterSessions(0, 2)));
		// The cream switch and skin type 3 are set on the first instance. After recreate,
		// controller.get() returns the new instance, which must show both again.
		TestSupport.idle();
		((CompoundButton) controller.get().findViewById(R.id.treatment_switcher_cream_usedcosmeticcream)).setChecked(true);
		chooseSkinType(controller.get(), 3);

		controller.recreate();
		TestSupport.idle();

		TreatmentActivity activity = controller.get();
		assertTrue(checked(activity, R.id.treatment_switcher_cream_usedcosmeticcream));
		// The fully-penetrated switch must also come back enabled, and the first-treatment switch
		// must stay off.
		assertTrue(activity.findViewById(R.id.treatment_switcher_cream_fullypenetrated).isEnabled());
		assertFalse(checked(activity, R.id.treatment_switcher_firsttreatment));
		assertEquals(R.drawable.skin_3, shadowOf(((ImageView) activity.findViewById(R.id.treatment_img_skin))
				.getDrawable()).getCreatedFromResId());
	}
}
