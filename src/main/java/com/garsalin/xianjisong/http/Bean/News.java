/*
 * Pairs news entries with ads; both lists start empty, and the class extends nothing.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

/**
 * 消息
 */

public class News {
    public ArrayList<NewsList> news_list = new ArrayList<>();
    public ArrayList<Ad> ad_list = new ArrayList<>();
}
