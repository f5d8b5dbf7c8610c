/*
 * Describes one cash coupon: identifiers, validity dates, amount limits, owning supplier and
 * order, all as strings.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 现金券
 */

public class Bonus extends Result{
    public String bonus_id;
    public String bonus_type_id;
    public String send_type;
    public String use_start_date;
    public String use_end_date;
    public String min_goods_amount;
    public String type_name;
    public String type_money;
    public String min_amount;
    public String max_amount;
    public String user_bonus_max;
    public String supplier_id;
    public String order_id;//订单ID
    /**
     * A primitive boolean outside the coupon's descriptive data, so it reads false until set.
     */
    public boolean isCheck;//是否选中
}
