// Stand-in for the WeChat SDK's BaseResp (billing service, not served by any registry): WeChat's answer, handed
// to IWXAPIEventHandler.onResp. This stand-in only answers payments.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    /** 0 paid, -1 failed, -2 cancelled. */
    public int errCode;

    /** 5: a payment answer. */
    public int getType() {
        // Fixed at 5 for every answer here; each of the SDK's response classes reports its own
        // type.
        return 5;
    }
}
