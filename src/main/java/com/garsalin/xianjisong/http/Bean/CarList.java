/*
 * Groups cart items under one shop; goods_list has no initialiser and is null until assigned.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class CarList extends Result {
	public String shop_name;
	public String supplier_id;
	public boolean isChecked=false;
	public int type=0;
	public ArrayList<CarGoods> goods_list;

}
