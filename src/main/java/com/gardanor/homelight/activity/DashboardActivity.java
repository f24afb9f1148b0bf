/*
 * Home dashboard with the side drawer and a plus action that opens the area list. On the first
 * creation in the process it shows a read-the-manual warning dialog. It can also be started with
 * extras asking it to offer a calendar entry for an Area; as in the area list, checkCalendarExtras
 * runs from both onCreate and onNewIntent and clears the extras after use.
 */
package com.gardanor.homelight.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.dialogfragment.SimpleMessageDialogFragment;
import com.gardanor.homelight.fragment.DashboardFragment;
import com.gardanor.homelight.helper.CalendarHelper;
import com.gardanor.homelight.model.Area;

public class DashboardActivity extends BaseActivity{
	
	/**
	 * Static, so the warning is shown once per process, not once per activity; it is set before
	 * showPopup, so a recreation does not show it again.
	 */
	private static boolean mShowWarning = false;

	private static final String EXTRA_SHOW_CALENDAR_DIALOG = "EXTRA_SHOW_CALENDAR_DIALOG";
	private static final String EXTRA_CALENDAR_AREA = "EXTRA_CALENDAR_AREA";

	public static void startActivity(Context context, boolean showCalendarDialog, Area area) {
		Intent intent = new Intent(context, DashboardActivity.class);
		// CLEAR_TOP finishes any screens above an existing dashboard in the task, bringing the
		// user back here.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra(EXTRA_SHOW_CALENDAR_DIALOG, showCalendarDialog);
		intent.putExtra(EXTRA_CALENDAR_AREA, area);
		context.startActivity(intent);
	}

	public static void startActivity(Context context) {
		DashboardActivity.startActivity(context, false, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState);
		createMenu();

		if( !mShowWarning ) {
			mShowWarning = true;
			showPopup();
		}

		if( savedInstanceState == null ) {
			// Added only on first creation; a restored activity reuses the fragment the framework
			// restored.
			setContentFragment(new DashboardFragment(), false, "dashboard");
		}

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
		// Cleared even when no dialog was shown, for example a true flag with a null area, so the
		// request is used at most once.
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
				CalendarHelper.add(DashboardActivity.this, area);
			}
		};
		
		String title = getResources().getString(R.string.calendar_title);
		String content = getResources().getString(R.string.calendar_content);
		String btnOk = getResources().getString(R.string.yes);
		String btnCancel = getResources().getString(R.string.no);

		SimpleMessageDialogFragment.show(getSupportFragmentManager(), listener, title, content, btnOk, btnCancel);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Keeps the base result and adds the dashboard items to the menu.
		boolean isConsumed = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.dashboard_menu, menu);
		return isConsumed;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The drawer toggle sees the item first; the plus item is checked only when the toggle
		// returns false.
		boolean isConsumed = super.onOptionsItemSelected(item);

		if(!isConsumed){
			if(item.getItemId() == R.id.dashboard_menu_plus){
				btnMenuPlusClicked();
				isConsumed = true;
			}
		}

		return isConsumed;
	}

	private void btnMenuPlusClicked()
	{
		// A plain Intent without the calendar extras, so the area list opens with no dialog.
		Intent intent = new Intent(this, AreaActivity.class);
		startActivity( intent );
	}

	private void showPopup() {
		// A plain Dialog on the dialog_warning layout rather than a DialogFragment, so it is not
		// recreated after a configuration change.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_warning);

		TextView contentTextView = null;
		Button okBtn = null;
		ImageView image = null;

		String content = getResources().getString(R.string.dialog_read_manual);

		image = (ImageView) dialog.findViewById(R.id.dialog_image);
		image.setImageResource(R.drawable.book_and_warning);

		contentTextView = (TextView) dialog.findViewById(R.id.dialog_content);
		contentTextView.setText(content);

		okBtn = (Button) dialog.findViewById(R.id.ok);
		okBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				dialog.dismiss();
			}
		});

		dialog.show();
	}
}
