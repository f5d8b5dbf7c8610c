/*
 * Holds one account-detail entry as three public strings: money, time and yuanyin.
 */
package com.garsalin.xianjisong.http.Bean;

import com.garsalin.xianjisong.base.BaseBean;

/**
 * 账户明细
 */

public class AccoutMX extends BaseBean {
    public String money;
    public String time;
    public String yuanyin;
}
