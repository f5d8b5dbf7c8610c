/*
 * Shows one circular avatar per ImgHead, each forced to a square whose side the constructor
 * computes once from the screen width. getView reuses rows through a ViewHolder tag. On each bind
 * it resizes the avatar, then either sets a fixed drawable or loads the item's headimg_url through
 * the image loader, and logs the position and URL.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.http.Bean.ImgHead;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.CircleImageView;

import java.util.ArrayList;

public class PintuanDetailAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ImgHead>arrayList;
    private int targetW;

    public PintuanDetailAdapter(Context context, ArrayList<ImgHead> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        targetW = getImageViewWidth();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_pintuan_img, null);
            viewHolder.cvHead = (CircleImageView) convertView.findViewById(R.id.img_pintuan_people_head);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Applied on every bind, not only on inflation, so every avatar ends up targetW by targetW
        // pixels whatever size the recycled view had.
        ViewGroup.LayoutParams lp = viewHolder.cvHead.getLayoutParams();
        lp.width = targetW;
        lp.height = targetW;
        viewHolder.cvHead.setLayoutParams(lp);

        // The exact string "1" in headimg_url selects the head_no drawable, and no URL load
        // happens; any other value goes to the image loader with options built from the head
        // drawable.
        if ("1".equals(arrayList.get(position).headimg_url)){
            viewHolder.cvHead.setImageResource(R.drawable.head_no);
        }else {
            ImageLoader.getInstance().displayImage(arrayList.get(position).headimg_url, viewHolder.cvHead, Utils.getOptions(R.drawable.head));
        }
        TLog.e("headimg_url",""+position+"  headimg_url: "+arrayList.get(position).headimg_url);

        return convertView;
    }


    public class ViewHolder {
        private CircleImageView cvHead;
    }


    /**
     * Splits what remains of the screen width, after two h_dp_13 margins and nine h_dp_5 gaps,
     * into nine equal columns with integer division. For example, on a 1080-pixel screen with
     * those dimensions at 39 and 15 pixels, (1080 - 78 - 135) / 9 = 96, with the remainder
     * dropped.
     */
    private int getImageViewWidth() {
        int screenW = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int gridW = (screenW - (int)context.getResources().getDimension(R.dimen.h_dp_13)*2-(int)context.getResources().getDimension(R.dimen.h_dp_5)*9)/9;
        return gridW;
    }
}
