/*
 * Describes one message: member ids, body, title, times, state, type and redirect target. It
 * extends BaseModel and is therefore Serializable.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 消息实体
 */

public class MsgItem extends BaseModel {
    public String del_member_id;
    public String read_member_id;
    public String from_member_id;
    public String to_member_id;
    public String message_id;
    public String message_parent_id;
    public String message_body;
    /**
     * message_time is a long defaulting to 0, while message_update_time is a string, so the two
     * times are read differently.
     */
    public long message_time=0;
    public String message_state;
    public String message_update_time;
    /**
     * Defaults to -1, which matches neither 0 nor 1, so an unset value can be told apart from
     * either state.
     */
    public int message_open=-1;//0关闭 1 打开
    public String message_title;
    public String message_type;//消息类型信（1： 系统消息）
    public String redirect_type;//跳转类型（1：商品详情 2：商品分类 3：品牌 4：供应商 ）
    public String redirect_value;//跳转对应的id（传商品分类的id等）
    public String message_ismore;//默认信息有未读为1，无未度为0
    public String message_type_name;
}
