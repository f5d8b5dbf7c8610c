/*
 * Lists region names for an address picker. Each SelectAddress in the caller's list becomes one
 * row showing its region_name, and row views are recycled through a holder kept in the tag.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.SelectAddress;

import java.util.ArrayList;

/**
 * 省/市/区/街道选择列表，每行一个地区名
 */
public class SelectAddressAdatper extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference, not copied. It must not be null, since getCount reads its size directly.
	 */
	private ArrayList<SelectAddress> arrayList;

	public SelectAddressAdatper(Context context, ArrayList<SelectAddress> arrayList) {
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
	public View getView(int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			// View.inflate with a null root ignores the root's layout_ attributes, so the ListView
			// applies default params.
			view = View.inflate(context, R.layout.item_select_address, null);
			viewHolder.tvRegionName = (TextView) view.findViewById(R.id.tv_region_name);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		viewHolder.tvRegionName.setText(arrayList.get(position).region_name);
		return view;
	}

	public class ViewHolder {
		private TextView tvRegionName;
	}
}
