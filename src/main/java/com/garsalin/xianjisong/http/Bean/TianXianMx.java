package com.garsalin.xianjisong.http.Bean;

/**
 * Withdrawal record; the amounts are strings, while is_paid is an int, 0 meaning not yet paid and
 * 1 paid.
 */
public class TianXianMx extends Result {
    /**
     * amount 提现金额
     * apply_amount 申请金额
     * fund_amount 进入资金池金额
     * fee_amount 手续费
     * payment 提现渠道
     * is_paid 0未完打款，1已完成打款
     * status_name 状态名称
     * user_note  问题反馈
     * admin_note 备注
     * paid_time 处理完成时间
     */

    public String id; //明细id
    public String user_id; //用户id
    public String amount; //提现额
    public String apply_amount; //申请金额
    public String fund_amount; //资金额
    public String fee_amount; //手续费
    public String process_type; //是否实时到账
    public String payment; //方式（wxpay，alipay）
    public int is_paid; //状态：0未完成，1已完成
    public String bank_account; //账号
    public String bank_user_name; //账户名
    public long add_time; //发起时间
    public String admin_user; //审核人
    public String status_name;
    public String user_note; //留言
    public String admin_note; //系统备注
    public String paid_time; //到账时间
}
