/*
 * Holds one business-center entry, with prize and quantity thresholds as strings and a selection
 * flag that starts false.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 商业中心
 */

public class Business extends Result{
    public String center_id;
    public String center_name;
    public String prize;
    public String first_limit_num;
    public String third_need_num;
    public String status;
    public boolean isCheck=false;
}
