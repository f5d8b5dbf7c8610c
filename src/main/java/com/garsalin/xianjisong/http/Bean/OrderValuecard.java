/*
 * Stored-value card option; same shape as OrderSurplus but holds valuecard_money.
 */
package com.garsalin.xianjisong.http.Bean;

public class OrderValuecard extends Result {
    public double valuecard_money;
    public String mobile_phone;
    public int is_surplus_open; //valuecard_money_has_value
}
