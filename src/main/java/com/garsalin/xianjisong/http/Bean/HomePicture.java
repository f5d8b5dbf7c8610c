/*
 * Holds a single home-page image as one img_url string.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 首页图片
 */

public class HomePicture extends Result {
    public String img_url;

}
