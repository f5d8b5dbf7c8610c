/*
 * Data record for one order rebate row, with ids, order details, a supplier name and amounts kept
 * as strings.
 */
package com.garsalin.xianjisong.http.Bean;

public class ZjjSuplier extends Result{

    public String id;
    public long add_time;
    public String order_type;
    public String order_id;
    public String order_type_name;
    public String real_amount;
    public String rebate_amount;
    public String user_id;
    public String supplier_id;
    public String order_sn;
    public String supplier_name;
}
