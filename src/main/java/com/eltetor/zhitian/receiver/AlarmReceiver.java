package com.eltetor.zhitian.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltetor.zhitian.service.ReminderService;

/**
 * Receives AlarmManagerHelper's hourly broadcast and starts ReminderService again, which posts the
 * reminder when due and arms the next alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, ReminderService.class));
    }
}
