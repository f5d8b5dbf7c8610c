/*
 * Article record with title, body and list text, author details, category id, link and open and
 * out flags; click_count starts at 0 and Result's status fields come along.
 */
package com.garsalin.xianjisong.http.Bean;

public class NewsList extends Result {
    public long add_time;
    public String title;
    public String article_id;
    public String description;
    public int click_count = 0;
    public String content;
    public String is_open;
    public String is_out;
    public String list_content;
    public String article_type;
    public String author;
    public String author_email;
    public int cat_id;
    public String file_url;
    public String keywords;
    public String link;
    public String open_type;
}
