/*
 * One dividend record: ids, order type and number, the amount as a string, and add_time defaulting
 * to 0.
 */
package com.garsalin.xianjisong.http.Bean;

public class RedLogDetail extends Result {
    public String id;
    public String user_id;
    public String order_type;
    public String order_id;
    public String order_sn;
    public String dividend_amount;
    public long add_time = 0;
    public String order_type_name;
}
