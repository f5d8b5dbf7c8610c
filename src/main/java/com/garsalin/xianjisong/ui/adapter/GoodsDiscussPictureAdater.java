/*
 * Fills a comment's picture grid with thumbnails, and a tap opens PreviewPhotoActivity with the
 * full-size URL list at the tapped index. The cell width is computed once in the constructor from
 * the screen width, assuming four columns. When that width is wide enough, it is applied to every
 * cell as a square size.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.ui.activity.PreviewPhotoActivity;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.CircleImageView;

import java.util.ArrayList;

public class GoodsDiscussPictureAdater extends BaseAdapter {
	private Context context;
	/**
	 * arrayList holds the full-size URLs and drives the count, while thumbList holds the thumbnail
	 * at the same index, so both must be the same length.
	 */
	private ArrayList<String> arrayList,thumbList;
	private int targetW;
	
	public GoodsDiscussPictureAdater(Context context, ArrayList<String> thumbList,ArrayList<String> arrayList) {
		this.context = context;
		this.arrayList = arrayList;
		this.thumbList = thumbList;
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
		return 0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = View.inflate(context, R.layout.item_elv_discusspicture, null);
			viewHolder.imgShop = (CircleImageView) view.findViewById(R.id.square_img_shop);
			// Ratio and corner radius are set once at inflation because they are the same for
			// every picture.
			viewHolder.imgShop.setRatio(1.85f);
			viewHolder.imgShop.setImageRadius(10);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// -1 marks a width too small to use, and the cell then keeps its layout size.
		if (targetW != -1) {
			ViewGroup.LayoutParams lp = viewHolder.imgShop.getLayoutParams();
			lp.width = targetW;
			lp.height = targetW;
			viewHolder.imgShop.setLayoutParams(lp);
		}
		// The thumbnail is shown in the grid, while the preview below receives the full-size URLs.
		ImageLoader.getInstance().displayImage(thumbList.get(position), viewHolder.imgShop, Utils.getOptions(R.drawable.default_nopic));
		viewHolder.imgShop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,PreviewPhotoActivity.class);
				intent.putExtra("previewMode", 110);
				// The tapped position lets the preview open at this picture within the full list.
				intent.putExtra("currentPosition", position);
				intent.putExtra("photoList", arrayList);
				context.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Width is the screen width minus two h_dp_15 side margins and three h_dp_10 gaps, divided by
	 * 4; for example, a 1080 px screen with 45 px and 30 px dimensions gives (1080 − 90 − 90) / 4
	 * = 225. The result is kept and logged only if it exceeds w_dp_45, otherwise -1 is returned.
	 */
	private int getImageViewWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int screenW = wm.getDefaultDisplay().getWidth();
        int w = (screenW - (int)context.getResources().getDimension(R.dimen.h_dp_15)*2 - (int)context.getResources().getDimension(R.dimen.h_dp_10)*3)/4;
        if(w > (int)context.getResources().getDimension(R.dimen.w_dp_45)) {
        	TLog.e("getImageViewWidth",": "+w);
        }else {
        	w = -1;
        }
        return w;
    }
	public class ViewHolder {
		public CircleImageView imgShop;
	}
}
