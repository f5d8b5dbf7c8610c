/*
 * Shows a read-only list of orders, each with its supplier name, money total, goods count, nested
 * goods list and shipping note. The nested list uses TeamOrderShopItemAdapter, which receives
 * goodsList after the order's exchange flag has been copied onto each item. No click handling or
 * network calls are set up here, and the total always comes from order_amount through money
 * formatting.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.Order;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.ExpandListClickFalseView;

import java.util.ArrayList;

public class PersonalOrderAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Order> arrayList ;
	/**
	 * Holds only the child adapter created for the most recently bound row.
	 */
	private TeamOrderShopItemAdapter adatperItem;
	
	public PersonalOrderAdapter(Context context, ArrayList<Order> arrayList) {
		super();
		this.context = context;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=View.inflate(context, R.layout.item_personal_order, null);
			viewHolder.tvShopName=(TextView) convertView.findViewById(R.id.tv_shop_name);
			viewHolder.elvOrdersItem=(ExpandListClickFalseView) convertView.findViewById(R.id.elv_orders_item);
			viewHolder.tvHeji=(TextView) convertView.findViewById(R.id.tv_heji);
			viewHolder.tvHejiPrice=(TextView) convertView.findViewById(R.id.tv_hejiprice);
			viewHolder.tvYunfei=(TextView) convertView.findViewById(R.id.tv_yunfei);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		Order item=arrayList.get(position);
		viewHolder.tvShopName.setText(item.supplier_name);
		// Unlike OrderListAdapter, there is no points branch: order_amount is always
		// money-formatted, even for exchange orders.
		viewHolder.tvHejiPrice.setText(Utils.getMoenyString(item.order_amount));
		// This adapter reads goodsList, while OrderListAdapter reads goods_list.
		if(item.goodsList!=null){
			viewHolder.tvHeji.setText("共"+item.goodsList.size()+"件商品 合计:");
			
			// An empty list hides the child list.
			if(item.goodsList.size()>0){
				for(int i = 0;i<item.goodsList.size();i++){
					// The order's exchange flag is copied onto each goods item before the child
					// adapter is built.
					item.goodsList.get(i).is_exchange=item.is_exchange;
				}
				adatperItem=new TeamOrderShopItemAdapter(context, item.goodsList);
				viewHolder.elvOrdersItem.setAdapter(adatperItem);
				// The list is made visible again because a recycled row may have been hidden by an
				// earlier order with no goods.
				viewHolder.elvOrdersItem.setVisibility(View.VISIBLE);
			}else{
				viewHolder.elvOrdersItem.setVisibility(View.GONE);
			}
		}else{
			viewHolder.tvHeji.setText(" 合计:");
			viewHolder.elvOrdersItem.setVisibility(View.GONE);
		}
		// Only a positive fee shows a note, and it always uses the shipping-included wording
		// whatever the exchange flag.
		if(item.shipping_fee>0){
			viewHolder.tvYunfei.setText("(含运费:¥"+item.shipping_fee+")");
		}else{
			viewHolder.tvYunfei.setText("");
		}
		
		return convertView;
	}

	/**
	 * Stored in the row tag so that recycled rows reuse these lookups.
	 */
	public class ViewHolder{
		private TextView tvShopName;
		private ExpandListClickFalseView elvOrdersItem;
		private TextView tvHejiPrice;
		private TextView tvHeji;
		private TextView tvYunfei;
	}
	
	
}
