/*
 * Holds GoodsDetailPinTuan entries in a list that starts empty rather than null.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class PinTuanList extends Result {
    public ArrayList<GoodsDetailPinTuan> list = new ArrayList<>();
}
