/*
 * Holds one delivery address as public fields with no behaviour: region codes from country down to
 * township, their *_zh text counterparts, consignee contact details and a default flag.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 新建收货地址
 */

public class Address extends Result{
    public String address;
    public String address_detail;
    public String address_id;
    public String address_name;
    public String best_time;
    /**
     * Has a default of 0 when not set; this class does not define any other values.
     */
    public int is_default=0;
    public String country;//国家
    public String province;//省
    public String city;//市
    public String district;//区
    public String township;//乡镇
    /**
     * Text form of the province code. city_zh, district_zh and township_zh below pair in the same
     * way with their code fields.
     */
    public String province_zh;//省市文字
    public String city_zh;
    public String district_zh;
    public String township_zh;
    public String consignee;//收货人姓名
    public String email;
    public String tel;
    public String sign_building;
    public String zipcode;
    public String user_id;
    public String mobile;
    public String message;
}
