/*
 * Covers the TimeUp screen and the path from a fired alarm to it. setUp seeds the password "pw"
 * and a current alarm, gives Robolectric's media player a 60 s clip for the default alarm
 * ringtone, and raises the ring volume. It also records each MediaPlayer created, so a test can
 * inspect the one TimeUp started. TextToastShadow gives toasts a view, so the wrong-password test
 * can read its background colour.
 */
package com.zalrilix.KidPhoneTimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TextToastShadow.class)
public class TimeUpTest {
    private Application app;
    private SharedPreferences settings;
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = app.getSharedPreferences("com.zalrilix.TimesUp", Context.MODE_PRIVATE);
        settings.edit().putString("password", "pw").putLong("currAlarm", System.currentTimeMillis()).commit();
        // MediaInfo takes a 60000 ms duration and a zero preparation delay; without an entry for
        // this source, ShadowMediaPlayer has no data for it.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A phone rings at a volume above zero; Robolectric starts every stream at zero.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
        // Every player built from here on is added to the list, so the latest one belongs to the
        // screen just opened.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private TimeUp open() {
        return Robolectric.buildActivity(TimeUp.class, new Intent(app, TimeUp.class)).setup().get();
    }

    /** Types the password and presses the screen's one button. */
    private void close(TimeUp timeUp, String password) {
        EditText pass = timeUp.findViewById(R.id.txtPass);
        pass.setText(password);
        ViewGroup screen = (ViewGroup) pass.getParent();
        // The button is expected to sit directly after the password field in the same parent, so
        // reordering the layout breaks this lookup.
        screen.getChildAt(screen.indexOfChild(pass) + 1).performClick();
    }

    /**
     * Polls started activities every 20 ms of real time until one appears or the deadline passes,
     * and returns null on timeout. It is used for starts that idling the looper does not drive.
     */
    private Intent startedWithin(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return started;
    }

    @Test
    public void firedAlarmStartsTimeUpInANewTask() {
        // The alarm is set through Main with 0 h 1 min, so the alarm manager holds a real pending
        // intent to fire.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.txtHr.setText("0");
        main.txtMin.setText("1");
        main.txtPass.setText("pw");
        main.findViewById(R.id.btnStart).performClick();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // Starts from the setup are cleared, so the next started activity can only come from the
        // alarm.
        shadowOf(app).clearNextStartedActivities();

        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TimeUp.class.getName(), started.getComponent().getClassName());
        // An activity started from outside an activity needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void timeUpPlaysSoundComesBackIgnoresBackAndClosesWithPassword() throws Exception {
        TimeUp timeUp = open();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Time Up!", shadowOf(shadowOf(notifications).getNotification(998899)).getContentTitle());
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        // While open, TimeUp is expected to relaunch itself within 2 s, bringing its existing
        // instance to the front.
        Intent again = startedWithin(2000);
        assertEquals(TimeUp.class.getName(), again.getComponent().getClassName());
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // Back must not close the screen.
        timeUp.onBackPressed();
        assertFalse(timeUp.isFinishing());

        // The right password finishes the screen, stores 0 as the alarm, stops the sound and
        // removes every notification.
        close(timeUp, "pw");
        assertTrue(timeUp.isFinishing());
        assertEquals(0, settings.getLong("currAlarm", -1));
        assertFalse(player.isPlaying());
        assertEquals(0, shadowOf(notifications).size());
        // Earlier relaunches are cleared so that only new ones count; none may come within the
        // next second.
        shadowOf(app).clearNextStartedActivities();
        assertNull(startedWithin(1000));
    }

    @Test
    public void wrongPasswordAtTimeUpShowsRedToastAndKeepsTheScreen() {
        TimeUp timeUp = open();
        close(timeUp, "nope");
        assertFalse(timeUp.isFinishing());
        assertEquals("*** Incorrect Password, nope ***", ShadowToast.getTextOfLatestToast());
        assertEquals(Color.RED, ((ColorDrawable) ShadowToast.getLatestToast().getView().getBackground()).getColor());
        // A wrong password must not reset the saved alarm.
        assertTrue(settings.getLong("currAlarm", 0) != 0);
        // Closing with the right password stops the sound and relaunching before the test ends.
        close(timeUp, "pw");
    }
}
