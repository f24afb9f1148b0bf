package com.gardanor.homelight.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.activity.AreaDetailsActivity;
import com.gardanor.homelight.activity.TreatmentActivity;
import com.gardanor.homelight.adapter.SessionAdapter;
import com.gardanor.homelight.manager.AreaManager;
import com.gardanor.homelight.model.Area;
import com.gardanor.homelight.widget.DashboardSession;

import java.util.ArrayList;

/**
 * Areas that have a next treatment, reloaded on every resume. A ready area opens its treatment,
 * another one its details; a long press shows the delete button, which takes the area off the
 * dashboard by clearing its next treatment.
 */
public class DashboardFragment extends Fragment implements SessionAdapter.OnAreaRemovedListener,
        DashboardSession.OnDashboardButtonClickListener {

    private SessionAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_list, container, false);

        mAdapter = new SessionAdapter(getActivity(), new ArrayList<Area>(), this);
        mAdapter.setOnDashboardButtonClickListener(this);
        listView.setAdapter(mAdapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setPosSelected(position);
                return true;
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdapter.setAreas(AreaManager.getInstance(getActivity()).getAreasFromDatabase());
    }

    @Override
    public void onDashboardButtonClick(Area area, boolean isReady) {
        if (isReady) {
            TreatmentActivity.startActivity(getActivity(), area);
        } else {
            Intent intent = new Intent(getActivity(), AreaDetailsActivity.class);
            intent.putExtra(AreaDetailsActivity.EXTRA_AREA, area);
            startActivity(intent);
        }
    }

    @Override
    public void onAreaRemoved(Area area) {
        // The area stays in the area list; only its next treatment is cleared.
        area.setNextTreatment(null);
        AreaManager.getInstance(getActivity()).updateAreaToDatabase(area);
        mAdapter.setPosSelected(-1);
        mAdapter.setAreas(AreaManager.getInstance(getActivity()).getAreasFromDatabase());
    }
}
