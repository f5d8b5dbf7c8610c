/*
 * One attribute value: names, ids and price as strings, all null until assigned.
 */
package com.garsalin.xianjisong.http.Bean;

/**商品参数
 */

public class GoodsParam extends Result{
    public String attr_name;
    public String attr_value;
    public String attr_value_id;
    public String attr_name_id;
    public String attr_value_price;
    public String attr_value_name;
}
