/*
 * Wraps help entries as NewsList items in a list that starts empty.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

/**
 * 帮助列表
 */

public class HelpList  extends Result{
public ArrayList<NewsList>list=new ArrayList<>();
}
