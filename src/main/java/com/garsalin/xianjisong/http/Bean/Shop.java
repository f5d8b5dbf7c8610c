/*
 * One shop's block at checkout: its goods, the available and the chosen Bonus, the shipping method
 * and id, fee, buyer message, and shipping-template strings.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class Shop extends Result {
    public String supplier_id; //店铺id
    public String shop_name;  // 店铺名称
    public ArrayList<GoodsConfir> goods_list = new ArrayList<>();
    public ArrayList<Bonus> bonus = new ArrayList<>();
    public Ship shipping;
    public String liuyan; //留言
    public Bonus bonusSelect;
    public double shipping_fee = 0.00; //单个店铺的运费
    public String shipingId;
    /**
     * The three shipping_*_arr strings start empty rather than null, so string methods on them
     * work before any value arrives.
     */
    public String shipping_tpl_arr = ""; //收货计价方式//1、满件免邮专属模板2、普通包邮模板3、限制购买4首件模板
    public String shipping_freight_arr = ""; //该模板是否包邮
    public String shipping_area_arr = ""; //包邮最低消费 1、满件免邮专属模板2、普通包邮模板
    public String shipping_goods_number; //商品件数
    public String shipping_goods_price;
    public String shipping_goods_weight; //商品重量
}
