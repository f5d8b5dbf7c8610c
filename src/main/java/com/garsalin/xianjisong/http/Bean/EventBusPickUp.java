/*
 * Carries one PickUpAddress as an event payload; it is null until assigned.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 自提网点
 */

public class EventBusPickUp {
    public PickUpAddress pickUpAddress;
}
