/*
 * Runs this screen's connect flow: the first onResume starts it, the retry button starts it again,
 * and the result comes back through onGardanorBluetoothStateChanged. mConnectStarted and the retry
 * button's visibility together mark the waiting state, which is the flag set with the button
 * hidden. onResume uses that state to restart the animation after a pause.
 */
package com.gardanor.homelight.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardanor.homelight.R;
import com.gardanor.homelight.activity.BaseActivity;
import com.gardanor.homelight.activity.DashboardActivity;
import com.gardanor.homelight.animation.RatingBarAnimation;
import com.gardanor.homelight.bluetooth.Bluetooth;

/**
 * Connects to the Bluetooth device through the host activity. While waiting, the rating bar is
 * animated; on success the dashboard opens, on failure a retry button shows.
 */
public class ConnectFragment extends Fragment {

    private static final int ANIMATION_DELAY = 300;

    private ViewHolder mViewHolder;
    private RatingBarAnimation mAnimation;
    /**
     * Set by the first connect, so coming back to this screen (for example from the request to
     * turn Bluetooth on) does not connect a second time.
     */
    private boolean mConnectStarted = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_connect, container, false);
        mViewHolder = new ViewHolder();
        mViewHolder.rbProgress = (RatingBar) rootView.findViewById(R.id.connect_rb_progress);
        mViewHolder.tvState = (TextView) rootView.findViewById(R.id.connect_tv_state);
        mViewHolder.btnRetry = (Button) rootView.findViewById(R.id.connect_btn_retry);
        // The animation holds this view's rating bar, so each new view gets a new animation.
        mAnimation = new RatingBarAnimation(mViewHolder.rbProgress, ANIMATION_DELAY);

        mViewHolder.btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connect();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume connects. Later resumes only restart the animation, and not while the
        // retry button shows a failure.
        if (!mConnectStarted) {
            connect();
        } else if (mViewHolder.btnRetry.getVisibility() != View.VISIBLE) {
            // Still waiting for the device
            mAnimation.playAnim();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped on every pause; onResume plays it again while the connect is still pending.
        mAnimation.stopAnim();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewHolder = null;
    }

    private void connect() {
        // Set before the host is called, so a resume that comes in the meantime does not connect a
        // second time.
        mConnectStarted = true;
        // Hiding the retry button marks the screen as waiting again for onResume.
        mViewHolder.btnRetry.setVisibility(View.GONE);
        mViewHolder.tvState.setText(R.string.connect_bluetooth_state_connecting);
        mAnimation.playAnim();
        ((BaseActivity) getActivity()).bluetoothConnect();
    }

    public void onGardanorBluetoothStateChanged(int state) {
        mAnimation.stopAnim();
        // Any state other than ready or the two errors only stops the animation and leaves the
        // text and button as they are.
        if (state == Bluetooth.STATE_READY) {
            DashboardActivity.startActivity(getActivity());
            // Finishing takes this screen off the back stack, so Back from the dashboard does not
            // return here.
            getActivity().finish();
        } else if (state == Bluetooth.STATE_ERROR_UNKNOWN || state == Bluetooth.STATE_ERROR_DISCONNECTED) {
            mViewHolder.tvState.setText(R.string.connect_bluetooth_state_failed);
            mViewHolder.btnRetry.setVisibility(View.VISIBLE);
        }
    }

    private static class ViewHolder {
        RatingBar rbProgress;
        TextView tvState;
        Button btnRetry;
    }
}
