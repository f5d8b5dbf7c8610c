/*
 * Counters for unread messages and each order stage; it extends BaseModel, not Result.
 */
package com.garsalin.xianjisong.http.Bean;

public class StatusCount extends BaseModel {
    public int unread_message_count; //我的消息
    public int await_pay_count; //待付款
    public int await_ship_count; //代发货
    public int await_receipt_count; //代收货
    public int await_comment_count; //待评价
}
