/*
 * Drawer list built from two parallel arrays: the row at position i shows TITLES[i] and opens
 * ACTIVITIES[i] through the host base activity, with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.gardanor.homelight.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.activity.AreaActivity;
import com.gardanor.homelight.activity.BaseActivity;
import com.gardanor.homelight.activity.CatalogActivity;
import com.gardanor.homelight.activity.DashboardActivity;
import com.gardanor.homelight.activity.InformationActivity;
import com.gardanor.homelight.activity.SettingsActivity;

/**
 * Drawer entries. A tap closes the drawer and opens the entry's screen through the host.
 */
public class LeftMenuFragment extends Fragment {

    /**
     * Must keep the same order and length as ACTIVITIES, since the tapped position indexes both;
     * for example, row 3 reads menu_information and opens InformationActivity.
     */
    private static final int[] TITLES = {R.string.menu_dashboard, R.string.menu_areas, R.string.menu_catalog,
            R.string.menu_information, R.string.menu_settings};

    private static final Class<?>[] ACTIVITIES = {DashboardActivity.class, AreaActivity.class, CatalogActivity.class,
            InformationActivity.class, SettingsActivity.class};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_list, container, false);

        String[] titles = new String[TITLES.length];
        for (int i = 0; i < TITLES.length; i++) {
            // The strings are resolved here, while the fragment is attached, rather than held in a
            // static field.
            titles[i] = getString(TITLES[i]);
        }
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // CLEAR_TOP reuses an instance of the target that is already in the task and finishes
            // the activities above it, so repeated menu taps do not stack copies.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((BaseActivity) getActivity()).startActivity(ACTIVITIES[position], Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        });
        return listView;
    }
}
