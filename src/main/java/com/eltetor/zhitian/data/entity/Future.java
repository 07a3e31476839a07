/*
 * Gson model for one day of a multi-day forecast, read from the "future" array of Weather; each
 * key maps one-to-one onto a field, and the getters and setters only read and write them.
 */
package com.eltetor.zhitian.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Future {
    /**
     * code1 and code2 are kept as raw strings; nothing here converts or checks them.
     */
    @Expose
    @SerializedName("code1")
    private String code1;
    @Expose
    @SerializedName("code2")
    private String code2;
    @Expose
    @SerializedName("cop")
    private String cop;
    @Expose
    @SerializedName("date")
    private String date;
    @Expose
    @SerializedName("day")
    private String day;
    /**
     * Primitive ints, so a missing "high" or "low" key leaves 0, which cannot be told apart from a
     * real reading of 0; a non-numeric value makes Gson parsing fail.
     */
    @Expose
    @SerializedName("high")
    private int high;
    @Expose
    @SerializedName("low")
    private int low;
    @Expose
    @SerializedName("text")
    private String text;
    @Expose
    @SerializedName("wind")
    private String wind;

    public String getCode1() {
        return code1;
    }

    public String getCode2() {
        return code2;
    }

    public String getCop() {
        return cop;
    }

    public String getDate() {
        return date;
    }

    public String getDay() {
        return day;
    }

    public int getHigh() {
        return high;
    }

    public int getLow() {
        return low;
    }

    public String getText() {
        return text;
    }

    public String getWind() {
        return wind;
    }

    public void setCode1(String code1) {
        this.code1 = code1;
    }

    public void setCode2(String code2) {
        this.code2 = code2;
    }

    public void setCop(String cop) {
        this.cop = cop;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }
}
