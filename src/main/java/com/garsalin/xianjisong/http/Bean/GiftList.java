/*
 * Records one gift claim: user, order, goods and gift ids, consignee and address parts, shipping
 * details, and the gift's name and image. It extends BaseModel, which implements Serializable,
 * instead of Result.
 */
package com.garsalin.xianjisong.http.Bean;

public class GiftList extends BaseModel {
    public String user_id;
    public String order_id;
    public String goods_id;
    public String gift_id;
    /**
     * A primitive int, so it reads 0 until set; this class gives its values no meaning.
     */
    public int status;
    public String consignee;
    public String message;
    public String order_sn;
    public String mobile;
    public String country;
    public String province;
    public String city;
    public String district;
    public String township;
    public String address;
    public String shipping_name;
    public String shipping_num;
    public String add_time;
    public String gift_name;
    public String image_url;
}
