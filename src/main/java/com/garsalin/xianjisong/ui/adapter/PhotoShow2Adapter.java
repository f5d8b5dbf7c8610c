/*
 * Shows a grid of image tiles for one goods item. Each string in the backing list is either an
 * image path or the ADDLOGO marker, which draws an add tile. adjustDatas swaps in a new list and
 * appends the marker when it has fewer than three entries. getView draws each entry at a square
 * size worked out once in the constructor. Taps on any tile, the add tile included, go to the
 * subclass through photoClick with the goods id and position.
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

public abstract class PhotoShow2Adapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<String> list = new ArrayList<>();

    private int mWidth;
    public static final String ADDLOGO = "add";
    String goodsId ;

    public PhotoShow2Adapter(Context context,String goodsId, List<String> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        int screenWidth = Utils.getWidthInPx(context);
        this.goodsId = goodsId;
        // Four tiles share the width minus a 4 dip margin: with a width of 1080 px and a margin of
        // 12 px, each tile is 267 px square.
        mWidth = (screenWidth - Utils.dip2px(context, 4)) / 4;


        // Unlike PhotoShowAdapter, the constructor does not call adjustDatas, so no add tile
        // appears until adjustDatas is called.
        this.list = list;
    }

    /**
     * 根据图片的集合来判断是否有要添加的图片
     */
    public void adjustDatas(List<String> list) {

        this.list = list;

        if (list.size()<3) {
            // The contains check stops repeated calls on the same list from adding a second add
            // tile; the passed list itself is changed.
            if (!list.contains(ADDLOGO)) {
                list.add(ADDLOGO);
            }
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh view is inflated on every call, so convertView plays no part here.
        View view = inflater.inflate(R.layout.photo_show_item, null);
        final RatioImageView rivPhotoItem = (RatioImageView) view.findViewById(R.id.riv_photo_item);
        if (ADDLOGO.equals(list.get(position))) {
            rivPhotoItem.setImageResource(R.drawable.add_new);

        } else {
            ImageLoader.getInstance().display(list.get(position), rivPhotoItem, mWidth, mWidth);
        }

        rivPhotoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                photoClick(goodsId,position);

            }
        });
        return view;
    }

    public abstract void photoClick(String goodsid,int position);

}
