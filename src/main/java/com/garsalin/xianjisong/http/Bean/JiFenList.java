package com.garsalin.xianjisong.http.Bean;

/**
 * 积分列表
 */

public class JiFenList extends Result{
    public String pay_points;//变动积分数
    /**
     * change_time is numeric while pay_points stays a string.
     */
    public long change_time;//变动时间
    public String change_desc;//变动说明
}
