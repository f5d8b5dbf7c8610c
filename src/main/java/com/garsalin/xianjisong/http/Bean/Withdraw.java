package com.garsalin.xianjisong.http.Bean;

/**
 * Withdrawal settings; the rates default to 0, while the balance and minimum are strings.
 */
public class Withdraw extends Result {
    /*
     * mobile_phone
     * withdraw_fee_rate 手续费
     * withdraw_fund_rate 资金池
     * user_money
     * is_ surplus_open 是否启用余额。0 : 未激活 1: 己激活
     * min_withdraw_amount 最小提现额度
     */

    public double withdraw_fee_rate = 0; //手续费比例
    public double withdraw_fund_rate = 0; //资金池比例
    public String user_money; //账户余额
    public String min_withdraw_amount; //最小提现额
    public String mobile_phone; //绑定手机
    public int is_surplus_open;
}
