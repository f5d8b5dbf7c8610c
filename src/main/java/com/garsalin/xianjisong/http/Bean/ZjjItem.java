/*
 * Data record with an id, two user ids, a user name, an add_time number, and price and commission
 * held as strings.
 */
package com.garsalin.xianjisong.http.Bean;

public class ZjjItem extends Result{

    public String id;
    public String recommend_user_id;
    public String referral_user_id;
    public long add_time;
    public String referral_user_name;

    public String price;
    public String commission;
}
