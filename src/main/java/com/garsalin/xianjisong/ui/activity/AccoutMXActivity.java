/*
 * Shows one account transaction passed in through the intent as a serialized AccoutMX under the
 * key AccoutMXI. The sign of the amount picks the label, and the reason text and the time are
 * shown with fixed prefixes. Nothing is loaded in initData.
 */
package com.garsalin.xianjisong.ui.activity;

import android.text.TextUtils;
import android.widget.TextView;

import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.AccoutMX;

public class AccoutMXActivity extends BaseActivity {
    private TextView tv1, tvMoney, tvTime, tvYuanyou;

    public static final String AccoutMXI = "AccoutMX";
    @Override
    protected void initView() {
        setContentView(R.layout.activity_zhanghu_mx);
        setTitleText("消费明细");
        tv1 = (TextView)  findViewById(R.id.tv_1);
        tvMoney= (TextView)  findViewById(R.id.tv_money);
        tvTime= (TextView)  findViewById(R.id.tv_time);
        tvYuanyou= (TextView)  findViewById(R.id.tv_yuanyou);
        // The caller must put this extra, because every field below is read from it without a null
        // check.
        AccoutMX accoutMX= (AccoutMX) getIntent().getSerializableExtra(AccoutMXI);

        // A minus sign marks money spent. For example "-12.50" gets the spent label and shows "¥
        // 12.50". An empty or unsigned amount takes the incoming branch unchanged.
        if(!TextUtils.isEmpty(accoutMX.money)&& accoutMX.money.contains("-")){
            tv1.setText("支出金额");
            tvMoney.setText("¥ " + accoutMX.money.replace("-",""));
        }else{
            tv1.setText("转入金额");
            tvMoney.setText("¥ " + accoutMX.money);
        }

        tvYuanyou.setText("变更记录：" + accoutMX.yuanyin);

        tvTime.setText("交易时间：" + accoutMX.time);

    }

    @Override
    protected void initData() {

    }



}
