/*
 * Describes one points-exchange goods item with its prices, points cost and supplier. The fields
 * from order onward are filled in for returns, and promotion timing is kept as longs.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 积分换购商品
 */

public class GoodsJifen extends Result {
    public String goods_id;
    public String product_id;
    public String goods_thumb;
    public String goods_img;
    public String goods_name;
    public String market_price;//市场价
    public double shop_price;//本店售价
    public double proportion = 0.00;//抵用券比例
    public String sale_num;
    public String exchange_integral;//兑换积分数量
    public String supplier_id = "";
    public int return_goods_state = 0;

    //表示是否可以接着兑换积分商品并且可以兑换的编号
    //以下是退货时赋予
    public int order = -1;
    public String rec_id;
    public String goods_attr;
    public String goods_number;
    public String goods_price;
    //是否可以退货判断
    public boolean is_exchange = false;//是否积分兑换商品
    public String promote_price;//促销价
    /**
     * Two pairs of promotion start and end longs sit side by side, all defaulting to 0, along with
     * now_time, which is also 0.
     */
    public long promote_start_date_time = 0;//促销开始时间
    public long promote_end_date_time = 0;//促销结束时间
    public long promote_start_date = 0;//促销开始时间
    public long promote_end_date = 0;//促销结束时间
    public long now_time = 0;
}
