// Stand-in for the WeChat SDK's IWXAPI (billing service, not served by any registry); made by WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    /** Reads WeChat's answer from the intent that started the app's WXPayEntryActivity. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
