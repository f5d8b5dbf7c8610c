/*
 * Carries the result of creating an order: amount, log id, group-buy id defaulting to 0, and a pay
 * flag.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 生成订单后
 */

public class CreateOrder extends Result{
    public String order_amount;
    public String log_id;
    public int team_id=0;//团购Id
    public boolean if_pay;
}
