/*
 * Account balance option at checkout: amount, phone and an int open flag.
 */
package com.garsalin.xianjisong.http.Bean;

public class OrderSurplus extends Result {
    public double user_money;
    public String mobile_phone;
    public int is_surplus_open; //user_money_has_value
}
