/*
 * Gson model for one hourly forecast slot, held in the list of Future24H; time, code and text stay
 * as raw strings.
 */
package com.eltetor.zhitian.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Hourly {
    @Expose
    @SerializedName("code")
    private String code;
    /**
     * An int, so a missing "temperature" key yields 0 rather than null, unlike Now, where
     * temperature is a String.
     */
    @Expose
    @SerializedName("temperature")
    private int temperature;
    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("time")
    private String time;

    public String getCode() {
        return code;
    }

    public int getTemperature() {
        return temperature;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
