/*
 * Builds a high-priority notification that vibrates, flashes the lights, is public on the lock
 * screen and opens MainActivity when tapped.
 */
package com.eltetor.zhitian.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.eltetor.zhitian.MainActivity;

public class NotificationHelper {

    public static Notification createNotification(Context context, int icon, String title, String content) {

        Intent backIntent = new Intent(context, MainActivity.class);


        // Request code 814 with FLAG_UPDATE_CURRENT makes every notification built here share one
        // PendingIntent that opens MainActivity.
        PendingIntent backPendingIntent = PendingIntent.getActivity(context,
                814, backIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(backPendingIntent)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .build();
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        return notification;
    }

}
