/*
 * Shows one membership grade, passed in under the VIP extra, with a bottom button to buy it. If
 * the user's current grade carried on that Grade is 0, the button reads as opening and goes
 * straight to VipSelectBuyAcitvity. Otherwise it reads as renewal, first fetches the enabled
 * payment methods, then opens PayWaySelectActivity with the list and the grade. The badge image
 * and name colour are chosen by grade_id, and the text fields come from the same Grade.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.Grade;
import com.garsalin.xianjisong.http.Bean.PayList;
import com.garsalin.xianjisong.http.Bean.Payment;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class VipDetailActivity extends BaseActivity {

    private Grade grade;


    public TextView tvKaiTong;
    /**
     * The extra key under which VipActivity puts the selected Grade.
     */
    public static final String VIP = "vip";
    private RelativeLayout rlBottom;
    private ImageView imgVip;
    private TextView tvVip, tvVipChong, tvVipDes;
    private ArrayList<Payment> payment = new ArrayList<>();

    @Override
    protected void initView() {
        setContentView(R.layout.activity_vip_detail);
        setTitleText("会员详情");
        // Read before any view setup, and both the button label and the click handler dereference
        // it.
        grade = (Grade) getIntent().getSerializableExtra(VIP);
        rlBottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        tvKaiTong = (TextView) findViewById(R.id.tv_kaitong);
        // Only 0 counts as opening. Any other value, including the -1 VipActivity sends before its
        // data loads, shows renewal.
        if (grade.user_grade == 0) {
            tvKaiTong.setText("开　　通");
        } else {
            tvKaiTong.setText("续　　费");
        }
        rlBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same test decides both the label and the click path, so the text shown
                // always matches the action taken.
                if (grade.user_grade == 0) {//开通则直接充值
                    Intent intent = new Intent(context, VipSelectBuyAcitvity.class);
                    intent.putExtra("pay_grade", grade);
                    startActivity(intent);
                } else {//续费，进入选择
                    getList();
                }
            }
        });
        imgVip = (ImageView) findViewById(R.id.img_vip);
        tvVip = (TextView) findViewById(R.id.tv_vip);
        tvVipChong = (TextView) findViewById(R.id.tv_vip_chong);
        tvVipDes = (TextView) findViewById(R.id.tv_vip_des);

        if (grade != null) {
            // Ids 0 to 3 each pick an image and a colour. Any other id keeps the layout's defaults
            // but still gets the name, amount and description.
            if (grade.grade_id == 0) {
                imgVip.setImageResource(R.drawable.v0_new);
                tvVip.setTextColor(getResources().getColor(R.color.gray_2));
            } else if (grade.grade_id == 1) {
                imgVip.setImageResource(R.drawable.v1_new);
                tvVip.setTextColor(getResources().getColor(R.color.green_1));
            } else if (grade.grade_id == 2) {
                imgVip.setImageResource(R.drawable.v2_new);
                tvVip.setTextColor(getResources().getColor(R.color.orange_1));
            } else if (grade.grade_id == 3) {
                imgVip.setImageResource(R.drawable.v3_new);
                tvVip.setTextColor(getResources().getColor(R.color.red_new));
            }
            tvVip.setText(grade.grade_name);
            // For example, a recharge_amount of 100 shows "充值100元".
            tvVipChong.setText("充值" + grade.recharge_amount + "元");
            tvVipDes.setText(grade.desc);
        }

    }

    /**
     * Nothing is loaded up front; the payment list is fetched only when a renewing user taps the
     * button.
     */
    @Override
    protected void initData() {


    }

    private void getList() {
        // A stored session key is required before fetching, but the request itself is sent with no
        // parameters.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (!TextUtils.isEmpty(userKey)) {
        } else {
            startNewActivity(UserLoginActivity.class);
            return;
        }
        try {
            loadingHud();
            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/payment/get_enable_payment", null, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    hudDismiss();
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String jsonString) {
                    hudDismiss();
                    TLog.e("VersonInfo", "onResponse " + jsonString);
                    Type type = new TypeReference<Result<PayList>>() {
                    }.getType();
                    Result<PayList> result = JSON.parseObject(jsonString, type);
                    if (result.code == 200) {
                        // Replaces the field with the server's list and forwards it as the
                        // "pay_list" extra.
                        payment = result.data.payment_list;

                        Intent intent = new Intent(context, PayWaySelectActivity.class);
                        intent.putExtra("pay_list", payment);
                        // Uses the same "pay_grade" key as the opening path, so both purchase
                        // screens receive the grade under one name.
                        intent.putExtra("pay_grade", grade);

                        startActivity(intent);

                    } else {
                        errorMsg(result);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
