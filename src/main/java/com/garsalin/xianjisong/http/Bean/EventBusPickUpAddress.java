/*
 * Carries a Tag string and a pick-up city string together as one event payload.
 */
package com.garsalin.xianjisong.http.Bean;

public class EventBusPickUpAddress {
    public String Tag;
    public String pickUpCity;
}
