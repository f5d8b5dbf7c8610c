/*
 * Describes one group-buy that can be started: ids, supplier, images, and both shop and group
 * prices. Every field is a string.
 */
package com.garsalin.xianjisong.http.Bean;

/**我要开团
 *
 */

public class GroupBean extends Result{
    public String group_id;
    public String goods_id;
    public String supplier_id;
    public String goods_thumb;
    public String shop_price;
    public String supplier_name;
    public String goods_thumb_url;
    public String group_price;
    public String group_name;
    public String group_num;
}
