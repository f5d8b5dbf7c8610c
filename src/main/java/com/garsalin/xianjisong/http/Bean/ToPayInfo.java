/*
 * Plain holder outside the Result hierarchy, so it has no status fields; order_string serves one
 * channel and the remaining seven fields serve the other.
 */
package com.garsalin.xianjisong.http.Bean;

public class ToPayInfo {
    //支付宝字符串
    public String order_string;
    //微信支付参数
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String package_value;
    public String timestamp;
    public String sign;
}
