/*
 * Schedules and cancels a one-shot broadcast to AlarmReceiver one hour ahead.
 */
package com.eltetor.zhitian.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.eltetor.zhitian.receiver.AlarmReceiver;

public class AlarmManagerHelper {

    Context context;
    AlarmManager manager;
    PendingIntent pi;

    public AlarmManagerHelper(Context context) {
        this.context = context;
        manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        // Request code 0 and an equal Intent give every helper the same PendingIntent, so
        // cancelAlarm on any instance cancels the alarm that another instance set.
        pi = PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    public void setAlarm() {
        // 1000 * 60 * 60 = 3,600,000 ms. ELAPSED_REALTIME counts from boot and does not wake a
        // sleeping device, so delivery can wait until the device wakes.
        int anHour = 1000 * 60 * 60;
        long triggerAtTime = SystemClock.elapsedRealtime() + anHour;
        manager.set(AlarmManager.ELAPSED_REALTIME,triggerAtTime, pi);
    }

    public void cancelAlarm() {
        manager.cancel(pi);
    }
}
