/*
 * Lists news articles, each with an image area sized to the screen width at a 750:420 ratio, a
 * title, the content and an add time formatted to the second. The screen width is read once in the
 * constructor, so the context must be a BaseActivity. Images load through ImageLoader into views
 * that are recycled via a ViewHolder tag.
 */
package com.garsalin.xianjisong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.NewsList;
import com.garsalin.xianjisong.utils.TimeUtils;
import com.garsalin.xianjisong.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<NewsList> list;
    private Integer itemSelected = 0;
    /**
     * Reused on each bind, so it holds the params of the last row bound.
     */
    private LinearLayout.LayoutParams layoutParams = null;
    private int screenWidth;
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    public NewsAdapter(Context context, ArrayList<NewsList> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
        // The width is read once here and reused for every row's height.
        screenWidth = ((BaseActivity) context).getWindowManager()
                .getDefaultDisplay().getWidth();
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
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_lv_fragmentnew, null);
            viewHolder.imgArticle = (ImageView) convertView
                    .findViewById(R.id.img_article);
            viewHolder.rlNews = (RelativeLayout) convertView
                    .findViewById(R.id.rl_news);
            viewHolder.tvArticleTitle = (TextView) convertView
                    .findViewById(R.id.tv_article_title);
            viewHolder.tvArticleContent = (TextView) convertView
                    .findViewById(R.id.tv_article_content);
            viewHolder.textTime = (TextView) convertView.findViewById(R.id.tv_article_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        NewsList article = list.get(position);
        // The cast requires rl_news's parent in the item layout to be a LinearLayout. The params
        // are changed in place and set again so the view lays out with the new height.
        layoutParams = (LinearLayout.LayoutParams) viewHolder.rlNews
                .getLayoutParams();
        // 按 750:420 的比例设置图片区域高度
        layoutParams.height = screenWidth * 420 / 750;
        // Multiplying before dividing keeps precision, for example a width of 1080 gives
        // 1080*420/750 = 604, with integer division dropping .8.
        viewHolder.rlNews.setLayoutParams(layoutParams);
        // The image loads asynchronously into the cached ImageView, using options built from
        // default_dongtai.
        ImageLoader.getInstance().displayImage(article.file_url,
                viewHolder.imgArticle, Utils.getOptions(R.drawable.default_dongtai));
        viewHolder.tvArticleTitle.setText(article.title);
        viewHolder.tvArticleContent.setText(article.content);
        // add_time is in seconds and is multiplied by 1000L to give milliseconds as a long before
        // formatting.
        viewHolder.textTime.setText(TimeUtils.getTime(article.add_time * 1000L, dateFormat));
        return convertView;
    }

    /**
     * A static holder keeps no reference to the adapter; only rlNews, imgArticle, the title,
     * content and time views are assigned.
     */
    public static class ViewHolder {
        private RelativeLayout rlNews;
        private ImageView imgArticle;
        private TextView tvArticleTitle, tvArticleContent,textViews,textTime;
    }
}
