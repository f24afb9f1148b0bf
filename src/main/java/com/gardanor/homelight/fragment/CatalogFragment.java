/*
 * Shows a catalog screen whose text, frame and image views all open the same web address through
 * an ACTION_VIEW intent. The text and frame views may be missing from the inflated layout, so
 * their listeners are set only when the views are found. The image view is expected in every
 * layout.
 */
package com.gardanor.homelight.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardanor.homelight.R;

import java.util.Calendar;

public class CatalogFragment extends Fragment {
    private ViewHolder mViewHolder;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references once the view is destroyed.
        mViewHolder = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_catalog, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.tvLink = (TextView) rootView.findViewById(R.id.catalog_tv_link);
        mViewHolder.frameLink = (ImageView) rootView.findViewById(R.id.catalog_frame_link);
        mViewHolder.imageLink = (ImageView) rootView.findViewById(R.id.catalog_image_link);
        if (mViewHolder.tvLink != null) {
            mViewHolder.tvLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linkClicked();
                }
            });
        }
        if (mViewHolder.frameLink != null) {
            mViewHolder.frameLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    linkClicked();
                }
            });
        }
        mViewHolder.imageLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkClicked();
            }
        });
        return rootView;
    }

    private void linkClicked() {
        // The address normally comes from resources; the check below can replace it with a
        // hard-coded one.
        String url = getActivity().getResources().getString(R.string.catalog_url);

        Calendar c = Calendar.getInstance();
        // Before October 2015 the generic site is opened instead of the catalog
        if (c.get(Calendar.YEAR) < 2016 && (c.get(Calendar.YEAR) != 2015 || c.get(Calendar.MONTH) < Calendar.OCTOBER)) {
            url = "http://www.haircare.example/";
        }

        // startActivity throws ActivityNotFoundException when no installed app handles the view
        // intent.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Returns the default display's width in pixels as a float; being static, it needs only an
     * activity, not this fragment.
     */
    public static float getScreenWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        return outMetrics.widthPixels;
    }

    /**
     * The fields are null after onDestroyView, and tvLink and frameLink are also null when the
     * layout lacks them.
     */
    private static class ViewHolder {
        TextView tvLink;
        ImageView imageLink;
        ImageView frameLink;
    }

}
