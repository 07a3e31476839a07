/*
 * Stand-in for the Baidu location SDK's listener interface (the real SDK needs a device and its
 * maker's server).
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String message, int code);
}
