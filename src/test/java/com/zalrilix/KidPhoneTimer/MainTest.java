/*
 * Drives the Main activity under Robolectric: each test launches it through the package's launch
 * intent, fills its fields or menu, presses a control, then checks the scheduled alarm, the posted
 * notification, the "com.zalrilix.TimesUp" preferences and any home-screen widget. setUp fetches
 * the application and its alarm and notification services before every test. The preferences are
 * read and written directly, so a test can seed saved state before launch and verify what Main
 * stored afterwards. The helpers launch, type, cancelWithPassword and latestText wrap the steps
 * that several tests repeat.
 */
package com.zalrilix.KidPhoneTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private Application app;
    private SharedPreferences settings;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Tests seed and read this file directly, so the name must match the one Main uses.
        // Otherwise the restore, save and reset checks below see nothing.
        settings = app.getSharedPreferences("com.zalrilix.TimesUp", Context.MODE_PRIVATE);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Resolving the launcher intent also checks that the manifest makes Main the entry activity.
     * setup() runs create, start and resume, so the fields already hold their restored values when
     * this returns.
     */
    private Main launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Main.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    private String text(Main main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Writes straight into Main's package-visible fields rather than typing key by key. The last
     * flag sets the checkbox that decides whether a countdown notification is kept.
     */
    private void type(Main main, String hours, String minutes, String password, boolean countdown) {
        main.txtHr.setText(hours);
        main.txtMin.setText(minutes);
        main.txtPass.setText(password);
        main.chkCD_Not.setChecked(countdown);
    }

    /**
     * The dialog's custom view is expected to be a bare EditText, so the cast fails if the layout
     * wraps it. Idling the main looper after the click lets posted work, such as toasts and
     * notification removal, finish before the caller asserts.
     */
    private void cancelWithPassword(Main main, String password) {
        shadowOf(main).clickMenuItem(R.id.cancelcurrent);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins the title and text of notification 998899 with a space. In the countdown test, "Timer
     * Started..." comes from the title and "Time left - 00:01:00" comes from the text.
     */
    private String latestText() {
        Notification notification = shadowOf(notifications).getNotification(998899);
        return shadowOf(notification).getContentTitle() + " " + shadowOf(notification).getContentText();
    }

    @Test
    public void opensWithDefaultsAndNoShakeLabelWithoutAccelerometer() {
        Main main = launch();
        assertEquals("0", text(main, R.id.txtHr));
        assertEquals("30", text(main, R.id.txtMin));
        assertEquals("", text(main, R.id.txtPass));
        assertTrue(main.findViewById(R.id.btnStart).isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.lblShake).getVisibility());
    }

    @Test
    public void savedAlarmAheadIsShownAndDisablesStartWhilePastOneIsReset() {
        // Seeds an alarm 60 s in the future together with saved fields. Main must restore the
        // fields, show the alarm and block a second start.
        settings.edit().putString("password", "pw").putString("Hr", "2").putString("Min", "5")
                .putLong("currAlarm", System.currentTimeMillis() + 60000).commit();
        Main main = launch();
        assertEquals("pw", text(main, R.id.txtPass));
        assertEquals("2", text(main, R.id.txtHr));
        assertEquals("5", text(main, R.id.txtMin));
        assertTrue(text(main, R.id.txtCurrAlarm).startsWith("Current Alarm - "));
        assertFalse(main.findViewById(R.id.btnStart).isEnabled());

        // An alarm 1 s in the past counts as over: on the next launch Main is expected to store 0
        // and re-enable Start.
        settings.edit().putLong("currAlarm", System.currentTimeMillis() - 1000).commit();
        Main later = launch();
        assertEquals(0, settings.getLong("currAlarm", -1));
        assertTrue(later.findViewById(R.id.btnStart).isEnabled());
    }

    @Test
    public void startSchedulesAlarmPostsNotificationSavesFieldsAndUpdatesWidgets() {
        // One widget is created before launch so that the widget refresh Start triggers can be
        // checked.
        int[] widgets = shadowOf(AppWidgetManager.getInstance(app)).createWidgets(WidgetProvider.class, R.layout.widget, 1);
        Main main = launch();
        type(main, "1", "30", "secret", false);
        // Times are bracketed around the click, because the trigger is computed from the clock at
        // click time. 1 h 30 min is 5400 s, so the trigger must fall between before + 5,400,000 ms
        // and after + 5,400,000 ms.
        long before = System.currentTimeMillis();
        main.findViewById(R.id.btnStart).performClick();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        long after = System.currentTimeMillis();
        assertTrue(alarm.getTriggerAtMs() >= before + 5400 * 1000L && alarm.getTriggerAtMs() <= after + 5400 * 1000L);
        assertEquals(MyAlarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(latestText().startsWith("Time Up at: "));
        assertEquals("secret", settings.getString("password", ""));
        assertEquals("1", settings.getString("Hr", ""));
        assertEquals("30", settings.getString("Min", ""));
        // The countdown box was unchecked in type(), so showNot is saved as false.
        assertFalse(settings.getBoolean("showNot", true));
        assertEquals(alarm.getTriggerAtMs(), settings.getLong("currAlarm", 0));
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgets[0]);
        assertEquals("1", ((TextView) widget.findViewById(R.id.txtWidgetHr)).getText().toString());
        assertEquals("30", ((TextView) widget.findViewById(R.id.txtWidgetMin)).getText().toString());
        // A successful start also closes the screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void emptyFieldsGetTheirErrorsAndSetNoAlarm() {
        Main main = launch();
        // A single space for hours must count as empty, so the check is expected to trim. Each
        // field is tested on its own, and none of the three attempts may schedule an alarm or
        // close the screen.
        type(main, " ", "30", "pw", false);
        main.findViewById(R.id.btnStart).performClick();
        assertEquals("Enter Hours", main.txtHr.getError().toString());
        type(main, "1", "", "pw", false);
        main.findViewById(R.id.btnStart).performClick();
        assertEquals("Enter Minutes", main.txtMin.getError().toString());
        type(main, "1", "30", "", false);
        main.findViewById(R.id.btnStart).performClick();
        assertEquals("Enter Password", main.txtPass.getError().toString());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        assertFalse(main.isFinishing());
    }

    /** The app's clock is Robolectric's here, so that idling the looper moves it on. */
    @Test
    @Config(instrumentedPackages = "com.zalrilix.KidPhoneTimer")
    public void countdownShowsTimeLeftEverySecondUntilTheAlarm() {
        Main main = launch();
        // The alarm is 0 h 1 min, with the countdown on.
        type(main, "0", "1", "pw", true);
        main.findViewById(R.id.btnStart).performClick();
        assertEquals("Timer Started... Time left - 00:01:00", latestText());
        // After one simulated second the text drops from 00:01:00 to 00:00:59.
        ShadowLooper.idleMainLooper(1, SECONDS);
        assertEquals("Timer Started... Time left - 00:00:59", latestText());
        // After 60 more seconds (61 s in all, past the alarm time), the last shown value is
        // expected to be 00:00:01, not 00:00:00.
        ShadowLooper.idleMainLooper(60, SECONDS);
        assertEquals("Timer Started... Time left - 00:00:01", latestText());
    }

    @Test
    public void cancelMenuAsksPasswordAndCancelsAlarmNotificationAndCountdown() {
        // Start finishes this first instance, so a second Main is launched to reach the cancel
        // menu.
        Main first = launch();
        type(first, "0", "1", "pw", true);
        first.findViewById(R.id.btnStart).performClick();
        Main main = launch();

        cancelWithPassword(main, "wrong");
        assertEquals("Incorrect Password", ShadowToast.getTextOfLatestToast());
        // A wrong password must leave the one scheduled alarm in place.
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        cancelWithPassword(main, "pw");
        assertEquals("Alarm Canceled.", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // Two simulated seconds give any leftover countdown tick the chance to run. The
        // notification must still be absent, which shows the countdown stopped too.
        ShadowLooper.idleMainLooper(2, SECONDS);
        assertNull(shadowOf(notifications).getNotification(998899));
        assertEquals(0, settings.getLong("currAlarm", -1));
        assertEquals("", text(main, R.id.txtCurrAlarm));
        assertTrue(main.findViewById(R.id.btnStart).isEnabled());
    }

    @Test
    public void cancelButtonClosesWithoutSettingAnything() {
        Main main = launch();
        type(main, "1", "30", "pw", false);
        ArrayList<View> found = new ArrayList<>();
        // The button is found by its visible label "Cancel", and the first match is clicked. The
        // test breaks if another view shows that text first.
        main.getWindow().getDecorView().findViewsWithText(found, "Cancel", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // No password key means nothing was saved, although fields had been typed.
        assertFalse(settings.contains("password"));
    }

    @Test
    public void twoChangedAccelerometerReadingsInARowFillRandomMinutes() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // Adding an accelerometer makes the shake hint visible and gives Main a sensor to listen
        // to.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.lblShake).getVisibility());
        // Minutes are cleared so that any fill by shaking can be seen.
        main.txtMin.setText("");
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Reading 2 differs from reading 1, and reading 3 differs from reading 2. The loop asserts
        // the field is still empty before each send, so only the third reading, the second change
        // in a row, fills it.
        float[][] readings = {{0, 0, 9.8f}, {5, 5, 9.8f}, {0, 0, 9.8f}};
        for (float[] reading : readings) {
            assertEquals("", text(main, R.id.txtMin));
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, reading).build());
        }
        int minutes = Integer.parseInt(text(main, R.id.txtMin));
        assertTrue(minutes >= 1 && minutes <= 59);
        // Destroying the activity must unregister its sensor listener.
        controller.destroy();
        assertTrue(shadowSensors.getListeners().isEmpty());
    }
}
