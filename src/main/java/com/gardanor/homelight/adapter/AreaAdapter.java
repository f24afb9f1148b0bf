/*
 * Lists areas by name, each row with a delete control that stays hidden except on the row at the
 * selected position, where it is revealed with an animation. Tapping that control hands the row's
 * area to a removal listener of the interface SessionAdapter declares. The selected position
 * starts at -1 (none) and is read only while rows are drawn.
 */
package com.gardanor.homelight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.model.Area;

import java.util.List;

public class AreaAdapter extends ArrayAdapter<Area> {
	/**
	 * The same list object given to the superclass, so changing it changes what the adapter shows.
	 */
	private List<Area> mAreas;
	private SessionAdapter.OnAreaRemovedListener mOnAreaRemovedListener;
	private int mPosSelected;

	public AreaAdapter(Context context, List<Area> areas) {
		super(context, -1, areas);
		mAreas = areas;
		mPosSelected = -1;
	}

	public void setOnAreaRemovedListener(SessionAdapter.OnAreaRemovedListener onAreaRemovedListener) {
		mOnAreaRemovedListener = onAreaRemovedListener;
	}

	public List<Area> getAreas() {
		return mAreas;
	}

	/**
	 * Does not refresh the list; rows pick up the new selection only when they are redrawn.
	 */
	public void setPosSelected(int position) {
		mPosSelected = position;
	}

	public int getPosSelected() {
		return mPosSelected;
	}

	/**
	 * Empties the backing list, refills it in the given order and then asks the list to redraw.
	 */
	public void setAreas(List<Area> areas) {
		mAreas.clear();
		for (Area area : areas) {
			mAreas.add(area);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Area area = getItem(position);

		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_area_item, parent, false);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.tvName = (TextView) convertView.findViewById(R.id.area_name);
			holder.btnDelete = (TextView) convertView.findViewById(R.id.area_btn_delete);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Rebound on every call so that a recycled row deletes the area now at this position, not
		// an earlier one.
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null until setOnAreaRemovedListener is called, so it must be set before a delete
				// can be tapped.
				mOnAreaRemovedListener.onAreaRemoved(area);
			}
		});

		final ViewHolder tmpHolder = holder;

		holder.tvName.setText(area.getName(getContext()));
		// Hidden by default so that a recycled row that was once selected does not keep its
		// button.
		holder.btnDelete.setVisibility(View.GONE);

		// The selected row shows its delete button with an animation
		if (mPosSelected == position) {

			Animation btnDeleteIn = AnimationUtils.loadAnimation(getContext(), R.anim.btn_delete_in_animation);
			btnDeleteIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Rechecked here because the selection may move before the animation starts or
					// ends.
					if (mPosSelected == position) {
						tmpHolder.btnDelete.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (mPosSelected == position) {
						tmpHolder.btnDelete.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});

			tmpHolder.btnDelete.setAnimation(btnDeleteIn);

		}

		return convertView;
	}

	private class ViewHolder {
		TextView tvName;
		TextView btnDelete;
	}
}
