/*
 * Shop profile: follow count, tags, rating, sales, location, contact, hours, banners, hot goods
 * and score details. The lists and detail_star start non-null, while star and supplier_guanzhu
 * start at 0. Some ideas appear as separate fields that nothing here links: supplier_name and
 * shop_name, supplier_id and supplierid, and product_num, goods_number and gooods_num.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class Supplier extends Result {
    public String guanzhu_num; //关注人数
    public ArrayList<Tag> tag = new ArrayList<>();
    public int star = 0;
    public String sale_num; // 月销量
    public String supplier_name; //供应商名称
    public int supplier_guanzhu = 0;  // 1 是关注，  0 是未关注 ； 登录后使用
    public String product_num; //宝贝数量
    public String goods_number; //实际使用（产品数量）”
    public String value;
    public String distance;
    public String gooods_num;
    public String shop_logo;
    public String shop_name;
    public ArrayList<GoodsDetail> hot_goods = new ArrayList<>();
    public String supplier_id;
    public String supplier_address; //公司地址
    public String supplier_latitude; //公司纬度
    public String supplier_longitude; //公司经度
    public String supplier_logo; //公司log图
    public String supplier_intro; //公司简介
    public String supplier_tel; //客服
    public String supplier_hours; //营业时间
    public ArrayList<String> supplier_banner = new ArrayList<>();
    public String supplier_attention; //关注右上角图片
    public DetailStar detail_star = new DetailStar();  //商家评分
    public String volume_price; //最低消费
    public String supplierid;
    public String goods_tag; //店铺名称右侧水印图片

    /**
     * Tag and DetailStar are non-static inner classes, so each instance needs an enclosing
     * Supplier; their strings start empty.
     */
    public class Tag extends Result{
        public String tag_name = "";
    }

    public class DetailStar extends Result {
        public String server = ""; //服务评价
        public String send = ""; //送货评价
        public String shipping = "";
    }
}
