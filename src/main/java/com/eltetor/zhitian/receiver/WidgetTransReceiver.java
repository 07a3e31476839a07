/*
 * Updates the transparent widget with an icon, condition text and temperature for the saved City.
 * The flow matches the other receivers: one request by town ID on an IO thread, with the first
 * Weather taken from the response. A RemoteViews is then built on the main thread and applied to
 * every instance of this provider. Any error leaves the widget as it was.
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

public class WidgetTransReceiver extends AppWidgetProvider {
    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Uses the City saved under id 1; its town ID is the only request parameter. Until a
        // location fix has saved it, the widget stays as it is.
        City citySaved = MyApplication.getLiteOrm().queryById(1, City.class);
        if (citySaved == null) {
            return;
        }
        String cityId = citySaved.getTownID();
        new RetrofitFactory("http://tj.nineton.cn/Heart/index/").getApiInterface()
                .getWeatherInfo(cityId)
                .map(new Function<WeatherInfo, Weather>() {
                    @Override
                    public Weather apply(@NonNull WeatherInfo weatherInfo) throws Exception {
                        // An empty weather list throws here and reaches the empty onError.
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
                        // Icons use the ic_today_ prefix rather than weather_, e.g. code "9" looks
                        // up ic_today_9; getIdentifier gives 0 if that drawable does not exist.
                        int code = Integer.valueOf(weather.getNow().getCode());
                        String fileName = "ic_today_" + code;
                        int iconId = context.getResources().getIdentifier(fileName, "drawable", "com.eltetor.zhitian");

                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_now_transparent);

                        remoteViews.setImageViewResource(R.id.widget_trans_iv, iconId);
                        // Condition text is shown as received; the temperature below gets a
                        // trailing degree sign.
                        remoteViews.setTextViewText(R.id.widget_trans_weather_tv, weather.getNow().getText());
                        remoteViews.setTextViewText(R.id.widget_trans_temp_tv, weather.getNow().getTemperature() + "°");

                        // Updating by ComponentName covers all instances of this provider,
                        // whatever appWidgetIds held.
                        ComponentName componentName = new ComponentName(context, WidgetTransReceiver.class);
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        appWidgetManager.updateAppWidget(componentName, remoteViews);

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
