/*
 * Sets the app-wide night mode from the auto_night preference at startup and exposes the
 * application context and one LiteOrm instance through static getters. Both getters return null
 * until onCreate has run.
 */
package com.eltetor.zhitian.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatDelegate;

import com.litesuits.orm.LiteOrm;

public class MyApplication extends Application {
    private static Context context;
    private static LiteOrm liteOrm;

    @Override
    public void onCreate() {

        context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean autoNight = prefs.getBoolean("auto_night", false);
        if (autoNight){
            // With auto_night on, AppCompat switches by time of day. Otherwise the day theme is
            // forced.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        // The null check keeps a single instance on city.db. ReminderService and
        // WeatherTileService read City 1 from it.
        if (liteOrm == null){
            liteOrm = LiteOrm.newSingleInstance(context,"city.db");
        }
    }

    public static Context getContext(){
        return context;
    }

    public static LiteOrm getLiteOrm() {
        return liteOrm;
    }

}
