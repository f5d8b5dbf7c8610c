// Stand-in for ShareSDK's WechatMoments platform (a share service, not served by any registry): only its name, which the
// app passes to OnekeyShare.setPlatform.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
