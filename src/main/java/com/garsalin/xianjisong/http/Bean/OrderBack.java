/*
 * Summary of a return or refund request: ids and type and state codes as strings, two refund
 * amounts defaulting to 0, the returned goods, and flags for cancel, delivery display and
 * exchange.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

public class OrderBack extends Result {
    public String back_id;
    public String back_type; //0是退货，1是退款，2是维修退换货
    public String refund_state; //refund_state:0:未处理,1:同意,2:不同意
    public String state; //state:0:处理中,1:退款完成
    public double refund_money_1 = 0;
    public double refund_money_2= 0;
    public String integral;
    public ArrayList<GoodsBack> goods_list;
    public boolean if_cancel = false;
    public boolean show_delivery = false;
    public String shop_name;
    public boolean is_exchange = false;
}
