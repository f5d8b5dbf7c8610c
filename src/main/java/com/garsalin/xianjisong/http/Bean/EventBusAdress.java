package com.garsalin.xianjisong.http.Bean;

/**
 * EventBus类
 */

public class EventBusAdress {
    public Address address;//地址类
    /**
     * Tells receivers whether the address came from editing or creating.
     */
    public String fromActivity;//编辑 新建 标记类
}
