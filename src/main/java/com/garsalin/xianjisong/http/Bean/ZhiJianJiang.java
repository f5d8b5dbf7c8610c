/*
 * User and supplier totals, a total string, and a list of ZjjItem entries.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class ZhiJianJiang extends Result {
    public double user_total = 0; //用户总额
    public double supplier_total = 0; //商家总额
    public String total;
    public ArrayList<ZjjItem> list;
}
