/*
 * Gson model for one city's entry in the WeatherInfo "weather" list: identity fields and the
 * update time as strings, then current conditions in Now, day-level data in Today and a list of
 * Future days.
 */
package com.eltetor.zhitian.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Weather {
    @Expose
    @SerializedName("city_id")
    private String cityId;
    @Expose
    @SerializedName("city_name")
    private String cityName;
    @Expose
    @SerializedName("last_update")
    private String lastUpdate;
    /**
     * Null when "now" is absent; the same holds for "today" below.
     */
    @Expose
    @SerializedName("now")
    private Now now;
    @Expose
    @SerializedName("today")
    private Today today;
    /**
     * Stays null, not empty, when the "future" key is missing, so iterate only after a null check.
     */
    @Expose
    @SerializedName("future")
    private List<Future> future = null;

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public List<Future> getFuture() {
        return future;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public Now getNow() {
        return now;
    }

    public Today getToday() {
        return today;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setFuture(List<Future> future) {
        this.future = future;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setNow(Now now) {
        this.now = now;
    }

    public void setToday(Today today) {
        this.today = today;
    }
}
