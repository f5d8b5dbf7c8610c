/*
 * Checkout totals: item count, exchange points, price, tax, discount and shipping sums, all
 * primitives defaulting to zero.
 */
package com.garsalin.xianjisong.http.Bean;

public class OrderMoney extends Result {
    public int total_num; //总数量
    public int exchange_integral;
    public double total_goods_price;    //商品金额
    public double total_market_price;   //会员金额
    public double tax; //税费
    public double total_bonus;   //优惠金额
    public double total_shipping_fee; //运费
}
