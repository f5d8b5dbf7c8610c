/*
 * Team promotion progress: level counts measured against first_limit_num and third_need_num, an
 * interval, times, and the is_limit and is_done int flags. Counters default to 0.
 */
package com.garsalin.xianjisong.http.Bean;

public class TeamBuiness extends Result {
    public String center_name;// 中心名，在用户有等级才会有数据
    public int first = 0;
    public int third = 0;// 三级人数
    public long time; //间隔的时间(秒)
    public String total_user;
    public int first_limit_num = 0;
    public int third_need_num = 0;
    public long end_time;
    public long add_time;
    public int is_limit = 0;
    public int is_done = 0;
}
