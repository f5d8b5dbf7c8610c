/*
 * Earnings summary: last-month and current-month ShouYiActive data, rebate and dividend totals,
 * and the user's grade.
 */
package com.garsalin.xianjisong.http.Bean;

public class ShouYi extends Result {

    public ShouYiActive last_month; //上月数据
    public ShouYiActive month; //本月数据
    public double three_rebate = 0; //三级返利
    public double dividend = 0; //分红
    public int user_grade = 0; //等级，0否，1是
}
