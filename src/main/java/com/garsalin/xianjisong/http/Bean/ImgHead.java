/*
 * Holds the profile header's headimg, headimg_url and user_name strings.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 我的页面顶端用户信息
 */

public class ImgHead extends Result{
    public String headimg;
    public String headimg_url;
    public String user_name;
}
