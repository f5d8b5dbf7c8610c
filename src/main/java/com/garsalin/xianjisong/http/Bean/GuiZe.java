/*
 * Holds one rule entry: id, role, center name, status, prize and quantity limits, all kept as
 * strings.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 规则
 */
public class GuiZe extends Result {
    public String id;
    public String role;//身份是否有资格
    public String center_name;//商家名称
    public String status;//区县所占有商家个数
    public String prize;//提成奖励
    public String first_limit_num;
    public String third_need_num;  //第三次提货需要积分赠送的数量
}
