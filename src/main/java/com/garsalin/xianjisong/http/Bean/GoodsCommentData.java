/*
 * Pairs the comment totals with the comment list; the list starts empty and total starts null.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

/**
 * 商品评论最外类
 */

public class GoodsCommentData extends Result{
    public GoodsCommentTitle total;
    public ArrayList<GoodsComment> comment_list=new ArrayList<>();

}
