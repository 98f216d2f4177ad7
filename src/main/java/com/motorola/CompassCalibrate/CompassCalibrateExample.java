/*
 * Plays an animation of the calibration motion and reports back to the calibrator that launched
 * it: RESULT_OK for Start, RESULT_CANCELED for Cancel. The drawable comes from the application
 * object and is picked by keyboard state; it starts one second after each resume and stops on
 * pause or on either button. Taps on the image reach onClick but match neither button, so they do
 * nothing.
 */
package com.motorola.CompassCalibrate;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

public class CompassCalibrateExample extends Activity implements View.OnClickListener {
	private View mStartButton;
	private View mCancelButton;
	private AnimationDrawable mAnimation;
	private View mImageView;
	private static final boolean DEBUG = false;
	protected static final String TAG = "CompassCalibrateExample";
	
	private static final long START_DELAY = 1000;
	private Handler mHandler = new Handler();
	private Runnable mRunnable = new Runnable() {
		public void run() {
			startAnimation(mAnimation);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
		setContentView(R.layout.compass_calibrate_example);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// delay the animation
		mHandler.postDelayed(mRunnable, START_DELAY);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mRunnable);
		stopAnimation(mAnimation);
	}

	protected void onDestroy() {
		super.onDestroy();

	}

	public void onClick(View v) {
		if (v == mCancelButton) {
			setResult(RESULT_CANCELED);
			// Both buttons set mIsExamplePlayed on the application; the calibrator's finish clears
			// it again.
			CompassCalibrateApp.getInstance().mIsExamplePlayed = true;
			stopAnimation(this.mAnimation);

			finish();
		} else if (v == mStartButton) {
			CompassCalibrateApp.getInstance().mIsExamplePlayed = true;
			setResult(RESULT_OK);
			stopAnimation(this.mAnimation);

			finish();
		}

	}

	private void initViews() {
		mStartButton = findViewById(R.id.start_button);
		mStartButton.setOnClickListener(this);
		mCancelButton = findViewById(R.id.cancel_button);
		mCancelButton.setOnClickListener(this);
		mImageView = findViewById(R.id.calibrate_anim);
		int lidKeyboardAccessibility = getResources().getInteger(17694729);
		
		// The closed-face animation is used when the keyboard is hidden or the resource value is
		// 0; otherwise the opened one is used, which the application loads only on devices
		// reporting a keyboard.
		if (getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES || lidKeyboardAccessibility == 0) {
			mAnimation = CompassCalibrateApp.getInstance().mAnimation_closed;
		} else {
			mAnimation = CompassCalibrateApp.getInstance().mAnimation_opened;

		}
		mImageView.setBackgroundDrawable(mAnimation);
		mImageView.setOnClickListener(this);
	}

	// Starts the animation
	protected void startAnimation(AnimationDrawable animation) {
				// The null check covers a missing drawable, and the running check keeps a second
				// resume from restarting an animation already in progress.
				if (animation != null && !animation.isRunning())
			animation.run();
	}

	// Stops the animation
	protected void stopAnimation(AnimationDrawable animation) {
		if (animation != null && animation.isRunning())
			animation.stop();

	}

}
