/*
 * Stand-in for the Baidu location SDK's options: the stand-in fix always carries its address.
 */
package com.baidu.location;

public class LocationClientOption {
    private boolean needAddress;

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
