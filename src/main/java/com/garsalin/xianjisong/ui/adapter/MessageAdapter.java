/*
 * Renders a message list. Each row shows the message body, its time formatted as "yyyy-MM-dd
 * HH:mm", and an icon and title chosen by redirect_type. The icon also depends on whether the
 * message was opened, through setImageView. The title falls back to a fixed label per type when
 * message_type_name is empty.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.MsgItem;
import com.garsalin.xianjisong.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<MsgItem> list;
	/**
	 * One formatter per adapter, reused for every row's time and used only from getView.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	public MessageAdapter(Context context, List<MsgItem> list) {
		this.inflater = LayoutInflater.from(context);
		// The message list is kept by reference, so the adapter reflects the caller's list.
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
		ViewHolder holder;
		// A new row is inflated and its children cached once; later binds reuse the holder from
		// the tag.
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_lv_activitymsg, null);
			holder = new ViewHolder();
			holder.imgMsg = (ImageView) convertView.findViewById(R.id.img_msg);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MsgItem msgItem = list.get(position);
		holder.tvContent.setText(msgItem.message_body);
		// message_time is in seconds. Multiplying by 1000L gives milliseconds in long arithmetic,
		// for example 1600000000 becomes 1600000000000 without int overflow.
		holder.tvTime.setText(TimeUtils.getTime(
				msgItem.message_time * 1000L, dateFormat));
		// equals is called on redirect_type, so it must be non-null. "surplus" and "valuecard"
		// share the notice icons, "order" and "goods" share the shop icons, and "article", "url"
		// and any other value use the system icons.
		if (msgItem.redirect_type.equals("surplus")) {
			setImageView(msgItem.message_open, holder.imgMsg,
					R.drawable.msg_tongzhi_1_new, R.drawable.msg_tongzhi_0_new);
			// A null or empty message_type_name falls back to the fixed label for this type.
			holder.tvTitle
					.setText(TextUtils.isEmpty(msgItem.message_type_name) ? "鲜币通知"
							: msgItem.message_type_name);
		} else if (msgItem.redirect_type.equals("valuecard")) {
			setImageView(msgItem.message_open, holder.imgMsg,
					R.drawable.msg_tongzhi_1_new, R.drawable.msg_tongzhi_0_new);
			holder.tvTitle
					.setText(TextUtils.isEmpty(msgItem.message_type_name) ? "V币通知"
							: msgItem.message_type_name);
		} else if (msgItem.redirect_type.equals("order")) {
			setImageView(msgItem.message_open, holder.imgMsg,
					R.drawable.msg_shop_1_new, R.drawable.msg_shop_0_new);
			holder.tvTitle
					.setText(TextUtils.isEmpty(msgItem.message_type_name) ? "订单通知"
							: msgItem.message_type_name);
		} else if (msgItem.redirect_type.equals("goods")) {
			setImageView(msgItem.message_open, holder.imgMsg,
					R.drawable.msg_shop_1_new, R.drawable.msg_shop_0_new);
			holder.tvTitle
					.setText(TextUtils.isEmpty(msgItem.message_type_name) ? "商品通知"
							: msgItem.message_type_name);
		} else if (msgItem.redirect_type.equals("article")) {
			setImageView(msgItem.message_open, holder.imgMsg,
					R.drawable.msg_xitong_1_new, R.drawable.msg_xitong_0_new);
			holder.tvTitle
					.setText(TextUtils.isEmpty(msgItem.message_type_name) ? "文章通知"
							: msgItem.message_type_name);
		} else if (msgItem.redirect_type.equals("url")) {
			// "url" and any unmatched type get identical icons and the same fallback title.
			setImageView(msgItem.message_open, holder.imgMsg,
					R.drawable.msg_xitong_1_new, R.drawable.msg_xitong_0_new);
			holder.tvTitle
					.setText(TextUtils.isEmpty(msgItem.message_type_name) ? "通知消息"
							: msgItem.message_type_name);
		} else {
			setImageView(msgItem.message_open, holder.imgMsg,
					R.drawable.msg_xitong_1_new, R.drawable.msg_xitong_0_new);
			holder.tvTitle
					.setText(TextUtils.isEmpty(msgItem.message_type_name) ? "通知消息"
							: msgItem.message_type_name);
		}
		return convertView;
	}

	/**
	 * Holds the row's cached child views between binds.
	 */
	private class ViewHolder {
		private ImageView imgMsg;
		private TextView tvTitle;
		private TextView tvTime;
		private TextView tvContent;
	}

	/**
	 * message_open 0 selects the first drawable and any other value selects the second. For
	 * example, an "order" message with message_open 1 shows msg_shop_0_new.
	 */
	private void setImageView(int isOpen, ImageView imageView, int imgOpen,
			int imgClose) {
		if (isOpen == 0) {
			imageView.setImageResource(imgOpen);
		} else {
			imageView.setImageResource(imgClose);
		}
	}
}
