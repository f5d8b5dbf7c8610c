/*
 * Holds a cart count as an int and the total price as a string.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 购物车数量/详情
 */

public class GoodsNum extends Result{
    public int num;
    public String total_price;
}
