// Stand-in for the WeChat SDK's BaseReq (billing service, not served by any registry): a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public abstract int getType();
}
