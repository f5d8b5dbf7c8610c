package com.garsalin.xianjisong.http.Bean;

/**
 * Finished promotion record; is_limit and is_done are strings, "1" meaning achieved.
 */
public class TeamBuinessFinish extends Result {
    public String id; //是同一组数据的id
    public String user_id;
    public String center_name; // 晋升某中心
    public String center_id;//晋升某中心
    public int first_num = 0; //（以前，现在的一级人数）
    public int third_num = 0;//现在三级人数
    public int first_limit_num = 0; //需要一级人数
    public int third_need_num = 0; //需要三级人数
    public String is_limit; // 是否达成一级人数,1是，0否
    public String is_done; // 是否达成一级 + 三级人数,1是，0否
    public long add_time; // 加入时间
}
