package com.eltetor.zhitian.data.entity;

import com.eltetor.zhitian.data.entity.suggestion.CarWashing;
import com.eltetor.zhitian.data.entity.suggestion.Dressing;
import com.eltetor.zhitian.data.entity.suggestion.Flu;
import com.eltetor.zhitian.data.entity.suggestion.Sport;
import com.eltetor.zhitian.data.entity.suggestion.Travel;
import com.eltetor.zhitian.data.entity.suggestion.Uv;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Advice groups under Today.suggestion, each with its own type. Any group missing from the reply
 * stays null, so check each getter's result before use.
 */
public class Suggestion {
    @Expose
    @SerializedName("car_washing")
    private CarWashing carWashing;
    @Expose
    @SerializedName("dressing")
    private Dressing dressing;
    @Expose
    @SerializedName("flu")
    private Flu flu;
    @Expose
    @SerializedName("sport")
    private Sport sport;
    @Expose
    @SerializedName("travel")
    private Travel travel;
    @Expose
    @SerializedName("uv")
    private Uv uv;

    /**
     * @return The carWashing
     */
    public CarWashing getCarWashing() {
        return carWashing;
    }

    /**
     * @return The dressing
     */
    public Dressing getDressing() {
        return dressing;
    }

    /**
     * @return The flu
     */
    public Flu getFlu() {
        return flu;
    }

    /**
     * @return The sport
     */
    public Sport getSport() {
        return sport;
    }

    /**
     * @return The travel
     */
    public Travel getTravel() {
        return travel;
    }

    /**
     * @return The uv
     */
    public Uv getUv() {
        return uv;
    }

    /**
     * @param carWashing The car_washing
     */
    public void setCarWashing(CarWashing carWashing) {
        this.carWashing = carWashing;
    }

    /**
     * @param dressing The dressing
     */
    public void setDressing(Dressing dressing) {
        this.dressing = dressing;
    }

    /**
     * @param flu The flu
     */
    public void setFlu(Flu flu) {
        this.flu = flu;
    }

    /**
     * @param sport The sport
     */
    public void setSport(Sport sport) {
        this.sport = sport;
    }

    /**
     * @param travel The travel
     */
    public void setTravel(Travel travel) {
        this.travel = travel;
    }

    /**
     * @param uv The uv
     */
    public void setUv(Uv uv) {
        this.uv = uv;
    }

}
