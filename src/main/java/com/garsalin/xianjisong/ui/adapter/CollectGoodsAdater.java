/*
 * Lists the user's collected goods, binding each CollectGoods to an image, a name, a price, an
 * off-sale tag and a cancel button. The class is abstract: the screen that creates it supplies
 * delGoods, and each row's cancel button calls it with that row's item. Views are cached in a
 * ViewHolder on the tag, and every bind resets the listener so a recycled row acts on its current
 * item.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.CollectGoods;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.RatioImageView;

import java.util.ArrayList;

/**
 * 收藏的商品：图片、名称、价格、下架标记；"取消收藏"交给 delGoods
 */
public abstract class CollectGoodsAdater extends BaseAdapter {
	private Context context;
	private ArrayList<CollectGoods> arrayList;

	public CollectGoodsAdater(Context context, ArrayList<CollectGoods> arrayList) {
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
			view = View.inflate(context, R.layout.item_collect_goods, null);
			viewHolder.imgGoods = (RatioImageView) view.findViewById(R.id.img_goods);
			viewHolder.tvGoodsName = (TextView) view.findViewById(R.id.tv_goods_name);
			viewHolder.tvGoodsPrice = (TextView) view.findViewById(R.id.tv_goods_price);
			viewHolder.tvOffSale = (TextView) view.findViewById(R.id.tv_off_sale);
			viewHolder.tvCancel = (TextView) view.findViewById(R.id.tv_cancel_collect);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final CollectGoods item = arrayList.get(position);
		ImageLoader.getInstance().displayImage(item.goods_thumb, viewHolder.imgGoods, Utils.getOptions(R.drawable.default_nopic));
		viewHolder.tvGoodsName.setText(item.goods_name);
		// goods_price is used unless it is null or empty. With goods_price "" and shop_price
		// "12.00" the row shows ¥12.00.
		viewHolder.tvGoodsPrice.setText("¥" + (TextUtils.isEmpty(item.goods_price) ? item.shop_price : item.goods_price));
		// is_on_sale 0：已下架
		viewHolder.tvOffSale.setVisibility(item.is_on_sale == 0 ? View.VISIBLE : View.GONE);
		viewHolder.tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// item is the final local captured when the row was bound, not a position looked
				// up at click time.
				delGoods(item);
			}
		});
		return view;
	}

	public abstract void delGoods(CollectGoods goods);

	public class ViewHolder {
		private RatioImageView imgGoods;
		private TextView tvGoodsName, tvGoodsPrice, tvOffSale, tvCancel;
	}
}
