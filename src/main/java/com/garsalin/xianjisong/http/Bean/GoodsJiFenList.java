/*
 * Pairs points-exchange goods, which are null until assigned, with an ad list that starts empty.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

/**
 * 积分列表
 */

public class GoodsJiFenList extends Result{
    public ArrayList<GoodsJifen> goods_list;
    public ArrayList<Ad>ad_list=new ArrayList<>();
}
