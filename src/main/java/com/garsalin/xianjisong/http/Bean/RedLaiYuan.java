/*
 * One dividend source order: order number, add_time (0 if unset) and the amounts as strings.
 */
package com.garsalin.xianjisong.http.Bean;

public class RedLaiYuan extends Result {
    public String order_sn;
    public long add_time = 0;
    public String order_amount;
    public String user_dividend_amount;
    public String user_already_dividend;
}
