/*
 * One goods comment: ids, content and author name, with add_time as a long and comment_rank as an
 * int, both defaulting to 0, plus an image list that starts empty.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

/**
 * 商品评论类
 */

public class GoodsComment extends Result{
    public String comment_id;
    public String goods_id;
    public long add_time=0;
    public int comment_rank=0;
    public String content;
    public String user_name;
    public ArrayList<GoodsCommentPic> shaidan_img=new ArrayList<>();
}
