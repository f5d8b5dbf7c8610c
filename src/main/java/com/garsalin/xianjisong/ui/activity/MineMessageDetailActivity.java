/*
 * Loads one system message by the message_id passed in the Intent and shows its time and body.
 * initData reads the id and, when a session key exists, fetches the message; otherwise it opens
 * login. If the message's redirect_type is one of six known values, a clickable row is made
 * visible, and clicking it opens the matching screen with redirect_value as its extra. msgInfo is
 * set only by a successful response, and the click handler reads it.
 */
package com.garsalin.xianjisong.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.MsgInfo;
import com.garsalin.xianjisong.http.Bean.MsgItem;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.garsalin.xianjisong.utils.TimeUtils;
import com.squareup.okhttp.Request;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息详情
 */
public class MineMessageDetailActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private TextView tvTime;
    private TextView tvContent;
    private Intent mIntent;
    private LinearLayout btnNewActivity;
    private SimpleDateFormat dateFormat;
    /**
     * Null until a successful detail response, so onClick depends on that response having arrived.
     */
    private MsgItem msgInfo;

    public MineMessageDetailActivity() {
        // Minute-precision pattern used to format message_time for display.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_mine_message_detail);
        context = this;
        ((TextView) findViewById(R.id.tv_title_name)).setText("消息详情");
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvContent = (TextView) findViewById(R.id.tv_content);
        btnNewActivity = (LinearLayout) findViewById(R.id.rl_click);
        btnNewActivity.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mIntent = getIntent();
        String message_id = mIntent.getStringExtra("message_id");
        getMsgWithCheck(message_id);
    }

    private void getMsgWithCheck(String message_id) {
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            getMsg(message_id, userKey);
        }
    }

    //消息详情
    //参数: message_id  消息id
    //参数: key         用户key值
    private void getMsg(String message_id, String key) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("message_id", message_id);
            jsonObject.put("key", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            loadingHud();
            ShopHttpClient.getOnUiHeader("https://api.example/shopapi/index.php/message/system_message_info", jsonObject, new OkHttpCallBack() {
                @Override
                public void onFailure(Request request, ApiException e) {
                        hudDismiss();
                    showErrorMessage("请检查网络");
                }

                @Override
                public void onResponse(String jsonString) {
                        hudDismiss();
                    // The detail reply is parsed as Result<MsgInfo>, and the message itself is
                    // read from data.sys_message_info.
                    TLog.e("msg","delMsg onResponse+ "+jsonString.toString());
                    Result<MsgInfo> result = JSON.parseObject(jsonString, new com.alibaba.fastjson.TypeReference<Result<MsgInfo>>() {
                    }.getType());
                    if (200 == result.code) {
                        TLog.e("msg","delMsg:" + result.data.toString());
                        msgInfo = result.data.sys_message_info;
                        // message_time is in seconds; multiplying by 1000L gives milliseconds in
                        // long arithmetic, so 60 becomes 60000 without int overflow.
                        tvTime.setText(TimeUtils.getTime(msgInfo.message_time * 1000L, dateFormat));
                        tvContent.setText(msgInfo.message_body);
                        // The six accepted values match the branches in switchNewActivity, so the
                        // row is shown only when clicking it leads somewhere.
                        if (msgInfo.redirect_type != null && (msgInfo.redirect_type.equals("surplus") ||
                                msgInfo.redirect_type.equals("valuecard") ||
                                msgInfo.redirect_type.equals("order") ||
                                msgInfo.redirect_type.equals("goods") ||
                                msgInfo.redirect_type.equals("article") ||
                                msgInfo.redirect_type.equals("url"))) {
                            btnNewActivity.setVisibility(View.VISIBLE);
                        }
                    } else {
                        errorMsg(result);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void switchNewActivity(String redirect_type, String redirect_value) {
        // surplus and valuecard open screens without extras and leave this screen open; the other
        // four types pass redirect_value and go through enterNewActivity.
        if (redirect_type.equals("surplus")) {
            Intent intent = new Intent(context, MoneyActivity.class);
            startActivity(intent);
        } else if (redirect_type.equals("valuecard")) {
            Intent intent1 = new Intent(context, ChuZhiActivity.class);
            startActivity(intent1);
        } else if (redirect_type.equals("order")) {
            enterNewActivity(OrderAcitvity.class, "orderId", redirect_value);
        } else if (redirect_type.equals("goods")) {
            enterNewActivity(GoodsDetailActivity.class, "goods_id", redirect_value);
        } else if (redirect_type.equals("article")) {
            enterNewActivity(ArticleDetailActivity.class, "article_id", redirect_value);
        } else if (redirect_type.equals("url")) {
            enterNewActivity(WebViewActivity.class, "web_url", redirect_value);
        }
    }

    /**
     * Puts redirect_value under the extra key the target screen reads, starts it, then calls
     * finishActivity, unlike the surplus and valuecard branches.
     */
    private void enterNewActivity(Class clas, String param, String redirect_value) {
        Intent intent = new Intent(context, clas);
        intent.putExtra(param, redirect_value);
        startActivity(intent);
        finishActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_click:
                // Reaches here only after the row was made visible, which happens only once
                // msgInfo has been set.
                switchNewActivity(msgInfo.redirect_type, msgInfo.redirect_value);
                break;
        }
    }
}
