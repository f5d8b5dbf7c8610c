/*
 * Wraps one MsgItem as sys_message_info, which is null until assigned.
 */
package com.garsalin.xianjisong.http.Bean;

public class MsgInfo extends Result{
    public MsgItem sys_message_info;
}
