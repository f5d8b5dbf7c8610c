/*
 * Holds one attribute name with its values. attr_value is null until assigned, and both selection
 * counters start at 0.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

/**
 * 产品参数类
 */

public class GoodsAttribute extends Result{
    public String attr_name;
    public String attr_id;
    public ArrayList<GoodsParam>attr_value;
    public int selected=0;
    public int selectedSure=0;
}
