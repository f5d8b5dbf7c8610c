/*
 * Delivery tracking entries kept as a Delivery list, null until set.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class WuLiu extends Result {
    public ArrayList<Delivery> delivery_list;
}
