/*
 * Declares the HTTP GET requests the app makes through Retrofit, each returning an RxJava
 * Observable of the parsed reply. Paths are relative, so one interface serves every base URL in
 * Api, and the caller must pair each method with its base. A call sends nothing until its
 * Observable is subscribed.
 */
package com.eltetor.zhitian.util;

import com.eltetor.zhitian.data.BingImage;
import com.eltetor.zhitian.data.Future24H;
import com.eltetor.zhitian.data.HistoryToday;
import com.eltetor.zhitian.data.Hitokoto;
import com.eltetor.zhitian.data.JinShan;
import com.eltetor.zhitian.data.MeiZhi;
import com.eltetor.zhitian.data.OneImage;
import com.eltetor.zhitian.data.Quote;
import com.eltetor.zhitian.data.WeatherInfo;
import com.eltetor.zhitian.data.entity.One;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {

    /**
     * "." resolves to the base URL itself, so the request adds no further path.
     */
    @GET(".")
    Observable<Hitokoto> getHitokoto();

    @GET("Random")
    Observable<Quote> getQuote(@Query("key") String key);

    /**
     * The month and day arguments are sent as the query parameters yue and ri.
     */
    @GET("LookUp")
    Observable<HistoryToday> getHistoryToday(
            @Query("key") String key,
            @Query("yue") int month,
            @Query("ri") int day,
            @Query("type") int type,
            @Query("page") int page,
            @Query("rows") int rows
    );

    /**
     * The path is fixed; no argument changes it.
     */
    @GET("福利/1/1")
    Observable<MeiZhi> getMeiZhiTu();

    @GET("future24h/")
    Observable<Future24H> getFuture24H(@Query("city") String city);

    @GET("HPImageArchive.aspx")
    Observable<BingImage> getBingImage(@Query("format") String format, @Query("idx") int idx, @Query("n") int num);

    /**
     * {date} is replaced by the date argument, which Retrofit URL-encodes.
     */
    @GET("onelist/{date}/0")
    Observable<OneImage> getOneImage(@Path("date") String date,
                                     @Query("channel") String channel,
                                     @Query("version") String versionCode,
                                     @Query("uuid") String uuid,
                                     @Query("platform") String platform);

    @GET("dsapi")
    Observable<JinShan> getJinShanInfo();

    @GET("onelist/idlist/")
    Observable<One> getOneInfo(@Query("channel") String channel,
                               @Query("version") String versionCode,
                               @Query("uuid") String uuid,
                               @Query("platform") String platform);

    /**
     * With WEATHER_INFO_URL as base this becomes a GET of all?city=<town id> under that base. Both
     * weather services pass City.getTownID() here.
     */
    @GET("all")
    Observable<WeatherInfo> getWeatherInfo(@Query("city") String city);


}
