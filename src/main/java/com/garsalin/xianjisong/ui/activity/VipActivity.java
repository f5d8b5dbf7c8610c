/*
 * Shows the membership screen: a header with the user's avatar, nickname and current grade,
 * followed by a list of grades to buy. getVip loads both from the grade_buy endpoint using the
 * stored session key, and opens the login screen instead if there is none. Tapping a grade opens
 * VipDetailActivity with that Grade, stamped with the user's current grade. The screen stays
 * subscribed to EventBus and reloads when a "Refurbish" or PayWaySelectActivity event arrives,
 * this time allowing a tip for paid members.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.http.Bean.Grade;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.Bean.VipBuy;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.ui.adapter.VipListAdatper;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.Utils;
import com.garsalin.xianjisong.view.CircleImageView;
import com.squareup.okhttp.Request;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class VipActivity extends BaseActivity {
    private ListView lvVip;
    private CircleImageView imgVip;
    private TextView tvNick, imgVip1, tvVipDes;
    private VipListAdatper adatper;
    /**
     * The list passed to the adapter is cleared and refilled in place rather than replaced, so the
     * same instance stays with the adapter across reloads.
     */
    private ArrayList<Grade> gradeArrayList = new ArrayList<>();
    /**
     * Stays -1 until a response carries user_info, so a grade tapped before then carries -1.
     */
    private int user_grade = -1;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_vip);
        setTitleText("消费充值");
        // Registration here is paired with unregister in onDestroy, and the two must stay matched.
        EventBus.getDefault().register(this);
        View view = View.inflate(context, R.layout.view_vip_head, null);
        lvVip = (ListView) findViewById(R.id.lv_vip);
        imgVip = (CircleImageView) view.findViewById(R.id.img_vip);
        tvNick = (TextView) view.findViewById(R.id.tv_nick);
        imgVip1 = (TextView) view.findViewById(R.id.img_vip_1);
        tvVipDes = (TextView) view.findViewById(R.id.tv_vip_des);
        // The header takes list position 0, so every grade row sits one position after its index
        // in gradeArrayList.
        lvVip.addHeaderView(view);


        adatper = new VipListAdatper(context, gradeArrayList);
        lvVip.setAdapter(adatper);


        lvVip.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and is ignored. Position p maps to index p - 1, which
                // is valid while p <= size. For example, with 3 grades, positions 1 to 3 map to
                // indexes 0 to 2.
                if (gradeArrayList.size() >= position && position > 0) {
                    Grade grade = gradeArrayList.get(position - 1);
                    // Writes the user's grade onto the Grade object held in gradeArrayList itself
                    // before it is serialized into the intent.
                    grade.user_grade = user_grade;
                    TLog.e("sss", ":" + grade.grade_name);
                    TLog.e("sss", ":" + grade.user_grade);
                    Intent intent = new Intent(context, VipDetailActivity.class);
                    intent.putExtra(VipDetailActivity.VIP, grade);
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void initData() {
        getVip(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventBusBody body) {
        // Both the registration success event and the payment screen's event trigger a reload with
        // isShow true.
        if (body.fromActivity.equals("Refurbish") || body.fromActivity.equals(PayWaySelectActivity.TAG)) {//刷新会员信息
            getVip(true);
        }
    }


    /**
     * isShow only decides whether the tip for paid members may appear, and the data loaded is the
     * same either way.
     */
    private void getVip(final boolean isShow) {
        // With no stored session key, the user is sent to login and no request is made.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (!TextUtils.isEmpty(userKey)) {
        } else {
            startNewActivity(UserLoginActivity.class);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", userKey);
            loadingHud();
            ShopHttpClient.getOnUi("https://shop.example/shopapi/index.php/User_grade/grade_buy", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                    TLog.e("VersonInfo", "onFailure " + e.toString());
                    showErrorMessage("请检查网络");
                    hudDismiss();
                }

                @Override
                public void onResponse(String jsonString) {
                    hudDismiss();
                    TLog.e("VersonInfo", "onResponse " + jsonString);
                    Type type = new TypeReference<Result<VipBuy>>() {
                    }.getType();
                    Result<VipBuy> result = JSON.parseObject(jsonString, type);
                    if (result.code == 200) {
                        // When user_info is absent, the header keeps its old values, but the grade
                        // list is still replaced.
                        if (result.data.user_info != null) {
                            ImageLoader.getInstance().displayImage(result.data.user_info.headimg, imgVip, Utils.getOptions(R.drawable.default_head));
                            user_grade = result.data.user_info.user_grade;
                            // Grades 0 to 3 each set a label and a description. Any other value
                            // leaves the previous text in place while user_grade still takes the
                            // new value.
                            if (user_grade == 0) {
                                imgVip1.setText("普通");
                                tvVipDes.setText(" 会员,不享受佣金奖励。");
                            } else if (user_grade == 1) {
                                imgVip1.setText("V1");
                                tvVipDes.setText(" 会员,享受佣金奖励。");
                            } else if (user_grade == 2) {
                                imgVip1.setText("V2");
                                tvVipDes.setText(" 会员,享受佣金奖励。");
                            } else if (user_grade == 3) {
                                imgVip1.setText("V3");
                                tvVipDes.setText(" 会员,享受佣金奖励。");
                            }

                            // The tip appears only for a paid grade (above 0) on an event-driven
                            // reload, never on the first load from initData.
                            if (user_grade > 0 && isShow)
                                showSuccessMessage("温馨提示：充值后，V币余额增加，随时使用V币购物");
                            tvNick.setText(result.data.user_info.user_name);
                        }

                        gradeArrayList.clear();
                        gradeArrayList.addAll(result.data.grade_list);
                    } else {
                        errorMsg(result);
                    }
                    // The adapter is notified on both the success and error paths. On error, the
                    // list it shows is unchanged.
                    adatper.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
