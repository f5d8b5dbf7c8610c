/*
 * One open team: ids, leader, join and remaining counts, avatar, user name, group size, and three
 * long times: reset_time, end_time and current_time.
 */
package com.garsalin.xianjisong.http.Bean;

public class PinGoodsList extends Result {
    public String team_id;
    public String team_leader_id;
    public String join_num;
    public String headimg_url; //头像
    public String diff_num;
    public long reset_time; //如果存在倒计时，显示拼团中的店员
    public long end_time;
    public String user_name; //用户名称
    public String group_num; //拼团数
    public long current_time;
}
