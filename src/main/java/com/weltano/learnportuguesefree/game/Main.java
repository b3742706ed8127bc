/*
 * Entry screen with two controls. Play starts Topics_new and finishes this screen. The reminder
 * switch starts from the stored "notificaciones" value. Each change is committed first;
 * alarma_diaria then schedules or cancels the repeating broadcast. Turning the switch on under
 * Android 13+ also asks for the notification permission if it is not granted yet.
 */
package com.weltano.learnportuguesefree.game;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

/**
 * Main screen: Play opens the topics screen; the reminder switch stores "notificaciones" (1/0)
 * and schedules or cancels the daily alarm that Notifications_AlarmReceiver reads; turning it on
 * asks for POST_NOTIFICATIONS on API 33+, which the receiver needs to post.
 */
public class Main extends Activity {

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        findViewById(R.id.main_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main.this, Topics_new.class).putExtra("envio", "main"));
                // Topics_new comes back to a new Main, so Back on Main leaves the app.
                finish();
            }
        });

        CompoundButton recordatorio = (CompoundButton) findViewById(R.id.main_reminder);
        // The switch is set before its listener is attached, so showing the stored state neither
        // reschedules the alarm nor asks for permission.
        recordatorio.setChecked(prefs.getInt("notificaciones", 0) == 1);
        recordatorio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("notificaciones", isChecked ? 1 : 0);
                // The flag is committed synchronously before the alarm is touched.
                editor.commit();
                alarma_diaria(isChecked);
                if (isChecked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        && ContextCompat.checkSelfPermission(Main.this, Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Request code 1 identifies this request in any result callback.
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
                }
            }
        });
    }

    /** Schedules the daily reminder a day from now, or cancels it. */
    private void alarma_diaria(boolean activar) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The first reminder is one day (INTERVAL_DAY ms) from now, not today.
        long scheduledTime = System.currentTimeMillis() + AlarmManager.INTERVAL_DAY;
        Intent intent = new Intent(this, Notifications_AlarmReceiver.class);
        intent.putExtra("day", 1);
        intent.putExtra("scheduledTime", scheduledTime);
        // Scheduling and cancelling build the same intent with request code 0, so cancel matches
        // the alarm set earlier. FLAG_UPDATE_CURRENT replaces the extras of an existing
        // PendingIntent, and FLAG_IMMUTABLE states the mutability that API 31+ requires.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        if (activar) {
            // Inexact repeating lets the system shift the time to batch alarms; RTC_WAKEUP wakes
            // the device when it fires.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, scheduledTime,
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
