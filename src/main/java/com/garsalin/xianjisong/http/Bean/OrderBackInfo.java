/*
 * One progress entry of a return: the acting user, message, time (0 if unset), status strings and
 * title.
 */
package com.garsalin.xianjisong.http.Bean;

public class OrderBackInfo extends Result {
    public int action_user = 0;
    public String back_message;
    public long back_time = 0;
    public String status_back;
    public String status_refund;
    public String back_title;
}
