/*
 * Cycles a RatingBar's rating upward from 1 to its max and back to 1 on a background thread, one
 * step per delay. playAnim sets the volatile flag and starts a thread on run(). stopAnim clears
 * the flag and resets the position, so the loop ends after its current sleep.
 */
package com.gardanor.homelight.animation;

import android.widget.RatingBar;

public class RatingBarAnimation implements Runnable {

	private int mCurrent;
	private int mMax;
	private int mDelay;
	private volatile boolean mIsPlaying;

	private RatingBar mRatingBar;

	public RatingBarAnimation(RatingBar v, int delay) {
		mRatingBar = v;
		mMax = mRatingBar.getMax();
		mDelay = delay;

		stopAnim();
	}

	/**
	 * Starts the rating bar animation.
	 */
	public void playAnim() {
		mIsPlaying = true;
		new Thread(this).start();
	}

	/**
	 * Stops the rating bar animation.
	 */
	public void stopAnim() {
		mIsPlaying = false;
		mCurrent = 1;
	}

	public boolean isPlaying() {
		return mIsPlaying;
	}

	@Override
	public void run() {
		while (mIsPlaying) {
			mRatingBar.setRating(mCurrent);
			mCurrent++;

			// With a max of 5, the ratings shown run 1, 2, 3, 4, 5, 1, and so on.
			if (mCurrent > mMax)
				mCurrent = 1;

			try {
				Thread.sleep(mDelay);
			} catch (InterruptedException e) {
			}
		}
	}
}
