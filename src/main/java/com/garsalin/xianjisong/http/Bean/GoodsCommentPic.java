/*
 * Holds one comment image's thumb_url and image_url strings.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 评论图片 类
 */

public class GoodsCommentPic extends Result{
    public String thumb_url;
    public String image_url;
}
