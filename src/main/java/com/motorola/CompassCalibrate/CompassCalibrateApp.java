package com.motorola.CompassCalibrate;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;

/**
 * This class loads and stores the animations for Compass Calibration so they
 * are loaded only once per process.
 */
public class CompassCalibrateApp extends Application {

    /**
     * Set by the constructor, so getInstance returns this process's application object once it is
     * constructed.
     */
    private static CompassCalibrateApp sMe;
    public AnimationDrawable mAnimation_opened; // = animation
    public AnimationDrawable mAnimation_closed; // = animation

    private static final String TAG = "CompassCalibrateApp";
    private static final boolean DEBUG = false;

    public boolean mIsExamplePlayed = false;

    public CompassCalibrateApp() {
        sMe = this;
    }

    @Override
    public void onCreate() {

        // The open-slide animation is loaded only on devices with a hardware keyboard; otherwise
        // it stays null.
        if (mAnimation_opened == null) { // If Animation isn't stored yet
            // Try to open an animation for Open Face
            if  (getResources().getConfiguration().keyboard
                    != Configuration.KEYBOARD_NOKEYS) //check if open face animation should be loaded
            {
                mAnimation_opened = (AnimationDrawable)getApplicationContext().getResources().getDrawable(R.anim.calibrate_anim_open);
            }
        }

        // The closed-slide animation is always loaded.
        if (mAnimation_closed == null) // check if we have to load closed face
                                       // animation
        {
            mAnimation_closed = (AnimationDrawable) getApplicationContext()
                    .getResources()
                    .getDrawable(R.anim.calibrate_anim);
        }
    }

    static CompassCalibrateApp getInstance() {
        return sMe;
    }

}
