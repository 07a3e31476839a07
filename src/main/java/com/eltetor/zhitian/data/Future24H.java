/*
 * Gson model for an hourly forecast response: the "hourly" array becomes Hourly entries and
 * "status" is kept as a raw string; both stay null when their keys are missing.
 */
package com.eltetor.zhitian.data;

import com.eltetor.zhitian.data.entity.Hourly;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Future24H {

    @Expose
    @SerializedName("hourly")
    private List<Hourly> hourly;
    @Expose
    @SerializedName("status")
    private String status;


    public List<Hourly> getHourly() {
        return hourly;
    }

    public String getStatus() {
        return status;
    }

    public void setHourly(List<Hourly> hourly) {
        this.hourly = hourly;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
