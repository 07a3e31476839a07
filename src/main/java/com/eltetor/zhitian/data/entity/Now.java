/*
 * Gson model for current conditions, nested under Weather's "now" key, with an optional AirQuality
 * object. Most readings, including temperature, humidity and pressure, are kept as strings exactly
 * as received, so callers must parse them before doing arithmetic; only visibility and windSpeed
 * are doubles.
 */
package com.eltetor.zhitian.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Now {

    /**
     * Nested object that stays null when the response omits "air_quality", so callers must check
     * it before reading its city data.
     */
    @Expose
    @SerializedName("air_quality")
    private AirQuality airQuality;
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("feels_like")
    private String feelsLike;
    @Expose
    @SerializedName("humidity")
    private String humidity;
    @Expose
    @SerializedName("pressure")
    private String pressure;
    /**
     * Kept as a raw string; no mapping to a rising or falling flag happens here.
     */
    @Expose
    @SerializedName("pressure_rising")
    private String pressureRising;
    /**
     * A String here, although Hourly stores temperature as an int; a caller comparing the two must
     * convert this value first.
     */
    @Expose
    @SerializedName("temperature")
    private String temperature;
    @Expose
    @SerializedName("text")
    private String text;
    /**
     * A double, so a missing key gives 0.0 instead of null, and a non-numeric value makes parsing
     * fail.
     */
    @Expose
    @SerializedName("visibility")
    private double visibility;
    @Expose
    @SerializedName("wind_direction")
    private String windDirection;
    @Expose
    @SerializedName("wind_scale")
    private String windScale;
    /**
     * Same rule as visibility: absent means 0.0, while the wind direction and scale beside it
     * remain strings.
     */
    @Expose
    @SerializedName("wind_speed")
    private double windSpeed;

    public AirQuality getAirQuality() {
        return airQuality;
    }

    public String getCode() {
        return code;
    }

    public String getFeelsLike() {
        return feelsLike;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getPressure() {
        return pressure;
    }

    public String getPressureRising() {
        return pressureRising;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getText() {
        return text;
    }

    public double getVisibility() {
        return visibility;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getWindScale() {
        return windScale;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public void setAirQuality(AirQuality airQuality) {
        this.airQuality = airQuality;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setFeelsLike(String feelsLike) {
        this.feelsLike = feelsLike;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public void setPressure(String pressure) {
        this.pressure = pressure;
    }

    public void setPressureRising(String pressureRising) {
        this.pressureRising = pressureRising;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setVisibility(double visibility) {
        this.visibility = visibility;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public void setWindScale(String windScale) {
        this.windScale = windScale;
    }

    public void setWindSpeed(double windSpeed) {
        this.windSpeed = windSpeed;
    }
}
