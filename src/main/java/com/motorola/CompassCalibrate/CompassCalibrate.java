/*
 * Shows a compass dial that follows the orientation sensor and walks the user through calibrating
 * it, once with a hardware keyboard slide closed and, on devices that report a keyboard, once with
 * it open. On first creation it launches the example screen for a result; Start there begins a
 * 60-second wait, after which the dial turns from gray to accuracy colors and an accuracy of
 * medium or better raises the completion dialog. Which slide positions are done lives in a private
 * temp file that onCreateDialog reads and rewrites through checkFaces, so the record survives
 * recreation; when the required positions are done a system setting is written. Auto-rotation is
 * switched off while the screen is in front and restored on pause and finish, and a screen wake
 * lock is held between onResume and onPause.
 */
package com.motorola.CompassCalibrate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Timer;
import java.util.TimerTask;

public class CompassCalibrate extends GraphicsActivity {

    private static final String TAG = "CompassCalibrate";
    private static final boolean DEBUG = true;
    private SensorManager mSensorManager;
    private SampleView mView;
    /**
     * Latest orientation values from onSensorChanged; index 0 is the azimuth in degrees that
     * rotates the dial. Null until the first event, in which case onDraw draws the dial unrotated.
     */
    private float[] mValues;
    /**
     * Last accuracy reported to the listener; onDraw picks the dial color from it and
     * onAccuracyChanged compares it against medium to raise the dialog.
     */
    private int mAccuracy;

    private static final int DIALOG_COMPLETED_ID = 1;
    private static final String KEY_IN_SETTINGDB = "compass_calibrated";
    /**
     * Set when the completion dialog is built and cleared on every onResume; while true
     * onAccuracyChanged requests no dialog.
     */
    private boolean completed = false;
    private boolean instructions_shown = false;
    private boolean comp_dialog_shown = false;
    private boolean mHardKeyboardAttached;
    private boolean mHardKeyboardHidden;
    /**
     * Slide positions recorded so far; both only ever go from false to true, and checkFaces merges
     * them with the temp file.
     */
    private boolean slideOpened = false;
    private boolean slideClosed = false;
    /**
     * Written by the timer thread and read on the UI and sensor threads; false means the wait is
     * still running, so the dial is gray and no dialog appears.
     */
    private boolean go = false;
    private Sensor mSensor;
    private PowerManager.WakeLock wakeLock;
    private PowerManager pm;
    private Timer timer;
    private long goAt; // when the 60 s wait ends, 0 before Start
    /**
     * Name of the private app file whose lines record finished positions; it is deleted by the
     * Quit button and by finish.
     */
    private String path = "compass.temp";

    private static final String CALIBRATE_EXAMPLE_LAUNCHED = "calibrate_example_launched";
    /**
     * Bundle key for goAt, so a recreated activity can finish or resume the wait.
     */
    private static final String CALIBRATION_GO_AT = "calibration_go_at";

    /**
     * Saved under CALIBRATE_EXAMPLE_LAUNCHED so a recreated activity does not start the example
     * again.
     */
    private boolean mCalibrateExampleLaunched = false;

    /**
     * Captured by checkAccelerometer in onCreate; true means rotation was on when calibration
     * began and must be switched back on when the user leaves.
     */
    private boolean accel_was_enabled = false;

    private boolean isInstructionShown = false;

    /**
     * Request code that onActivityResult matches to recognize the example screen's answer.
     */
    private int CALIBRATE_EXAMPLE_REQUEST = 20;

    @Override
    protected void onCreate(Bundle icicle) {
        Log.d(TAG, "onCreate called");
        super.onCreate(icicle);
        // A calibrator recreated by a slide or rotation keeps the wait ended and the example shown;
        // one recreated during the wait sets go itself when the wait ends.
        goAt = icicle != null ? icicle.getLong(CALIBRATION_GO_AT) : 0;
        // Example: Start pressed at T saves goAt = T + 60000; recreated at T + 70000, go is true
        // at once; recreated at T + 30000, go stays false and the timer below fires after the
        // remaining 30000 ms.
        go = goAt != 0 && goAt <= System.currentTimeMillis();
        mCalibrateExampleLaunched = icicle != null && icicle.getBoolean(CALIBRATE_EXAMPLE_LAUNCHED);
        if (!go && goAt != 0) {
            timer = new Timer();
            // Math.max keeps the delay from going negative if the wait ends between the check
            // above and this call, since Timer.schedule rejects negative delays.
            timer.schedule(new TimerTask() {
                public void run() {
                    go = true;
                    timer.cancel();
                }
            }, Math.max(0, goAt - System.currentTimeMillis()));
        }

        // Rotation is turned off only when it was on, and checkAccelerometer records that fact so
        // resetAccelerometer knows whether to restore it.
        if (checkAccelerometer()) {
            toggleAccelerometer(false);
        }

        // A device with no hardware keyboard only needs the closed position calibrated;
        // onCreateDialog tests this flag.
        mHardKeyboardAttached =
                getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // The listener fills mValues and mAccuracy; onPause unregisters it and onResume registers
        // it again.
        mSensorManager.registerListener(mListener, mSensor,
                SensorManager.SENSOR_DELAY_GAME);
        mView = new SampleView(this);
        setContentView(mView);
        pm = (PowerManager) getSystemService(POWER_SERVICE);
        // A bright-screen wake lock keeps the display on while the user turns the device; it is
        // acquired in onResume and released in onPause.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "CompassCalibrate");
        // Without reference counting, the single release in onPause undoes any number of acquires.
        wakeLock.setReferenceCounted(false);
        /* if first instance of CompassCalibrate - show instructions. if
         * orientation changed or some other runtime change -> don't restart
         * instructions
         */
        if (icicle == null
                || (icicle != null && !icicle
                        .getBoolean(CALIBRATE_EXAMPLE_LAUNCHED))) {
            Log.d(
                    TAG,
                    "startCalibrateExample, mCalibrateExampleLaunched set to true, icicle:"
                            + (icicle == null ? "null" : "not null"));
            // Runs when there is no saved state, or the saved state says the example was never
            // launched; the flag set next is what onSaveInstanceState stores.
            startCalibrateExample();
            mCalibrateExampleLaunched = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so that returning to the screen lets a medium or better accuracy raise the
        // dialog again.
        completed = false;
        mSensorManager.registerListener(mListener, mSensor,
                SensorManager.SENSOR_DELAY_GAME);

        getHardKeyboardHiddenStatus();
        // onPause may have turned rotation back on for the user, so it is turned off again while
        // calibrating.
        if (accel_was_enabled) {
            toggleAccelerometer(false);
        }
        wakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any dialog is dismissed and removed before the pause, and the user's rotation setting is
        // restored while another screen is in front.
        dismissDialogs();
        resetAccelerometer();
        mSensorManager.unregisterListener(mListener);
        wakeLock.release();
    }

    /* method to display Completed popup */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Called by showDialog only when no cached dialog exists; the buttons call removeDialog,
        // so each later showDialog rebuilds it and re-evaluates the positions.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                mView.getContext());

        switch (id) {

        case DIALOG_COMPLETED_ID:
            // The current keyboard state decides which position was just calibrated: hidden counts
            // as closed, otherwise open.
            getHardKeyboardHiddenStatus();
            completed = true;
            builder.setTitle(R.string.calibrator_face_title);
            // The first checkFaces loads earlier positions from the file, or creates it; after the
            // current position is set, the second call writes the union. Example: file holds
            // slideClosed and the keyboard is now open, so both flags end true and the done branch
            // follows.
            checkFaces();
            if (mHardKeyboardHidden) {
                slideClosed = true;
            } else {
                slideOpened = true;
            }
            checkFaces();
            // check if compass is calibrated for both faces
            int lidKeyboardAccessibility = getResources().getInteger(17694729);
            int msgId;
            // If calibration is done for both faces then show done screen
            if ((slideOpened && slideClosed)
                    || (!mHardKeyboardAttached && slideClosed)
                    || lidKeyboardAccessibility == 0) {
                // Stores compass_calibrated = 1 in the system settings.
                Settings.System.putInt(getContentResolver(),
                        KEY_IN_SETTINGDB, 1);

                if (DEBUG) Log.d(TAG, "Compass Calibrated. Set " + KEY_IN_SETTINGDB + " to 1 in Secure Settings DB!");

                msgId = R.string.calibrator_done_quit_inst;
            } else if (slideClosed) // calibrated for closed face. display
                                    // calibrate horizontal instructions
            {
                msgId = R.string.calibrator_horizontal_inst;
            } else // calibrated for open face. display calibrate vertical
                   // instructions
            {
                msgId = R.string.calibrator_vertical_inst;
            }
            builder.setMessage(msgId);

            // The button appears only when a keyboard exists, a position is still missing and the
            // resource value is not 0.
            if (mHardKeyboardAttached
                    && (!slideOpened || !slideClosed)
                    && lidKeyboardAccessibility != 0)
            // If not calibrated for one of them then display Calibrate other
            // face button
            {
                builder.setPositiveButton(
                        R.string.calibrator__otherface_button,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Clearing the flag lets onAccuracyChanged show the dialog again
                                // for the other position; removing it makes onCreateDialog record
                                // that position then.
                                comp_dialog_shown = false;
                                dismissDialog(DIALOG_COMPLETED_ID);
                                removeDialog(DIALOG_COMPLETED_ID);
                            }
                        });
            }
            // Quit button: end Compass Calibration activity
            builder.setNegativeButton(R.string.calibrator_quit_button,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            comp_dialog_shown = false;
                            dismissDialog(DIALOG_COMPLETED_ID);
                            mView.getContext().deleteFile(path);
                            finish();
                        }
                    });

            // The builder produces a new dialog each time, so the message and buttons reflect the
            // flags computed above.
            dialog = builder.create();
            // Set once the dialog exists: a failed checkFaces above finishes, and finish must not
            // dismiss a dialog that showDialog has not registered yet.
            comp_dialog_shown = true;
            break;
        default:
            dialog = builder.create();
            break;
        }
        return dialog;
    }

    /**
     * Full-screen view that draws the dial, rotated by the azimuth and colored by the state of the
     * wait and the accuracy.
     */
    private class SampleView extends View {
        private Paint mPaint = new Paint();
        private Path mPath = new Path();

        public SampleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Paint paint = mPaint;
            canvas.drawColor(Color.BLACK);

            paint.setAntiAlias(true);

            int orientation = getResources().getConfiguration().orientation;

            // change color to gray if not ready
            if (go) {
                // Medium and high share green, low is yellow, unreliable red, and any other value
                // white.
                switch (mAccuracy) // Picking color according to accuracy
                {
                case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:
                case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM:
                    paint.setColor(Color.GREEN);
                    break;
                case SensorManager.SENSOR_STATUS_ACCURACY_LOW:
                    paint.setColor(Color.YELLOW);
                    break;
                case SensorManager.SENSOR_STATUS_UNRELIABLE:
                    paint.setColor(Color.RED);
                    break;
                default:
                    paint.setColor(Color.WHITE);
                }
            } else
                paint.setColor(Color.GRAY);

            int w = canvas.getWidth();
            int h = canvas.getHeight();
            int cx = w / 2;
            int cy;
            // The center sits above the middle, 35 px in landscape and 20 px otherwise.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                cy = h / 2 - 35;
            else
                cy = h / 2 - 20;
            int cz;
            // Example: a 480x800 portrait canvas gives cx 240, cy 380 and cz = min(240, 380) - 15
            // = 225, so the ring radius is 212.
            if (orientation == Configuration.ORIENTATION_PORTRAIT)
                cz = Math.min(cx, cy) - 15;
            else
                cz = Math.min(cx, cy);

            canvas.translate(cx, cy);
            if (mValues != null) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    // In portrait an azimuth of 30 rotates the canvas by -30 so N points north;
                    // landscape subtracts a further 90, giving -120.
                    canvas.rotate(-mValues[0] - 90);
                } else
                    canvas.rotate(-mValues[0]);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10);
            // Ring of stroke width 10; the letters and arrow that follow use fill style on the
            // same paint.
            canvas.drawCircle(0, 0, cz - 13, mPaint);
            paint.setStyle(Paint.Style.FILL);

            paint.setTextSize(20);
            canvas.drawText("N", -cz / 12, -cz * 3 / 4 + 13, mPaint);
            canvas.drawText("S", -cz / 12, cz * 7 / 8 - 8, mPaint);

            // Arrowhead triangle tipped at -cz/2 - 20 with a 20 px base at -cz/2 + 20, drawn above
            // the center toward N.
            mPath.moveTo(0, -cz / 2 - 20);
            mPath.lineTo(-10, -cz / 2 + 20);
            mPath.lineTo(10, -cz / 2 + 20);
            mPath.close();
            canvas.drawPath(mPath, mPaint);

            canvas.drawLine(0, -cz / 2, 0, cz / 2, mPaint);

            canvas.drawText("E", cz * 3 / 4 - 10, cz / 12, mPaint);
            canvas.drawText("W", -cz + 20, cz / 12, mPaint);
        }

        @Override
        protected void onAttachedToWindow() {
            super.onAttachedToWindow();
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
        }
    }

    /**
     * Every way out passes through here: Quit, Cancel in the example, and file errors. It
     * dismisses dialogs, restores rotation, deletes the temp file, stops sensor updates and clears
     * the app's mIsExamplePlayed flag.
     */
    public void finish() {
        dismissDialogs();
        resetAccelerometer();
        deleteTempFiles();
        mSensorManager.unregisterListener(mListener);
        CompassCalibrateApp.getInstance().mIsExamplePlayed = false;
        super.finish();
        if (DEBUG)
            Log.d(TAG, "finish called instructions_shown=" + instructions_shown);
    }

    /**
     * Merges the position flags with the temp file. If the file is absent it is created holding
     * the current flags; otherwise any line naming a position sets that flag, and the file is
     * rewritten with the union. Read or write errors show a toast and finish.
     */
    protected void checkFaces() {
        Context context = mView.getContext();
        boolean exists = false;
        String files[] = context.fileList();

        // Existence is checked against the app's file list rather than by catching a failed open.
        for (String file : files) {
            if (file.equals(path))
                exists = true;
        }

        if (!exists) {
            try {
                BufferedWriter out = new BufferedWriter(
                        new OutputStreamWriter(context.openFileOutput(path,
                                Context.MODE_PRIVATE)));
                if (slideOpened) {
                    // Each entry starts with a newline, so the first line read back is empty; the
                    // contains checks below tolerate this.
                    out.write("\nslideOpened");
                }
                if (slideClosed) {
                    out.write("\nslideClosed");
                }
                out.close();
            } catch (FileNotFoundException e) // if file doesn't exist - nothing
                                              // had been written - show error
                                              // message and finish calibration
            {
                if (DEBUG)
                    Log.e(TAG, "Can't find a file " + path);
                showErrorAndFinish();
            } catch (IOException e) {
                if (DEBUG)
                    Log.e(TAG, "Can't open a file " + path);
                showErrorAndFinish();
            }
        } else // check content of a file and write if necessary
        {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        context.openFileInput(path)));
                String str;

                while ((str = in.readLine()) != null) {
                    if (str.contains("slideOpened")) {
                        slideOpened = true;
                    }
                    if (str.contains("slideClosed")) {
                        slideClosed = true;
                    }
                }
                in.close();

                // Opening with MODE_PRIVATE truncates the file, so it ends up holding exactly the
                // merged flags.
                BufferedWriter out = new BufferedWriter(
                        new OutputStreamWriter(context.openFileOutput(path,
                                Context.MODE_PRIVATE)));
                if (slideOpened) {
                    out.write("\nslideOpened");
                }
                if (slideClosed) {
                    out.write("\nslideClosed");
                }
                out.close();
            } catch (FileNotFoundException e) {
                showErrorAndFinish();
            } catch (IOException e) {
                showErrorAndFinish();
            }
        }
    }

    protected void deleteTempFiles() {
        mView.getContext().deleteFile(path);
    }

    protected boolean checkAccelerometer() {
        // A missing setting reads as 0, which counts as rotation off.
        accel_was_enabled = (Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
        return accel_was_enabled;
    }

    protected void toggleAccelerometer(boolean on) {
        Settings.System.putInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, on ? 1 : 0);
    }

    /**
     * Restores only if rotation was on before. The flag stays, so onResume turns rotation off again
     * when the calibrator comes back to the front.
     */
    protected void resetAccelerometer() {
        if (accel_was_enabled) {
            toggleAccelerometer(true);
        }
    }

    protected void getHardKeyboardHiddenStatus() {
        // True only when the configuration reports the hardware keyboard as hidden, which
        // onCreateDialog treats as the closed position.
        mHardKeyboardHidden = getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES;
    }

    protected void CompletedDialog() {
        showDialog(DIALOG_COMPLETED_ID);
    }

    private final SensorEventListener mListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            // Every sensor event triggers a redraw with the new azimuth.
            mValues = event.values;
            if (mView != null) {
                mView.invalidate();
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            // If calibration is successful - display popup
            mAccuracy = accuracy;
            // Accuracy constants rise from unreliable to high, so this passes for medium or high,
            // and only once the wait has ended and neither the completed flag nor an open dialog
            // blocks it.
            if (mAccuracy >= SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM
                    && go && !completed && !instructions_shown
                    && !comp_dialog_shown) {
                CompletedDialog();
            }
        }
    };

    /** Launches the calibration example screen. */
    protected void startCalibrateExample() {
        Log.d(TAG, "startCalibrateExample called ");
        Intent inExample = new Intent();
        // Explicit component name; the result comes back to onActivityResult under
        // CALIBRATE_EXAMPLE_REQUEST.
        inExample.setClassName("com.motorola.CompassCalibrate",
                "com.motorola.CompassCalibrate.CompassCalibrateExample");
        startActivityForResult(inExample, CALIBRATE_EXAMPLE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CALIBRATE_EXAMPLE_REQUEST) {
            // Cancel or Back ends calibration entirely; other result codes are ignored.
            if (resultCode == RESULT_CANCELED) { // back was pressed
                Log.d(TAG, "got result Not-OK from CompassCalibrateExample");
                finish();
            } else if (resultCode == RESULT_OK) { // start button pressed
                Log.d(TAG, "got result OK from CompassCalibrateExample");
                // goAt is kept so onSaveInstanceState can save it and a recreated activity can
                // resume the remaining wait.
                goAt = System.currentTimeMillis() + 60000L;
                timer = new Timer();
                // The task runs on the timer's own thread; cancelling inside it ends that thread
                // after it sets go.
                timer.schedule(new TimerTask() {

                    public void run() {
                        go = true;
                        timer.cancel();
                    }
                }, 60000L);

            }

        }
    }

    /**
     * Checks whether some dialogs are shown and closes them.
     */
    protected void dismissDialogs() {
        // dismissDialog is called only when the flag says the dialog is showing; removing it makes
        // a later showDialog build it anew.
        if (comp_dialog_shown) {
            // Called from onPause and finish, both of which can happen while the dialog is open.
            dismissDialog(DIALOG_COMPLETED_ID);
            removeDialog(DIALOG_COMPLETED_ID);

            comp_dialog_shown = false;
        }
    }

    private void showErrorAndFinish() {
        // Long toast with the failure message, then the same cleanup as any other exit.
        Toast.makeText(this, R.string.calibrator_fail_message,
                Toast.LENGTH_LONG).show();
        mSensorManager.unregisterListener(mListener);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState callled");
        /* save state */
        outState.putBoolean(CALIBRATE_EXAMPLE_LAUNCHED,
                mCalibrateExampleLaunched);
        // Zero when Start was never pressed, which onCreate reads as no wait pending.
        outState.putLong(CALIBRATION_GO_AT, goAt);
    }
}
