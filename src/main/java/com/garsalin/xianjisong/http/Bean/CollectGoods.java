/*
 * Describes one favourited goods item, with prices and image kept as strings.
 */
package com.garsalin.xianjisong.http.Bean;

public class CollectGoods extends Result {

    public String add_time;
    public String goods_id;
    public String goods_name;
    public String goods_price;
    public String goods_thumb;//商品图片
    public String shop_price;
    /**
     * As a primitive it defaults to 0, which reads as off sale until a value is set.
     */
    public int is_on_sale; // 0 表示商品已下架 1表示已上线
    public String is_attention;
    public String rec_id;
    public String supplier_id;
    public String user_id;


}
