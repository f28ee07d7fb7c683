/*
 * Covers widget setup and widget taps. setUp creates one widget through Robolectric's widget
 * manager and keeps its id. configure opens the setup activity the way a launcher does, by
 * resolving ACTION_APPWIDGET_CONFIGURE within the package and passing that id. tapWidget sends the
 * same explicit FORCE_UPDATE broadcast the widget button sends, then idles the looper so
 * WidgetProvider's receiver runs. State lives in the same "com.zalrilix.TimesUp" preferences that
 * Main uses.
 */
package com.zalrilix.KidPhoneTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Application app;
    private SharedPreferences settings;
    private AlarmManager alarms;
    private int widgetId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences("com.zalrilix.TimesUp", Context.MODE_PRIVATE);
        alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // createWidgets returns one id per widget; one widget is asked for, so index 0 is it.
        widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidgets(WidgetProvider.class, R.layout.widget, 1)[0];
    }

    private ConfigWidget configure() {
        // setPackage limits resolution to this app, and the assertion checks the manifest maps the
        // action to ConfigWidget.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(app.getPackageName());
        ResolveInfo found = app.getPackageManager().resolveActivity(intent, 0);
        assertEquals(ConfigWidget.class.getName(), found.activityInfo.name);
        intent.setClassName(app, found.activityInfo.name).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        return Robolectric.buildActivity(ConfigWidget.class, intent).setup().get();
    }

    /**
     * Fills the three fields and presses OK at once, so each call is one full attempt.
     */
    private void type(ConfigWidget config, String hours, String minutes, String password) {
        config.txtHr.setText(hours);
        config.txtMin.setText(minutes);
        config.txtPass.setText(password);
        config.btnOK.performClick();
    }

    private void tapWidget() {
        // This is the action the widget's button is shown to broadcast in the first test.
        app.sendBroadcast(new Intent(app, WidgetProvider.class).setAction("android.appwidget.action.FORCE_UPDATE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configSavesFieldsRedrawsWidgetWithTapActionAndReturnsItsId() {
        // Seeded values must appear prefilled in the setup screen.
        settings.edit().putString("password", "pw").putString("Hr", "3").putString("Min", "15").commit();
        ConfigWidget config = configure();
        assertEquals("3", config.txtHr.getText().toString());
        assertEquals("15", config.txtMin.getText().toString());
        assertEquals("pw", config.txtPass.getText().toString());

        type(config, "1", "30", "secret");
        assertEquals("secret", settings.getString("password", ""));
        assertEquals("1", settings.getString("Hr", ""));
        assertEquals("30", settings.getString("Min", ""));
        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId);
        assertEquals("1", ((TextView) widget.findViewById(R.id.txtWidgetHr)).getText().toString());
        assertEquals("30", ((TextView) widget.findViewById(R.id.txtWidgetMin)).getText().toString());
        widget.findViewById(R.id.btnWidget).performClick();
        // The tap is read back as the most recent broadcast the app recorded.
        Intent tap = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("android.appwidget.action.FORCE_UPDATE", tap.getAction());
        assertEquals(WidgetProvider.class.getName(), tap.getComponent().getClassName());
        // A launcher keeps a newly placed widget only if its setup returns RESULT_OK with the
        // widget id.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(widgetId, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(config.isFinishing());
    }

    @Test
    public void configEmptyFieldsGetTheirErrorsAndSaveNothing() {
        ConfigWidget config = configure();
        type(config, "", "30", "pw");
        assertEquals("Enter Hours", config.txtHr.getError().toString());
        // A single space for minutes must count as empty.
        type(config, "1", " ", "pw");
        assertEquals("Enter Minutes", config.txtMin.getError().toString());
        type(config, "1", "30", "");
        assertEquals("Enter Password", config.txtPass.getError().toString());
        // No attempt may save anything or close the setup screen.
        assertFalse(settings.contains("Hr"));
        assertFalse(config.isFinishing());
    }

    @Test
    public void widgetTapWithNoAlarmStartsOneWithCountdown() {
        // With no current alarm, a tap starts one from the saved 1 h 30 min, which is 5400 s. The
        // countdown text therefore begins "Time left - 01:".
        settings.edit().putString("Hr", "1").putString("Min", "30").commit();
        long before = System.currentTimeMillis();
        tapWidget();
        long after = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertTrue(alarm.getTriggerAtMs() >= before + 5400 * 1000L && alarm.getTriggerAtMs() <= after + 5400 * 1000L);
        long saved = settings.getLong("currAlarm", 0);
        assertTrue(saved >= before + 5400 * 1000L && saved <= after + 5400 * 1000L);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(shadowOf(notifications).getNotification(998899)).getContentText().toString().startsWith("Time left - 01:"));
    }

    @Test
    public void widgetTapWithAlarmSetOpensMain() {
        // An alarm 60 s ahead is running, so a tap opens Main and schedules nothing.
        settings.edit().putLong("currAlarm", System.currentTimeMillis() + 60000).commit();
        tapWidget();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), started.getComponent().getClassName());
    }
}
