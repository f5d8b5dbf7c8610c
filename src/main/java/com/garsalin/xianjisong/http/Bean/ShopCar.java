/*
 * Cart response holding a total price string, the CarList groups and a notice text.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class ShopCar extends Result {
    public String total_price;
    public ArrayList<CarList> cart_list;
    public String notice;
}
