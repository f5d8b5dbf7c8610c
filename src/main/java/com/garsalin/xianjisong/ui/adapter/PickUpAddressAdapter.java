/*
 * Lists pick-up points with shop name and address, and turns a tap on a row's phone area into a
 * confirmed phone call. getView reuses rows through a ViewHolder stored in the view tag. It
 * rebinds the phone listener on every call, so a recycled row acts on its current PickUpAddress.
 * The context must be a BaseActivity, because the dialog's call, the checked dial and the error
 * message are all reached through a cast to it.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.PickUpAddress;
import com.garsalin.xianjisong.interf.CheckCallPhoneListener;
import com.garsalin.xianjisong.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class PickUpAddressAdapter extends BaseAdapter {

    private Context context;
    private List<PickUpAddress> list = new ArrayList<>();
    private LayoutInflater inflater;

    public PickUpAddressAdapter(Context context, List<PickUpAddress> list) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Only the reference is replaced; rows are not redrawn until notifyDataSetChanged is called on
     * this adapter.
     */
    public void setList(List<PickUpAddress> list) {
        this.list = list;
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
        // The first use of a row inflates the layout and caches its three views in the tag, so
        // later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_shop, null);
            holder = new ViewHolder();
            holder.tvName = ((TextView) convertView.findViewById(R.id.tv_shop_name));
            holder.tvAddress = ((TextView) convertView.findViewById(R.id.tv_address));
            holder.rlPhone = ((RelativeLayout) convertView.findViewById(R.id.rl_phone));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final because the click listener and the nested call callback below capture it.
        final PickUpAddress pickUpAddress = list.get(position);

        holder.tvName.setText(pickUpAddress.shop_name);
        holder.tvAddress.setText(pickUpAddress.address);

        /**
         * 点击改item的联系电话，打电话。。。
         */
        holder.rlPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or null phone skips the dialog and shows an error message instead.
                if (!TextUtils.isEmpty(pickUpAddress.phone)) {
                    DialogUtils.getAlertDialog(context, "\n自提点电话："+pickUpAddress.phone+"\n")
                            .setTitle("联系自提点")
                            .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((BaseActivity) context).callWithCheck(new CheckCallPhoneListener() {
                                        @Override
public void callPhone() {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_CALL);
    // ACTION_CALL with a tel URI asks the system to dial the number directly, rather than only
    // opening the dialer.
    intent.setData(Uri.parse("tel:" + pickUpAddress.phone));
    ((BaseActivity) context).startActivity(intent);
}

                                        @Override
                                        public void onFail() {

                                        }
                                    });

                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                }else{
                    ((BaseActivity)context).showErrorMessage("无联系电话");
                }
            }
        });

        return convertView;
    }

    private class ViewHolder{
        private TextView tvName;
        private TextView tvAddress;
        private RelativeLayout rlPhone;
    }
}
