/*
 * Holds one category's id, name and images, plus a selected flag that starts false.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 商品
 */

public class Goods extends Result{
    public String cat_id;
    public String cat_name;
    public String cat_nameimg;
    public String img_url;
    public boolean selected;
}
