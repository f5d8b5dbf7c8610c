// Stand-in for AMap's AMapLocationClient (a device location service that can't run here): startLocation() posts one
// AMapLocation to the listener on the main thread. It has a position only where settings give one: Java system
// properties amap.latitude and amap.longitude (with amap.city, amap.citycode) give errorCode 0 and those values;
// without them it answers errorCode 12 (location failed) and no position.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option;
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    /**
     * Nothing here reads the stored option, so the mode and onceLocation settings change nothing;
     * AMap's own client keeps sending fixes at an interval when onceLocation is false.
     */
    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started || listener == null) {
                    return;
                }
                started = false;
                listener.onLocationChanged(locate());
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    private static AMapLocation locate() {
        AMapLocation location = new AMapLocation("lbs");
        String lat = System.getProperty("amap.latitude");
        String lng = System.getProperty("amap.longitude");
        if (lat == null || lng == null) {
            location.setErrorCode(12);
            return location;
        }
        location.setErrorCode(0);
        location.setLatitude(Double.parseDouble(lat));
        location.setLongitude(Double.parseDouble(lng));
        location.setCity(System.getProperty("amap.city"));
        location.setCityCode(System.getProperty("amap.citycode"));
        return location;
    }
}
