/*
 * Drives a Quick Settings tile that shows the current weather for the saved city and opens a
 * three-day forecast dialog when tapped. onStartListening reads City 1 from LiteOrm and fetches
 * its weather on the io scheduler. On the main thread it then stores the reply in lastWeather and
 * pushes a new icon and label to the tile. onClick reads only lastWeather. A tap therefore shows
 * nothing until a fetch has succeeded for this service instance, and afterwards it shows the data
 * of the latest successful fetch.
 */
package com.eltetor.zhitian.service;

import android.app.Dialog;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetor.zhitian.R;
import com.eltetor.zhitian.data.City;
import com.eltetor.zhitian.data.WeatherInfo;
import com.eltetor.zhitian.data.entity.Weather;
import com.eltetor.zhitian.util.Api;
import com.eltetor.zhitian.util.MyApplication;
import com.eltetor.zhitian.util.RetrofitFactory;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * TileService exists only from API level 24, so this class is usable only from there on.
 */
@RequiresApi(api = Build.VERSION_CODES.N)
public class WeatherTileService extends TileService {
    /**
     * The icon and label below are rebuilt on each successful fetch and read right after, when
     * they are pushed to the tile.
     */
    private Icon icon;
    private String label;
    /**
     * Latest successful reply. It is null until the first fetch succeeds, which is what onClick
     * checks.
     */
    private Weather lastWeather;


    /**
     * Runs each time the tile starts listening, so every showing of the panel starts a new
     * request. A failed request leaves the tile and lastWeather as they were.
     */
    @Override
    public void onStartListening() {
        // Uses the same saved city, id 1, as ReminderService. Until a location fix has saved it,
        // the tile stays as it is.
        City city = MyApplication.getLiteOrm().queryById(1L, City.class);
        if (city == null) {
            return;
        }
        String cityId = city.getTownID();

        RetrofitFactory retrofitFactory = new RetrofitFactory(Api.WEATHER_INFO_URL);
        retrofitFactory.getApiInterface()
                .getWeatherInfo(cityId)
                .map(new Function<WeatherInfo, Weather>() {
                    @Override
                    public Weather apply(@NonNull WeatherInfo weatherInfo) throws Exception {
                        // Only the first Weather entry is kept, as in ReminderService.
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
                        lastWeather = weather;

                        // The tile icon is the drawable named ic_today_<code>, so code "9" gives
                        // ic_today_9. A name with no drawable yields 0 from getIdentifier.
                        int weaIdx = Integer.valueOf(weather.getNow().getCode());
                        String wea = "ic_today_" + weaIdx;
                        int resId = getResources().getIdentifier(wea, "drawable", "com.eltetor.zhitian");
                        icon = Icon.createWithResource(getApplicationContext(), resId);
                        // The condition text and temperature are joined by a space: text "Cloudy"
                        // and temperature "25" give "Cloudy 25℃".
                        label = weather.getNow().getText() + " " + weather.getNow().getTemperature() + "℃";

                        // The setters only change the local Tile object. Nothing reaches the
                        // system until updateTile, which publishes the state set last, active.
                        getQsTile().setState(Tile.STATE_INACTIVE);
                        getQsTile().setIcon(icon);
                        getQsTile().setLabel(label);
                        getQsTile().setState(Tile.STATE_ACTIVE);
                        getQsTile().updateTile();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }

    @Override
    public void onClick() {
        // Weather data not loaded yet
        if (lastWeather == null) {
            return;
        }
        final Dialog dialog = new Dialog(this);
        // requestFeature must come before setContentView, which is why the title is removed before
        // the layout is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View layout = LayoutInflater.from(this).inflate(R.layout.layout_dialog, null);
        dialog.setContentView(layout);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams wlp = dialogWindow.getAttributes();
        // Width and height go into the window layout params as pixels, not dp, so the dialog's
        // visible size varies with screen density.
        wlp.width = 650;
        wlp.height = 750;
        dialogWindow.setAttributes(wlp);

        // The three blocks fill one day each from future entries 0, 1 and 2, so the list must hold
        // at least three. The icon is the drawable md_<code>, and each temperature gets a degree
        // sign, so a high of "30" becomes "30°".
        int weaIdx01 = Integer.valueOf(lastWeather.getFuture().get(0).getCode1());
        String wea01 = "md_" + weaIdx01;
        int resId01 = getResources().getIdentifier(wea01, "drawable", "com.eltetor.zhitian");
        String tempMax01 = lastWeather.getFuture().get(0).getHigh() + "°";
        String tempMin01 = lastWeather.getFuture().get(0).getLow() + "°";
        ImageView dialog01Iv = (ImageView) layout.findViewById(R.id.dialog_01_iv);
        dialog01Iv.setImageResource(resId01);
        TextView dialog01MaxTv = (TextView) layout.findViewById(R.id.dialog_temp_max_01_tv);
        dialog01MaxTv.setText(tempMax01);
        TextView dialog01MinTv = (TextView) layout.findViewById(R.id.dialog_temp_min_01_tv);
        dialog01MinTv.setText(tempMin01);

        int weaIdx02 = Integer.valueOf(lastWeather.getFuture().get(1).getCode1());
        String wea02 = "md_" + weaIdx02;
        int resId02 = getResources().getIdentifier(wea02, "drawable", "com.eltetor.zhitian");
        String tempMax02 = lastWeather.getFuture().get(1).getHigh() + "°";
        String tempMin02 = lastWeather.getFuture().get(1).getLow() + "°";
        ImageView dialog02Iv = (ImageView) layout.findViewById(R.id.dialog_02_iv);
        dialog02Iv.setImageResource(resId02);
        TextView dialog02MaxTv = (TextView) layout.findViewById(R.id.dialog_temp_max_02_tv);
        dialog02MaxTv.setText(tempMax02);
        TextView dialog02MinTv = (TextView) layout.findViewById(R.id.dialog_temp_min_02_tv);
        dialog02MinTv.setText(tempMin02);


        int weaIdx03 = Integer.valueOf(lastWeather.getFuture().get(2).getCode1());
        String wea03 = "md_" + weaIdx03;
        int resId03 = getResources().getIdentifier(wea03, "drawable", "com.eltetor.zhitian");
        String tempMax03 = lastWeather.getFuture().get(2).getHigh() + "°";
        String tempMin03 = lastWeather.getFuture().get(2).getLow() + "°";
        ImageView dialog03Iv = (ImageView) layout.findViewById(R.id.dialog_03_iv);
        dialog03Iv.setImageResource(resId03);
        TextView dialog03MaxTv = (TextView) layout.findViewById(R.id.dialog_temp_max_03_tv);
        dialog03MaxTv.setText(tempMax03);
        TextView dialog03MinTv = (TextView) layout.findViewById(R.id.dialog_temp_min_03_tv);
        dialog03MinTv.setText(tempMin03);

        // showDialog is the TileService method for showing a dialog from a tile, used in place of
        // calling dialog.show.
        showDialog(dialog);
    }
}
