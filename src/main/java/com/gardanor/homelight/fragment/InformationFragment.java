/*
 * Static information screen: the fragment only inflates its layout and does not attach it, because
 * the fragment manager adds the view to the container.
 */
package com.gardanor.homelight.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardanor.homelight.R;

/**
 * One screen of information text.
 */
public class InformationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information, container, false);
    }
}
