/*
 * Bundles User, PlatForm and StatusCount for one profile response.
 */
package com.garsalin.xianjisong.http.Bean;

public class UserInfo extends Result {
    public User user_info;
    public PlatForm platform_info;
    public StatusCount status_count;
}
