// Stand-in for AMap search's GeocodeSearch (an online map service that can't run here): getFromLocationAsyn posts
// one answer to onRegeocodeSearched on the main thread: code 1000 and an address whose town comes from the Java
// system properties amap.towncode / amap.township (empty where they are not set). The app reaches it only after the
// location stand-in gave a position.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GeocodeSearch {

    /** Coordinates in AMap's own system. */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * The query is never read, so every point gets the same town from the properties, where AMap
     * looks up the queried point.
     */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                String towncode = System.getProperty("amap.towncode", "");
                String township = System.getProperty("amap.township", "");
                listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(towncode, township)), 1000);
            }
        });
    }
}
