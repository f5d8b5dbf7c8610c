/*
 * Bundles user identity, address selection ids, editing and search markers, and an order and
 * invoice into one event payload. Every field starts null.
 */
package com.garsalin.xianjisong.http.Bean;

public class EventBusBody {
    public String name;//用户name
    public String id;//用户Id
    public String address;//用户地址
    public String addressId;//用户地址id
    public String provinceId;
    public String cityId;
    public String districtId;
    public String streetId;
    public String fromActivity;//编辑标识
    public String search;//是否是来自搜索的标记
    public Order order;
    public FaPiao faPiao;
}
