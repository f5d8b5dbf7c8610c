// Stand-in for AMap search's LatLonPoint (online map service, see geocoder.GeocodeSearch): a latitude/longitude pair.
package com.amap.api.services.core;

public class LatLonPoint {

    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
