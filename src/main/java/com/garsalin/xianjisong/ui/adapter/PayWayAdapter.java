/*
 * Binds a list of payment options to rows showing an icon, name, description and a checked or
 * unchecked mark. Each row's mark comes only from that Payment's isCheck flag, so changing the
 * selection means updating the flags and refreshing the adapter.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.Payment;

import java.util.List;

public class PayWayAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The inflater is created once from the context in the constructor and reused for every new
	 * row.
	 */
	private LayoutInflater inflater;
	private List<Payment> list;

	private class ViewHolder {
		private ImageView imgBankPay;
		private TextView tvPayTitle;
		private TextView tvPayContext;
		private ImageView imChoiced;
	}

	public PayWayAdapter(Context context, List<Payment> list) {
		super();
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			// The row is inflated with a null parent, so layout params from the root of the item
			// layout are not applied.
			convertView = inflater.inflate(R.layout.item_lv_activity_orderpay,
					null);
			holder = new ViewHolder();
			holder.imgBankPay = (ImageView) convertView.findViewById(R.id.img_bank_pay);
			holder.tvPayTitle = (TextView) convertView.findViewById(R.id.tv_pay_title);
			holder.tvPayContext = (TextView) convertView.findViewById(R.id.tv_pay_context);
			holder.imChoiced = (ImageView) convertView.findViewById(R.id.im_choiced);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Payment payWay = list.get(position);
		holder.tvPayTitle.setText(payWay.pay_name);
		holder.tvPayContext.setText(payWay.pay_desc);
		// img must be a drawable resource id, because setImageResource is called with it directly.
		holder.imgBankPay.setImageResource(payWay.img);
		// Both branches set an image so that a recycled row never keeps the mark of a previous
		// payment.
		if(payWay.isCheck){
			holder.imChoiced.setImageResource(R.drawable.check_true_1);
		}else{
			holder.imChoiced.setImageResource(R.drawable.check_no_1);
		}

		return convertView;
	}

}
