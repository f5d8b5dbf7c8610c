// Stand-in for AMap search's RegeocodeAddress (online map service, see GeocodeSearch): the town of a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    private final String towncode;
    private final String township;

    public RegeocodeAddress(String towncode, String township) {
        this.towncode = towncode;
        this.township = township;
    }

    public String getTowncode() {
        return towncode;
    }

    public String getTownship() {
        return township;
    }
}
