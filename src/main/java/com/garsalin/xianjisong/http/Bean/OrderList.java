/*
 * Wraps a list of Order entries, which stays null until set.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class OrderList extends Result {
    public ArrayList<Order> order_list;
}
