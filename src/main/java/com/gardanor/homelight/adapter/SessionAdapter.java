/*
 * Lists the areas that have a next treatment, sorted, each drawn as a DashboardSession view. At
 * most one position is selected; selecting it again clears it, and only the selected row is told
 * to show its delete control. Removal goes to the listener given at construction, and dashboard
 * taps are forwarded to an optional listener.
 */
package com.gardanor.homelight.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.gardanor.homelight.model.Area;
import com.gardanor.homelight.widget.DashboardSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SessionAdapter extends ArrayAdapter<Area> {

	private List<Area> mAreas;
	private OnAreaRemovedListener mOnAreaRemovedListener;

	private DashboardSession.OnDashboardButtonClickListener mListener;
	private int mPosSelected;

	public interface OnAreaRemovedListener {

		void onAreaRemoved(Area area);

	}


	public SessionAdapter(Context context, List<Area> items, OnAreaRemovedListener onAreaRemovedListener) {
		super(context, -1, items);

		mOnAreaRemovedListener = onAreaRemovedListener;

		// The same list object the superclass holds, so setAreas changes the adapter's data in
		// place.
		mAreas = items;
		setAreas(items);
		mPosSelected = -1;
	}

	public void setPosSelected(int position) {
		// Toggles the selection: with 3 selected, setPosSelected(3) clears it to -1, while
		// setPosSelected(5) moves it to 5.
		mPosSelected = position == mPosSelected ? -1 : position;
		notifyDataSetChanged();
	}

	public int getPosSelected() {
		return mPosSelected;
	}

	public void setOnDashboardButtonClickListener(DashboardSession.OnDashboardButtonClickListener listener) {
		mListener = listener;
	}


	public void setAreas(List<Area> areas) {
		// Copy first: the given list may be the adapter's own backing list
		List<Area> newAreas = new ArrayList<Area>(areas);
		mAreas.clear();
		for (Area area : newAreas) {
			// Areas without a next treatment are dropped, and the rest are sorted by Area's
			// natural order.
			if (area.getNextTreatment()!=null) {
				mAreas.add(area);
			}
		}
		Collections.sort(mAreas);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DashboardSession dashBoardButton;

		if (convertView == null) {
			dashBoardButton = new DashboardSession(getContext(), mOnAreaRemovedListener);
			dashBoardButton.setOnDashboardButtonClickListener(new DashboardSession.OnDashboardButtonClickListener() {
				@Override
				public void onDashboardButtonClick(Area area, boolean isReady) {
					// Checked at tap time, so the listener may be set after rows exist, and taps
					// are ignored while it is null.
					if (mListener != null) {
						mListener.onDashboardButtonClick(area, isReady);
					}
				}
			});
		} else {
			// This adapter only creates rows as DashboardSession, so the cast holds for recycled
			// views.
			dashBoardButton = (DashboardSession) convertView;
		}


		dashBoardButton.setData(getItem(position), position);
		if (mPosSelected==position) {
			dashBoardButton.showDelete();
		}

		return dashBoardButton;
	}
}
