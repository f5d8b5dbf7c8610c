/*
 * Pickup point record in which the ids, address, region ids, contact, phone and shop name are all
 * strings.
 */
package com.garsalin.xianjisong.http.Bean;

public class PickUpAddress extends Result {
    public String id;
    public String supplier_id;
    public String address;
    public String province_id;
    public String city_id;
    public String district_id;
    public String contact;
    public String phone;
    public String shop_name;
}
