/*
 * Wraps a Withdraw settings object under withdraw_info.
 */
package com.garsalin.xianjisong.http.Bean;

public class WithdrawInfo extends Result {
    public Withdraw withdraw_info;
}
