package com.garsalin.xianjisong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garsalin.xianjisong.constant.ConstantValues;
import com.garsalin.xianjisong.http.Bean.EventBusBody;
import com.garsalin.xianjisong.utils.TLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果页：微信支付完成后由微信启动，把结果通过 EventBus 交给发起支付的界面后关闭。
 * name："0" 支付成功，"1" 用户取消，"2" 支付失败。
 * 继承 Activity 而不是 BaseActivity：不进 AppManager 的界面栈，
 * 收到结果的界面用 AppManager.finishActivity() 关闭栈顶时关掉的是它自己。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ConstantValues.WX_APP_ID);
        if (!api.handleIntent(getIntent(), this)) {
            // 不是微信带回的结果
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        TLog.e(TAG, "onPayFinish, errCode = " + resp.errCode);
        EventBusBody eventBusBody = new EventBusBody();
        eventBusBody.fromActivity = TAG;
        if (resp.errCode == 0) {
            eventBusBody.name = "0";
        } else if (resp.errCode == -2) {
            eventBusBody.name = "1";
        } else {
            eventBusBody.name = "2";
        }
        EventBus.getDefault().post(eventBusBody);
        finish();
    }
}
