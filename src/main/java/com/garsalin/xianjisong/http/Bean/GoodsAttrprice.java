/*
 * Holds product_num and gallery images. Galler is a non-static inner class, so each instance is
 * tied to an enclosing GoodsAttrprice object.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

/**
 * 商品属性，价格
 */

public class GoodsAttrprice extends Result{
    public String product_num;
    public ArrayList<Galler>goods_gallery;

    public class Galler extends Result{
        public String img_url;
    }
}
