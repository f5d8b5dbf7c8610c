/*
 * Holds the full description of one goods item for lists and detail pages: names, prices, images,
 * attributes, tags, parameters, supplier info, promotion timing and user flags. shop_price and
 * promote_price are doubles, while market_price, price_low and coupon_price stay strings. Every
 * list field here starts null, so callers must check before iterating.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

/**
 * 商品Detial
 */

public class GoodsDetail extends Result {
    /**
     * Capitalised unlike the other fields; every instance starts with 2 until the field is
     * reassigned.
     */
    public int Type = 2;//搜索界面显示item的类型
    public String goods_id;
    public String goods_thumb; //商品图片
    public String goods_name;
    public String goods_name_style;
    public String goods_number;
    public double shop_price;
    public String market_price;
    public String price_low;//价格区间最小值
    public String click_count;
    public String goods_sn;
    public String content;
    public String goods_brief;
    public String goods_desc; //商品介绍
    public String goods_weight;
    public String img_url;
    public String goods_url;
    public String cat_id;//分类
    public String brand_id;//品牌
    public String shop_p;//商家信息
    public String goods_thumb_url;
    public ArrayList<String> album;
    public String sales;//销量
    public ArrayList<GoodsAttribute> attribute;
    public double promote_price;
    public Supplier supplier_info;
    public ArrayList<GoodsTag> goods_tag;
    public String exchange_integral;
    public ArrayList<GoodsParam> param;
    public String coupon_price;
    /**
     * collect_goods, collect and is_attention are ints that start at 0 until set.
     */
    public int collect_goods = 0;
    public int collect = 0;
    public int is_attention = 0;
    /**
     * promote_end_date, time, goods_promote and goods_is_buy are longs defaulting to 0.
     * promote_start_date is a string, so the start and end times need different handling.
     */
    public long promote_end_date = 0;
    public long time = 0;
    public String promote_start_date;
    public String supplier_id;
    public long goods_promote = 0;
    public long goods_is_buy = 0;//是否已购买
}
