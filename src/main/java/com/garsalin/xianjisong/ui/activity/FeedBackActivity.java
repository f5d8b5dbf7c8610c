/*
 * Sends the typed feedback together with the stored session key and shows the loading dialog until
 * the reply arrives. On code 200 it shows the server's message and closes; any other code goes
 * through errorMsg, and a network failure shows a fixed hint. With no session key it opens the
 * login screen and sends nothing.
 */
package com.garsalin.xianjisong.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.garsalin.xianjisong.R;
import com.garsalin.xianjisong.base.BaseActivity;
import com.garsalin.xianjisong.http.Bean.Result;
import com.garsalin.xianjisong.http.ShopHttpClient;
import com.garsalin.xianjisong.http.exception.ApiException;
import com.garsalin.xianjisong.http.interf.OkHttpCallBack;
import com.garsalin.xianjisong.utils.DialogUtils;
import com.garsalin.xianjisong.utils.SharedPreferenceUtil;
import com.garsalin.xianjisong.utils.TLog;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

    private EditText etFeedback;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_feedback);
        setTitleText("意见反馈");
        etFeedback = (EditText) findViewById(R.id.et_feedback);
        // The same emoji filter that the invoice title field uses.
        etFeedback.setFilters(DialogUtils.emojiFilters);
        findViewById(R.id.tv_feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendWithCheck(etFeedback.getText().toString().trim());
            }
        });
    }

    @Override
    protected void initData() {
    }

    private void sendWithCheck(String content) {
        // Reads the preference key "sesskey" with an empty default, and an empty value sends the
        // user to log in. The content is checked first, so an empty text gets its message even
        // when the user is logged out.
        String userKey = SharedPreferenceUtil.getStringData(context, "sesskey", "");
        if (TextUtils.isEmpty(content)) {
            showErrorMessage("请输入反馈内容");
        } else if (TextUtils.isEmpty(userKey)) {
            startNewActivity(UserLoginActivity.class);
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("key", userKey);
                jsonObject.put("content", content);
                // The dialog is dismissed in both callbacks.
                loadingHud();
                ShopHttpClient.postOnUi("https://shop.example/shopapi/index.php/user/feedback", jsonObject, new OkHttpCallBack() {
                    @Override
                    public void onFailure(Request request, ApiException e) {
                        TLog.e("FeedBack", "onFailure " + e.toString());
                        hudDismiss();
                        showErrorMessage("请检查网络");
                    }

                    @Override
                    public void onResponse(String jsonString) {
                        // Dismissed before parsing, so the dialog is already gone even if parsing
                        // the reply fails.
                        hudDismiss();
                        TLog.e("FeedBack", "onResponse " + jsonString);
                        Result<String> result = JSON.parseObject(jsonString, new TypeReference<Result<String>>() {
                        }.getType());
                        // On success, the server's msg is shown as the toast text before the
                        // screen closes.
                        if (result.code == 200) {
                            showSuccessMessage(result.msg);
                            finishActivity();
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
}
