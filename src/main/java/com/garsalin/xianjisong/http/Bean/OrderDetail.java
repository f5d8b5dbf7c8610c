/*
 * Wraps a single Order under the order_detail field.
 */
package com.garsalin.xianjisong.http.Bean;

public class OrderDetail extends Result {
    public Order order_detail;
}
