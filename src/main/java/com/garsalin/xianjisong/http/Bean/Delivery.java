/*
 * Holds shipment tracking: waybill number, carrier name, state, and trajectory entries in a list
 * that starts empty.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

/**
 * 物流信息
 */

public class Delivery extends Result{
    public String invoice_no;
    public String shipping_name;
    public String state;
    public ArrayList<InvoiceContent> invoice_content=new ArrayList<>();
}
