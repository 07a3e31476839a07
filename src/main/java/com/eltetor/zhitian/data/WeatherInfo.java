/*
 * Top-level Gson model for a weather response, holding a "status" string and a "weather" list
 * whose Weather entries each nest current, daily and multi-day forecast data.
 */
package com.eltetor.zhitian.data;

import com.eltetor.zhitian.data.entity.Weather;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeatherInfo {
    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("weather")
    private List<Weather> weather = null;

    public String getStatus() {
        return status;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setWeather(List<Weather> weather) {
        this.weather = weather;
    }
}
