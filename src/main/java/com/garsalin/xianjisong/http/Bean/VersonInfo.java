/*
 * Release record outside the Result hierarchy: ids, app type, version name and code, intro, two
 * long times, download URL and two status ints.
 */
package com.garsalin.xianjisong.http.Bean;

public class VersonInfo {
    public int id;
    public int app_type;
    public String version_name;
    public int version_code;
    public String update_intro;
    public long update_time;
    public long create_time;
    public String update_url;
    public int update_status;//0弹出提示，强制更新不可以取消 1.弹出提示，可以取消
    public int status;
}
