package com.gardanor.homelight.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.model.Area;

import java.util.ArrayList;
import java.util.List;

/**
 * One list of titled sections, each an AreaAdapter. Every section starts with its header row,
 * which is not enabled; getItem gives the title for a header and the Area for an item row.
 */
public class AreaSectionAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_AREA = 1;

	private Context mContext;
	private List<String> mHeaders = new ArrayList<String>();
	private List<AreaAdapter> mSections = new ArrayList<AreaAdapter>();

	public AreaSectionAdapter(Context context) {
		mContext = context;
	}

	public void addSection(String header, AreaAdapter adapter) {
		mHeaders.add(header);
		mSections.add(adapter);
		notifyDataSetChanged();
	}

	/**
	 * position is one of the whole list. The section holding it shows the delete button of that
	 * row; every other section is cleared, and -1 clears them all.
	 */
	public void setPosSelected(int position) {
		for (AreaAdapter section : mSections) {
			section.setPosSelected((position > 0 && position <= section.getCount()) ? position - 1 : -1);
			position -= section.getCount() + 1;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (AreaAdapter section : mSections) {
			count += section.getCount() + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		for (int i = 0; i < mSections.size(); i++) {
			AreaAdapter section = mSections.get(i);
			if (position == 0) {
				return mHeaders.get(i);
			}
			if (position <= section.getCount()) {
				return section.getItem(position - 1);
			}
			position -= section.getCount() + 1;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return (getItem(position) instanceof Area) ? TYPE_AREA : TYPE_HEADER;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_AREA;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (int i = 0; i < mSections.size(); i++) {
			AreaAdapter section = mSections.get(i);
			if (position == 0) {
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
					convertView.setBackgroundResource(R.color.light_gray);
				}
				((TextView) convertView).setText(mHeaders.get(i));
				return convertView;
			}
			if (position <= section.getCount()) {
				return section.getView(position - 1, convertView, parent);
			}
			position -= section.getCount() + 1;
		}
		return convertView;
	}
}
