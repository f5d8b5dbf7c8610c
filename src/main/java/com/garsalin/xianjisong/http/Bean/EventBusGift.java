/*
 * Carries one boolean, read through isLing and written through setIsLing; it starts false.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 请求领取赠品后返回的数据
 */

public class EventBusGift {
    private boolean isLing;

    public boolean isLing() {
        return isLing;
    }

    public void setIsLing(boolean ling) {
        isLing = ling;
    }
}
