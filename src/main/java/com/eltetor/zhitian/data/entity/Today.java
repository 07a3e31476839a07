/*
 * Gson model for the current day's extras under Weather's "today" key: sunrise and sunset as raw
 * strings plus a Suggestion object grouping advice such as car washing, dressing and UV; each
 * field is null when its key is absent.
 */
package com.eltetor.zhitian.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Today {
    @Expose
    @SerializedName("suggestion")
    private Suggestion suggestion;
    @Expose
    @SerializedName("sunrise")
    private String sunrise;
    @Expose
    @SerializedName("sunset")
    private String sunset;

    public Suggestion getSuggestion() {
        return suggestion;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public void setSuggestion(Suggestion suggestion) {
        this.suggestion = suggestion;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

}
