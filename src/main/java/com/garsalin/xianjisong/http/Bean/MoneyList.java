/*
 * One balance change record: user, balance amounts, log id and description as strings, with
 * change_time as a long.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 余额明细
 */

public class MoneyList extends Result{
    public String user_id;
    public String user_money;
    public String frozen_money;
    public String log_id;//变动记录id
    public String change_desc;//变动说明
    public long change_time;//变动时间
}
