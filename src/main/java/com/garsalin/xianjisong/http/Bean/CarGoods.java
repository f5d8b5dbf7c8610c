/*
 * Represents one cart line item: goods identity, unit price, chosen attributes, quantity and
 * selection state.
 */
package com.garsalin.xianjisong.http.Bean;

public class CarGoods extends Result {

	public String goods_id;
	public String supplier_id;
	public String goods_thumb;
	public String goods_name;
	public String goods_sn;
	public double goods_price=0.00;
	public String goods_attr;
	/**
	 * Defaults to the empty string rather than null, so it can be compared or concatenated before
	 * it is reassigned.
	 */
	public String goods_attr_id="";
	public int goods_number;
	public String rec_id;
	public boolean isChecked=false;//用于标记是否选中
	public int type=0;
	public int is_vip;
	/**
	 * Starts true, so an item counts as buyable unless something clears the flag.
	 */
	public boolean if_can_buy=true;//是否可以购买商品
	public String goods_msg="";
}
