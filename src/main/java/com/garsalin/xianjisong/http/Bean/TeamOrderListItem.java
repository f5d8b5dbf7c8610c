/*
 * One member's order summary in which every field, including OrderAmount and user_grade, is a
 * String.
 */
package com.garsalin.xianjisong.http.Bean;

public class TeamOrderListItem extends Result {
    public String user_id;
    public String user_name;
    public String reg_time;
    public String user_grade;
    public String OrderAmount;
    public String headimg;
    public String headimg_url;
}
