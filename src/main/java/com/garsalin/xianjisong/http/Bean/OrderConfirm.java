/*
 * Checkout preview grouping per-shop carts, payment choices, shipping, invoice, address, balance
 * options, totals and errors. payment, error and money start non-null, is_pickup starts at 0 and
 * pickup_message starts empty.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class OrderConfirm extends Result {
    public ArrayList<Shop> cart_list;
    public ArrayList<Payment> payment = new ArrayList<>();
    public Ship shipping;
    public Invoice invoice;
    public Address address;
    public OrderValuecard valuecard;
    public OrderSurplus surplus;
    public OrderMoney money = new OrderMoney();
    public ArrayList<OrderConfirmError> error = new ArrayList<>();
    public GoodsDetailPinTuan group_info;
    public String team_id;
    public int is_pickup = 0;
    public String pickup_message = "";
}
