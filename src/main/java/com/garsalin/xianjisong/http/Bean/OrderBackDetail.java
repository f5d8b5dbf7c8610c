/*
 * Return-request detail whose back_info holds the progress entries as OrderBackInfo and starts
 * empty, plus the return type and shipment fields.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class OrderBackDetail extends Result {
    public ArrayList<OrderBackInfo> back_info = new ArrayList<>();
    public String back_type;
    public String shipping_name;
    public String invoice_no;
    public String shipping_id;
    public String back_type_text;
    public String show_delivery;
}
