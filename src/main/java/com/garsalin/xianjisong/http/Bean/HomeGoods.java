/*
 * Gathers what the home page shows: three corner ads, the banner ads, several goods sections,
 * recommended and topic groups, scrolling news, one seckill item, and intro texts for points
 * exchange and group buying.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

/**
 * 首页商品类
 */

public class HomeGoods extends Result {
    /**
     * The three corner ads, promote_goods and both intro strings start null. The list fields, by
     * contrast, all start empty.
     */
    public Ad left;//左上角广告
    public Ad right_top;//右上角广告
    public Ad right_bottom;//右Xia角广告
    public ArrayList<Ad> ad_list = new ArrayList<>();//首页床大广告的列表
    public ArrayList<GoodsDetail> hot_goods = new ArrayList<>();//首页-热卖商品
    public ArrayList<GoodsDetail> origin_goods = new ArrayList<>();//原产地严选
    public ArrayList<GoodsDetail> vip_goods = new ArrayList<>();//vip体验区
    public ArrayList<HomeRecommendGoods>recommend_goods=new ArrayList<>();//推荐其他专辑的商品
    public ArrayList<GoodsJifen> exchange_goods = new ArrayList<>();//积分兑换的商品列表
    public ArrayList<HomeTopicGoods> topic_goods = new ArrayList<>();//首页-专题的商品列表
    public ArrayList<String> news=new ArrayList<>();//系统方的消息滚动的列表
    public GoodsDetail promote_goods;//首页 - 爱上秒杀商品
    public String exchange_intro;//积分兑换说明
    public String pintuan_intro;//拼团说明
    public ArrayList<GoodsDetailPinTuan> pintuan = new ArrayList<>();//首页-拼团的商品列表
}
