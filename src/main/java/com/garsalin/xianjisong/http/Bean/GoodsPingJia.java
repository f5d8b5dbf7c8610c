/*
 * Holds one goods review being written: a star count starting at 0, empty content, goods fields,
 * and a photo list that starts empty.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

/**
 * 商品评价
 */

public class GoodsPingJia extends Result{
    public int goods_star_num=0;//商品星级
    public String goods_img;
    public String goods_name;
    public String goods_price;
    public String supplier_id;
    public String content="";
    public String goods_id;
    public ArrayList<String> photos=new ArrayList<>();
}
