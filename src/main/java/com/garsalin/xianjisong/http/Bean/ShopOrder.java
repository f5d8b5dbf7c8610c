/*
 * Per-shop order summary in which the amounts, the if_* flags and order_state are all Strings. The
 * same names in Order are double, boolean or int instead. Goods sit in goods_list.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class ShopOrder extends Result {
    public String goods_amount;
    public String add_time;
    public String order_id;
    public String shipping_fee;
    public String surplus;
    public String order_sn;
    public String supplier_id;
    public String total_fee;
    public String if_cancel;
    public String if_pay;
    public String if_deliver;
    public String if_receive;
    public String if_return_money;
    public String order_state;
    public String supplier_name;
    public String order_amount;
    public ArrayList<Goods> goods_list;
}
