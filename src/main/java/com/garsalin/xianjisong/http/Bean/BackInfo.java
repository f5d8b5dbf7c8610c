/*
 * Holds return-request details: order identifiers, price and quantity figures, reason options and
 * goods states.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

/**
 * 退货申请，详情
 */

public class BackInfo extends Result{
    public int goods_number=0;
    public String order_id;
    public String order_sn;
    public double goods_price=0.00;
    public String shipping_fee;//运费
    public String total_price;//总价
    public String integral;//积分
    /**
     * Both lists start empty, so iterating them before assignment does nothing rather than
     * throwing.
     */
    public ArrayList<String>back_reason_option=new ArrayList<>();//退换货理由
    public ArrayList<String>goods_state=new ArrayList<>();
    public boolean is_exchange=false;//整单换货判断
}
