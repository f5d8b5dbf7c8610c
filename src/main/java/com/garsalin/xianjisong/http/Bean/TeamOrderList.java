/*
 * Holds TeamOrderListItem entries under orderList, which starts empty.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class TeamOrderList extends Result {
    public ArrayList<TeamOrderListItem> orderList = new ArrayList<>();
}
