/*
 * Same totals as ZhiJianJiang, but its list holds ZjjSuplier entries instead.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class ZhiJianJiangSupplier extends Result {
    public double user_total = 0; //用户总额
    public double supplier_total = 0; //商家总额
    public String total;
    public ArrayList<ZjjSuplier> list;
}
