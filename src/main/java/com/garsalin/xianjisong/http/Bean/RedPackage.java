package com.garsalin.xianjisong.http.Bean;

/**
 * Coupon record; is_use and order_id are strings, so compare them as text.
 */
public class RedPackage extends Result {
    public String bonus_id; //红包id
    public String bonus_sn; //易读红包no
    public String bonus_type_id; //类型id
    public String user_id;
    public String order_id; //未使用则为0
    public String emailed; //电子邮箱（暂时都是0）
    public String used_time;//使用时间
    public String is_use; //是否使用（0否，1是）
    public String type_money; //面额
    public String supplier_id; //供应商id
    /**
     * Validity window, 0 when the response leaves it out.
     */
    public long use_start_date = 0; //使用的开始时间
    public long use_end_date = 0;   //使用的结束时间
    public String min_goods_amount; //最小使用金额 min_goods_amount
    public String supplier_name;
}
