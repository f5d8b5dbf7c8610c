/*
 * Static identifiers and a key used for WeChat payment.
 */
package com.garsalin.xianjisong.payment.wxpay;

public class Constants {

    public static final String FANHUA_APP_ID = "";

    public static final String FANHUA_MCH_ID = "";

    /**
     * API密钥，在商户平台设置
     */
    public static final String FANHUA_API_KEY = "";
}
