/*
 * Stand-in for the Baidu location SDK's client, which needs a device and its maker's server. start()
 * hands one fix to each registered listener on the main thread. The fix's city and district are a
 * setting of the run: the system properties "location.city" and "location.district" (for example
 * "北京市" and "海淀区"); with no city set there is no fix.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        final String city = System.getProperty("location.city");
        final String district = System.getProperty("location.district", "");
        started = true;
        if (city == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    for (BDLocationListener listener : new ArrayList<>(listeners)) {
                        listener.onReceiveLocation(new BDLocation(city, district));
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
