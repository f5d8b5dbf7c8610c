/*
 * Extends GoodsDetail with group-buy fields: group price and size, sales and team counts, member
 * avatars and joinable teams.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

//获取拼团
public class GoodsDetailPinTuan extends GoodsDetail {
    public double group_price = 0.00;
    public int group_num = 0;
    public String supplier_name;
    public String group_name;
    public String group_id;
    public String attrvalue_id;
    public String goods_attr;
    public String default_unit;
    public String default_num;
    public int sell_num = 0;               // 已售
    public int team_num = 0;               //  参团人数
    /**
     * Unlike the counters around it, single_buy has no initialiser, but as a primitive it still
     * reads 0, which means group purchase.
     */
    public int single_buy; //0表示拼团购买 1表示单独购买
    public int pintuan_team_num = 0;        // 拼团人数
    public int ongoing_team_num;           // 进行中的团队数

    /**
     * Both lists start empty, so goods with no teams or avatars iterate nothing.
     */
    public ArrayList<String> pintuan_team_headimg = new ArrayList<>(); // 列表头像列表
    public ArrayList<PinGoodsList> team_list = new ArrayList<>();   //  参团信息
}
