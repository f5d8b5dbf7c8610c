/*
 * Backs a photo grid in which a list of fewer than three entries is followed by an add tile,
 * marked by the ADDLOGO string. The constructor routes its list through adjustDatas. getView shows
 * the add drawable for the marker and loads every other entry as an image sized to a quarter of
 * the usable width. No click handling is attached to the tiles.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.utils.ImageLoader;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.RatioImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotoShowAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> list = new ArrayList<>();

    private int mWidth;
    public static final String ADDLOGO="add";

    public PhotoShowAdapter(Context context,List<String> list) {
        this.context=context;
        inflater=LayoutInflater.from(context);

        int screenWidth = Utils.getWidthInPx(context);

        mWidth = (screenWidth - Utils.dip2px(context, 4)) / 4;

        adjustDatas(list);
    }
    /**
     * 根据图片的集合来判断是否有要添加的图片
     */
    public void adjustDatas(List<String> list){

        this.list=list;
        // There is no contains check, so each call on a list still under three entries appends
        // another marker: a one-photo list becomes two entries, and a second call makes it three.
        if(list.size()<3){
            list.add(ADDLOGO);
        }
        notifyDataSetChanged();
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
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.photo_show_item, null);
        RatioImageView rivPhotoItem= (RatioImageView) view.findViewById(R.id.riv_photo_item);
        if(ADDLOGO.equals(list.get(position))){
            rivPhotoItem.setImageResource(R.drawable.add1);
        }else {
            // 图片路径时要传入宽和高
            ImageLoader.getInstance().display(list.get(position), rivPhotoItem, mWidth, mWidth);
        }

        return view;
    }
}
