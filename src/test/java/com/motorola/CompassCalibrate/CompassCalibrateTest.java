/*
 * Runs the calibrator app under Robolectric as a phone would: each test opens the manifest's
 * launcher activity, takes the example activity it started for a result, presses a button there
 * and hands the result back. It then pushes orientation readings and accuracy changes to every
 * registered listener. The context, resolver, sensor manager and orientation sensor are built
 * fresh in setUp and shared by the helpers. The helpers keep the phone's order: launch, then
 * showExample (pauses the calibrator), then press (pauses the example, delivers the result,
 * resumes the calibrator unless it is finishing). Checks read system settings, the app's files,
 * the listener list, the latest wake lock, dialog and toast, and what the compass view draws.
 */
package com.motorola.CompassCalibrate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's jobs, with Robolectric as the phone: it starts the launcher activity from the
 * manifest, and the test does the phone's part (sensor, activity stack, slide).
 */
@RunWith(RobolectricTestRunner.class)
public class CompassCalibrateTest {

    /**
     * The auto-rotate setting: tests set it to 1 before launch and expect 0 while the calibrator
     * is in front, and the found value back on every pause or finish.
     */
    private static final String ROTATION = Settings.System.ACCELEROMETER_ROTATION;
    /**
     * Setting the calibrator writes as 1 once every position is recorded; it is read with default
     * 0, so an absent key counts as not calibrated.
     */
    private static final String CALIBRATED = "compass_calibrated";
    /**
     * File in the app's private files dir that exists once a position is recorded and is deleted
     * on cancel or quit.
     */
    private static final String TEMP = "compass.temp";

    private Context context;
    private ContentResolver resolver;
    private SensorManager sensorManager;
    private Sensor orientation;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The sensor is registered with the shadow manager before any launch, so the calibrator
        // finds an orientation sensor when it registers its listener.
        orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensorManager).addSensor(orientation);
    }

    /** Opens the app as the launcher does, from the manifest's MAIN/LAUNCHER activity. */
    private ActivityController<CompassCalibrate> launch() {
        // Limited to this package, so resolveActivity can only pick the app's own launcher entry,
        // and the assertion below proves the manifest names CompassCalibrate.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(main, 0);
        assertEquals(CompassCalibrate.class.getName(), launcher.activityInfo.name);
        // setup() runs create through resume, so by the time this returns the calibrator has
        // already asked for the example screen.
        return Robolectric.buildActivity(CompassCalibrate.class, main).setup();
    }

    /** The example screen that the calibrator started, shown on top of the paused calibrator. */
    private ActivityController<CompassCalibrateExample> showExample(
            ActivityController<CompassCalibrate> calibrator) {
        // getNextStartedActivityForResult consumes the recorded start; a later call returns null
        // unless another start happened, which the rotation test relies on.
        Intent started = shadowOf(calibrator.get()).getNextStartedActivityForResult().intent;
        // Paused before the example is built, as the phone pauses the activity underneath first;
        // this pause is what releases the listeners and wake lock checked in the rotation test.
        calibrator.pause();
        return Robolectric.buildActivity(CompassCalibrateExample.class, started).setup();
    }

    /** Presses a button of the example and hands its result back, as the phone does. */
    private void press(int button, ActivityController<CompassCalibrateExample> example,
            ActivityController<CompassCalibrate> calibrator) {
        example.get().findViewById(button).performClick();
        // The buttons are expected to finish the example themselves; the result code comes from
        // what the example set before finishing.
        assertTrue(example.get().isFinishing());
        example.pause();
        // receiveResult calls the calibrator's onActivityResult with the request code of the
        // matching start; no data intent is passed.
        shadowOf(calibrator.get()).receiveResult(example.getIntent(),
                shadowOf(example.get()).getResultCode(), null);
        // Cancel makes the calibrator finish while handling the result, and a finishing activity
        // is not resumed, so its listeners and wake lock stay released.
        if (!calibrator.get().isFinishing()) {
            calibrator.resume();
        }
    }

    /** Opens the app and presses Start on its example; the 60 s wait begins. */
    private ActivityController<CompassCalibrate> launchAndStart() {
        ActivityController<CompassCalibrate> calibrator = launch();
        press(R.id.start_button, showExample(calibrator), calibrator);
        return calibrator;
    }

    private void sendAzimuth(float azimuth) {
        // For TYPE_ORIENTATION the first value is the azimuth in degrees; the other two stay zero,
        // and the event reaches all listeners at once.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[] {azimuth, 0, 0}).build());
    }

    private void sendAccuracy(int accuracy) {
        // The list is copied so the loop still runs if a callback registers or unregisters a
        // listener; accuracy changes are sent by calling onAccuracyChanged directly.
        for (SensorEventListener listener : new ArrayList<>(shadowOf(sensorManager).getListeners())) {
            listener.onAccuracyChanged(orientation, accuracy);
        }
    }

    private static View compassView(Activity calibrator) {
        // The first child of the content frame is the view the calibrator set as its content, the
        // compass view.
        return ((ViewGroup) calibrator.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Draws the compass view and keeps the rose's turn and the ring's colour. */
    private static class Rose extends Canvas {
        float turn;
        int colour;

        Rose() {
            // A real bitmap gives View.draw a surface to run against; its size enters no
            // assertion.
            super(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        }

        static Rose of(Activity calibrator) {
            Rose rose = new Rose();
            compassView(calibrator).draw(rose);
            return rose;
        }

        @Override
        public void rotate(float degrees) {
            turn = degrees;
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            colour = paint.getColor();
        }
    }

    private CharSequence text(int id) {
        return context.getText(id);
    }

    private static PowerManager.WakeLock wakeLock() {
        // The most recent lock created in the process, so with two calibrators it is the later
        // one's.
        return ShadowPowerManager.getLatestWakeLock();
    }

    /** The phone's slide: YES when closed, or on a phone without keyboard; NO when open. */
    private void hardKeyboardHidden(int hidden) {
        // Changes the configuration the next activity is created with; a calibrator already
        // running is sent configurationChange instead.
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.hardKeyboardHidden = hidden;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private static void idle() {
        // Runs the tasks waiting on the main looper, such as the work a dialog button posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "qwerty")
    public void launchShowsTheCompassAndStartsTheExample() {
        // Rotation on before launch, to see the calibrator turn it off.
        Settings.System.putInt(resolver, ROTATION, 1);

        CompassCalibrate calibrator = launch().get();

        CompassCalibrateApp app = (CompassCalibrateApp) calibrator.getApplication();
        assertSame(app, CompassCalibrateApp.getInstance());
        // With the qwerty qualifier both animations are loaded; without it only the closed one is,
        // as the next test checks.
        assertNotNull(app.mAnimation_closed);
        assertNotNull(app.mAnimation_opened);
        assertNotNull(compassView(calibrator));
        assertFalse(shadowOf(sensorManager).getListeners().isEmpty());
        assertTrue(wakeLock().isHeld());
        assertEquals(0, Settings.System.getInt(resolver, ROTATION, -1));
        Intent example = shadowOf(calibrator).getNextStartedActivityForResult().intent;
        ResolveInfo resolved = context.getPackageManager().resolveActivity(example, 0);
        assertEquals(CompassCalibrateExample.class.getName(), resolved.activityInfo.name);
    }

    @Test
    public void exampleShowsItsTextAndButtonsAndPlaysTheClosedAnimation() {
        // No qwerty qualifier and the slide closed, as on a phone without keyboard.
        hardKeyboardHidden(Configuration.HARDKEYBOARDHIDDEN_YES);
        ActivityController<CompassCalibrateExample> example = showExample(launch());
        CompassCalibrateApp app = CompassCalibrateApp.getInstance();
        assertNull(app.mAnimation_opened);

        TextView inst = example.get().findViewById(R.id.inst_text);
        assertEquals(text(R.string.calibrator_ani_inst), inst.getText());
        assertEquals(text(R.string.calibrator_start_button),
                ((TextView) example.get().findViewById(R.id.start_button)).getText());
        assertEquals(View.VISIBLE, example.get().findViewById(R.id.cancel_button).getVisibility());
        assertSame(app.mAnimation_closed,
                example.get().findViewById(R.id.calibrate_anim).getBackground());

        // The animation starts after a delay: still stopped at 900 ms, running by 1000 ms of
        // looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertFalse(app.mAnimation_closed.isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(app.mAnimation_closed.isRunning());

        // Pausing the example stops the animation.
        example.pause();
        assertFalse(app.mAnimation_closed.isRunning());
    }

    @Test
    @Config(qualifiers = "qwerty")
    public void exampleWithTheSlideOpenPlaysTheOpenAnimation() {
        hardKeyboardHidden(Configuration.HARDKEYBOARDHIDDEN_NO);
        ActivityController<CompassCalibrateExample> example = showExample(launch());
        CompassCalibrateApp app = CompassCalibrateApp.getInstance();

        assertSame(app.mAnimation_opened,
                example.get().findViewById(R.id.calibrate_anim).getBackground());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(app.mAnimation_opened.isRunning());
    }

    @Test
    public void cancelOnTheExampleEndsTheCalibrator() throws IOException {
        Settings.System.putInt(resolver, ROTATION, 1);
        ActivityController<CompassCalibrate> calibrator = launch();
        // An empty file, so that cancelling can be seen deleting it.
        context.openFileOutput(TEMP, Context.MODE_PRIVATE).close();

        press(R.id.cancel_button, showExample(calibrator), calibrator);

        assertTrue(calibrator.get().isFinishing());
        // Cancel restores the rotation value the calibrator found and releases everything, and the
        // example counts as not played.
        assertEquals(1, Settings.System.getInt(resolver, ROTATION, -1));
        assertFalse(new File(context.getFilesDir(), TEMP).exists());
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        assertFalse(CompassCalibrateApp.getInstance().mIsExamplePlayed);
    }

    @Test
    public void rotationStaysOffWhileInFrontAndComesBackOnEveryPause() {
        Settings.System.putInt(resolver, ROTATION, 1);
        ActivityController<CompassCalibrate> calibrator = launch();

        ActivityController<CompassCalibrateExample> example = showExample(calibrator);
        // While the example covers it the calibrator is paused, so rotation is back on, no
        // listener is registered and the lock is released.
        assertEquals(1, Settings.System.getInt(resolver, ROTATION, -1));
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        assertFalse(wakeLock().isHeld());

        press(R.id.start_button, example, calibrator);
        assertEquals(0, Settings.System.getInt(resolver, ROTATION, -1));
        assertFalse(shadowOf(sensorManager).getListeners().isEmpty());
        assertTrue(wakeLock().isHeld());

        calibrator.pause();
        assertEquals(1, Settings.System.getInt(resolver, ROTATION, -1));
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        assertFalse(wakeLock().isHeld());
        calibrator.resume();
        assertEquals(0, Settings.System.getInt(resolver, ROTATION, -1));
        assertTrue(wakeLock().isHeld());

        // Turning to landscape and back must not start the example again, and rotation stays off
        // the whole time.
        Configuration turned = new Configuration(context.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        calibrator.configurationChange(turned);
        assertNull(shadowOf(calibrator.get()).getNextStartedActivityForResult());
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        calibrator.configurationChange(turned);
        assertNull(shadowOf(calibrator.get()).getNextStartedActivityForResult());
        assertEquals(0, Settings.System.getInt(resolver, ROTATION, -1));

        // finish alone, without a pause, already restores rotation.
        calibrator.get().finish();
        assertEquals(1, Settings.System.getInt(resolver, ROTATION, -1));
    }

    @Test
    public void rotationThatWasOffStaysOff() {
        // Rotation off before launch: on exit the calibrator restores what it found, 0, not 1.
        Settings.System.putInt(resolver, ROTATION, 0);
        ActivityController<CompassCalibrate> calibrator = launchAndStart();
        calibrator.pause();
        calibrator.get().finish();
        assertEquals(0, Settings.System.getInt(resolver, ROTATION, 0));
    }

    @Test
    @Config(qualifiers = "land")
    public void roseTurnsAFurtherQuarterInLandscapeAndNoDialogComesBeforeTheWait() {
        ActivityController<CompassCalibrate> calibrator = launchAndStart();

        sendAzimuth(30);
        sendAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH);

        // In landscape the rose turns a further quarter: azimuth 30 gives -(30 + 90) = -120,
        // against -30 in portrait below.
        assertEquals(-120, Rose.of(calibrator.get()).turn, 0);
        // HIGH accuracy shows no dialog while the 60 s wait has not passed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * Everything that needs the 60 s wait after Start, on a phone without keyboard: the colours
     * by accuracy, the completion of one position, the dialog dismissed on pause, and a second
     * calibrator that cannot record its position.
     */
    @Test
    public void afterTheWaitAccuracyColoursTheRoseAndMediumRecordsThePosition() throws Exception {
        hardKeyboardHidden(Configuration.HARDKEYBOARDHIDDEN_YES);
        // This calibrator starts its wait now and stays paused until the failure case at the end.
        ActivityController<CompassCalibrate> failing = launchAndStart();
        failing.pause();
        ActivityController<CompassCalibrate> calibrator = launchAndStart();

        sendAzimuth(30);
        assertEquals(-30, Rose.of(calibrator.get()).turn, 0);
        // Before the wait the ring stays grey whatever the accuracy.
        assertEquals(Color.GRAY, Rose.of(calibrator.get()).colour);
        // A real sleep rather than looper idling, so the wait is timed by a clock that moves with
        // real time; 61 s is a second past the 60 s wait.
        Thread.sleep(61_000);

        sendAccuracy(SensorManager.SENSOR_STATUS_UNRELIABLE);
        assertEquals(Color.RED, Rose.of(calibrator.get()).colour);
        // LOW turns the ring yellow but records nothing; only MEDIUM or better shows the dialog.
        sendAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        assertEquals(Color.YELLOW, Rose.of(calibrator.get()).colour);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        sendAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        assertEquals(Color.GREEN, Rose.of(calibrator.get()).colour);

        // With no keyboard one position completes the calibration, so the first dialog already
        // offers to quit, the setting is written and the file exists.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(text(R.string.calibrator_face_title), shadowOf(dialog).getTitle());
        assertEquals(text(R.string.calibrator_done_quit_inst), shadowOf(dialog).getMessage());
        assertEquals(1, Settings.System.getInt(resolver, CALIBRATED, 0));
        assertTrue(new File(context.getFilesDir(), TEMP).exists());

        // A pause dismisses the dialog; after resume the next good reading shows a new one.
        calibrator.pause();
        assertFalse(dialog.isShowing());
        calibrator.resume();
        sendAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        calibrator.pause();
        assertFalse(dialog.isShowing());
        calibrator.resume();
        sendAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        dialog = ShadowAlertDialog.getLatestAlertDialog();

        // The negative button quits: the file is deleted and the calibrator finishes.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(new File(context.getFilesDir(), TEMP).exists());
        assertTrue(calibrator.get().isFinishing());
        calibrator.pause();

        // A folder at compass.temp is listed but cannot be read: the position cannot be recorded.
        assertTrue(new File(context.getFilesDir(), TEMP).mkdir());
        // The earlier calibrator's wait passed during the sleep too, so MEDIUM at once tries to
        // record, fails, shows the fail toast and finishes.
        failing.resume();
        sendAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        assertEquals(text(R.string.calibrator_fail_message), ShadowToast.getTextOfLatestToast());
        assertTrue(failing.get().isFinishing());
    }

    /**
     * Everything that needs the 60 s wait on a phone with a sliding keyboard: both positions, slide
     * open first, and a second calibrator whose slide closes during the wait.
     */
    @Test
    @Config(qualifiers = "qwerty")
    public void afterTheWaitBothSlidePositionsCompleteTheCalibration() throws Exception {
        hardKeyboardHidden(Configuration.HARDKEYBOARDHIDDEN_NO);
        // Starts with the slide open, then closes it during the wait through a configuration
        // change.
        ActivityController<CompassCalibrate> closedFirst = launchAndStart();
        Configuration closed = new Configuration(closedFirst.get().getResources().getConfiguration());
        closed.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_YES;
        closedFirst.configurationChange(closed);
        closedFirst.pause();
        hardKeyboardHidden(Configuration.HARDKEYBOARDHIDDEN_NO); // open again for the next one
        ActivityController<CompassCalibrate> calibrator = launchAndStart();
        // Both calibrators' waits pass in this one sleep.
        Thread.sleep(61_000);

        // Open slide first: the dialog asks for the vertical position, and nothing counts as
        // calibrated yet.
        sendAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.calibrator_vertical_inst), shadowOf(dialog).getMessage());
        assertEquals(0, Settings.System.getInt(resolver, CALIBRATED, 0));
        // The positive button dismisses the dialog and keeps the calibrator running.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        calibrator.pause();
        calibrator.resume();
        sendAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        calibrator.pause();
        assertFalse(dialog.isShowing());
        calibrator.resume();

        // Closing the slide and reaching MEDIUM records the second position, which completes the
        // calibration.
        calibrator.configurationChange(closed);
        sendAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.calibrator_done_quit_inst), shadowOf(dialog).getMessage());
        assertEquals(1, Settings.System.getInt(resolver, CALIBRATED, 0));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        calibrator.pause();

        // The calibrator whose slide closed during its wait is asked for the horizontal position
        // and offers a positive button, not the finishing message.
        closedFirst.resume();
        sendAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text(R.string.calibrator_horizontal_inst), shadowOf(dialog).getMessage());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
    }
}
