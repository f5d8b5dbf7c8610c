/*
 * One team member: id, name, two avatar fields, grade (default 0) and registration time.
 */
package com.garsalin.xianjisong.http.Bean;

public class TeamDetal extends Result {
    public String user_id;
    public String user_name;
    public String headimg_url;
    public String headimg;
    public int user_grade = 0;
    public long reg_time;
}
