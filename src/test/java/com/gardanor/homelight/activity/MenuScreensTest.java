/*
 * Robolectric tests of the drawer menu and of the settings, catalog and information screens. Each
 * test starts one activity through TestSupport and checks its views, the intent it starts or the
 * preference it stores.
 */
package com.gardanor.homelight.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.TestSupport;
import com.gardanor.homelight.helper.PreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The drawer menu, settings, catalog and information screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	@Before
	public void setUp() {
		TestSupport.newProcess();
	}

	@Test
	public void drawerEntriesOpenTheirScreens() {
		// The drawer is checked from the information screen.
		InformationActivity activity = TestSupport.start(InformationActivity.class, null);
		ListView menu = (ListView) activity.findViewById(R.id.left_menu).findViewById(R.id.list);
		// Expected screens in drawer row order: row i must start screens[i].
		Class<?>[] screens = {DashboardActivity.class, AreaActivity.class, CatalogActivity.class,
				InformationActivity.class, SettingsActivity.class};

		assertEquals(screens.length, menu.getCount());
		for (int i = 0; i < screens.length; i++) {
			// Clicks row i, passing i as both position and id.
			menu.performItemClick(menu.getChildAt(i), i, i);
			Intent next = TestSupport.nextStarted(activity);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// assertEquals compares the whole flag set, so FLAG_ACTIVITY_CLEAR_TOP must be the
			// only flag.
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
		}
	}

	@Test
	public void settingsSwitchShowsAndStoresTheNotificationPreference() {
		// The preference is stored as off first, so the switch must start unchecked, and one click
		// must flip it and store true.
		PreferencesHelper.setPushNotif(RuntimeEnvironment.getApplication(), false);
		SettingsActivity activity = TestSupport.start(SettingsActivity.class, null);
		CompoundButton notifications = (CompoundButton) activity.findViewById(R.id.settings_switcher);
		assertFalse(notifications.isChecked());

		notifications.performClick();

		assertTrue(PreferencesHelper.getPushNotif(activity));
		assertEquals(activity.getString(R.string.settings_actionbar_title), activity.getSupportActionBar().getTitle());
	}

	@Test
	public void catalogLinkOpensTheCatalogInTheBrowser() {
		CatalogActivity activity = TestSupport.start(CatalogActivity.class, null);

		activity.findViewById(R.id.catalog_tv_link).performClick();

		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The browser intent's data must be the catalog_url string resource parsed as a Uri.
		assertEquals(Uri.parse(activity.getString(R.string.catalog_url)), browser.getData());
	}

	@Test
	public void informationScreenShowsItsText() {
		InformationActivity activity = TestSupport.start(InformationActivity.class, null);

		ViewGroup container = (ViewGroup) activity.findViewById(R.id.container);
		// The text is the first child of the container's first child, so this lookup depends on
		// that nesting in the layout.
		TextView text = (TextView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
		assertEquals(activity.getString(R.string.information_text), text.getText().toString());
		assertEquals(activity.getString(R.string.information_actionbar_title), activity.getSupportActionBar().getTitle());
	}
}
