/*
 * Holds a rebate detail list, with the total kept as a String.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class ShouYiThreeRebate extends Result {
    public ArrayList<ThreeRebate> rebate_datail;
    public String rebate_total;
}
