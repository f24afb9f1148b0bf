/*
 * Shows a two-column grid of selectable models under a bold title, and on first use opens the CGU
 * dialog. onCreateView builds the list and its span rules. onViewCreated reads the first-use
 * preference. onCguOkClick is called back by the dialog and writes that preference, so later
 * launches skip the dialog.
 */
package com.gardanor.homelight.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.adapter.SelectModelAdapter;
import com.gardanor.homelight.dialogfragment.CguDialogFragment;
import com.gardanor.homelight.helper.PreferencesHelper;

/**
 * Fragment which display all devices that can create an area.
 */
public class SelectionModelFragment extends Fragment implements CguDialogFragment.OnCguDialogListener
{
    public static final String TAG = "SelectionModelFragment";

    /**
     * Filled in onCreateView and dropped in onDestroy.
     */
    private ViewHolder mViewHolder = new ViewHolder();

    private View view;

    private GridLayoutManager mLayoutManager;
    private SelectModelAdapter mAdapter;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_selection_model, container, false);

        mViewHolder.mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        mViewHolder.mTitre= (TextView) view.findViewById(R.id.titreTextView);
        // The font is read from the app's assets each time the view is created, and it is applied
        // to the title only.
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaNeueLTCom-Bd.ttf");
        mViewHolder.mTitre.setTypeface(type);

        // create an adapter
        mAdapter = new SelectModelAdapter(getActivity());

        // The grid has two columns, and the span lookup below sets how many of them each item
        // fills.
        mLayoutManager = new GridLayoutManager(view.getContext(), 2);

        // The lookup asks the adapter for the row type. HEADER and BLUETOOTH fill both columns, so
        // each sits alone on its row. NOTBLUETOOTH takes one column, so two of these share a row.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers and Bluetooth rows take the full row, other models take half of it
                switch (mAdapter.getItemViewType(position)) {
                    case SelectModelAdapter.HEADER:
                        return 2;
                    case SelectModelAdapter.BLUETOOTH:
                        return 2;
                    case SelectModelAdapter.NOTBLUETOOTH:
                        return 1;
                    default:
                        return -1;
                }
            }
        });

        mViewHolder.mRecyclerView.setLayoutManager(mLayoutManager);
        mViewHolder.mRecyclerView.setAdapter(mAdapter);


        return view;
    }


    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Show CGU dialog for first use
        if (PreferencesHelper.getIsNotFirstUse(getActivity()) == false)
        {
            CguDialogFragment.show(getFragmentManager(), this);
        }
    }


    @Override
    public void onCguOkClick()
    {
        // The flag is written only while it is still false, so a second OK click does not write it
        // again.
        if (PreferencesHelper.getIsNotFirstUse(getActivity()) == false)
        {
            PreferencesHelper.setIsNotFirstUse(getActivity(), true);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        mViewHolder = null;
    }

    /**
     * It's the class which store and initialize view when {@link SelectionModelFragment#onCreateView(LayoutInflater, ViewGroup, Bundle)} is called
     */
    private class ViewHolder
    {
        RecyclerView mRecyclerView;
        TextView mTitre;
    }
}
