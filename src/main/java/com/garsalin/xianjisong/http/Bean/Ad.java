package com.garsalin.xianjisong.http.Bean;

/**
 * 广告属性
 */

public class Ad extends Result{
    public String ad_image_url;//广告图
    public String id;//所属广告的Id
    public String img_url;//广告图
    /**
     * Codes 1 to 4 select how redirect_value is read: as a goods, category, brand or supplier id.
     */
    public String redirect_type;//跳转对象类型 1.商品 2.分类 3.品牌 4.供货商
    public String redirect_value;//跳转对象id
}
