/*
 * Bundles goods, team and attribute data for one group-buy. Every field is initialised, so none
 * starts null.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

//拼单中的每一人的拼单
public class GoPinTuan extends Result{
    public GoodsDetailPinTuan goods = new GoodsDetailPinTuan();//商品信息
    public TeamBean team = new TeamBean();//拼单信息
    public ArrayList<GoodsAttribute> goods_attr = new ArrayList<>();//商品属性信息


}
