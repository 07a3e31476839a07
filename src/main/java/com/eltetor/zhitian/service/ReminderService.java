/*
 * Posts a weather reminder notification when the service is started, a city is saved and the
 * current time passes one of the TimerHelper checks. It also re-arms a one-hour alarm on every
 * start. onStartCommand reads the saved City with id 1 from LiteOrm, turns the clock time into
 * minutes since midnight and picks a reminder type. getDayWeather then fetches the forecast off
 * the main thread and builds the notification from it on the main thread. The helper field holds
 * the alarm set by the latest start so that onDestroy can cancel it.
 */
package com.eltetor.zhitian.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.eltetor.zhitian.data.City;
import com.eltetor.zhitian.data.WeatherInfo;
import com.eltetor.zhitian.data.entity.Weather;
import com.eltetor.zhitian.util.AlarmManagerHelper;
import com.eltetor.zhitian.util.Api;
import com.eltetor.zhitian.util.MyApplication;
import com.eltetor.zhitian.util.NotificationHelper;
import com.eltetor.zhitian.util.RetrofitFactory;
import com.eltetor.zhitian.util.TimerHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;

public class ReminderService extends Service {
    /**
     * Replaced on each start and kept so that onDestroy cancels the alarm that onStartCommand set.
     */
    AlarmManagerHelper helper;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        City city = MyApplication.getLiteOrm().queryById(1L, City.class);
        // Each helper builds an equal PendingIntent, so this alarm replaces any alarm still
        // pending instead of adding a second one.
        helper = new AlarmManagerHelper(this);
        helper.setAlarm();

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Minutes since midnight, the unit the TimerHelper checks take: at 14:30 this is 14 * 60 +
        // 30 = 870.
        int currentTime = hour * 60 + minute;

        // Until a location fix has saved City 1 there is nothing to remind of; the alarm above
        // still brings the service back in an hour.
        if (city == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        // Types 1, 2 and 3 choose the morning, afternoon and tomorrow texts in onNext. When none
        // of the three checks matches, no request is made and no notification is posted.
        if (TimerHelper.isMorning(currentTime)) {
            getDayWeather(city.getTownID(), 1);
        } else if (TimerHelper.isAfternoon(currentTime)) {
            getDayWeather(city.getTownID(), 2);
        } else if (TimerHelper.isNight(currentTime)) {
            getDayWeather(city.getTownID(), 3);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        helper.cancelAlarm();
    }

    /**
     * Requests the forecast for the given town id, keeps the first Weather entry of the reply, and
     * posts one notification whose content depends on type. A failed request ends in the empty
     * onError, so nothing is posted.
     */
    private void getDayWeather(String cityCode, final int type) {
        RetrofitFactory retrofitFactory = new RetrofitFactory(Api.WEATHER_INFO_URL);
        // The network call runs on the io scheduler, and the observer runs on the main thread,
        // where the resource lookups and the notification happen.
        retrofitFactory.getApiInterface()
                .getWeatherInfo(cityCode)
                .map(new Function<WeatherInfo, Weather>() {
                    @Override
                    public Weather apply(@NonNull WeatherInfo weatherInfo) throws Exception {
                        // Only the first Weather in the reply is used. An exception thrown here
                        // inside map is routed by RxJava to onError.
                        return weatherInfo.getWeather().get(0);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Weather>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Weather weather) {
                        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        if (type == 1) {
                            // The condition code passes through Integer.valueOf to name a drawable
                            // weather_<code>, so "4" gives weather_4. If no drawable has that
                            // name, getIdentifier returns 0.
                            int weaId = Integer.valueOf(weather.getNow().getCode());
                            String weaStr = "weather_" + weaId;
                            int icResId = getResources().getIdentifier(weaStr, "drawable", "com.eltetor.zhitian");
                            String title = "今天天气:" + weather.getNow().getText();
                            String content = "温度:" + weather.getNow().getTemperature() + "  空气质量:" + weather.getNow().getAirQuality().getCity().getQuality();
                            Notification notification = NotificationHelper.createNotification(ReminderService.this, icResId, title, content);
                            // All three branches post under the same id, so a newer reminder
                            // replaces the one still shown instead of stacking.
                            nm.notify(1126, notification);
                        } else if (type == 2) {
                            // Same as the morning branch except for the title prefix.
                            int weaId = Integer.valueOf(weather.getNow().getCode());
                            String weaStr = "weather_" + weaId;
                            int icResId = getResources().getIdentifier(weaStr, "drawable", "com.eltetor.zhitian");
                            String title = "下午天气:" + weather.getNow().getText();
                            String content = "温度:" + weather.getNow().getTemperature() + "  空气质量:" + weather.getNow().getAirQuality().getCity().getQuality();
                            Notification notification = NotificationHelper.createNotification(ReminderService.this, icResId, title, content);
                            nm.notify(1126, notification);

                        } else if (type == 3) {
                            // Evening reminders use entry 1 of the future list, which the title
                            // labels as tomorrow. They show its low and high instead of the
                            // current temperature and air quality.
                            int weaId = Integer.valueOf(weather.getFuture().get(1).getCode1());
                            String weaStr = "weather_" + weaId;
                            int icResId = getResources().getIdentifier(weaStr, "drawable", "com.eltetor.zhitian");
                            String title = "明天天气:" + weather.getFuture().get(1).getText();
                            String content = "最低温度:" + weather.getFuture().get(1).getLow() + "  最高温度:" + weather.getFuture().get(1).getHigh();
                            Notification notification = NotificationHelper.createNotification(ReminderService.this, icResId, title, content);
                            nm.notify(1126, notification);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


}
