/*
 * Binds Address rows into a list. Delete and set-default are passed to abstract methods that the
 * owner implements, while edit starts AddAddressActivity directly with the address id and the
 * Address object. The list is kept by reference, so the owner changes it and calls
 * notifyDataSetChanged. Whether a row is the default comes from is_default == 1, which selects the
 * icon, the label and the colour.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.Address;
import com.garsalin.xianjisong.ui.activity.AddAddressActivity;

import java.util.ArrayList;

/**
 * 收货地址列表：设为默认、编辑（进入 AddAddressActivity 修改）、删除
 */
public abstract class AddressListAdatper extends BaseAdapter {
	private Context context;
	/**
	 * The caller's list instance, read on every getCount and getView call.
	 */
	private ArrayList<Address> arrayList;

	public AddressListAdatper(Context context, ArrayList<Address> arrayList) {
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
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			// Inflated without a parent; the ViewHolder stored in the tag lets recycled rows skip
			// findViewById.
			view = View.inflate(context, R.layout.item_address_list, null);
			viewHolder.tvName = (TextView) view.findViewById(R.id.tv_address_name);
			viewHolder.tvPhone = (TextView) view.findViewById(R.id.tv_address_phone);
			viewHolder.tvAddress = (TextView) view.findViewById(R.id.tv_address);
			viewHolder.llDefault = view.findViewById(R.id.ll_default);
			viewHolder.imgDefault = (ImageView) view.findViewById(R.id.img_default);
			viewHolder.tvDefault = (TextView) view.findViewById(R.id.tv_default);
			viewHolder.tvEdit = (TextView) view.findViewById(R.id.tv_edit);
			viewHolder.tvDel = (TextView) view.findViewById(R.id.tv_del);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// item and position are final so that listeners created in this bind capture this row;
		// they are set again on every bind because the view is recycled.
		final Address item = arrayList.get(position);
		viewHolder.tvName.setText(item.consignee);
		viewHolder.tvPhone.setText(item.mobile);
		viewHolder.tvAddress.setText(item.address_detail);
		// Only the value 1 counts as default; any other value shows the set-default option.
		if (item.is_default == 1) {
			viewHolder.imgDefault.setImageResource(R.drawable.check_true_1);
			viewHolder.tvDefault.setText("默认地址");
			viewHolder.tvDefault.setTextColor(context.getResources().getColor(R.color.green_1));
		} else {
			viewHolder.imgDefault.setImageResource(R.drawable.check_no_1);
			viewHolder.tvDefault.setText("设为默认");
			viewHolder.tvDefault.setTextColor(context.getResources().getColor(R.color.main_text));
		}
		viewHolder.llDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 已是默认地址时不再请求
				if (item.is_default != 1) {
					setSelect(item, position);
				}
			}
		});
		viewHolder.tvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddAddressActivity.class);
				intent.putExtra(AddAddressActivity.ADDRESS_ID, item.address_id);
				// The whole Address object is put as an extra, which compiles only because Address
				// is Serializable or Parcelable.
				intent.putExtra(AddAddressActivity.ADDRESS, item);
				context.startActivity(intent);
			}
		});
		viewHolder.tvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion is passed to the owner; the adapter never removes anything from
				// arrayList itself.
				delAddress(item);
			}
		});
		return view;
	}

	public abstract void delAddress(Address address);

	/**
	 * Called only for a row that is not already the default, with its index in arrayList.
	 */
	public abstract void setSelect(Address address, int position);

	public class ViewHolder {
		private TextView tvName, tvPhone, tvAddress, tvDefault, tvEdit, tvDel;
		private ImageView imgDefault;
		private View llDefault;
	}
}
