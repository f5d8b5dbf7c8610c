/*
 * Lists the user's collected shops, binding each Supplier to a logo, a name, a star row and a
 * cancel button. Tapping the shop area opens ShopDetailNewActivity for that supplier. The cancel
 * button hands the Supplier to delShop, which the creating screen must implement since the class
 * is abstract. Both listeners are replaced on every bind and capture the row's final item, so
 * recycled rows act on the shop they now show.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.Supplier;
import com.garsalin.xianjisong.ui.activity.ShopDetailNewActivity;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.CircleImageView;

import java.util.ArrayList;

/**
 * 收藏的店铺：logo、店名、星级；点店铺进入店铺详情，"取消收藏"交给 delShop
 */
public abstract class CollectShopAdater extends BaseAdapter {
	private Context context;
	private ArrayList<Supplier> arrayList;

	public CollectShopAdater(Context context, ArrayList<Supplier> arrayList) {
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
			view = View.inflate(context, R.layout.item_collect_shop, null);
			viewHolder.llShop = view.findViewById(R.id.ll_shop);
			viewHolder.imgShop = (CircleImageView) view.findViewById(R.id.img_shop);
			viewHolder.tvShopName = (TextView) view.findViewById(R.id.tv_shop_name);
			viewHolder.llStars = (LinearLayout) view.findViewById(R.id.ll_stars);
			viewHolder.tvCancel = (TextView) view.findViewById(R.id.tv_cancel_collect);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Declared final so that both anonymous listeners below can capture it.
		final Supplier item = arrayList.get(position);
		ImageLoader.getInstance().displayImage(item.shop_logo, viewHolder.imgShop, Utils.getOptions(R.drawable.defalt_shop));
		// shop_name is preferred; when it is null or empty, supplier_name is shown instead.
		viewHolder.tvShopName.setText(TextUtils.isEmpty(item.shop_name) ? item.supplier_name : item.shop_name);
		// Both star sizes come from txtSize_14. getDimension returns pixels as a float and the
		// cast drops the fraction, so 38.5 becomes 38.
		BitmapUtil.starLine(context, viewHolder.llStars, item.star,
				(int) context.getResources().getDimension(R.dimen.txtSize_14),
				(int) context.getResources().getDimension(R.dimen.txtSize_14));
		viewHolder.llShop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ShopDetailNewActivity.class);
				// supplierid is the only extra, keyed by ShopDetailNewActivity.ID.
				intent.putExtra(ShopDetailNewActivity.ID, item.supplierid);
				context.startActivity(intent);
			}
		});
		viewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delShop(item);
			}
		});
		return view;
	}

	public abstract void delShop(Supplier supplier);

	public class ViewHolder {
		/**
		 * Kept as a plain View because only a click listener is set on it.
		 */
		private View llShop;
		private CircleImageView imgShop;
		private TextView tvShopName, tvCancel;
		private LinearLayout llStars;
	}
}
