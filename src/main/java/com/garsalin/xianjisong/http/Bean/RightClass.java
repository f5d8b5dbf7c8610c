/*
 * Category panel holding one image URL and its GoodsList entries; the list starts empty.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class RightClass extends Result {
    public String img_url;
    public ArrayList<GoodsList> list = new ArrayList<>();
}
