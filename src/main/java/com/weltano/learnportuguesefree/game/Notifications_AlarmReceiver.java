/*
 * Handles a scheduled reminder alarm: it reads a stored on/off setting, records an analytics event
 * with the reminder day and how many hours late the alarm fired, and posts a notification only
 * when the app is not in the foreground. Tapping the notification restarts the app at ConsentEU,
 * passing the same day and scheduled time. onReceive must set the shared analytics field before
 * any logging helper runs, because both helpers use it.
 */
package com.weltano.learnportuguesefree.game;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

/**
 * The fields are reassigned on every broadcast, so nothing carries over from one alarm to the
 * next.
 */
public class Notifications_AlarmReceiver extends BroadcastReceiver {
    private SharedPreferences preferences;
    private boolean notificationsEnabled;
    private FirebaseAnalytics analytics;

    @SuppressLint("MissingPermission")
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Verificar si los recordatorios están activos en SharedPreferences
            preferences = context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
            // The setting is stored as an int, and any nonzero value means on. A missing key reads
            // as 0, so the receiver returns before logging or notifying.
            notificationsEnabled = preferences.getInt("notificaciones", 0) != 0;
            if (!notificationsEnabled) return;

            // Inicializar Firebase Analytics
            analytics = FirebaseAnalytics.getInstance(context);

            // Obtener la información pasada a través del Intent
            int day = intent.getIntExtra("day", 0);
            // If the extra is missing, this defaults to 0, and the difference below becomes the
            // whole epoch time in hours.
            long scheduledTime = intent.getLongExtra("scheduledTime", 0);
            long currentTime = System.currentTimeMillis();
            long timeDifferenceMillis = currentTime - scheduledTime;
            // Integer division truncates toward zero. For example, 10,740,000 ms (2 h 59 min late)
            // gives 2, and an alarm that fires early gives 0 or a negative value. The product
            // 3,600,000 fits in an int.
            long timeDifferenceHours = timeDifferenceMillis / (1000 * 60 * 60); // Convertir milisegundos a horas
            // The event is logged before the foreground and permission checks, so it is recorded
            // even when no notification is posted.
            logNotificationShown(day, timeDifferenceHours);
            // Verificar si la aplicación está en segundo plano
            if (!isAppInForeground(context)) {
                // Crear el canal de notificación si no está creado
                createNotificationChannel(context);
                // Crear una PendingIntent para abrir ConsentEU al tocar la notificación
                Intent mainActivityIntent = new Intent(context, ConsentEU.class);
                // CLEAR_TASK with NEW_TASK discards any existing task, so the app always restarts
                // at ConsentEU.
                mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // These extras let the launched activity tell that it was opened from this
                // reminder and for which day.
                mainActivityIntent.putExtra("fromNotification", true);
                mainActivityIntent.putExtra("day", day);
                mainActivityIntent.putExtra("scheduledTime", scheduledTime);
                // The request code is the day, so each day gets its own PendingIntent. A later
                // alarm for the same day replaces that day's extras through FLAG_UPDATE_CURRENT.
                PendingIntent pendingIntent;
                // Modificar según el nivel de API
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Para Android 12 (API 31) o superior
                    pendingIntent = PendingIntent.getActivity(context, day, mainActivityIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                }
                else {
                    // Para versiones anteriores
                    pendingIntent = PendingIntent.getActivity(context, day, mainActivityIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                }
                // Channel id must match the one created in createNotificationChannel, or the
                // notification is dropped on Android 8+.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "default_channel_id")
                        .setSmallIcon(R.drawable.icon_notification_24pxvector)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(context.getString(R.string.notificacion_message))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setAutoCancel(true) // Auto cancelable al tocar
                        .setContentIntent(pendingIntent); // Asignar la intención pendiente
                 // areNotificationsEnabled is false when the user has turned off this app's
                 // notifications in system settings. On API 33 and above, the runtime
                 // POST_NOTIFICATIONS permission is also checked.
                 NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                 if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {//si los permisos de notificaciones están aceptados
                     // Mostrar la notificación
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                         //Android API 33
                         if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                             // The fixed id 100 makes each new reminder replace the previous one
                             // instead of stacking.
                             notificationManager.notify(100, builder.build());
                         }
                     }
                     else {
                         notificationManager.notify(100, builder.build());
                     }
                 }
            }
        } catch (Exception e) {
            // If the exception has no message, this logs "CanalNotificacion null".
            logException("CanalNotificacion " + e.getMessage());
            Log.e("AlarmReceiver", "Error al recibir la alarma", e);
        }
    }

    /**
     * Returns true only if a process whose name equals the package name exactly has foreground
     * importance. A secondary process named with a ":suffix" does not match.
     */
    private boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            // Scans the processes the system reports as running and stops at the first match.
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        processInfo.processName.equals(context.getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // Crea el canal de notificación por defecto (Android 8 o superior)
    private void createNotificationChannel(Context context) {
        try {
            // Channels exist only on API 26 and above. Calling this again with an existing id does
            // not reset an importance the user has changed, so running it on every alarm is
            // harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This id must match the one passed to the NotificationCompat.Builder in
                // onReceive.
                String channelId = "default_channel_id";
                String channelName = "Default Channel";
                String channelDescription = "Channel for default notifications";
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                channel.setDescription(channelDescription);
                NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            // Failures here are caught locally, so onReceive still goes on to post the
            // notification.
            logException("onReceive() " + e.getMessage());
            Log.e("AlarmReceiver", "Error al crear el canal de notificación", e);
        }
    }

    private void logNotificationShown(int day, long timeDifferenceHours) {
        Bundle bundle = new Bundle();
        // For example, day 3 delivered 5 hours after its scheduled time gives the name "3_5".
        bundle.putString("name", day +"_"+ timeDifferenceHours);//ejemplo, 1_2
        analytics.logEvent("notification_show", bundle);
    }

    /**
     * Sends the message under a separate event name so that failures can be told apart from shown
     * notifications.
     */
    private void logException(String exceptionMessage) {
        Bundle bundle = new Bundle();
        bundle.putString("name", exceptionMessage);
        analytics.logEvent("notification_CatchException", bundle);
    }
}
