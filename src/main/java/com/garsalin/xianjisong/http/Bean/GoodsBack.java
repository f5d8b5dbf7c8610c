/*
 * Describes one goods line in a generated return: images, supplier, attributes, returned quantity
 * and price, all as strings.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 生成退货单
 */

public class GoodsBack extends Result{
    public String goods_img;
    public String goods_img_url;
    public String goods_thumb_url;
    public String supplier_id;
    public String goods_attr;
    public String back_goods_number;
    public String back_goods_price;
    public String goods_name;
}
