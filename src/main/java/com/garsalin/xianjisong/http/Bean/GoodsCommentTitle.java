/*
 * Comment statistics: an integer average rank that defaults to 0, and a total string.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 商品评论数量统计
 */
public class GoodsCommentTitle extends Result{
    public int rank_avg=0;
    public String total;
}
