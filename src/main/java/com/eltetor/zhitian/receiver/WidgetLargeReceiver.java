/*
 * Refreshes the four-day widget: onUpdate reads the saved City, requests weather for its town ID,
 * and draws the first four forecast days into one RemoteViews. The request runs on an IO thread
 * and the result arrives on the main thread, where the views are filled and pushed to every
 * instance of this provider. Only the first Weather in the response is used, and any error ends
 * the chain without touching the widget.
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

public class WidgetLargeReceiver extends AppWidgetProvider {
    @Override
    public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Uses the City saved under id 1; its town ID is the only request parameter. Until a
        // location fix has saved it, the widget stays as it is.
        City citySaved = MyApplication.getLiteOrm().queryById(1, City.class);
        if (citySaved == null) {
            return;
        }
        String cityId = citySaved.getTownID();
        // A new Retrofit factory is built on each update with a fixed base URL; getWeatherInfo
        // returns an Observable of the raw response.
        new RetrofitFactory("http://tj.nineton.cn/Heart/index/").getApiInterface()
                .getWeatherInfo(cityId)
                .map(new Function<WeatherInfo, Weather>() {
                    @Override
                    public Weather apply(@NonNull WeatherInfo weatherInfo) throws Exception {
                        // Keeps only the first Weather entry; an empty list throws here, and map
                        // turns that into onError, which does nothing.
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
                        // One RemoteViews holds all four days and is sent in a single update at
                        // the end.
                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_future_day_large);
                        // The code string is parsed to an int before the name is built, so "04"
                        // and "4" both give weather_4; getIdentifier returns 0 when no drawable
                        // has that name.
                        int code = Integer.valueOf(weather.getFuture().get(0).getCode1());
                        String fileName = "weather_" + code;
                        int iconId = context.getResources().getIdentifier(fileName, "drawable", "com.eltetor.zhitian");
                        // Low and high are joined by two spaces with one degree sign at the end,
                        // e.g. low 3 and high 12 give "3  12°".
                        String temp = weather.getFuture().get(0).getLow() + "  " + weather.getFuture().get(0).getHigh() + "°";

                        // Day one gets only an icon and a temperature; no date text is set for it,
                        // unlike days two to four.
                        remoteViews.setImageViewResource(R.id.widget_large_01_iv, iconId);
                        remoteViews.setTextViewText(R.id.widget_large_temp_01_tv, temp);

                        // Days two to four repeat the same steps on indexes 1 to 3, so the future
                        // list must hold at least four entries for onNext to reach the update.
                        int code2 = Integer.valueOf(weather.getFuture().get(1).getCode1());
                        String fileName2 = "weather_" + code2;
                        int iconId2 = context.getResources().getIdentifier(fileName2, "drawable", "com.eltetor.zhitian");
                        String temp2 = weather.getFuture().get(1).getLow() + "  " + weather.getFuture().get(1).getHigh() + "°";

                        remoteViews.setImageViewResource(R.id.widget_large_02_iv, iconId2);
                        remoteViews.setTextViewText(R.id.widget_large_temp_02_tv, temp2);
                        remoteViews.setTextViewText(R.id.widget_large_date_02_tv, weather.getFuture().get(1).getDay());

                        int code3 = Integer.valueOf(weather.getFuture().get(2).getCode1());
                        String fileName3 = "weather_" + code3;
                        int iconId3 = context.getResources().getIdentifier(fileName3, "drawable", "com.eltetor.zhitian");
                        String temp3 = weather.getFuture().get(2).getLow() + "  " + weather.getFuture().get(2).getHigh() + "°";

                        remoteViews.setImageViewResource(R.id.widget_large_03_iv, iconId3);
                        remoteViews.setTextViewText(R.id.widget_large_temp_03_tv, temp3);
                        remoteViews.setTextViewText(R.id.widget_large_date_03_tv, weather.getFuture().get(2).getDay());

                        int code4 = Integer.valueOf(weather.getFuture().get(3).getCode1());
                        String fileName4 = "weather_" + code4;
                        int iconId4 = context.getResources().getIdentifier(fileName4, "drawable", "com.eltetor.zhitian");
                        String temp4 = weather.getFuture().get(3).getLow() + "  " + weather.getFuture().get(3).getHigh() + "°";

                        remoteViews.setImageViewResource(R.id.widget_large_04_iv, iconId4);
                        remoteViews.setTextViewText(R.id.widget_large_temp_04_tv, temp4);
                        remoteViews.setTextViewText(R.id.widget_large_date_04_tv, weather.getFuture().get(3).getDay());

                        // Updating by ComponentName replaces the views of every placed instance of
                        // this provider, not only the ids passed to onUpdate.
                        ComponentName componentName = new ComponentName(context, WidgetLargeReceiver.class);
                        // This local shadows the onUpdate parameter of the same name; the manager
                        // is fetched again here.
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        appWidgetManager.updateAppWidget(componentName, remoteViews);

                    }

                    // Errors are dropped, so a failed request leaves the widget showing its
                    // previous content.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
