/*
 * Holds a topic banner, empty by default, and its goods list, which is null until set.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class GoodsTopicList extends Result{
    public String banner="";
    public ArrayList<GoodsDetail> goods_list;
}
