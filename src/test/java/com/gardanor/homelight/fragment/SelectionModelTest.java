/*
 * These tests cover the model selection screen: how the list is laid out for each locale, the
 * terms dialog that appears until the user accepts it, and where choosing a model leads. The start
 * helper sets the first-use preference before launching the activity, and row and text read the
 * RecyclerView's bound rows. The tall h1000dp qualifier keeps the first rows laid out, because
 * findViewHolderForAdapterPosition returns null for a row that is not laid out.
 */
package com.gardanor.homelight.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.TestSupport;
import com.gardanor.homelight.activity.BaseActivity;
import com.gardanor.homelight.activity.ConnectActivity;
import com.gardanor.homelight.activity.DashboardActivity;
import com.gardanor.homelight.activity.SelectionModelActivity;
import com.gardanor.homelight.adapter.SelectModelAdapter;
import com.gardanor.homelight.dialogfragment.CguDialogFragment;
import com.gardanor.homelight.dialogfragment.DeclineTermsDialogFragment;
import com.gardanor.homelight.helper.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The model list, the terms on first use, and choosing a model.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SelectionModelTest {

	/**
	 * The terms dialogs are looked up by tag, and these two dialogs use their class names as tags.
	 */
	private static final String CGU = CguDialogFragment.class.getName();
	private static final String DECLINE = DeclineTermsDialogFragment.class.getName();

	@Before
	public void setUp() {
		TestSupport.newProcess();
	}

	private SelectionModelActivity start(boolean termsAccepted) {
		// A value of true means the terms were already accepted. With false, the activity opens
		// the terms dialog.
		PreferencesHelper.setIsNotFirstUse(RuntimeEnvironment.getApplication(), termsAccepted);
		return TestSupport.start(SelectionModelActivity.class, null);
	}

	private static RecyclerView.ViewHolder row(SelectionModelActivity activity, int position) {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
		return list.findViewHolderForAdapterPosition(position);
	}

	private static String text(RecyclerView.ViewHolder holder, int id) {
		return ((TextView) holder.itemView.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheBluetoothPairThenTheOtherModels() {
		SelectionModelActivity activity = start(true);

		// Row 0 is a header. Row 1 holds the Bluetooth pair in a single cell, using device_name
		// and device_name2.
		assertEquals(SelectModelAdapter.HEADER, row(activity, 0).getItemViewType());
		assertEquals("G940E", text(row(activity, 1), R.id.device_name));
		assertEquals("G946E", text(row(activity, 1), R.id.device_name2));
		assertEquals(SelectModelAdapter.HEADER, row(activity, 2).getItemViewType());
		assertEquals("G930E", text(row(activity, 3), R.id.device_name));
		assertEquals("G932E", text(row(activity, 4), R.id.device_name));
	}

	@Test
	public void rowsOfTheEuropeanList() {
		// The adapter is built from the application context, which shows that no activity is
		// needed to count its rows.
		SelectModelAdapter adapter = new SelectModelAdapter(RuntimeEnvironment.getApplication());

		// Header, the Bluetooth pair, header, then the 12 other models one cell each (no G931A).
		assertEquals(15, adapter.getItemCount());
		assertEquals(SelectModelAdapter.HEADER, adapter.getItemViewType(0));
		assertEquals(SelectModelAdapter.BLUETOOTH, adapter.getItemViewType(1));
		assertEquals(SelectModelAdapter.HEADER, adapter.getItemViewType(2));
		// Positions 3 to 14 are the twelve other models. Together with the two headers and the
		// Bluetooth row, that gives 15 rows.
		for (int position = 3; position < 15; position++) {
			assertEquals(SelectModelAdapter.NOTBLUETOOTH, adapter.getItemViewType(position));
		}
	}

	@Test
	@Config(qualifiers = "+en-rAU")
	public void rowsOfTheAustralianList() {
		SelectionModelActivity activity = start(true);
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);

		// Header, G940E alone, header, G931A, G934E.
		assertEquals(5, list.getAdapter().getItemCount());
		assertEquals(SelectModelAdapter.BLUETOOTH, list.getAdapter().getItemViewType(1));
		assertEquals("G940E", text(row(activity, 1), R.id.device_name));
		// The second name is empty because here the Bluetooth row holds only one model.
		assertEquals("", text(row(activity, 1), R.id.device_name2));
		assertEquals("G931A", text(row(activity, 3), R.id.device_name));
		assertEquals("G934E", text(row(activity, 4), R.id.device_name));
	}

	@Test
	public void termsShowOnFirstUseAndOkIsRemembered() {
		SelectionModelActivity activity = start(false);
		CguDialogFragment terms = TestSupport.fragment(activity, CGU);
		WebView page = (WebView) terms.getDialog().findViewById(R.id.cgu_webview);
		// The terms page is loaded from a raw resource inside the app.
		assertEquals("file:///android_res/raw/cgu.html", shadowOf(page).getLastLoadedUrl());

		// Pressing OK closes the dialog and stores the flag, so a second SelectionModelActivity
		// shows no terms.
		terms.getDialog().findViewById(R.id.ok).performClick();
		TestSupport.idle();
		assertNull(TestSupport.fragment(activity, CGU));
		assertTrue(PreferencesHelper.getIsNotFirstUse(activity));

		SelectionModelActivity next = TestSupport.start(SelectionModelActivity.class, null);
		assertNull(TestSupport.fragment(next, CGU));
	}

	@Test
	public void refusingTheTermsAsksAgainThenCloses() {
		SelectionModelActivity activity = start(false);
		CguDialogFragment terms = TestSupport.fragment(activity, CGU);

		// Pressing exit opens the decline confirmation. button2 goes back to the still-open terms
		// dialog, and button1 closes the activity without storing the flag.
		terms.getDialog().findViewById(R.id.exit).performClick();
		TestSupport.idle();
		DeclineTermsDialogFragment decline = TestSupport.fragment(activity, DECLINE);
		decline.getView().findViewById(R.id.button2).performClick();
		TestSupport.idle();
		assertNull(TestSupport.fragment(activity, DECLINE));
		assertNotNull(TestSupport.fragment(activity, CGU));
		assertFalse(activity.isFinishing());

		// The same terms dialog can be refused a second time.
		terms.getDialog().findViewById(R.id.exit).performClick();
		TestSupport.idle();
		decline = TestSupport.fragment(activity, DECLINE);
		decline.getView().findViewById(R.id.button1).performClick();
		assertTrue(activity.isFinishing());
		assertFalse(PreferencesHelper.getIsNotFirstUse(activity));
	}

	@Test
	public void choosingABluetoothModelOpensTheConnectScreen() {
		SelectionModelActivity activity = start(true);

		row(activity, 1).itemView.findViewById(R.id.device_image).performClick();

		// The chosen model is stored as its string resource id, not as text.
		assertEquals(R.string.G940E, PreferencesHelper.getLastDeviceModel(activity));
		assertTrue(BaseActivity.isBluetoothDevice());
		Intent next = TestSupport.nextStarted(activity);
		assertEquals(ConnectActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void choosingAnotherModelOpensTheDashboard() {
		// The flag is set to true first, so the test shows that choosing G930E clears it.
		BaseActivity.setIsBluetoothDevice(true);
		SelectionModelActivity activity = start(true);

		// Row 3 holds G930E, which is not a Bluetooth model.
		View cell = row(activity, 3).itemView.findViewById(R.id.device_image);
		cell.performClick();

		assertEquals(R.string.G930E, PreferencesHelper.getLastDeviceModel(activity));
		assertFalse(BaseActivity.isBluetoothDevice());
		Intent next = TestSupport.nextStarted(activity);
		assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
	}
}
