package com.eltetor.zhitian.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The city's air quality in AirQuality, for example "良".
 */
public class Quality {
    @Expose
    @SerializedName("quality")
    private String quality;

    public String getQuality() {
        return quality;
    }
}
