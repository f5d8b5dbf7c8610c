/*
 * Binds suppliers to shop rows. Each row loads the logo through the Universal Image Loader
 * singleton, shows the name, address, distance, product count and sales count, and rebuilds a row
 * of star views. Child views are looked up once per inflated row and cached in a ViewHolder tag.
 * setList swaps the backing list without refreshing, so the owner calls notifyDataSetChanged
 * afterwards.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.Supplier;
import com.garsalin.xianjisong.utils.BitmapUtil;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**店铺适配器
 */
public class ShopAdapter extends BaseAdapter {
	
	private List<Supplier> list=new ArrayList<Supplier>();
	private Context context;
	private LayoutInflater inflater;
	
	public ShopAdapter(Context context,List<Supplier> list) {
		
		this.list=list;
		this.context=context;
		inflater=LayoutInflater.from(context);
	}
	
	/**
	 * Only replaces the reference; the rows stay as they are until notifyDataSetChanged runs.
	 */
	public void setList(List<Supplier> list) {
		
		this.list=list;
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
		
		ViewHolder holder;
		// A new row is inflated and its children are cached only when there is no recycled view to
		// reuse.
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.item_list_shop, null);
			holder=new ViewHolder();
			
			holder.imgSupplier=(CircleImageView)convertView.findViewById(R.id.img_supplier);
			holder.tvSupplierName=(TextView)convertView.findViewById(R.id.tv_supplier_name);
			holder.tvSupplierAddress=(TextView) convertView.findViewById(R.id.tv_supplier_address);
			holder.tvSupplierDistance=(TextView) convertView.findViewById(R.id.tv__supplier_distance);
			
			holder.tvChanPin=(TextView) convertView.findViewById(R.id.tv_chanpin);
			holder.tvXiaoLiang=(TextView) convertView.findViewById(R.id.tv_xiao_liang);
			
			holder.llStarts=(LinearLayout)convertView.findViewById(R.id.ll_stars);
			
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		
		Supplier supplier=list.get(position);
		// The options built by Utils carry the defalt_shop drawable for this load.
		ImageLoader.getInstance().displayImage(supplier.supplier_logo, holder.imgSupplier, Utils.noCachegetOptions(R.drawable.defalt_shop));
		holder.tvSupplierName.setText(supplier.supplier_name);
		holder.tvSupplierAddress.setText(supplier.supplier_address);
		
		// The distance is concatenated as it is, so 3.2 gives "3.2km".
		holder.tvSupplierDistance.setText(supplier.distance+"km");
		
		// Clearing first matters on recycled rows, whose star container still holds the previous
		// supplier's views.
		holder.llStarts.removeAllViews();
		// getDimension returns pixels as a float and the cast truncates, so 14.7 becomes 14; the
		// same value is passed for both size arguments.
		BitmapUtil.starLine(context, holder.llStarts, supplier.star,
				(int)context.getResources().getDimension(R.dimen.txtSize_14),
				(int)context.getResources().getDimension(R.dimen.txtSize_14));
		
		// Sales and product counts are prefixed with a label and a space, so 12 sales shows as "销量
		// 12".
		holder.tvXiaoLiang.setText("销量 "+supplier.sale_num);
		holder.tvChanPin.setText("产品 "+supplier.goods_number);
		
		return convertView;
	}

	private class ViewHolder{
		
		private CircleImageView imgSupplier;
		private TextView tvSupplierName;
		private TextView tvSupplierAddress;
		private TextView tvSupplierDistance;
		private RatingBar ratingbarSupplier;
		private LinearLayout llStarts;
		private TextView tvChanPin;
		private TextView tvXiaoLiang;
	}
}
