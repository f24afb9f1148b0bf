/*
 * Lists treatment areas in two sections, built-in and user-added, and reloads both from the
 * database through AreaManager on each resume and after each add or remove. Tapping an area hands
 * it to the host activity when its next treatment is due. Otherwise a precaution dialog lets the
 * user go on to TreatmentActivity anyway. Long-pressing a user-added area marks it as selected in
 * the section adapter. The custom section's adapter reports removals back to onAreaRemoved, and
 * the add button opens a dialog whose result comes back through onAreaAdded.
 */
package com.gardanor.homelight.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.gardanor.homelight.R;
import com.gardanor.homelight.activity.TreatmentActivity;
import com.gardanor.homelight.adapter.AreaAdapter;
import com.gardanor.homelight.adapter.AreaSectionAdapter;
import com.gardanor.homelight.adapter.SessionAdapter;
import com.gardanor.homelight.dialogfragment.AddAreaDialogFragment;
import com.gardanor.homelight.dialogfragment.MessageDialogFragment;
import com.gardanor.homelight.listener.OnAreaListener;
import com.gardanor.homelight.manager.AreaManager;
import com.gardanor.homelight.model.Area;
import com.gardanor.homelight.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AreaFragment extends Fragment implements AddAreaDialogFragment.OnAreaAddedListener, SessionAdapter.OnAreaRemovedListener {
    private ViewHolder mViewHolder;
    /**
     * Combines the two AreaAdapters under their header strings. setPosSelected receives ListView
     * positions, and -1 clears the selection.
     */
    private AreaSectionAdapter mAreaSectionAdapter;
    private AreaAdapter mAreaAdapter;
    private AreaAdapter mAreaCustomAdapter;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewHolder = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_area, container, false);
        mViewHolder = new ViewHolder();
        mAreaSectionAdapter = new AreaSectionAdapter(getActivity());
        mAreaAdapter = new AreaAdapter(getActivity(), new ArrayList<Area>());
        mAreaCustomAdapter = new AreaAdapter(getActivity(), new ArrayList<Area>());

        mAreaSectionAdapter.addSection(getActivity().getResources().getString(R.string.area_header_default), mAreaAdapter);
        mAreaSectionAdapter.addSection(getActivity().getResources().getString(R.string.area_header_custom), mAreaCustomAdapter);

        mViewHolder.lvArea = (ListView) rootView.findViewById(R.id.area_lv_treat_area);
        mViewHolder.btnAdd = (Button) rootView.findViewById(R.id.area_btn_add);
        mViewHolder.lvArea.setAdapter(mAreaSectionAdapter);
        mAreaCustomAdapter.setOnAreaRemovedListener(this);

        mViewHolder.lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean canTreat = false;
                // Any tap first clears a long-press selection and redraws the rows.
                mAreaSectionAdapter.setPosSelected(-1);
                mViewHolder.lvArea.invalidateViews();

                Area area = (Area) parent.getItemAtPosition(position);
                // Days until the next treatment, clamped at 0. For example, a daysBetween result
                // of 3 shows the warning, and a result of -2 becomes 0 and selects the area
                // directly.
                int numberOfDayNextTreatment = Math.max(0, (int) DateUtils.daysBetween(new Date(), area.getNextTreatment()));
                if (numberOfDayNextTreatment <= 0) {
                    canTreat = true;
                }
                // The host activity must implement OnAreaListener, or the cast fails.
                if (!canTreat) {
                    showWarningDialog(area);
                } else {
                    ((OnAreaListener) getActivity()).OnAreaSelected(area);
                }
            }
        });
        mViewHolder.lvArea.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                boolean handledLongClick = false;
                Area area = (Area) parent.getItemAtPosition(position);
                // Only custom areas can be selected by a long press. Returning false for built-in
                // areas leaves the event unconsumed.
                if (area.getIsCustom()) {
                    mAreaSectionAdapter.setPosSelected(position);
                    handledLongClick = true;
                }
                return handledLongClick;
            }
        });
        mViewHolder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the child fragment manager; the new area comes back through onAreaAdded.
                AddAreaDialogFragment.show(getChildFragmentManager(), AreaFragment.this);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up database changes made while the fragment was paused.
        onDatabaseAreasSelected(AreaManager.getInstance(getActivity()).getAreasFromDatabase());
    }

    private void showWarningDialog(final Area area) {
        MessageDialogFragment.MessageDialogCallbacks listener = new MessageDialogFragment.MessageDialogCallbacks() {

            @Override
            public void onPositiveButtonClick() {
                // Going on despite the warning starts TreatmentActivity directly rather than going
                // through OnAreaSelected.
                TreatmentActivity.startActivity(getActivity(), area);
            }

            @Override
            public void onNegativeButtonClick() {
                // Nothing to do
            }
        };
        new MessageDialogFragment.Builder()
                .precaution()
                .setTitle(R.string.precautions_title)
                .setMessage(R.string.warning_respect_schedule_text)
                .setPositiveButtonText(R.string.continue_text)
                .setNegativeButtonText(R.string.cancel)
                .setCallbacks(listener)
                .create()
                .show(getChildFragmentManager(), "warning");
    }

    @Override
    public void onAreaAdded(Area area) {
        // A result above 0 counts as a successful insert. Any other result is reported as an area
        // that already exists, using the area's name.
        if (AreaManager.getInstance(getActivity()).insertAreaToDatabase(area) > 0) {
            onDatabaseAreasSelected(AreaManager.getInstance(getActivity()).getAreasFromDatabase());
        } else {
            String errorMsg = getString(R.string.error_already_exist, area.getName(getActivity()));
            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAreaRemoved(Area area) {
        // The selection is cleared before the reload because positions shift once the area is
        // gone.
        mAreaSectionAdapter.setPosSelected(-1);
        AreaManager.getInstance(getActivity()).deleteAreaToDatabase(area);
        onDatabaseAreasSelected(AreaManager.getInstance(getActivity()).getAreasFromDatabase());
    }

    /**
     * Splits the areas by getIsCustom and keeps the database order within each section; an empty
     * list empties both sections. The section adapter is notified only after both lists are
     * replaced.
     */
    public void onDatabaseAreasSelected(List<Area> areas) {
        List<Area> defaultAreas = new ArrayList<Area>();
        List<Area> customAreas = new ArrayList<Area>();

        for (Area area : areas) {
            if (area.getIsCustom()) {
                customAreas.add(area);
            } else {
                defaultAreas.add(area);
            }
        }
        mAreaAdapter.setAreas(defaultAreas);
        mAreaCustomAdapter.setAreas(customAreas);

        mAreaSectionAdapter.notifyDataSetChanged();
    }

    private static class ViewHolder {
        ListView lvArea;
        Button btnAdd;
    }
}
