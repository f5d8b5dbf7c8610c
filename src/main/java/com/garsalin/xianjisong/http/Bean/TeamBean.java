/*
 * One team: ids, serial, notice, leader name and avatar, the member list as ImgHead, size and join
 * counts, start, end and server times, and status. It also holds is_join (default 0) and
 * differ_num.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.List;

public class TeamBean extends Result {

    public String team_id;
    public String team_sn;
    public String notice;
    public String user_name;
    public String headimg_url;
    public String group_period;
    public String group_num;
    public long start_time;
    public long end_time;
    public String join_num;
    public String team_status;
    public String team_leader_id;
    public String team_user_ids;
    public List<ImgHead> user_list;

    public long server_time;
    public int is_join = 0;  // 1 是参加过了， 0 是没有
    public int differ_num; //(差多少人)
}
