/*
 * Holds a points total and its record list, which is null until assigned.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

/**
 * 用户积分
 */

public class JiFen extends Result{
    public String total;
    public ArrayList<JiFenList>list;
}
