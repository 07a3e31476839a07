/*
 * Stand-in for the Baidu location SDK's fix: only the address parts the app reads.
 */
package com.baidu.location;

public class BDLocation {
    private final String city;
    private final String district;

    public BDLocation(String city, String district) {
        this.city = city;
        this.district = district;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
