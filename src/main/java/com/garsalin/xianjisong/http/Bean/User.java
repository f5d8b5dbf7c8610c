/*
 * Account profile: ids, name, phone, invite code, balances and points as Strings, session values,
 * avatar, personal and region data, and two long times. It extends BaseModel, not Result.
 * is_surplus_open starts at -1 while user_grade starts at 0, so an unset open flag can be told
 * apart from a 0 sent by the server.
 */
package com.garsalin.xianjisong.http.Bean;

public class User extends BaseModel {
    public String user_id;
    public String user_name;
    public String mobile_phone;
    public String invitation_code; //邀请码
    public String frozen_money; //冻结金额
    public String user_money; //用户余额
    public String valuecard_money; //储值卡金额
    public String valuecard_frozen_money; //储值卡冻结金额
    public String pay_points; //积分
    public String rank_points; //等级积分
    public String sesskey;
    public String cookies;
    public String headimg;
    public String headimg_url;
    public String sex;
    public String sex_name;
    public String birthday;
    public String birthday_name;
    public String province;
    public String city;
    public String district;
    public String township;
    public String area_name;
    public String signature;
    public String gift_date_name;
    public long reg_time;
    public long system_time;

    public int user_grade = 0;
    public int is_surplus_open = -1;
}
