/*
 * Holds one goods line being confirmed for return: record and goods ids, name, attributes,
 * thumbnail, price, quantity and supplier, all as strings.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 确认退货商品
 */

public class GoodsConfir extends Result{
    public String rec_id;
    public String exchange_integral;//兑换积分数量
    public String goods_sn;
    public String goods_id;
    public String goods_name;
    public String goods_attr;
    public String goods_thumb;
    public String goods_price;
    public String goods_number;//商品数量
    public String supplier_id;
}
