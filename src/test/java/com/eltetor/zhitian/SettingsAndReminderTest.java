/*
 * Drives the settings screen through its list rows as a user would, then checks that the app acts
 * on each choice: starting and stopping the reminder service, night mode, icons, text source and a
 * picked picture. It then tests ReminderService by setting the time of day through the default
 * time zone, checking each window's notification and the hourly alarm, and tests TimerHelper's
 * windows and per-key day memory. The zone is saved in a field and restored after each test,
 * because clockReads changes the default for the whole process.
 */
package com.eltetor.zhitian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatDelegate;
import android.widget.ListView;

import com.eltetor.zhitian.data.City;
import com.eltetor.zhitian.data.entity.Weather;
import com.eltetor.zhitian.receiver.AlarmReceiver;
import com.eltetor.zhitian.service.ReminderService;
import com.eltetor.zhitian.util.MyApplication;
import com.eltetor.zhitian.util.PreferencesLoader;
import com.eltetor.zhitian.util.TimerHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import standin.StandInServer;

public class SettingsAndReminderTest extends AppTestBase {

    /**
     * Captured when the test instance is built, before any test changes the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * Finds the adapter row holding this exact Preference object and clicks it as a list item, so
     * the preference's own click handling runs. It throws AssertionError when no row holds the
     * preference.
     */
    private static void userClicks(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        Preference preference = fragment.findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    /**
     * Clicks a list preference, then picks one of its entries: the dialog's choice is handed on as
     * ListPreference does when its dialog closes (the host does not run the dialog's dismissal).
     */
    private static void userChooses(PreferenceFragment fragment, String key, String value) {
        userClicks(fragment, key);
        ListPreference preference = (ListPreference) fragment.findPreference(key);
        assertTrue(preference.getDialog().isShowing());
        // The dialog is closed before the value is handed on.
        preference.getDialog().dismiss();
        Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
        // A listener that returns false leaves the stored value unchanged.
        if (listener == null || listener.onPreferenceChange(preference, value)) {
            preference.setValue(value);
        }
    }

    @Test
    public void settingsAreReadWhereTheAppReadsThem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigationView.getMenu().performIdentifierAction(R.id.setting_menu, 0);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The settings fragment is found by the container it was added to.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.setting_content);

        // The first click turns the switch on and starts ReminderService; the second stops it.
        userClicks(fragment, "reminder");
        assertTrue(((SwitchPreference) fragment.findPreference("reminder")).isChecked());
        assertEquals(ReminderService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        userClicks(fragment, "reminder");
        assertEquals(ReminderService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());

        userClicks(fragment, "auto_night");
        ((MyApplication) app()).onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_AUTO, AppCompatDelegate.getDefaultNightMode());
        userClicks(fragment, "auto_night");
        ((MyApplication) app()).onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        userChooses(fragment, "icons", "md");
        userClicks(fragment, "yiyan");
        userChooses(fragment, "yiyan_list", "jinshan");
        // Choosing "custom" starts a gallery pick for a result.
        userChooses(fragment, "resources", "custom");
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        File image = new File(app().getFilesDir(), "chosen.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(StandInServer.picture("custom/chosen.png"));
        }
        // The chosen file is returned as a file Uri, and its string form is what gets stored; the
        // header test stored a plain path instead, and both must load.
        shadowOf(settings).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals(Uri.fromFile(image).toString(), PreferencesLoader.getData(app(), PreferencesLoader.CUSTOM_IMAGE_PATH, ""));

        // A new MainActivity reads every choice made above: md_ icons, the jinshan card text and
        // the picked picture.
        grantLocation();
        final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> again.weatherNowInfoTv.getText().length() > 0 && again.textCardTv.getText().length() > 0
                && shownBitmap(again.weatherIv) != null);
        Weather w = sentWeather("CHBJ000100");
        assertEquals(icon("md_" + w.getNow().getCode()), shadowOf(again.weatherNowInfoIv.getDrawable()).getCreatedFromResId());
        assertEquals("Every cloud has a silver lining.", again.textCardTv.getText().toString());
        assertShowsPicture(again.weatherIv, "custom/chosen.png", true);
    }

    /** Puts the default time zone where the wall clock now reads the given time of day. */
    private static void clockReads(int hour, int minute) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Minutes since midnight UTC, from 0 to 1439.
        int now = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // The offset is taken twice modulo 1440 because Java's % keeps the sign. At 23:00 UTC
        // (1380) with a target of 5:50 (350): 350 - 1380 = -1030, -1030 % 1440 = -1030, +1440 =
        // 410, and 410 % 1440 = 410, i.e. UTC+6:50.
        int offset = ((hour * 60 + minute - now) % 1440 + 1440) % 1440;
        // The offset in minutes times 60000 gives the raw offset in milliseconds.
        TimeZone.setDefault(new SimpleTimeZone(offset * 60000, "reminder window"));
    }

    private static Notification posted() throws Exception {
        final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // 1126 is the notification ID the service posts under; the wait ends once it is posted.
        waitFor(() -> shadowOf(nm).getNotification(1126) != null);
        return shadowOf(nm).getNotification(1126);
    }

    @Test
    public void reminderPostsTheWindowsWeatherAndRearmsHourly() throws Exception {
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // 5:50 lies in the morning window, 5:30 to 6:29.
        clockReads(5, 50);
        // Before any City is saved, a start in a window only arms the next hour.
        Robolectric.buildService(ReminderService.class).create().startCommand(0, 1).destroy();

        // With a City saved, a start in a window asks for weather and posts a notification.
        MyApplication.getLiteOrm().save(new City("上海", "shanghai", "CHSH000000", "上海", "shanghai"));
        ServiceController<ReminderService> service = Robolectric.buildService(ReminderService.class).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.getType());
        // The alarm uses elapsed real time and fires 3,600,000 ms, one hour, from now.
        assertEquals(SystemClock.elapsedRealtime() + 3600000, alarm.getTriggerAtMs());
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        // The alarm's broadcast is addressed to AlarmReceiver.
        assertEquals(AlarmReceiver.class.getName(), broadcast.getComponent().getClassName());
        Notification morning = posted();
        Weather w = sentWeather("CHSH000000");
        // The morning title joins 今天天气: with the current text; the body gives the temperature and
        // the air quality.
        assertEquals("今天天气:" + w.getNow().getText(), morning.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("温度:" + w.getNow().getTemperature() + "  空气质量:" + w.getNow().getAirQuality().getCity().getQuality(),
                morning.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(morning.contentIntent).getSavedIntent().getComponent().getClassName());

        // The alarm's broadcast starts the service again.
        new AlarmReceiver().onReceive(app(), broadcast);
        assertEquals(ReminderService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are cleared between steps so posted() waits for the new one instead of
        // returning the last.
        nm.cancelAll();
        // 12:20 lies in the afternoon window, 11:50 to 12:49.
        clockReads(12, 20);
        service.startCommand(0, 2);
        assertEquals("下午天气:" + w.getNow().getText(), posted().extras.getString(Notification.EXTRA_TITLE));

        nm.cancelAll();
        // 20:30 lies in the night window, 20:00 to 20:59, which reports tomorrow from the second
        // forecast day.
        clockReads(20, 30);
        service.startCommand(0, 3);
        Notification night = posted();
        assertEquals("明天天气:" + w.getFuture().get(1).getText(), night.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("最低温度:" + w.getFuture().get(1).getLow() + "  最高温度:" + w.getFuture().get(1).getHigh(),
                night.extras.getString(Notification.EXTRA_TEXT));

        nm.cancelAll();
        // 15:00 lies outside every window: no notification and no request, yet the next alarm is
        // still armed.
        clockReads(15, 0);
        int before = server.count("http://tj.nineton.cn/");
        service.startCommand(0, 4);
        settle();
        assertNull(shadowOf(nm).getNotification(1126));
        assertEquals(before, server.count("http://tj.nineton.cn/"));
        assertTrue(shadowOf(alarms).getNextScheduledAlarm() != null);

        // Destroying the service cancels its alarm.
        service.destroy();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void windowsStartAtTheirMinuteAndLastAnHour() {
        // Window starts in minutes of the day: 330, 710 and 1200.
        int[] starts = {5 * 60 + 30, 11 * 60 + 50, 20 * 60};
        for (int w = 0; w < 3; w++) {
            int start = starts[w];
            boolean[] expected = {false, true, true, false};
            // One minute before the start, the start, start + 59 and start + 60. Only the middle
            // two are inside, and only for their own window; for the morning 329 is out, 330 and
            // 389 are in, and 390 is out.
            int[] times = {start - 1, start, start + 59, start + 60};
            for (int i = 0; i < times.length; i++) {
                boolean[] inside = {TimerHelper.isMorning(times[i]), TimerHelper.isAfternoon(times[i]), TimerHelper.isNight(times[i])};
                for (int k = 0; k < 3; k++) {
                    assertEquals("window " + k + " at " + times[i], k == w && expected[i], inside[k]);
                }
            }
        }
    }

    @Test
    public void sameDayIsRememberedPerKey() {
        // The first call for a key returns false and remembers the day, and a repeat with the same
        // day returns true. Another key keeps its own day, and a new day returns false once, then
        // true.
        assertFalse(TimerHelper.isTheSameDay(100, "hitokoto_date"));
        assertTrue(TimerHelper.isTheSameDay(100, "hitokoto_date"));
        assertFalse(TimerHelper.isTheSameDay(100, "artand_date"));
        assertFalse(TimerHelper.isTheSameDay(101, "hitokoto_date"));
        assertTrue(TimerHelper.isTheSameDay(101, "hitokoto_date"));
    }
}
