/*
 * Pairs a pay_code with the ToPayInfo parameters for that payment.
 */
package com.garsalin.xianjisong.http.Bean;

public class ToPay extends Result {
    public String pay_code;
    public ToPayInfo pay_info;
}
