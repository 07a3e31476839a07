/*
 * Database row describing a city and its town, stored in the "city" table through LiteOrm
 * annotations; the constructor fills every field except id, which the database assigns.
 */
package com.eltetor.zhitian.data;

import com.litesuits.orm.db.annotation.NotNull;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

import java.io.Serializable;

@Table("city")
public class City implements Serializable {
    /**
     * Assigned by the database on insert; a freshly constructed object holds 0 here, and no
     * accessor reads or writes it.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;
    /**
     * Declared NOT NULL, so a row with a null cityName breaks the column constraint.
     */
    @NotNull
    private String cityName;
    private String cityEn;
    private String townID;
    private String townName;
    private String townEn;

    public City(String cityName, String cityEN, String townID, String townName, String townEN) {
        this.cityName = cityName;
        this.cityEn = cityEN;
        this.townID = townID;
        this.townName = townName;
        this.townEn = townEN;
    }

    public String getCityEn() {
        return cityEn;
    }

    public String getCityName() {
        return cityName;
    }

    public String getTownEn() {
        return townEn;
    }

    public String getTownID() {
        return townID;
    }

    public String getTownName() {
        return townName;
    }

    public void setCityEn(String cityEn) {
        this.cityEn = cityEn;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setTownEn(String townEn) {
        this.townEn = townEn;
    }

    public void setTownID(String townID) {
        this.townID = townID;
    }

    public void setTownName(String townName) {
        this.townName = townName;
    }

}
