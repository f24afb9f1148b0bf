/*
 * Shows one area as a dashboard row: its name, how long ago it was last treated, and a coloured
 * button whose look follows the days left until its next treatment. Each constructor inflates the
 * layout through init, which caches the child views; setData then fills them and sets up click
 * handlers. Those handlers read mArea and mIsReady when the click happens, so each click reports
 * the values from the latest setData call. A ready-button click goes to the dashboard listener,
 * and a delete-label click goes to the area-removed listener.
 */
package com.gardanor.homelight.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.adapter.SessionAdapter;
import com.gardanor.homelight.model.Area;
import com.gardanor.homelight.util.DateUtils;

import java.text.DateFormat;
import java.util.Date;

public class DashboardSession extends LinearLayout {

    private TextView mName;
    private TextView mLastTreatment;

    private RelativeLayout mLayout;

    private TextView mTitle;

    private TextView mSubTitle;

    private ImageView mArrow;

    private TextView mDelete;

    private OnDashboardButtonClickListener mListener;

    private Area mArea;

    /**
     * Set by setData: true only when the next treatment is due today or earlier. It is passed with
     * each button click.
     */
    private boolean mIsReady;

    private Context mContext;
    /**
     * Only the context-and-listener constructor and the setter fill this, so a view inflated from
     * XML stays silent on delete until the setter is called.
     */
    private SessionAdapter.OnAreaRemovedListener mOnAreaRemovedListener;

    public void setOnDashboardButtonClickListener(OnDashboardButtonClickListener listener) {
        mListener = listener;
    }

    public void setOnAreaRemovedListener(SessionAdapter.OnAreaRemovedListener listener) {
        mOnAreaRemovedListener = listener;
    }

    public DashboardSession(Context context, SessionAdapter.OnAreaRemovedListener onAreaRemovedListener) {
        super(context);
        mOnAreaRemovedListener = onAreaRemovedListener;
        mContext = context;
        init();
    }

    /**
     * Leaves the removal listener null, so delete clicks are ignored until
     * setOnAreaRemovedListener is called.
     */
    public DashboardSession(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Inflates with this view as the parent, so the returned view is this layout and the lookups
     * below search its new children. This must run before setData, animateDelete or showDelete use
     * the cached views.
     */
    public View init() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.dashboard_session, this);
        mName = (TextView) v.findViewById(R.id.area_name);
        mLastTreatment = (TextView) v.findViewById(R.id.area_last_treatment);
        mLayout = (RelativeLayout) v.findViewById(R.id.dashboard_button_layout);
        mTitle = (TextView) v.findViewById(R.id.dashboard_button_title);
        mSubTitle = (TextView) v.findViewById(R.id.dashboard_button_subtitle);
        mArrow = (ImageView) v.findViewById(R.id.dashboard_button_arrow);
        mDelete = (TextView) v.findViewById(R.id.dashboard_btn_delete);
        return v;
    }

    /**
     * Re-hides the delete label on each call, so a recycled row does not keep a delete label shown
     * for an earlier area.
     */
    public void setData(final Area area, int position) {
        mArea = area;
        mDelete.setVisibility(GONE);
        mName.setText(area.getName(getContext()));
        if (area.getLastTreatment() != null) {

            // A count of zero means the last treatment is under a day old, and the row then shows
            // the "today" text instead of a plural "days ago".
            int timeSinceLastTreatment = (int) DateUtils.daysBetween(area.getLastTreatment(), new Date());
            boolean isHour = false;
            if (timeSinceLastTreatment == 0) {
                isHour = true;
                timeSinceLastTreatment = (int) DateUtils.hoursBetween(area.getLastTreatment(), new Date());
            }
            if (isHour) {
                mLastTreatment.setText(R.string.last_today);
            } else {
                mLastTreatment.setText(mContext.getResources().getQuantityString(R.plurals.day_ago, timeSinceLastTreatment, timeSinceLastTreatment));
            }

        } else {
            mLastTreatment.setText(R.string.dashboard_no_previous_session);
        }

        // The day count from now to the next treatment picks one of three styles. For example, 3
        // gives a red "in 3 days" button with the date and no arrow, 1 gives a grey centred
        // "tomorrow", and 0 or less gives green "ready".
        int numberOfDayNextTreatment = (int) DateUtils.daysBetween(new Date(), area.getNextTreatment());
        if (numberOfDayNextTreatment <= 0) {
            mIsReady = true;
            mLayout.setBackgroundResource(R.drawable.button_green_rounded);
            mTitle.setTextColor(getResources().getColor(android.R.color.white));
            mTitle.setText(getResources().getString(R.string.ready));
            mTitle.setGravity(Gravity.LEFT);

            // Zero reads as today. A negative count means the treatment is overdue, so the actual
            // due date is shown instead.
            if (numberOfDayNextTreatment == 0) {
                mSubTitle.setText(R.string.today);
            } else {
                String dateFormatted = DateFormat.getDateInstance(DateFormat.MEDIUM).format(area.getNextTreatment());
                mSubTitle.setText(dateFormatted);
            }
            mSubTitle.setVisibility(VISIBLE);
            mArrow.setVisibility(VISIBLE);
        } else if (numberOfDayNextTreatment == 1) {
            mIsReady = false;
            mLayout.setBackgroundResource(R.drawable.button_gray_rounded);
            mTitle.setTextColor(getResources().getColor(android.R.color.darker_gray));
            mTitle.setText(getResources().getString(R.string.tomorrow));
            mTitle.setGravity(Gravity.CENTER);
            // Cleared as well as hidden, so text from an earlier binding cannot reappear if the
            // subtitle is shown again.
            mSubTitle.setText("");
            mSubTitle.setVisibility(GONE);
            mArrow.setVisibility(GONE);
        } else {
            mLayout.setBackgroundResource(R.drawable.button_red_rounded);
            mIsReady = false;
            mTitle.setTextColor(getResources().getColor(android.R.color.white));
            mTitle.setText(getResources().getQuantityString(R.plurals.in_x_days, numberOfDayNextTreatment, numberOfDayNextTreatment));
            mTitle.setGravity(Gravity.LEFT);
            String dateFormatted = DateFormat.getDateInstance(DateFormat.MEDIUM).format(area.getNextTreatment());
            mSubTitle.setText(dateFormatted);
            mSubTitle.setVisibility(VISIBLE);
            mArrow.setVisibility(GONE);
        }

        mLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDashboardButtonClick(mArea, mIsReady);
                }
            }
        });

        mDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnAreaRemovedListener != null) {
                    mOnAreaRemovedListener.onAreaRemoved(mArea);
                }
            }
        });

    }

    /**
     * Attaches the animation to the delete label and redraws it. The null check guards against the
     * label not having been found by init.
     */
    public void animateDelete(Animation animation) {
        if (mDelete != null) {
            mDelete.setAnimation(animation);
            mDelete.invalidate();
        }
    }

    /**
     * Makes the delete label visible until the next setData call hides it again.
     */
    public void showDelete() {
        if (mDelete != null) {
            mDelete.setVisibility(VISIBLE);
        }
    }

    public interface OnDashboardButtonClickListener {
        public void onDashboardButtonClick(Area area, boolean isReady);
    }
}
