/*
 * Hosts two favourites lists, goods on tab 0 and shops on tab 1, as fragments in one container;
 * tab clicks switch between them and the tab highlights follow the fragment shown. initView builds
 * the fragments and the parallel lists of tab labels and underlines, shows tab 0 and registers for
 * EventBus. Events from other screens then reload or trim whichever fragment is already added.
 * Each tab switch goes on the back stack, and a listener finds the visible fragment afterwards so
 * Back also moves the highlight. A title button opens the cart, or login when no session key is
 * stored.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.base.BaseFragment;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.ui.fragment.CollectGoodsFragment;
import com.garsalin.xianjisong.ui.fragment.CollectShopFragment;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CollectListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fragment now shown; switchFragment compares against it and hides it when another fragment is
     * shown.
     */
    private BaseFragment mCurrentFragment;
    private ArrayList<BaseFragment> mFragments;
    private FragmentManager mFragmentManager;
    private int mIndex = 0;
    /**
     * tabList and lineList are filled in the same order, so index i in each belongs to the same
     * tab.
     */
    private List<TextView> tabList = new ArrayList<>();
    private List<View> lineList = new ArrayList<>();
    private CollectShopFragment collectShopFragment;
    private CollectGoodsFragment collectGoodsFragment;


    @Override
    protected void initView() {
        setContentView(R.layout.activity_collect_list);
        setTitleText("我的收藏");
        titleRightClick(R.drawable.icon_shop_car_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(SharedPreferenceUtil.getStringData(context, "sesskey", ""))) {
                    startNewActivity(UserLoginActivity.class);
                } else {
                    Intent intent = new Intent(CollectListActivity.this, ShopCarActivity.class);
                    startActivity(intent);
                }
            }
        });
        EventBus.getDefault().register(this);
        mFragmentManager = getSupportFragmentManager();
        collectShopFragment = new CollectShopFragment();
        collectGoodsFragment = new CollectGoodsFragment();
        TextView textView0 = (TextView) findViewById(R.id.tv_tab_1);
        TextView textView1 = (TextView) findViewById(R.id.tv_tab_2);
        View view = findViewById(R.id.view_order_price_underline);
        View view1 = findViewById(R.id.view_xiao_liang_underline);
        tabList.add(textView0);
        tabList.add(textView1);

        lineList.add(view);
        lineList.add(view1);
        // mIndex is 0 here, so the goods fragment is shown first and the shop fragment is only
        // added on its first switch.
        initAllFragment(mIndex);
        setCurrentTab(mIndex);
        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Picks the first fragment that is added and not hidden; popping a switch undoes
                // its hide, so the earlier tab is found and highlighted.
                for (int i = 0; i < mFragments.size(); i++) {
                    BaseFragment fragment = mFragments.get(i);
                    if (fragment.isAdded() && !fragment.isHidden()) {
                        mCurrentFragment = fragment;
                        mIndex = i;
                        setCurrentTab(i);
                        break;
                    }
                }
            }
        });
        findViewById(R.id.ll_select0).setOnClickListener(this);
        findViewById(R.id.ll_select1).setOnClickListener(this);

    }


    @Override
    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        if (event.fromActivity.equals("Refurbish")) {
            // The casts depend on the order set in initAllFragment, goods at 0 and shops at 1. The
            // isAdded checks skip a fragment not yet attached, such as the shop list before its
            // tab is first opened.
            if(mFragments.get(0).isAdded()) ((CollectGoodsFragment)mFragments.get(0)).getFirst();
            if(mFragments.get(1).isAdded()) ((CollectShopFragment)mFragments.get(1)).getFirst();
        } else if (event.fromActivity.equals("GOODS_ADD")) {  //收藏了某件商品时
            if(mFragments.get(0).isAdded()) ((CollectGoodsFragment)mFragments.get(0)).getFirst();
        } else if (event.fromActivity.equals("GOODS_CANCLE")) {
            // A removal needs the item name; an empty or null name is ignored.
            if (!TextUtils.isEmpty(event.name)) {
                if(mFragments.get(0).isAdded()) ((CollectGoodsFragment)mFragments.get(0)).delGoods(event.name);
            }
        } else if (event.fromActivity.equals(CollectShopFragment.DEL)) {
            if (!TextUtils.isEmpty(event.name)) {
                if (mFragments.get(1).isAdded()) ((CollectShopFragment) mFragments.get(1)).delShop(event.name);
            }
        } else if (event.fromActivity.equals(CollectShopFragment.ADD)) {
            if(mFragments.get(1).isAdded()) ((CollectShopFragment)mFragments.get(1)).getFirst();
        }
    }

    private void initAllFragment(int index) {
        // Fragments are appended without clearing, so this runs once; a second call would add each
        // fragment again at later indexes.
        if (mFragments == null) {
            mFragments = new ArrayList<BaseFragment>();
        }
        mFragments.add(collectGoodsFragment);
        mFragments.add(collectShopFragment);

        mCurrentFragment = mFragments.get(index);
        // replace with no back-stack entry makes the first tab the base state that Back cannot
        // pop.
        mFragmentManager.beginTransaction().replace(R.id.contentFrame, mCurrentFragment).commit();
        setCurrentTab(index);
    }

    public void switchFragment(BaseFragment to) {
        if (mCurrentFragment != to) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            // Each switch is recorded, so Back reverses the hide and show, and the back-stack
            // listener then resets mIndex and the tab colours.
            transaction.addToBackStack(null);
            // A fragment not yet in the container is added on its first switch; later switches
            // only show it, keeping its state.
            if (!to.isAdded()) {
                transaction.hide(mCurrentFragment).add(R.id.contentFrame, to).commit();
            } else {
                transaction.hide(mCurrentFragment).show(to).commit();
            }
            mCurrentFragment = to;
        }
    }

    /**
     * index must be 0 or 1, the positions of the two fragments in mFragments.
     */
    public void setIndex(int index) {
        mIndex = index;
        switchFragment(mFragments.get(mIndex));
        setCurrentTab(mIndex);
    }

    // 设置切换时的文字颜色变化
    private void setCurrentTab(int index) {
        for (int i = 0; i < tabList.size(); i++) {
            if (i == index) {
                tabList.get(i).setTextColor(getResources().getColor(R.color.green_1));
                lineList.get(i).setVisibility(View.VISIBLE);
            } else {
                tabList.get(i).setTextColor(getResources().getColor(R.color.gray_1));
                lineList.get(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select0:
                setIndex(0);
                break;
            case R.id.ll_select1:
                setIndex(1);
                break;
        }
    }
}
