/*
 * Shows a product's parameters, one row per GoodsParam with attr_name on the left and attr_value
 * on the right. Rows are inflated once with View.inflate and no root, then reused through a
 * ViewHolder kept in the view tag, so each bind only sets the two texts.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.GoodsParam;

import java.util.ArrayList;

/**
 * 商品参数列表：左边参数名，右边参数值
 */
public class GoodsParamAdatper extends BaseAdapter {
	private Context context;
	private ArrayList<GoodsParam> arrayList;

	public GoodsParamAdatper(Context context, ArrayList<GoodsParam> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		// The count is the list size, so the list must be non-null before the adapter is attached.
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
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(context, R.layout.item_goods_param, null);
			viewHolder.tvParamName = (TextView) view.findViewById(R.id.tv_param_name);
			viewHolder.tvParamValue = (TextView) view.findViewById(R.id.tv_param_value);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		GoodsParam item = arrayList.get(position);
		// Both texts are set on every bind, so a reused row never keeps the previous parameter.
		viewHolder.tvParamName.setText(item.attr_name);
		viewHolder.tvParamValue.setText(item.attr_value);
		return view;
	}

	public class ViewHolder {
		private TextView tvParamName, tvParamValue;
	}
}
