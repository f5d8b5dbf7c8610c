/*
 * Share card content (URL, image, intro and title) plus an awaken string.
 */
package com.garsalin.xianjisong.http.Bean;

public class ShareData extends Result {
    public String share_url; //分享url
    public String share_image; //分享图片
    public String share_intro; //分享描述
    public String share_title; //分享标题
    public String awaken;
}
