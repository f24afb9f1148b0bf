/*
 * Shows past sessions as rows with a date, either a flash count or an mm:ss duration, and a power
 * rating, and keeps a checked flag for each row. The flags live in a list parallel to the
 * adapter's items, so the two must stay index-aligned: the constructor gives every item an
 * unchecked flag, and remove drops the flag at the item's position before dropping the item.
 * Checked rows show a checkbox image on a light gray background.
 */
package com.gardanor.homelight.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.model.History;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HistoryAdapter extends ArrayAdapter<History> {

    /**
     * Index i holds the checked state of the item at position i.
     */
    private List<Boolean> mHistoriesChecked = new ArrayList<Boolean>();

    public HistoryAdapter(Context context, Collection<History> histories) {
        // The items are copied into a new list, so remove never changes the caller's collection.
        super(context, -1, new ArrayList<History>(histories));

        for (int i = 0; i < histories.size(); i++) {
            mHistoriesChecked.add(false);
        }

    }

    /**
     * The position must be within the item count; none of these flag methods redraw the list.
     */
    public void setItemChecked(int position, boolean checked) {
        mHistoriesChecked.set(position, checked);
    }

    public void toggleItem(int position) {
        mHistoriesChecked.set(position, !mHistoriesChecked.get(position));
    }

    public boolean isCheckedItem(int position) {
        return mHistoriesChecked.get(position);
    }

    /**
     * The flag is removed first, since getPosition can only find the history while it is still in
     * the adapter.
     */
    @Override
    public void remove(History history) {
        mHistoriesChecked.remove(getPosition(history));

        super.remove(history);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        History history = getItem(position);

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_history_item, parent, false);
            convertView.setTag(viewHolder);

            viewHolder.rlLayout = (RelativeLayout) convertView.findViewById(R.id.history_layout);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.history_date);
            viewHolder.tvFlashes = (TextView) convertView.findViewById(R.id.history_flashes);
            viewHolder.rbPower = (RatingBar) convertView.findViewById(R.id.history_power);
            viewHolder.ivCheckbox = (ImageView) convertView.findViewById(R.id.history_checkbox);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvDate.setText(DateFormat.getDateFormat(getContext()).format(history.getDate()));
        // A positive flash count shows a pluralized count; zero or less shows the session time
        // instead.
        if(history.getFlashNumber()>0) {
            viewHolder.tvFlashes.setText(getContext().getResources().getQuantityString(
                    R.plurals.area_details_flashes,
                    history.getFlashNumber(),
                    history.getFlashNumber()));
        } else {
            // The time is in milliseconds. For example, 125500 gives milli 500, then sec 125 % 60
            // = 5, then min 124995 / 1000 / 60 = 2, shown as "02:05". Whole hours are dropped by
            // the final % 60.
            long milli = history.getTimeSession() % 1000;
            long sec = ((history.getTimeSession() - milli) / 1000) % 60;
            long min = (((history.getTimeSession() - milli - sec) / 1000) / 60) % 60;
            viewHolder.tvFlashes.setText(String.format("%02d:%02d", min, sec));
        }
        viewHolder.rbPower.setRating(history.getPower());
        if (mHistoriesChecked.get(position)) {
            viewHolder.ivCheckbox.setVisibility(View.VISIBLE);
            viewHolder.rlLayout.setBackgroundColor(getContext().getResources().getColor(R.color.light_gray));
        } else {
            // INVISIBLE keeps the checkbox's space so the row layout does not shift, and the
            // selector background is restored on recycled rows.
            viewHolder.ivCheckbox.setVisibility(View.INVISIBLE);
            viewHolder.rlLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_history_item));
        }

        return convertView;
    }

    private class ViewHolder {
        RelativeLayout rlLayout;
        TextView tvDate, tvFlashes;
        RatingBar rbPower;
        ImageView ivCheckbox;

    }
}
