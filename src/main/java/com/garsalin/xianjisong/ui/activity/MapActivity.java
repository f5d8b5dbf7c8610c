/*
 * Shows a shop's position as one text label built from the LON and LAT string extras passed by the
 * caller.
 */
package com.garsalin.xianjisong.ui.activity;

import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;

/**
 * 店铺位置。地图渲染（地图服务）不在这里重建：这是一个替代界面，只以文字显示店铺的经纬度。
 */
public class MapActivity extends BaseActivity {
    public static final String LON = "LON";
    public static final String LAT = "LAT";

    private TextView tvPosition;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_map);
        setTitleText("店铺位置");
        tvPosition = (TextView) findViewById(R.id.tv_map_position);
    }

    @Override
    protected void initData() {
        // Both values are read as strings with no check, so a missing extra shows up as "null" in
        // the label.
        String lon = getIntent().getStringExtra(LON);
        String lat = getIntent().getStringExtra(LAT);
        tvPosition.setText("经度：" + lon + " 纬度：" + lat);
    }
}
