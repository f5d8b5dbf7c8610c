/*
 * Per-level and total team counts as strings, plus the parent user's name.
 */
package com.garsalin.xianjisong.http.Bean;

public class TeamUser extends Result {
    public String first;
    public String second;
    public String third;
    public String total_user;
    public String parent_user_name;
}
