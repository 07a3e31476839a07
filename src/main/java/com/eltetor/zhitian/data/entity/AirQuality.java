/*
 * Gson model: the "city" key fills a Quality object and "stations" stays untyped.
 */
package com.eltetor.zhitian.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AirQuality {
    @Expose
    @SerializedName("city")
    private Quality quality;
    /**
     * As Object, Gson fills this with generic maps, lists or primitives that callers must cast.
     */
    @Expose
    @SerializedName("stations")
    private Object stations;

    public Quality getCity() {
        return quality;
    }

    public Object getStations() {
        return stations;
    }

    public void setCity(Quality quality) {
        this.quality = quality;
    }

    public void setStations(Object stations) {
        this.stations = stations;
    }
}
