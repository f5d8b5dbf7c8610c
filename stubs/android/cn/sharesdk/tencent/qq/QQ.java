// Stand-in for ShareSDK's QQ platform (a share service, not served by any registry): only its name, which the
// app passes to OnekeyShare.setPlatform.
package cn.sharesdk.tencent.qq;

public class QQ {

    public static final String NAME = "QQ";
}
