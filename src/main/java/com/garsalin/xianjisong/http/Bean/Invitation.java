package com.garsalin.xianjisong.http.Bean;

/**
 * 邀请好友
 */

public class Invitation extends Result{
    public String invitation_code;//我的邀请码
    public String user_name;//我的昵称
    public String headimg_url;//我的头像
    public String share_title;//我的标题
    public String share_intro;//我的内容
    public String share_image;//我的二维码图片
    /**
     * Share fields are text and URLs, used as received.
     */
    public String share_register_url;//二维码链接
}
