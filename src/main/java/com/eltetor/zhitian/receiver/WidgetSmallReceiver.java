/*
 * Shows the current weather icon and temperature in the small widget. onUpdate looks up the saved
 * City and fetches weather for its town ID off the main thread, keeping the first Weather entry.
 * Back on the main thread, it builds a RemoteViews and applies it to all instances of this
 * provider. A failed request is silently dropped.
 */
package com.eltetor.zhitian.receiver;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.eltetor.zhitian.R;
import com.eltetor.zhitian.data.City;
import com.eltetor.zhitian.data.WeatherInfo;
import com.eltetor.zhitian.data.entity.Weather;
import com.eltetor.zhitian.util.MyApplication;
import com.eltetor.zhitian.util.RetrofitFactory;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class WidgetSmallReceiver extends AppWidgetProvider {

    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Uses the City saved under id 1; its town ID is the only request parameter. Until a
        // location fix has saved it, the widget stays as it is.
        City citySaved = MyApplication.getLiteOrm().queryById(1, City.class);
        if (citySaved == null) {
            return;
        }
        String cityId = citySaved.getTownID();
        // The base URL is fixed; getWeatherInfo takes only the town ID.
        new RetrofitFactory("http://tj.nineton.cn/Heart/index/").getApiInterface()
                .getWeatherInfo(cityId)
                .map(new Function<WeatherInfo, Weather>() {
                    @Override
                    public Weather apply(@NonNull WeatherInfo weatherInfo) throws Exception {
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
                        // The current code is parsed to an int and prefixed, e.g. "1" becomes
                        // weather_1; a name with no matching drawable yields id 0 from
                        // getIdentifier.
                        int code = Integer.valueOf(weather.getNow().getCode());
                        String fileName = "weather_" + code;
                        int iconId = context.getResources().getIdentifier(fileName, "drawable", "com.eltetor.zhitian");

                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_now_small);

                        remoteViews.setImageViewResource(R.id.widget_weather_now_iv, iconId);
                        // Appends a degree sign to the temperature text, e.g. "18" shows as "18°".
                        remoteViews.setTextViewText(R.id.widget_temp_now_tv, weather.getNow().getTemperature() + "°");

                        ComponentName componentName = new ComponentName(context, WidgetSmallReceiver.class);
                        // This local shadows the final appWidgetManager parameter of onUpdate; a
                        // fresh manager is fetched instead.
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        appWidgetManager.updateAppWidget(componentName, remoteViews);

                    }

                    // Errors, including an empty Weather list thrown from map, are ignored here.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
