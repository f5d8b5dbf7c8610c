/*
 * Shows a commission screen with two tabs, each tab backed by a fragment in contentPanel. initData
 * places the left fragment, and each tap recolours the headers and hides the current fragment
 * while adding or showing the other. Switches go on the back stack, and a back stack listener
 * works out which fragment is visible and resyncs mCurrentFragment and the tab colours. The
 * activity registers with EventBus in initView and unregisters in onDestroy; a "Refurbish" event
 * reloads each added fragment.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.base.BaseFragment;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.ui.fragment.ZhiJianJiangLeftFragment;
import com.garsalin.xianjisong.ui.fragment.ZhiJianJiangRightFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 直接奖
 */
public class ZhiJianJiangActivity extends BaseActivity implements View.OnClickListener {


    /**
     * rls, textViews and textViews1 are parallel lists: index 0 is the left tab, index 1 the
     * right. setCurrentTab loops over the size of rls, so all three must stay the same length.
     */
    private ArrayList<RelativeLayout> rls = new ArrayList<>();
    private ArrayList<TextView> textViews = new ArrayList<>();
    private TextView tvMoneyVip;
    private TextView tvMoneyShangjia;


    private ArrayList<TextView> textViews1 = new ArrayList<>();
    private TextView tvLeft;
    private TextView tvRight;
    private RelativeLayout rlLeftClick;

    private RelativeLayout rlRightClick;

    /**
     * Fragment order matches the tab index used by onClick, setCurrentTab and the back stack
     * listener.
     */
    private ArrayList<BaseFragment> mFragments= new ArrayList<>();

    private  BaseFragment mCurrentFragment;
    private FragmentManager mFragmentManager;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_zhi_jian_jiang);
        EventBus.getDefault().register(this);
        setTitleText("推广佣金");
        titleRightClick("规则", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShouYiRuleProtocolActivity.class);
                startActivity(intent);
            }
        });
        mFragmentManager = getSupportFragmentManager();
        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // After Back pops a switch, the first fragment that is added and not hidden is
                // taken as current, and its index picks the highlighted tab.
                for (int i = 0; i < mFragments.size(); i++) {
                    BaseFragment f = mFragments.get(i);
                    if (f.isAdded() && !f.isHidden()) {
                        mCurrentFragment = f;
                        setCurrentTab(i);
                        break;
                    }
                }
            }
        });

        rlLeftClick = (RelativeLayout)findViewById(R.id.rl_vip_click);
        rlRightClick = (RelativeLayout)findViewById(R.id.rl_shangjia_click);
        rls.add(rlLeftClick);
        rls.add(rlRightClick);

        tvMoneyVip = (TextView)findViewById(R.id.tv_money_vip);
        tvMoneyShangjia = (TextView)findViewById(R.id.tv_money_shangjia);

        textViews.add(tvMoneyVip);
        textViews.add(tvMoneyShangjia);

        tvLeft = (TextView)findViewById(R.id.tv_left);
        tvRight = (TextView)findViewById(R.id.tv_right);
        textViews1.add(tvLeft);
        textViews1.add(tvRight);

        ZhiJianJiangLeftFragment leftFragment = new ZhiJianJiangLeftFragment();
        ZhiJianJiangRightFragment rightFragment = new ZhiJianJiangRightFragment();
        mFragments.add(leftFragment);
        mFragments.add(rightFragment);

        rlLeftClick.setOnClickListener(this);
        rlRightClick.setOnClickListener(this);
    }

    public void setVipMoney(String vipMoney) {
        setTextSize(tvMoneyVip,vipMoney);
    }

    public void setShangJiaMoney(String vipMoney) {
        setTextSize(tvMoneyShangjia,vipMoney);
    }

    /**
     * Shrinks the last two characters to 70% when the amount contains a dot; e.g. "12.50" shrinks
     * "50", and "12.5" shrinks ".5". The first span needs at least one character, so str must be
     * non-empty.
     */
    private void setTextSize(TextView textView,String str) {
        SpannableString msp = new SpannableString(str);
        msp.setSpan(new RelativeSizeSpan(1.0f),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //设置字体大小
        if (str.contains(".")) {
            msp.setSpan(new RelativeSizeSpan(0.7f),str.length()-2,str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  //设置字体大小
        }
        textView.setText(msp);
    }

    @Override
    protected void initData() {
        // The screen opens on the left tab.
        setFistFragment(0);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusBody event) {
        // The isAdded checks skip a fragment that has not been attached yet; the right one is only
        // added when its tab is first opened.
        if(event.fromActivity.equals("Refurbish")){
            if (mFragments.get(0).isAdded()) {
                ((ZhiJianJiangLeftFragment) mFragments.get(0)).getFirst();
            }
            if (mFragments.get(1).isAdded()) {
                ((ZhiJianJiangRightFragment) mFragments.get(1)).getFirst();
            }
        }
    }

    private void setFistFragment(int position) {
        mCurrentFragment = mFragments.get(position);
        // This uses replace without the back stack, so Back never removes the first fragment; it
        // only pops later switches.
        mFragmentManager.beginTransaction().replace(R.id.contentPanel, mCurrentFragment).commit();
        setCurrentTab(position);
    }

    /**
     * @desc: 切换Fragment
     */
    public void switchFragment(BaseFragment to) {

        // Tapping the tab that is already current changes nothing here; onClick has already set
        // the colours.
        if (mCurrentFragment != to) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            // Every switch is pushed onto the back stack, so Back undoes tab switches one by one
            // before it leaves. mCurrentFragment and the tab colours are resynced by the back
            // stack listener when that happens.
            transaction.addToBackStack(null);

            // 先判断是否被add过
            if (!to.isAdded()) {
                // 隐藏当前的fragment，add下一个到Activity中
                transaction.hide(mCurrentFragment).add(R.id.contentPanel, to).commit();
            } else {
                // 隐藏当前的fragment，显示下一个
                transaction.hide(mCurrentFragment).show(to).commit();
            }
            // Updated at once instead of waiting for the commit to run, so the next tap hides the
            // right fragment.
            mCurrentFragment = to;
        }
    }


    /**
     * Colours the amount and the label of the chosen tab green and the others with the main text
     * colour.
     */
    private void setCurrentTab(int position) {
        for (int i = 0; i < rls.size(); i++) {
            if (i == position) {
                textViews.get(i).setTextColor(getResources().getColor(R.color.green_1));
                textViews1.get(i).setTextColor(getResources().getColor(R.color.green_1));
            } else {
                textViews.get(i).setTextColor(getResources().getColor(R.color.main_text));
                textViews1.get(i).setTextColor(getResources().getColor(R.color.main_text));
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_vip_click:
                // The headers are recoloured before the switch; the back stack listener recolours
                // them again only when Back pops a switch.
                setCurrentTab(0);
                switchFragment(mFragments.get(0));
                break;
            case R.id.rl_shangjia_click:
                setCurrentTab(1);
                switchFragment(mFragments.get(1));
                break;
            default:
                break;
        }
    }


}
