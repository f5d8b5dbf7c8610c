/*
 * Holds string keys and two integer sizes as public compile-time constants; their values are
 * copied into each class that reads them at compilation, so a changed value reaches a caller only
 * once that caller is recompiled.
 */
package com.garsalin.xianjisong.constant;

public class ConstantValues {
public static final String WX_APP_ID="YOUR_WX_APP_ID";
    public static final String APP_ID="";
    public static final String SP_NAME="nshkpremiumliveshop";
    public static final String SP_LONGITUDE="longitude";
    public static final String SP_LATITUDE="latitude";
    public static final String DEVICE_ID="deviceid";
    public static final String SP_SERVICE_PHONE="service_phone";

    //用户类
    public static final String SP_USER_ID="user_id";
    public static final String SP_USER_NAME="user_name";
    public static final String SP_USER_KEY="sesskey";
    public static final String SP_IS_FIRST="is_first";
    public static final String SP_CITY_NAME="city_name";
    public static final String SP_COOKIE="cookie";
    public static final String SP_CITY_COCE="CITY_code";
    public static final String SP_SHE_QU="shequ_code";

    /**
     * Together with UP_PHOTO_HIGH this gives 1280 by 800, a landscape width-to-height ratio of
     * 1.6.
     */
    public static final int UP_PHOTO_WIDTH=1280;
    public static final int UP_PHOTO_HIGH=800;
    public static final String SP_TIME="time_diffence";
    public static final String SP_SHARE="share_start";
    public static final String SP_PICK_CITY="city_name_pick";
}
