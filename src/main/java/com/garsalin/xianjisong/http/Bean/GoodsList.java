/*
 * Holds a category's id and name with its goods list, which is null until assigned.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

//分类对应产品
public class GoodsList extends Result {
    public ArrayList<Goods> cat_list;
    public String cat_id;
    public String cat_name;
}
