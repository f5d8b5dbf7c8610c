/*
 * One payment method: the id, code, name, description, config and flag strings, plus Tag, an int
 * img and an isCheck flag that starts false.
 */
package com.garsalin.xianjisong.http.Bean;

public class Payment extends Result {
    public String pay_name;
    public String pay_id;
    public String pay_code;
    public String pay_desc;
    public String pay_config;
    public String pay_order;
    public String enabled;
    public String is_cod;
    public String is_online;
    public String pay_fee;
    public String is_pickup;
    public String Tag; //标记：AppPingPPPaySubPage ，WXPay ，WxPaySubPage
    public int img;
    public boolean isCheck = false;
}
