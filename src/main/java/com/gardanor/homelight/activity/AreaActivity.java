/*
 * Shows the area list with the side drawer and, when started with a request in its Intent, offers
 * to add a calendar entry for an Area. The static startActivity methods put a show flag and the
 * Area into the Intent; onCreate and onNewIntent both hand their Intent to checkCalendarExtras,
 * which shows a yes/no dialog and then clears the extras. An area picked in the list, reported
 * through OnAreaSelected, opens the treatment screen for that area.
 */
package com.gardanor.homelight.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardanor.homelight.R;
import com.gardanor.homelight.dialogfragment.SimpleMessageDialogFragment;
import com.gardanor.homelight.fragment.AreaFragment;
import com.gardanor.homelight.helper.CalendarHelper;
import com.gardanor.homelight.listener.OnAreaListener;
import com.gardanor.homelight.model.Area;

// The area list activity.
public class AreaActivity extends BaseActivity implements OnAreaListener {
	
	private static final String EXTRA_SHOW_CALENDAR_DIALOG = "EXTRA_SHOW_CALENDAR_DIALOG";
	private static final String EXTRA_CALENDAR_AREA = "EXTRA_CALENDAR_AREA";

	public static void startActivity(Context context, boolean showCalendarDialog, Area area) {
		Intent intent = new Intent(context, AreaActivity.class);
		// CLEAR_TOP finishes any activities above an existing AreaActivity in the task, so the
		// user comes back to this list.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EXTRA_SHOW_CALENDAR_DIALOG, showCalendarDialog);
		intent.putExtra(EXTRA_CALENDAR_AREA, area);
		context.startActivity(intent);
	}

	public static void startActivity(Context context) {
		AreaActivity.startActivity(context, false, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null ) {
			setContentFragment(new AreaFragment(), false, "area");
		}
		
		createMenu();

		checkCalendarExtras(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		checkCalendarExtras(intent);
	}
	
	private void checkCalendarExtras(Intent intent) {
		if( intent.getBooleanExtra(EXTRA_SHOW_CALENDAR_DIALOG, false) ) {
			Area area = intent.getParcelableExtra(EXTRA_CALENDAR_AREA);
			if (area != null) {
				showCalendarDialog(area);
			}
		}
		// Cleared even when no dialog was shown, for example a true flag with a null area, so a
		// request is acted on at most once.
		intent.removeExtra(EXTRA_SHOW_CALENDAR_DIALOG);
		intent.removeExtra(EXTRA_CALENDAR_AREA);
	}
	
	private void showCalendarDialog(final Area area) {
		SimpleMessageDialogFragment.OnSimpleMessageDialogListener listener = new SimpleMessageDialogFragment.OnSimpleMessageDialogListener() {
			@Override
			public void onNegativeButtonClick() {
				// nothing to do.
			}
			
			@Override
			public void onPositiveButtonClick() {
				// Only the yes button adds the entry; the no button just closes the dialog.
				CalendarHelper.add(AreaActivity.this, area);
			}
		};
		
		String title = getResources().getString(R.string.calendar_title);
		String content = getResources().getString(R.string.calendar_content);
		String btnOk = getResources().getString(R.string.yes);
		String btnCancel = getResources().getString(R.string.no);

		SimpleMessageDialogFragment.show(getSupportFragmentManager(), listener, title, content, btnOk, btnCancel);
	}

	@Override
	public void OnAreaSelected(Area area) {
		TreatmentActivity.startActivity(this, area);
	}
}
