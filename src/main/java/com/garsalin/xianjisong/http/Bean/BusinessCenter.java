/*
 * Pairs the business-center list with payment options; both lists start empty rather than null.
 */
package com.garsalin.xianjisong.http.Bean;

import java.util.ArrayList;

/**
 * 商业中心的角色
 */

public class BusinessCenter extends Result{
    public ArrayList<Business> business_list=new ArrayList<>();
    public ArrayList<Payment> payment=new ArrayList<>();
}
