/*
 * Wraps a single BackInfo for a return's details; back_info stays null until assigned.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 退货，详情
 */

public class Back extends Result{
    public BackInfo back_info;
}
