/*
 * Describes one membership grade: grade_id and user_grade as ints defaulting to 0, a name, a
 * description, a business center, and rates and amounts as strings.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 等级
 */

public class Grade extends Result {
    public int grade_id = 0;
    public String grade_name;
    public String desc;
    public int user_grade = 0;
    public String business_center;
    public String recharge_amount;//充值
    public String dividend_rate;//分红比例
    public String recommend_rate;//推荐比例
    public String rebate_setting;//自购提成
}
