/*
 * One month's performance figures: two double totals, a count and a month-difference string.
 */
package com.garsalin.xianjisong.http.Bean;

public class ShouYiActive extends Result {
    public double last_own = 0; //自营业绩
    public double last_ordinary = 0; //普通业绩
    public int active = 0; //返利条数
    public String month_difference;
}
