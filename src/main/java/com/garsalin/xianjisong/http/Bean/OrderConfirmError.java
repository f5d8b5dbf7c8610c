/*
 * One checkout error, held as a pair of code and message strings.
 */
package com.garsalin.xianjisong.http.Bean;

public class OrderConfirmError extends Result {
    public String error_code;
    public String error_msg;
}
