/*
 * Holds a balance total and its change records, which are null until assigned.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

/**
 * 用户余额
 */

public class Money extends Result{
    public String total;
    public ArrayList<MoneyList> list;
}
