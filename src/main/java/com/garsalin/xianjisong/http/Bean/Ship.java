/*
 * One shipping method: ids, name, description, price rule and support flags as strings, a
 * configure list that starts empty, and shipping_fee defaulting to 0.00.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class Ship extends Result {
    public String shipping_id;
    public String shipping_code;
    public String shipping_name;
    public String shipping_desc;    //配送方式简要
    public String shipping_price; //配送公式
    public String insure;
    public String support_cod;      //是否支持配送
    public String support_pickup;
    public ArrayList<Configure> configure = new ArrayList<>();
    public double shipping_fee = 0.00;
}
