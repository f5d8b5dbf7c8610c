/*
 * Wraps one NewsList item as news_info, which is null until assigned.
 */
package com.garsalin.xianjisong.http.Bean;

/**
 * 消息详情
 */

public class NewsDetail extends Result{
    public NewsList news_info;
}
