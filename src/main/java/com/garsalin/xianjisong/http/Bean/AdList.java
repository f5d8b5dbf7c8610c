/*
 * Wraps a list of Ad objects. The list starts empty, so reading it before anything is assigned
 * gives no null.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

/**
 * 广告列表
 */

public class AdList extends Result{
    public ArrayList<Ad> ad_list=new ArrayList<>();
}
