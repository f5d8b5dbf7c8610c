// Stand-in for the WeChat SDK's WXAPIFactory (a billing service that can't run here): no WeChat is opened and no
// money moves. Sending a PayReq answers at once the way WeChat does, by starting the app's
// <package>.wxapi.WXPayEntryActivity with the result code: -2 (cancelled) unless a test has called
// setNextPayResult for the next payment.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String EXTRA_ERRCODE = "_wxapi_baseresp_errcode";

    private static int nextPayResult = -2;

    /** For tests: the errCode the next payment answers with (0 paid, -1 failed); then back to -2. */
    public static synchronized void setNextPayResult(int errCode) {
        nextPayResult = errCode;
    }

    private static synchronized int takeNextPayResult() {
        int result = nextPayResult;
        nextPayResult = -2;
        return result;
    }

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                // Always true here, and appId is ignored; the SDK's registerApp returns false when
                // WeChat is not installed.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // The request's fields are never checked here, unlike the SDK, which calls
                // checkArgs and refuses a request that fails it.
                if (!(req instanceof PayReq)) {
                    return false;
                }
                String pkg = context.getPackageName();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_ERRCODE, takeNextPayResult());
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -2);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
