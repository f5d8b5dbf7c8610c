/*
 * One rebate record: order ids and type, parent and user ids, parent_level, price and real amount
 * as strings, and add_time.
 */
package com.garsalin.xianjisong.http.Bean;

public class ThreeRebate extends Result {
    public String id;
    public String order_id;
    public String order_sn;
    public String order_type;
    public String parent_user_id;
    public String user_id;
    public String parent_level;
    public String price;
    public String real_amount;
    public long add_time;
}
