/*
 * Robolectric tests for the Main screen's Play button and its reminder switch, and for the alarm
 * that the switch schedules, which goes through Notifications_AlarmReceiver to the posted
 * notification. All three tests share the app's MisPreferencias preferences and the shadow alarm
 * and notification managers, which the fields read. Before each test the process list reports the
 * app as cached, so the receiver sees it in the background unless a test raises its importance.
 */
package com.weltano.learnportuguesefree.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.CompoundButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

/** Jobs 3 and 4: Main (Play, reminder switch) and the daily reminder it schedules. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * JUnit builds a new instance for every test method, so these handles are fetched again for
     * each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void appInBackground() {
        // The background state is the default here; the last test switches to
        // IMPORTANCE_FOREGROUND to check that the receiver stays silent while the app is in front.
        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
    }

    /**
     * Replaces the shadow ActivityManager's whole process list with one entry for this package, so
     * anything that reads running processes sees only the given importance.
     */
    private void setAppImportance(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    @Test
    public void playOpensTopicsFromMain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.main_play).performClick();
        // Play must start Topics_new with the envio extra set to main.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(Topics_new.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("envio"));
    }

    @Test
    public void reminderSwitchSchedulesTheDailyAlarmWhichPostsTheNotification() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        CompoundButton reminder = main.findViewById(R.id.main_reminder);
        // One click turns reminders on. The test expects notificaciones stored as 1, a
        // POST_NOTIFICATIONS request, and a repeating alarm with a one-day interval.
        reminder.performClick();
        assertEquals(1, prefs.getInt("notificaciones", 0));
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // The alarm's PendingIntent must target the receiver with day 1 and a scheduledTime equal
        // to the alarm's own trigger time.
        Intent sent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Notifications_AlarmReceiver.class.getName(), sent.getComponent().getClassName());
        assertEquals(1, sent.getIntExtra("day", 0));
        assertEquals(alarm.getTriggerAtMs(), sent.getLongExtra("scheduledTime", 0));
        // A freshly built Main must read the stored flag back and show the switch checked.
        assertTrue(Robolectric.buildActivity(Main.class).setup().get()
                .<CompoundButton>findViewById(R.id.main_reminder).isChecked());

        // The permission is not yet granted, so firing the alarm must post nothing; idling the
        // main looper lets the broadcast run.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS); // the user taps "Allow"
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()); // the next day's alarm
        shadowOf(Looper.getMainLooper()).idle();
        // Under id 100 the test expects the channel default_channel_id, the vector icon, and a tap
        // intent that opens ConsentEU.
        Notification n = notifications.getNotification(100);
        assertEquals("default_channel_id", n.getChannelId());
        assertEquals(R.drawable.icon_notification_24pxvector, n.getSmallIcon().getResId());
        assertEquals(ConsentEU.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // A second click turns reminders off. The flag drops to 0 (the default of 1 makes a
        // missing key fail), and no alarm stays scheduled.
        reminder.performClick();
        assertEquals(0, prefs.getInt("notificaciones", 1));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void noNotificationWhenRemindersAreOffOrTheAppIsInFront() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent alarm = new Intent(app, Notifications_AlarmReceiver.class).putExtra("day", 1);
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());

        // commit writes synchronously, so the value is in place before the next broadcast is
        // handled.
        prefs.edit().putInt("notificaciones", 1).commit();
        setAppImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        app.sendBroadcast(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }
}
