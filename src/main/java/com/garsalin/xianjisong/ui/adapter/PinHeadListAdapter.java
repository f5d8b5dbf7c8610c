/*
 * Shows a list of participants, each row with a round head image loaded by URL and a user name
 * taken from an ImgHead. Rows are recycled through a ViewHolder kept in the view tag, so only the
 * image and the name are rebound for each position.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.ImgHead;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public class PinHeadListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ImgHead> list;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public PinHeadListAdapter(Context context, List<ImgHead> team_list) {

		inflater =LayoutInflater.from(context);
		this.list = team_list;
		this.context = context;

		// Logging the size reads team_list, so a null list fails here rather than later in
		// getCount.
		TLog.e("GoodsPinListAdapter", "team_list" + team_list.size());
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

		// A new row inflates the layout and caches its views in the tag; a reused row takes them
		// back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_lv_pin_head, null);
			holder = new ViewHolder();
			holder.imgShop =  (CircleImageView) convertView.findViewById(R.id.img_shop);
			holder.tvPinName = (TextView) convertView.findViewById(R.id.tv_pin_name);
			holder.tvPinTime = (TextView) convertView.findViewById(R.id.tv_pin_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImgHead pinGoodsList = list.get(position);


		// Utils.getOptions is given the head drawable to build the display options for the
		// universal image loader. Because the holder's image view is reused, each bind issues a
		// new display request for the current URL.
		ImageLoader.getInstance().displayImage(pinGoodsList.headimg_url, holder.imgShop, Utils.getOptions(R.drawable.head));
		holder.tvPinName.setText(pinGoodsList.user_name);

		return convertView;
	}

	private class ViewHolder {
		private CircleImageView imgShop;
		private TextView tvPinName;
		private TextView tvPinTime;
	}
}
