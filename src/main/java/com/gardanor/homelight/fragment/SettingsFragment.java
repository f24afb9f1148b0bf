/*
 * Shows one switch for push notifications and keeps it in step with the stored preference.
 * onCreateView reads the preference into the switch, and each later toggle writes it back.
 */
package com.gardanor.homelight.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.gardanor.homelight.R;
import com.gardanor.homelight.helper.PreferencesHelper;

public class SettingsFragment extends Fragment {

    private ViewHolder mViewHolder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The holder goes with the view and is rebuilt by the next onCreateView.
        mViewHolder = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        mViewHolder = new ViewHolder();

        mViewHolder.switcher = (CompoundButton) rootView.findViewById(R.id.settings_switcher);

        // The checked state is set before the listener is attached, so loading the stored value
        // does not write it back.
        mViewHolder.switcher.setChecked(PreferencesHelper.getPushNotif(getActivity()));

        mViewHolder.switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switcherPushNotificationsChanged(isChecked);
            }
        });

        return rootView;
    }

    private void switcherPushNotificationsChanged(boolean isChecked) {
        PreferencesHelper.setPushNotif(getActivity(), isChecked);
    }

    /**
     * It's the class which store and initialize view when {@link SettingsFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)} is called
     */
    private static class ViewHolder {

        CompoundButton switcher;
    }
}
