/*
 * Order data nested in OrderDetail and OrderList, covering identifiers, recipient, amounts,
 * per-action flags, state, timestamps, group and team fields, and pickup details. Numeric and
 * boolean fields start at 0, 0.00 or false, so an order missing them reads as zero amounts with no
 * permitted actions. Strings and lists stay null until set. Because it extends Result, each order
 * also carries the success, code, msg, data, hasmore and page_total fields.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class Order extends Result {
    public String order_id;
    public String log_id;
    public String user_id;
    public String order_sn;
    public long add_time = 0;
    public String total_fee;
    public String mobile;
    public String rec_name;
    public String rec_address;
    public String rec_mobile;
    public String consignee;
    public String group_id;
    public String team_id; // 1需要传该值 2传 0 3传‘’
    public double goods_amount;              //商品内容
    public double shipping_fee = 0.00;        //运费
    /**
     * goods_list and goodsList have the same element type but are separate fields, and nothing
     * here copies one into the other.
     */
    public ArrayList<GoodsJifen> goods_list;
    public ArrayList<GoodsJifen> goodsList;
    public boolean is_exchange = false;       //是否是积分定义
    public boolean if_pay = false;            //是否可以支付
    public boolean if_cancel = false;         //是否可以取消
    public boolean if_receive = false;        //是否可以收货
    public boolean if_deliver = false;        //是否可以查看物流
    public boolean if_return_money = false;   //是否可以退货
    public boolean if_comment = false;        //是否可以评论
    public String back_id;
    public String supplier_id;
    public String supplier_name;
    public String goods_attr;
    /**
     * Pairs with order_state_name for display; 0 is also what remains when no state is set.
     */
    public int order_state = 0; //订单状态
    public String order_state_name; //订单状态文本
    public long pay_time = 0;
    public long shipping_time = 0;
    public long receive_time_left = 0;   //确认收货时间
    public double order_amount;
    public double surplus;


    public String goods_id;
    public String goods_thumb;
    public String goods_thumb_url;
    public String default_num;
    public String team_status;
    public String group_num;
    public String join_num;
    public int differ_num;
    public String group_name;
    public String pintuan_price;
    public String group_price;
    public double valuecard = 0;
    public double bonus = 0;
    public double tax = 0;
    public double intergral = 0;
    public double real_fee = 0;
    public boolean if_pintuan = false;
    public String delivery_info;
    public int is_pickup = 0;
    public String pickup_point;
    public int pickup_status = 0;
    public String pick_name;
    public String pick_mobile;
    public String pick_add;

    public String pickup_num;

}
