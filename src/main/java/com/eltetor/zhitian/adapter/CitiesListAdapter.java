/*
 * Shows saved cities as rows, each filled with its current weather fetched over the network.
 * Binding a row sets a long-press handler that reports the position, then asks the weather service
 * about the city's town id. The first Weather in the reply is shown on the main thread, with an
 * icon picked from the icon set chosen in shared preferences. Each holder keeps the Disposable of
 * its latest request so a rebind can cancel it. A long-press listener must be set before any row
 * is long-pressed.
 */
package com.eltetor.zhitian.adapter;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltetor.zhitian.R;
import com.eltetor.zhitian.data.City;
import com.eltetor.zhitian.data.WeatherInfo;
import com.eltetor.zhitian.data.entity.Weather;
import com.eltetor.zhitian.util.MyApplication;
import com.eltetor.zhitian.util.RetrofitFactory;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class CitiesListAdapter extends RecyclerView.Adapter<CitiesListAdapter.ViewHolder> {

    private List<City> cities;
    private onItemLongClickListener listener;

    public CitiesListAdapter(List<City> cities) {
        this.cities = cities;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.city_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        City city = cities.get(position);

        holder.view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Reports the position captured at bind time; listener is used without a null
                // check.
                listener.onItemLongClick(v, position);
                // Returning true consumes the long press.
                return true;
            }
        });

        // A new request is made on every bind, so a row that scrolls back into view fetches again.
        // The reused row's earlier request is dropped, so a late reply can't fill it with another
        // city's weather.
        if (holder.disposable != null) {
            holder.disposable.dispose();
        }
        // A new RetrofitFactory is built on every bind, each with the same base address.
        RetrofitFactory retrofitFactory = new RetrofitFactory("http://tj.nineton.cn/Heart/index/");
        Observable<WeatherInfo> observable = retrofitFactory.getApiInterface()
                .getWeatherInfo(city.getTownID());
        // The request runs on the IO scheduler and the views are filled on the main thread.
        holder.disposable = observable.map(new Function<WeatherInfo, Weather>() {
            @Override
            public Weather apply(@NonNull WeatherInfo weatherInfo) throws Exception {
                // Only the first Weather is used. An empty list makes get(0) throw, and RxJava
                // passes that to the error consumer.
                return weatherInfo.getWeather().get(0);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Weather>() {
                    @Override
                    public void accept(@NonNull Weather weather) throws Exception {
                        holder.cityNameTv.setText(weather.getCityName());
                        holder.weatherInfoTv.setText(weather.getNow().getText());
                        holder.weatherDegreeTv.setText(weather.getNow().getTemperature());

                        // Pick the drawable for the weather code from the chosen icon set
                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
                        // Defaults to "elegant" when no choice has been saved.
                        String iconStyle = pref.getString("icons", "elegant");
                        // Each style joins a drawable name prefix to the weather code, for example
                        // style "md" and code "4" give "md_4". An unknown style keeps iconId at 0.
                        int iconId = 0;
                        if (iconStyle.equals("elegant")) {
                            String iconPrefix = "weather_";
                            String index = weather.getNow().getCode();
                            String iconName = iconPrefix + index;
                            // getIdentifier looks the name up among the app package's drawables at
                            // run time and returns 0 when there is none.
                            iconId = MyApplication.getContext().getResources().getIdentifier(iconName, "drawable", "com.eltetor.zhitian");
                        } else if (iconStyle.equals("fresh")){
                            String iconPrefix = "ic_today_";
                            String index = weather.getNow().getCode();
                            String iconName = iconPrefix + index;
                            iconId = MyApplication.getContext().getResources().getIdentifier(iconName, "drawable", "com.eltetor.zhitian");
                        } else if (iconStyle.equals("goods")) {
                            String iconPrefix = "zhitian_";
                            String index = weather.getNow().getCode();
                            String iconName = iconPrefix + index;
                            iconId = MyApplication.getContext().getResources().getIdentifier(iconName, "drawable", "com.eltetor.zhitian");
                        } else if (iconStyle.equals("md")) {
                            String iconPrefix = "md_";
                            String index = weather.getNow().getCode();
                            String iconName = iconPrefix + index;
                            iconId = MyApplication.getContext().getResources().getIdentifier(iconName, "drawable", "com.eltetor.zhitian");
                        } else if (iconStyle.equals("min")) {
                            String iconPrefix = "min_";
                            String index = weather.getNow().getCode();
                            String iconName = iconPrefix + index;
                            iconId = MyApplication.getContext().getResources().getIdentifier(iconName, "drawable", "com.eltetor.zhitian");
                        }

                        // With iconId 0 the image view shows no picture.
                        holder.weatherInfoIv.setImageResource(iconId);
                    }
                }, new Consumer<Throwable>() {
                    // A failed request, or a town the service doesn't know, leaves the row empty.
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                    }
                });
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    public void setOnItemLongClickListener(onItemLongClickListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the long-pressed row's position as captured at bind time.
     */
    public interface onItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.city_list_item_weather_degree_tv)
        TextView weatherDegreeTv;
        @BindView(R.id.city_list_item_city_name_tv)
        TextView cityNameTv;
        @BindView(R.id.city_list_item_weather_info_tv)
        TextView weatherInfoTv;
        @BindView(R.id.city_list_item_weather_info_iv)
        ImageView weatherInfoIv;

        /**
         * The whole row, which receives the long-press listener.
         */
        private View view;
        /**
         * Subscription of this row's latest request, disposed and replaced on each bind.
         */
        private Disposable disposable;

        public ViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            view = itemView;
        }
    }
}
