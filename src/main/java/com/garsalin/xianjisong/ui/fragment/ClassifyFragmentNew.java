/*
 * Grid-based category screen with the same header actions as ClassifyFragment: search, QR scan and
 * cart. The grid gets six items built locally by getList when the view is created, and initData
 * loads nothing. Clicks pass the same forced-update gate on MainActivity before they navigate.
 */
package com.garsalin.xianjisong.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseFragment;
import com.garsalin.xianjisong.http.Bean.ClassifyData;
import com.garsalin.xianjisong.ui.activity.MainActivity;
import com.garsalin.xianjisong.ui.activity.QRCodeScanActivity;
import com.garsalin.xianjisong.ui.activity.SearchActivity;
import com.garsalin.xianjisong.ui.activity.ShopCarActivity;
import com.garsalin.xianjisong.ui.adapter.ClassifyAdapter;

import java.util.ArrayList;
import java.util.List;

public class ClassifyFragmentNew extends BaseFragment implements View.OnClickListener {
    /**
     * Sent as the "action" extra to SearchActivity so that screen receives this fragment's name.
     */
    public static final String Tag = ClassifyFragmentNew.class.getSimpleName();
    private PullToRefreshGridView gridView;
    private ArrayList<ClassifyData> classifyList = new ArrayList<>();
    private ClassifyAdapter adater;
    private Context context;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_classify_new;
    }

    @Override
    public void initView(View view) {
        context = getActivity();
        view.findViewById(R.id.rl_seach).setOnClickListener(this);
        view.findViewById(R.id.rl_shop_car).setOnClickListener(this);
        view.findViewById(R.id.et_search).setOnClickListener(this);
        emptyView = view.findViewById(R.id.rl_empty);
        ((TextView) view.findViewById(R.id.tv_empty_view)).setText("暂无数据");
        gridView = (PullToRefreshGridView) view.findViewById(R.id.gv_classify);
        // Only pull-down is enabled on the grid.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The adapter receives the list returned by getList.
        adater = new ClassifyAdapter(getContext(), getList());
        gridView.setAdapter(adater);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

            }
        });
    }

    // 占位数据
    private List<ClassifyData> getList() {
        // Builds six items titled "水果0" to "水果5"; only the title field is set.
        List<ClassifyData> list = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            ClassifyData classifyData = new ClassifyData();
            classifyData.title="水果"+i;
            list.add(classifyData);
        }

        return list;
    }


    @Override
    public void initData(Bundle saveInstanceState) {

    }

    @Override
    public void onClick(View v) {
        // While a forced update is pending, any click only reruns upDate and returns.
        if (((MainActivity) getActivity()).forceUpData && !TextUtils.isEmpty(((MainActivity) getActivity()).update_url)) {
            ((MainActivity) getActivity()).upDate();
            return;
        }
        switch (v.getId()) {
            case R.id.rl_shop_car:
                // The cart opens directly, with no check of the "sesskey" preference.
                Intent intent = new Intent(getActivity(), ShopCarActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.et_search:
                //手动搜索
                Intent intent1 = new Intent(context, SearchActivity.class);
                // Same extras as the manual search in ClassifyFragment, with this class's Tag as
                // the action.
                intent1.putExtra("action", Tag);
                intent1.putExtra("search", "");
                context.startActivity(intent1);
                break;
            case R.id.rl_seach:
                //二维码搜索
                Intent it = new Intent(context, QRCodeScanActivity.class);//跳转到二维码扫描界面
                it.putExtra("tag", "goods_and_shop");
                // The scan screen is started for a result with request code 6334.
                startActivityForResult(it, 6334);
                break;
        }
    }
}
