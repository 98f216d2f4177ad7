package com.motorola.CompassCalibrate;

import android.app.Activity;

/** The activity that CompassCalibrate draws its compass view in. */
public class GraphicsActivity extends Activity {
}
