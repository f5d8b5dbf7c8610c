/*
 * Holds a single goods tag name string.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 商品标签
 */

public class GoodsTag extends Result{
    public String tag_name;
}
