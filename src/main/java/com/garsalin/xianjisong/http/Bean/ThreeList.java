/*
 * Rebate total as a double (default 0) and a detail list that starts empty.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class ThreeList extends Result {
    public double rebate_total = 0;//三级返利总金额
    public ArrayList<ThreeRebate> rebate_detail = new ArrayList<>();
}
